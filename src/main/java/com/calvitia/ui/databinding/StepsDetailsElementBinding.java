/*
 * Maps one step row of the route instructions onto typed fields: top, middle and bottom divider
 * views, an active marker, a direction icon, the instruction text and a distance-time label.
 * mapBindings fills an eight-slot array from the ID table. The private constructor copies slots 1
 * to 7 into fields in table order, then tags the root with this binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout steps_details_element (written in the data-binding compiler's style).
 */
public class StepsDetailsElementBinding extends ViewsBinding {
    /**
     * Created in its own initializer so it exists before the static block below runs; Java runs
     * static initializers in textual order.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Seven IDs take slots 1 to 7; slot 0 is the root, giving the size of 8 passed to
        // mapBindings.
        sViewsWithIds.put(R.id.stepsTopDividerView, 1);
        sViewsWithIds.put(R.id.ivActive, 2);
        sViewsWithIds.put(R.id.ivInstructionDirection, 3);
        sViewsWithIds.put(R.id.tvInstructionText, 4);
        sViewsWithIds.put(R.id.tvDistanceTime, 5);
        sViewsWithIds.put(R.id.stepsDividerView, 6);
        sViewsWithIds.put(R.id.stepsBottomDividerView, 7);
    }

    @NonNull
    public final View stepsTopDividerView;
    @NonNull
    public final ImageView ivActive;
    @NonNull
    public final ImageView ivInstructionDirection;
    @NonNull
    public final TextView tvInstructionText;
    @NonNull
    public final TextView tvDistanceTime;
    @NonNull
    public final View stepsDividerView;
    @NonNull
    public final View stepsBottomDividerView;

    public StepsDetailsElementBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private StepsDetailsElementBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // The divider fields are typed as plain View, so any view class in the layout passes these
        // casts.
        stepsTopDividerView = (View) bindings[1];
        ivActive = (ImageView) bindings[2];
        ivInstructionDirection = (ImageView) bindings[3];
        tvInstructionText = (TextView) bindings[4];
        tvDistanceTime = (TextView) bindings[5];
        stepsDividerView = (View) bindings[6];
        stepsBottomDividerView = (View) bindings[7];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Called last, after all fields are set.
        invalidateAll();
    }
}

/*
 * Gives the timer confirmation layout's three views as public fields. The public constructor finds
 * the views with mapBindings, using sViewsWithIds to map each view id to a slot. The private
 * constructor copies slots 1 to 3 into the fields, clears the tag of the root in slot 0, tags the
 * root with this binding, and then requests a rebind. ViewsBinding leaves that rebind with nothing
 * to execute.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;
import com.calvitia.ui.views.widgets.TimerButton;

/**
 * Binding of layout timer_confirmation_fragment (written in the data-binding compiler's style).
 */
public class TimerConfirmationFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvChangeFloorQuestion, 1);
        sViewsWithIds.put(R.id.btNegativeButton, 2);
        sViewsWithIds.put(R.id.btPositiveButton, 3);
    }

    @NonNull
    public final TextView tvChangeFloorQuestion;
    @NonNull
    public final Button btNegativeButton;
    @NonNull
    public final TimerButton btPositiveButton;

    public TimerConfirmationFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 4 is the size of the bindings array: slot 0 holds the root and slots 1 to 3 hold the
        // views named in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private TimerConfirmationFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        tvChangeFloorQuestion = (TextView) bindings[1];
        btNegativeButton = (Button) bindings[2];
        btPositiveButton = (TimerButton) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

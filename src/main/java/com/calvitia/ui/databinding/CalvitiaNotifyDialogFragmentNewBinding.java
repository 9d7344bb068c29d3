/*
 * Exposes the notify dialog's cancel, navigate and exit-navigation buttons and its end message
 * text as typed fields. The array size 5 counts the root slot plus the four ids in sViewsWithIds,
 * so adding a view means growing that size, the map and the casts together.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout calvitia_notify_dialog_fragment_new (written in the data-binding compiler's style).
 */
public class CalvitiaNotifyDialogFragmentNewBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The slot given here is the array index that the matching cast reads. For example, endMsg
        // is mapped to 2 and is read as bindings[2] into a TextView.
        sViewsWithIds.put(R.id.cancelButton, 1);
        sViewsWithIds.put(R.id.endMsg, 2);
        sViewsWithIds.put(R.id.btnNavigate, 3);
        sViewsWithIds.put(R.id.btnExitNavigation, 4);
    }

    @NonNull
    public final Button cancelButton;
    @NonNull
    public final TextView endMsg;
    @NonNull
    public final Button btnNavigate;
    @NonNull
    public final Button btnExitNavigation;

    public CalvitiaNotifyDialogFragmentNewBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private CalvitiaNotifyDialogFragmentNewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        cancelButton = (Button) bindings[1];
        endMsg = (TextView) bindings[2];
        btnNavigate = (Button) bindings[3];
        btnExitNavigation = (Button) bindings[4];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

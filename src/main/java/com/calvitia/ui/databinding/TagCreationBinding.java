/*
 * Maps the tag-creation form, a name field with cancel and save buttons, onto typed fields.
 * mapBindings fills four slots (the root plus three ID matches), and the private constructor casts
 * slots 1 to 3 into fields and tags the root with this binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout tag_creation (written in the data-binding compiler's style).
 */
public class TagCreationBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot numbers must match the reads in the private constructor; slot 0 is the root, so the
        // array has 4 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.etName, 1);
        sViewsWithIds.put(R.id.btnCancel, 2);
        sViewsWithIds.put(R.id.btnSave, 3);
    }

    @NonNull
    public final Button btnCancel;
    @NonNull
    public final Button btnSave;
    @NonNull
    public final EditText etName;

    public TagCreationBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private TagCreationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        btnCancel = (Button) bindings[2];
        btnSave = (Button) bindings[3];
        etName = (EditText) bindings[1];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Runs last, once all fields are set.
        invalidateAll();
    }
}

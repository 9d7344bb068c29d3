/*
 * Binding for layout_floating_popup with no named views. The public constructor asks the inherited
 * mapBindings for a one-slot array with no id map. The private constructor only clears the tag of
 * slot 0, sets the root tag and calls invalidateAll. inflate goes through inflateInternal with no
 * parent, no attachment and the default binding component.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.calvitia.ui.R;

/**
 * Binding of layout layout_floating_popup (written in the data-binding compiler's style).
 */
public class LayoutFloatingPopupBinding extends ViewsBinding {

    public LayoutFloatingPopupBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private LayoutFloatingPopupBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateInternal(inflater, R.layout.layout_floating_popup, null, false,
                DataBindingUtil.getDefaultComponent());
    }
}

/*
 * Binds navigation_mode_fragment without exposing any child views: it only clears the tag of slot
 * 0, sets the root tag and calls invalidateAll.
 */
package com.calvitia.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout navigation_mode_fragment (written in the data-binding compiler's style).
 */
public class NavigationModeFragmentBinding extends ViewsBinding {

    public NavigationModeFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // With no id map passed, a 1-slot array is enough for slot 0 alone.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private NavigationModeFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

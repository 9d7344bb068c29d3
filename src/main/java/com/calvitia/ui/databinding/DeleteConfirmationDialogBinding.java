/*
 * Binds the delete confirmation dialog's close and delete buttons through view binding rather than
 * data binding. inflate first inflates the layout detached and then attaches it by hand. bind then
 * looks up both buttons below the root and fails at once if either id is absent.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvitia.ui.R;

/**
 * View binding of layout delete_confirmation_dialog (written in the view-binding generator's style).
 */
public final class DeleteConfirmationDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final Button deleteButton;

    private DeleteConfirmationDialogBinding(@NonNull LinearLayout rootView, @NonNull Button closeButton, @NonNull Button deleteButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.deleteButton = deleteButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeleteConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.delete_confirmation_dialog, parent, false);
        // When attachToParent is true, parent must not be null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeleteConfirmationDialogBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before its test, so a break out of this block leaves id naming the
        // first button that was not found. The exception message then carries that id's resource
        // name.
        missingId: {
            id = R.id.closeButton;
            Button closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.deleteButton;
            Button deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            // The root must be a LinearLayout, as this cast assumes.
            return new DeleteConfirmationDialogBinding((LinearLayout) rootView, closeButton, deleteButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

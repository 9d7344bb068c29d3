/*
 * Binds the fragment_poi layout: a FrameLayout root holding the rvPoi RecyclerView and the
 * btnExpand button. The one-argument inflate forwards to the three-argument form with no parent
 * and no attachment. That form passes the new tree to bind, which finds both children by id or
 * throws a NullPointerException naming the first one absent.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvitia.ui.R;

/**
 * View binding of layout fragment_poi (written in the view-binding generator's style).
 */
public final class FragmentPoiBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button btnExpand;

    @NonNull
    public final RecyclerView rvPoi;

    private FragmentPoiBinding(@NonNull FrameLayout rootView, @NonNull Button btnExpand, @NonNull RecyclerView rvPoi) {
        this.rootView = rootView;
        this.btnExpand = btnExpand;
        this.rvPoi = rvPoi;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflated root gets no layout params from a container, and the
        // caller must attach it itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPoiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_poi, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiBinding bind(@NonNull View rootView) {
        int id;
        // rvPoi is looked up before btnExpand, so if both are absent the message names rvPoi.
        missingId: {
            id = R.id.rvPoi;
            RecyclerView rvPoi = ViewBindings.findChildViewById(rootView, id);
            if (rvPoi == null) {
                break missingId;
            }

            id = R.id.btnExpand;
            Button btnExpand = ViewBindings.findChildViewById(rootView, id);
            if (btnExpand == null) {
                break missingId;
            }

            return new FragmentPoiBinding((FrameLayout) rootView, btnExpand, rvPoi);
        }
        // getResourceName turns the saved int id into its resource name for the exception message.
        // id is assigned before every break, so it always holds the failed lookup here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

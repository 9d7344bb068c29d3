/*
 * Wraps the saved_route_item layout, whose ConstraintLayout root holds seven children: a name
 * text, an options button, previous and next image buttons, a ViewPager2, a TabLayout and a
 * divider view. inflate builds the tree and passes it to bind, which looks up the seven children
 * one by one in a fixed order. The first lookup that returns null ends the search and leads to a
 * NullPointerException naming that id. The binding is built only when all seven are found.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import com.calvitia.ui.R;

/**
 * View binding of layout saved_route_item (written in the view-binding generator's style).
 */
public final class SavedRouteItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View dividerView;

    @NonNull
    public final ImageButton ibNext;

    @NonNull
    public final ImageButton ibPrev;

    @NonNull
    public final ImageButton ibSaveRouteItemOptions;

    @NonNull
    public final TextView routeName;

    @NonNull
    public final ViewPager2 routeViewpager;

    @NonNull
    public final TabLayout tabLayout;

    private SavedRouteItemBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerView, @NonNull ImageButton ibNext, @NonNull ImageButton ibPrev, @NonNull ImageButton ibSaveRouteItemOptions, @NonNull TextView routeName, @NonNull ViewPager2 routeViewpager, @NonNull TabLayout tabLayout) {
        this.rootView = rootView;
        this.dividerView = dividerView;
        this.ibNext = ibNext;
        this.ibPrev = ibPrev;
        this.ibSaveRouteItemOptions = ibSaveRouteItemOptions;
        this.routeName = routeName;
        this.routeViewpager = routeViewpager;
        this.tabLayout = tabLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SavedRouteItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view as the layout root for bind, while parent still
        // supplies layout params. With attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.saved_route_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SavedRouteItemBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup so that, after a break, it names the missing view.
        // Lookups run routeName, options, ibPrev, routeViewpager, ibNext, tabLayout and then
        // dividerView.
        missingId: {
            id = R.id.routeName;
            TextView routeName = ViewBindings.findChildViewById(rootView, id);
            if (routeName == null) {
                break missingId;
            }

            id = R.id.ibSaveRouteItemOptions;
            ImageButton ibSaveRouteItemOptions = ViewBindings.findChildViewById(rootView, id);
            if (ibSaveRouteItemOptions == null) {
                break missingId;
            }

            id = R.id.ibPrev;
            ImageButton ibPrev = ViewBindings.findChildViewById(rootView, id);
            if (ibPrev == null) {
                break missingId;
            }

            id = R.id.routeViewpager;
            ViewPager2 routeViewpager = ViewBindings.findChildViewById(rootView, id);
            if (routeViewpager == null) {
                break missingId;
            }

            id = R.id.ibNext;
            ImageButton ibNext = ViewBindings.findChildViewById(rootView, id);
            if (ibNext == null) {
                break missingId;
            }

            id = R.id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.dividerView;
            // dividerView is typed as plain View, so any view with this id passes.
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            // The constructor takes views in alphabetical parameter order, not lookup order, so
            // arguments must be matched by name. The root cast fails with ClassCastException if
            // the layout root is not a ConstraintLayout.
            return new SavedRouteItemBinding((ConstraintLayout) rootView, dividerView, ibNext, ibPrev, ibSaveRouteItemOptions, routeName, routeViewpager, tabLayout);
        }
        // If ibPrev is absent, for example, the search stops before routeViewpager is checked and
        // the message ends in id/ibPrev.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the entity detail layout, a scrollable sheet with about, hours, phone, website, social,
 * tags, alerts and promotions groups plus an included selected-entity header. mapBindings fills 22
 * slots: slot 0 is the root ConstraintLayout, slot 1 the view holding the include, slots 2 to 20
 * the views listed in sViewsWithIds, and slot 21 the included layout's own binding. The private
 * constructor casts each slot into a field and registers the nested binding, so it is rebound
 * along with this one.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout entity_detail_fragment (written in the data-binding compiler's style).
 */
public class EntityDetailFragmentBinding extends ViewsBinding {
    /**
     * Records which slot holds an included layout's binding. It is sized to the same 22 slots as
     * the bindings array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(22);
        // The include sits inside the view of slot 1. Its binding goes to slot 21, the last slot,
        // which comes after the 19 id-mapped views.
        sIncludes.setIncludes(1,
                new String[] {"layout_selected_entity_fragment"},
                new int[] {21},
                new int[] {R.layout.layout_selected_entity_fragment});
        sViewsWithIds = new SparseIntArray();
        // These are the ids for slots 2 to 20. Slot 1 is absent here because that view is found by
        // its layout tag, not by an id.
        sViewsWithIds.put(R.id.btnMinimize, 2);
        sViewsWithIds.put(R.id.nestedScrollView, 3);
        sViewsWithIds.put(R.id.aboutGroup, 4);
        sViewsWithIds.put(R.id.about, 5);
        sViewsWithIds.put(R.id.workingHoursGroup, 6);
        sViewsWithIds.put(R.id.workingHours, 7);
        sViewsWithIds.put(R.id.telephoneGroup, 8);
        sViewsWithIds.put(R.id.telephone, 9);
        sViewsWithIds.put(R.id.websiteGroup, 10);
        sViewsWithIds.put(R.id.website, 11);
        sViewsWithIds.put(R.id.socialGroup, 12);
        sViewsWithIds.put(R.id.facebook, 13);
        sViewsWithIds.put(R.id.instagram, 14);
        sViewsWithIds.put(R.id.twitter, 15);
        sViewsWithIds.put(R.id.tagsGroup, 16);
        sViewsWithIds.put(R.id.tagsContainer, 17);
        sViewsWithIds.put(R.id.alertsFragmentContainer, 18);
        sViewsWithIds.put(R.id.promotionsTitle, 19);
        sViewsWithIds.put(R.id.promotionsContainer, 20);
    }

    @NonNull
    public final TextView about;
    @NonNull
    public final LinearLayout aboutGroup;
    @NonNull
    public final FrameLayout alertsFragmentContainer;
    @NonNull
    public final ImageButton btnMinimize;
    @NonNull
    public final ConstraintLayout clEntityDetailFragment;
    @NonNull
    public final ImageButton facebook;
    @NonNull
    public final ImageButton instagram;
    @NonNull
    public final LayoutSelectedEntityFragmentBinding layoutSelectedEntityFragment;
    @NonNull
    public final NestedScrollView nestedScrollView;
    @NonNull
    public final FrameLayout promotionsContainer;
    @NonNull
    public final TextView promotionsTitle;
    @NonNull
    public final LinearLayout socialGroup;
    @NonNull
    public final Flow tagsContainer;
    @NonNull
    public final ConstraintLayout tagsGroup;
    @NonNull
    public final TextView telephone;
    @NonNull
    public final LinearLayout telephoneGroup;
    @NonNull
    public final ImageButton twitter;
    @NonNull
    public final TextView website;
    @NonNull
    public final LinearLayout websiteGroup;
    @NonNull
    public final TextView workingHours;
    @NonNull
    public final LinearLayout workingHoursGroup;

    public EntityDetailFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }

    private EntityDetailFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        about = (TextView) bindings[5];
        aboutGroup = (LinearLayout) bindings[4];
        alertsFragmentContainer = (FrameLayout) bindings[18];
        btnMinimize = (ImageButton) bindings[2];
        // Unlike the other slots, slot 0 is the root itself, exposed here as
        // clEntityDetailFragment.
        clEntityDetailFragment = (ConstraintLayout) bindings[0];
        facebook = (ImageButton) bindings[13];
        instagram = (ImageButton) bindings[14];
        // Slot 21 holds a binding object rather than a view, because sIncludes placed the included
        // layout's binding there.
        layoutSelectedEntityFragment = (LayoutSelectedEntityFragmentBinding) bindings[21];
        nestedScrollView = (NestedScrollView) bindings[3];
        promotionsContainer = (FrameLayout) bindings[20];
        promotionsTitle = (TextView) bindings[19];
        socialGroup = (LinearLayout) bindings[12];
        tagsContainer = (Flow) bindings[17];
        tagsGroup = (ConstraintLayout) bindings[16];
        telephone = (TextView) bindings[9];
        telephoneGroup = (LinearLayout) bindings[8];
        twitter = (ImageButton) bindings[15];
        website = (TextView) bindings[11];
        websiteGroup = (LinearLayout) bindings[10];
        workingHours = (TextView) bindings[7];
        workingHoursGroup = (LinearLayout) bindings[6];
        // Registering the included binding ties it to this one, so invalidation and the lifecycle
        // owner reach the header as well.
        setContainedBinding(layoutSelectedEntityFragment);
        ((View) bindings[0]).setTag(null);
        ((View) bindings[1]).setTag(null);
        // setRootTag stores this binding on the root view, so the library can find it again from
        // that view.
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static EntityDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates the layout through the data-binding library with the default binding component
        // and returns the result typed as this class.
        return ViewDataBinding.<EntityDetailFragmentBinding>inflateInternal(inflater, R.layout.entity_detail_fragment, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}

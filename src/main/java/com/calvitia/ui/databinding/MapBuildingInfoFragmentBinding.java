/*
 * Binds a nullable BuildingInfo to the title view of a building info panel and keeps references to
 * its three views. Setting the variable, directly or through setVariable by its BR id, records a
 * dirty bit and requests a rebind. executeBindings later takes and clears the bits under the lock
 * and writes the long name into tvBuildingName. Bit 0x1 marks a new buildingInfo and bit 0x2 a
 * full invalidation; either one causes the title to be rewritten.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.library.baseAdapters.BR;

import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.ui.R;

/**
 * Binding of layout map_building_info_fragment (written in the data-binding compiler's style):
 * variable buildingInfo, whose long name is the title.
 */
public class MapBuildingInfoFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvBuildingName, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
        sViewsWithIds.put(R.id.tvBuildingDescription, 3);
    }

    @NonNull
    public final TextView tvBuildingName;
    @NonNull
    public final Button btnClose;
    @NonNull
    public final TextView tvBuildingDescription;

    @Nullable
    protected BuildingInfo mBuildingInfo;
    /**
     * Starts with all bits set, but the constructor's invalidateAll call overwrites it with 0x2
     * before any binding runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public MapBuildingInfoFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private MapBuildingInfoFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        tvBuildingName = (TextView) bindings[1];
        btnClose = (Button) bindings[2];
        tvBuildingDescription = (TextView) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Dropping a pending 0x1 bit is harmless because
            // executeBindings treats 0x1 and 0x2 alike.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit left over counts as pending, including one set while a bind was running.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any other id, so the caller can tell the variable is not part of this
        // layout. A value of another type passed with this id fails the cast.
        if (BR.buildingInfo == variableId) {
            setBuildingInfo((BuildingInfo) variable);
            return true;
        }
        return false;
    }

    public void setBuildingInfo(@Nullable BuildingInfo buildingInfo) {
        mBuildingInfo = buildingInfo;
        synchronized (this) {
            // OR keeps a pending 0x2 from invalidateAll, so the flags read 0x3 until the next
            // bind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.buildingInfo);
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are read and zeroed in one locked step, so a set call arriving during this
            // bind leaves a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so the null check and the getLongName call see the same object.
        BuildingInfo buildingInfo = mBuildingInfo;
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: after setBuildingInfo(null) the flags are 0x1. Since 0x1 & 0x3 is nonzero,
            // the title is set to null and the view shows no text.
            TextViewBindingAdapter.setText(tvBuildingName, buildingInfo != null ? buildingInfo.getLongName() : null);
        }
    }
}

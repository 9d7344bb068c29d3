/*
 * Lets each group or child row choose its own view type. getItemViewType unflattens the position
 * as the base adapter does, then asks getGroupViewType or getChildViewType. onCreateViewHolder
 * routes the type back through isGroup and isChild, so overrides of those predicates must accept
 * exactly the types the getters return. The defaults reproduce the base adapter's two types.
 */
package com.calvitia.ui.views.widgets.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.views.widgets.expandablerecyclerview.models.ExpandableGroup;
import com.calvitia.ui.views.widgets.expandablerecyclerview.viewholders.ChildViewHolder;
import com.calvitia.ui.views.widgets.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * An expandable adapter with several group and child view types. Subclasses give each row its
 * view type, and classify view types as group or child; the two sets must not overlap.
 */
public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends ExpandableRecyclerViewAdapter<GVH, CVH> {

    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    /**
     * position is the flat position of the group row.
     */
    public int getGroupViewType(int position, ExpandableGroup group) {
        return GROUP_VIEW_TYPE;
    }

    public int getChildViewType(int flatPosition, ExpandableGroup group, int childIndex) {
        return CHILD_VIEW_TYPE;
    }

    public boolean isGroup(int viewType) {
        return viewType == GROUP_VIEW_TYPE;
    }

    public boolean isChild(int viewType) {
        return viewType == CHILD_VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        int[] position = unflatten(flatPosition);
        ExpandableGroup group = groups.get(position[0]);
        return position[1] < 0 ? getGroupViewType(flatPosition, group) : getChildViewType(flatPosition, group, position[1]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // isGroup is checked first, so a type that both predicates accept gets a group holder with
        // the toggle listener.
        if (isGroup(viewType)) {
            return newGroupViewHolder(parent, viewType);
        }
        if (isChild(viewType)) {
            return onCreateChildViewHolder(parent, viewType);
        }
        // A type that neither predicate accepts fails here, when the holder is created.
        throw new IllegalArgumentException("Unknown view type " + viewType);
    }
}

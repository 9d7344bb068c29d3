/*
 * Maps a list of groups onto RecyclerView's flat row positions: each group takes one row, plus one
 * row per child while its flag in the expanded array is set. unflatten walks the groups to turn a
 * flat position into a group index and a child index, and view types and binding rely on it. A tap
 * on a group row reaches toggle through the holder's listener, which flips the flag and notifies
 * exactly the rows affected. Expanded flags are saved in a Bundle by index, so they assume the
 * group list keeps its order and size.
 */
package com.calvitia.ui.views.widgets.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.views.widgets.expandablerecyclerview.models.ExpandableGroup;
import com.calvitia.ui.views.widgets.expandablerecyclerview.viewholders.ChildViewHolder;
import com.calvitia.ui.views.widgets.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Shows the groups as a flat list: each group row is followed by its children while the group is
 * expanded. All groups start collapsed.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Group and child rows get distinct types so RecyclerView keeps their holders in separate
     * pools.
     */
    protected static final int GROUP_VIEW_TYPE = 2;
    protected static final int CHILD_VIEW_TYPE = 1;
    private static final String EXPANDED_GROUPS = "expandable_recycler_view_expanded_groups";

    protected final List<? extends ExpandableGroup> groups;
    /**
     * One flag per group, indexed like groups and sized once here, so the group list must not
     * change length afterwards.
     */
    private final boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    /**
     * Returns {group index, child index}; the child index is -1 for the group row itself.
     */
    protected int[] unflatten(int flatPosition) {
        // position is the flat position of group g's row when the loop reaches that group.
        int position = 0;
        for (int g = 0; g < groups.size(); g++) {
            // For example, with group A expanded with 2 children and group B after it: 0 gives
            // {0,-1}, 1 and 2 give {0,0} and {0,1}, and 3 gives {1,-1}.
            if (flatPosition == position) {
                return new int[]{g, -1};
            }
            position++;
            if (expanded[g]) {
                int count = groups.get(g).getItemCount();
                if (flatPosition < position + count) {
                    return new int[]{g, flatPosition - position};
                }
                position += count;
            }
        }
        // Reached for a negative position or one at or past getItemCount().
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }

    @Override
    public int getItemCount() {
        // Every group contributes its own row; only expanded groups add their children.
        int count = groups.size();
        for (int g = 0; g < groups.size(); g++) {
            if (expanded[g]) {
                count += groups.get(g).getItemCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return unflatten(flatPosition)[1] < 0 ? GROUP_VIEW_TYPE : CHILD_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Group holders go through newGroupViewHolder so that their tap listener is attached;
        // every other type is treated as a child.
        return viewType == GROUP_VIEW_TYPE ? newGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    /**
     * Creates a group holder whose row tap toggles its group.
     */
    protected final GVH newGroupViewHolder(ViewGroup parent, int viewType) {
        GVH holder = onCreateGroupViewHolder(parent, viewType);
        // The tapped row's flat position is mapped to a group index at tap time, so it stays
        // correct after rows above have been inserted or removed.
        holder.setOnGroupClickListener(flatPosition -> toggle(unflatten(flatPosition)[0]));
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int flatPosition) {
        // The casts rely on onCreateViewHolder having made a GVH for group rows and a CVH for
        // child rows.
        int[] position = unflatten(flatPosition);
        ExpandableGroup group = groups.get(position[0]);
        if (position[1] < 0) {
            onBindGroupViewHolder((GVH) holder, flatPosition, group);
        } else {
            onBindChildViewHolder((CVH) holder, flatPosition, group, position[1]);
        }
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        // A group not found in the list reports collapsed.
        int index = groups.indexOf(group);
        return index >= 0 && expanded[index];
    }

    /**
     * Expands a collapsed group or collapses an expanded one.
     *
     * @return whether the group is expanded afterwards
     */
    public boolean toggleGroup(ExpandableGroup group) {
        int index = groups.indexOf(group);
        // A group not found in the list is left unchanged, and false is returned.
        return index >= 0 && toggle(index);
    }

    private boolean toggle(int groupIndex) {
        // The group row's flat position counts one row per earlier group plus that group's
        // children if it is expanded.
        int groupPosition = 0;
        for (int g = 0; g < groupIndex; g++) {
            groupPosition += 1 + (expanded[g] ? groups.get(g).getItemCount() : 0);
        }
        int count = groups.get(groupIndex).getItemCount();
        expanded[groupIndex] = !expanded[groupIndex];
        // The group row is rebound too, so that it shows its new state.
        notifyItemChanged(groupPosition);
        if (expanded[groupIndex]) {
            // For example, a group at row 3 with 4 children inserts rows 4 to 7 when expanding and
            // removes the same rows when collapsing.
            notifyItemRangeInserted(groupPosition + 1, count);
        } else {
            notifyItemRangeRemoved(groupPosition + 1, count);
        }
        return expanded[groupIndex];
    }

    /**
     * Stores which groups are expanded.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Stored by group index, not by group identity.
        outState.putBooleanArray(EXPANDED_GROUPS, expanded);
    }

    /**
     * Restores the expanded groups; a null state, or one saved for another number of groups, is
     * ignored.
     */
    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        boolean[] saved = savedInstanceState == null ? null : savedInstanceState.getBooleanArray(EXPANDED_GROUPS);
        if (saved != null && saved.length == expanded.length) {
            // The flags are copied into the existing final array; the whole list is refreshed
            // because rows anywhere may have appeared or gone.
            System.arraycopy(saved, 0, expanded, 0, saved.length);
            notifyDataSetChanged();
        }
    }
}

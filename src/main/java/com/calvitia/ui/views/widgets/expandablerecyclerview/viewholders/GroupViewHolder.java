package com.calvitia.ui.views.widgets.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntConsumer;

/**
 * Row of a group. A tap on the row toggles the group; a subclass that clears the root's click
 * listener turns this off.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private IntConsumer onGroupClick;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * Set by the adapter: receives the flat position of the tapped group row.
     */
    public void setOnGroupClickListener(IntConsumer onGroupClick) {
        this.onGroupClick = onGroupClick;
    }

    @Override
    public void onClick(View v) {
        int position = getBindingAdapterPosition();
        if (onGroupClick != null && position != RecyclerView.NO_POSITION) {
            onGroupClick.accept(position);
        }
    }
}

/*
 * Wraps a ViewGroup and forwards clicks on its direct children to a single listener. Plain child
 * views report the clicked View, while RecyclerView children report the adapter position of the
 * tapped item. Item listeners are attached to whatever view holders exist once, one second after
 * setLayoutClickListener is called, and again on every scroll event. Nested ViewGroups other than
 * RecyclerView get no listener.
 */
package com.calvitia.ui.mapwidget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CustomMapWidget {
    private ViewGroup viewGroup;
    /**
     * Read at click time, so calling setLayoutClickListener again redirects clicks from views
     * already wired.
     */
    OnLayoutClickListener listener;

    public CustomMapWidget(ViewGroup widget) {
        this.viewGroup = widget;
    }
    public void setName(String viewName) {
        // Stores the name as the view's tag, which replaces any tag set earlier.
        viewGroup.setTag(viewName);
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    /**
     * Only the first level of children is visited. Calling this more than once adds another scroll
     * listener to each RecyclerView each time.
     */
    public void setLayoutClickListener(OnLayoutClickListener listener) {
        this.listener = listener;
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (!(view instanceof ViewGroup)) {
                view.setOnClickListener(v -> {
                    this.listener.onViewClicked(v);
                });
            } else if (view instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) view;
                // Items are attached asynchronously, so wait before binding their click listeners
                rv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter must be set on the RecyclerView before the delay ends, or
                        // getItemCount throws.
                        RecyclerView.Adapter adapter = rv.getAdapter();
                        int count = adapter.getItemCount();
                        for (int i = 0; i < count; i++) {
                            final int position = i;
                            // Returns null for items that are not laid out, so off-screen items
                            // get their listener only once a scroll brings them into view.
                            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
                            if (holder != null) {
                                View v = holder.itemView;
                                v.setOnClickListener(v1 -> {
                                    CustomMapWidget.this.listener.onViewGroupItemClicked(position);
                                });
                            }
                        }
                    }
                }, 1000);

                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Runs for each scroll step, so rows recycled to a new position are
                        // rewired with the new position index.
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        int count = adapter.getItemCount();
                        for (int i = 0; i < count; i++) {
                            final int position = i;
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                            if (holder != null) {
                                View v = holder.itemView;
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v1) {
                                        CustomMapWidget.this.listener.onViewGroupItemClicked(position);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    public interface OnLayoutClickListener {
        public void onViewClicked(View view);

        public void onViewGroupItemClicked(int position);
    }
}

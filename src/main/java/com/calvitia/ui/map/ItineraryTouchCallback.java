/*
 * Lets the user reorder itinerary stops by dragging up or down and remove a stop by swiping toward
 * the end edge, forwarding both actions to the fragment's view model. It reads the fragment's
 * adapter to refuse swipes when two or fewer stops remain.
 */
package com.calvitia.ui.map;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

final class ItineraryTouchCallback extends ItemTouchHelper.SimpleCallback {

    final ItineraryFragment itineraryFragment;

    ItineraryTouchCallback(ItineraryFragment itineraryFragment) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.END);
        this.itineraryFragment = itineraryFragment;
    }

    @Override
    public final boolean onMove(
            @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder source,
            @NonNull RecyclerView.ViewHolder target) {
        int sourcePos = source.getBindingAdapterPosition();
        int targetPos = target.getBindingAdapterPosition();

        // Rows of different view types never swap places, and a move onto the row's own position
        // is refused as well.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        if (sourcePos != targetPos) {
            // Returning true after updating the view model tells ItemTouchHelper the move was
            // accepted.
            itineraryFragment.mViewModel.moveItineraryStop(sourcePos, targetPos);
            return true;
        }
        return false;
    }

    @Override
    public final int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        // stops can only be swiped away while more than 2 remain
        if (holder.getBindingAdapterPosition() <= itineraryFragment.itineraryAdapter.getItemCount() && itineraryFragment.itineraryAdapter.getItemCount() > 2) {
            // With three stops the count 3 is above 2, so the END direction given in the
            // constructor applies; with two stops, 0 disables swiping.
            return super.getSwipeDirs(recyclerView, holder);
        }
        return 0;
    }

    @Override
    public final void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        int pos = holder.getBindingAdapterPosition();
        // The swiped row's position is removed in the view model; the adapter changes once the
        // itinerary listener reports it.
        itineraryFragment.mViewModel.removeItineraryItemByIdx(pos);
    }
}

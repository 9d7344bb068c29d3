/*
 * Shows a mixed list of search results in a RecyclerView, using each item's type as its view type:
 * two header types get title-only rows and every other type gets a clickable result row. setData
 * swaps in a new list via DiffUtil and records the query; when a result row is clicked it reads
 * that query, saves the item through RecentSearchResultsRepository, and forwards the click to one
 * SearchResultAdapterListener method chosen by type. The adapter's items list and currentQuery are
 * shared with every ItemViewHolder it creates.
 */
package com.calvitia.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.base.CustomBindingAdapters;
import com.calvitia.ui.databinding.SearchResultItemHeaderViewBinding;
import com.calvitia.ui.databinding.SearchResultItemViewBinding;
import com.calvitia.ui.databinding.SearchResultSampleItemHeaderViewBinding;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter and replaced only in setData, so positions in it match what
     * RecyclerView was last told.
     */
    private final List<SearchResultItem> items = new ArrayList<>();
    private final SearchResultAdapterListener listener;
    /**
     * One repository per adapter, shared by every result row for saving clicked items.
     */
    private final RecentSearchResultsRepository recentSearchRepository;
    /**
     * Set by setData, possibly to null, and read by rows when clicked.
     */
    private String currentQuery;

    public SearchResultAdapter(@NonNull Context context,
            @NonNull SearchResultAdapterListener listener) {
        this.listener = listener;
        // Building the repository here may clear stored recent results, depending on the version
        // check in its constructor.
        this.recentSearchRepository = new RecentSearchResultsRepository(context);
    }

    /**
     * The diff must be computed against the old contents before items is replaced. The query is
     * set before dispatching; rows read it when clicked, so every row reports the current query.
     * data is copied, so later changes by the caller do not touch items.
     */
    public void setData(@Nullable String query, @NonNull List<SearchResultItem> data) {
        // calculate diff for recyclerview items
        List<SearchResultItem> newItems = new ArrayList<>(data);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SearchResultDiffCallback(items, newItems));

        // update items
        this.items.clear();
        this.items.addAll(newItems);

        // update current query
        this.currentQuery = query;
        diffResult.dispatchUpdatesTo(SearchResultAdapter.this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType, that is, the item's type constant.
        switch (viewType) {
            case SearchResultItemType.SAMPLE_HEADER:
                SearchResultSampleItemHeaderViewBinding sampleHeaderBinding =
                        SearchResultSampleItemHeaderViewBinding.inflate(inflater, parent, false);
                return new SampleHeaderViewHolder(sampleHeaderBinding);
            case SearchResultItemType.HEADER:
                SearchResultItemHeaderViewBinding headerBinding =
                        SearchResultItemHeaderViewBinding.inflate(inflater, parent, false);
                return new HeaderViewHolder(headerBinding);
            // Every non-header type, including ones the click handler has no case for, gets a
            // result row; such a type only fails when its row is clicked.
            default:
                SearchResultItemViewBinding binding =
                        SearchResultItemViewBinding.inflate(inflater, parent, false);
                // The holder reads currentQuery when clicked, so a recycled holder reports the
                // query of the results it shows.
                return new ItemViewHolder(binding, viewType, this, listener, recentSearchRepository);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, which onCreateViewHolder chose from the same position's
        // type, so each holder gets an item of a matching kind.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof SampleHeaderViewHolder) {
            ((SampleHeaderViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the SearchResultItemType constant stored on the item, so view types and result
        // types share one numbering.
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each result kind has its own callback; all but onAlertClick also receive the row's text and
     * the query current at click time.
     */
    public interface SearchResultAdapterListener {
        void onStoreInAPropertyClick(@NonNull SearchEntity searchEntity, int propertyId, @NonNull String name,
                @NonNull String query);
        void onPropertyClick(int propertyId, @NonNull String name, @NonNull String query);
        void onBuildingClick(int propertyId, int buildingId, @NonNull String name, @NonNull String query);
        void onOutdoorStoreClick(@NonNull EntityGroup entityGroup, @NonNull String name, @NonNull String query);
        void onCategoryClick(@NonNull String category, @NonNull String name, @NonNull String query);
        void onTagClick(@NonNull String tag, @NonNull String name, @NonNull String query);
        void onFeedClick(@NonNull String id, @NonNull String name, @NonNull String query);
        void onAlertClick(@NonNull String id);
        void onMapOverlayClick(@NonNull String layerId, @NonNull String name, @NonNull String query,
                MapOverlayItem mapOverlayItem);
    }

    /**
     * Compares old and new lists solely via SearchResultItem.equals, which looks at type and text,
     * so a row counts as the same and unchanged when those two match even if its subtitles or icon
     * differ.
     */
    static final class SearchResultDiffCallback extends DiffUtil.Callback {
        private final List<SearchResultItem> oldItems;
        private final List<SearchResultItem> newItems;

        public SearchResultDiffCallback(List<SearchResultItem> oldItems, List<SearchResultItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public final int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public final int getNewListSize() {
            return newItems.size();
        }

        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Positions past the end of either list count as different rather than throwing.
            boolean outOfOldIndex = oldItemPosition >= oldItems.size() ? true : false;
            boolean outOfNewIndex = newItemPosition >= newItems.size() ? true : false;
            if (outOfOldIndex || outOfNewIndex) return false;

            // Equal type and text mean one row, so a result that moves in the list is animated as
            // a move.
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            boolean outOfOldIndex = oldItemPosition >= oldItems.size() ? true : false;
            boolean outOfNewIndex = newItemPosition >= newItems.size() ? true : false;
            if (outOfOldIndex || outOfNewIndex) return false;

            // Same test as areItemsTheSame, so a matched row is never reported as changed and is
            // not rebound by the diff.
            return oldItems.get(oldItemPosition)
                    .equals(newItems.get(newItemPosition));
        }
    }

    /**
     * Row for sample-list headers; shows only the item's text.
     */
    static final class SampleHeaderViewHolder extends RecyclerView.ViewHolder {
        private final SearchResultSampleItemHeaderViewBinding binding;

        public SampleHeaderViewHolder(SearchResultSampleItemHeaderViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        final void bind(@NonNull SearchResultItem item) {
            this.binding.tvTitle.setText(item.text);
        }
    }

    /**
     * Row for section headers; shows only the item's text.
     */
    static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final SearchResultItemHeaderViewBinding binding;

        public HeaderViewHolder(@NonNull SearchResultItemHeaderViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        final void bind(@NonNull SearchResultItem item) {
            this.binding.tvTitle.setText(item.text);
        }
    }

    /**
     * Result row; viewType is fixed at creation and picks the click callback, while the bound item
     * is captured anew on each bind.
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final SearchResultItemViewBinding binding;
        private final int viewType;
        private final SearchResultAdapter adapter;
        private final SearchResultAdapterListener listener;
        private final RecentSearchResultsRepository repository;

        public ItemViewHolder(@NonNull SearchResultItemViewBinding binding, int viewType, @NonNull SearchResultAdapter adapter,
                @NonNull SearchResultAdapterListener listener, @NonNull RecentSearchResultsRepository repository) {
            super(binding.getRoot());
            this.binding = binding;
            this.viewType = viewType;
            this.adapter = adapter;
            this.listener = listener;
            this.repository = repository;
        }

        /**
         * Runs on every bind, replacing the click listener, so a recycled row reports the item it
         * currently shows.
         */
        final void bind(@NonNull SearchResultItem item) {
            binding.getRoot().setOnClickListener(v -> {
                String query = adapter.currentQuery;
                // Saved before dispatch and for every type; the repository keeps only outdoor
                // stores and stores in a property and ignores the rest.
                repository.putRecentSearchItem(item.getPropertyId(), item);
                switch (viewType) {
                    case SearchResultItemType.PROPERTY:
                        // Property and building ids live in item.id as decimal text; a non-numeric
                        // id makes parseInt throw NumberFormatException.
                        listener.onPropertyClick(Integer.parseInt(item.id), item.text, query);
                        break;
                    case SearchResultItemType.BUILDING:
                        int buildingId = Integer.parseInt(item.id);
                        // The building's property id comes from the item itself rather than from
                        // id.
                        listener.onBuildingClick(item.getPropertyId(), buildingId, item.text, query);
                        break;
                    case SearchResultItemType.OUTDOOR_STORE:
                        listener.onOutdoorStoreClick(item.entityGroup, item.text, query);
                        break;
                    case SearchResultItemType.STORE_IN_PROPERTY:
                        // A store with no SearchEntity is still saved as recent but triggers no
                        // callback.
                        if (item.searchEntity != null) {
                            listener.onStoreInAPropertyClick(item.searchEntity, item.searchEntity.getPropertyId(),
                                    item.text, query);
                        }
                        break;
                    case SearchResultItemType.ALERT:
                        // Alerts pass only the id, with no name or query.
                        listener.onAlertClick(item.id);
                        break;
                    case SearchResultItemType.CATEGORY:
                        listener.onCategoryClick(item.id, item.text, query);
                        break;
                    case SearchResultItemType.TAG:
                        listener.onTagClick(item.id, item.text, query);
                        break;
                    case SearchResultItemType.FEED:
                        listener.onFeedClick(item.id, item.text, query);
                        break;
                    case SearchResultItemType.MAP_OVERLAY:
                        listener.onMapOverlayClick(item.id, item.text, query, item.mapOverlayItem);
                        break;
                    default:
                        // Reached for any non-header type without a case here; the exception is
                        // thrown inside the click handler, not at bind time.
                        throw new IllegalStateException("Unexpected value: " + viewType);
                }
            });
            binding.tvTitle.setText(item.text);
            // A URL wins over a drawable resource; SearchResultItem's setters keep only one of
            // them set.
            if (!TextUtils.isEmpty(item.iconUrl)) {
                CustomBindingAdapters.loadImageUrl(binding.imageView, item.iconUrl);
            } else if (item.iconDrawableRes > 0) {
                binding.imageView.setImageResource(item.iconDrawableRes);
            } else {
                // A recycled row drops the icon, or the load still running, of its previous item.
                Glide.with(binding.imageView).clear(binding.imageView);
                binding.imageView.setImageDrawable(null);
            }
            // Made visible on every path, including the cleared one, so the image view keeps its
            // space.
            binding.imageView.setVisibility(View.VISIBLE);
            // Each subtitle is GONE when null or empty, so stale text from a recycled row is
            // hidden and takes no space.
            if (!TextUtils.isEmpty(item.subTitle1)) {
                binding.tvSubtitle1.setText(item.subTitle1);
                binding.tvSubtitle1.setVisibility(View.VISIBLE);
            } else {
                binding.tvSubtitle1.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.subTitle2)) {
                binding.tvSubtitle2.setText(item.subTitle2);
                binding.tvSubtitle2.setVisibility(View.VISIBLE);
            } else {
                binding.tvSubtitle2.setVisibility(View.GONE);
            }
        }
    }
}

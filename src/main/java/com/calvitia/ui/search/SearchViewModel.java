/*
 * Drives the search dialog. init posts the property's recent searches and top-level category
 * names. Two entry points queue work on a single worker. searchLocallyInProperty uses
 * SearchRepository over the places loaded for the map. searchApi filters the core's entity list
 * for each property. Both end in search(), which builds rows in a fixed order (categories,
 * buildings, places, tags, map overlays), leaves out excluded types, and posts the results plus a
 * no-results request when nothing matched. The category filter is state shared between callers and
 * the worker. fetch turns callback-based core and repository calls into blocking waits on the
 * worker.
 */
package com.calvitia.ui.search;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.CategoriesResult;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.UiParams;
import com.calvitia.ui.base.BaseViewModel;
import com.calvitia.ui.data.local.db.repositories.search.SearchRepository;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The search dialog's view model: searches a property's places, buildings, categories and the
 * user's tags, keeps the category filter, and reads back the recent searches. Searches run one
 * after another on a worker thread and post their results.
 */
public class SearchViewModel extends BaseViewModel {

    private final TagsRepository tagsRepository;
    /**
     * One thread keeps searches in submission order and is the thread that blocks in fetch; a slow
     * call delays every queued search.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Concurrent because callers change the filter while the worker reads it mid-search.
     */
    private final Set<String> filteredCategories = ConcurrentHashMap.newKeySet();

    private final MutableLiveData<List<SearchResultItem>> recentSearchItemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<SearchResults> searchResultsLiveData = new MutableLiveData<>();
    private final MutableLiveData<SearchRequest> showNoSearchResultsViewLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<String>> rootCategoryNamesLiveData = new MutableLiveData<>();

    public SearchViewModel(@NonNull Application application, MapUiApi mapUiApi, TagsRepository tagsRepository) {
        super(application, mapUiApi);
        this.tagsRepository = tagsRepository;
    }

    public static ViewModelProvider.Factory createProvider(Application application, MapUiApi mapUiApi, TagsRepository tagsRepository) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new SearchViewModel(application, mapUiApi, tagsRepository);
            }
        };
    }

    @Override
    public void onCleared() {
        // Interrupts the worker: a wait in fetch then ends with null, and queued searches are
        // dropped.
        executor.shutdownNow();
        super.onCleared();
    }

    /** Posts the property's recent searches and the names of its top-level categories. */
    public void init(int propertyId) {
        // setValue requires init to run on the main thread.
        recentSearchItemsLiveData.setValue(new RecentSearchResultsRepository(getContext()).getRecentSearchItems(propertyId));
        // setValue inside the callback expects it to arrive on the main thread. Null categories
        // give an empty list.
        coreApi.properties().getCategories(propertyId, categories -> rootCategoryNamesLiveData.setValue(categories == null
                ? new ArrayList<>()
                : categories.getChildCategories(null).stream().map(Category::getName).collect(Collectors.toList())));
    }

    /** Searches the places that the map has loaded for the property. */
    public void searchLocallyInProperty(String query, int propertyId, SearchConfig config) {
        // The repository search runs inside the task, on the worker. An empty result offers an
        // online retry.
        executor.execute(() -> search(query, propertyId, config, true,
                getSearchRepository().search(propertyId, query, filteredCategories)));
    }

    /**
     * Searches the properties' places as the core gives them now.
     *
     * @param online true: the search is already the online one, so an empty result offers no
     *               further search
     */
    public void searchApi(String query, List<Integer> propertyIds, SearchConfig config, boolean online) {
        // Each property is searched and posted separately, so with several properties later posts
        // replace earlier ones, and postValue may skip intermediate values.
        executor.execute(() -> {
            for (int propertyId : propertyIds) {
                // Waits up to 10 seconds; null from a timeout or failure is treated as no places.
                Collection<SearchEntity> all = fetch(c -> coreApi.properties().getSearchEntityListByPropertyId(propertyId, c));
                search(query, propertyId, config, !online, all == null ? new ArrayList<>() : all.stream()
                        .filter(e -> SearchRepository.matches(e, query, filteredCategories)).collect(Collectors.toList()));
            }
        });
    }

    /**
     * Adds the property's categories, buildings, tags and (when the feature is on) map overlays that
     * match to the places found, and posts them; with a category filter only the places are shown.
     * An empty query with no filter searches nothing and posts null. Runs on the worker.
     */
    private void search(String query, int propertyId, SearchConfig config, boolean offerOnline, List<SearchEntity> places) {
        // The trimmed text is used for matching, while the untrimmed query is what the results and
        // the no-results request carry.
        String text = query == null ? "" : query.trim();
        // Posting null clears the shown results.
        if (text.isEmpty() && filteredCategories.isEmpty()) {
            searchResultsLiveData.postValue(null);
            return;
        }
        // May be null; then buildings are skipped and place locations read as "".
        PropertyInfo property = coreApi.properties().getInfo(propertyId);
        List<SearchResultItem> items = new ArrayList<>();
        // With a category filter active, only places are listed.
        if (filteredCategories.isEmpty()) {
            CategoriesResult categories = fetch(c -> coreApi.properties().getCategories(propertyId, c));
            List<Category> level = categories == null ? new ArrayList<>() : categories.getChildCategories(null);
            // Breadth-first over the category tree: each pass checks one level and gathers its
            // children. Example: root [Food] with children [Cafe, Bakery] gives pass one Food,
            // pass two Cafe and Bakery, then an empty level ends the loop. Null categories give an
            // empty first level, so the loop never runs.
            while (!level.isEmpty()) {
                List<Category> next = new ArrayList<>();
                for (Category category : level) {
                    if (SearchRepository.contains(category.getName(), text)) {
                        SearchResultItem item = new SearchResultItem(SearchResultItemType.CATEGORY, category.getName(), propertyId);
                        item.setId(category.getCategoryId());
                        if (!TextUtils.isEmpty(category.getImageUrl())) {
                            item.setIconUrl(category.getImageUrl());
                        }
                        add(items, config, item);
                    }
                    next.addAll(categories.getChildCategories(category.getCategoryId()));
                }
                level = next;
            }
            if (property != null) {
                for (BuildingInfo building : property.getBuildingInfos().values()) {
                    // Matches on either name, but the row always shows the long name.
                    if (SearchRepository.contains(building.getLongName(), text) || SearchRepository.contains(building.getShortName(), text)) {
                        SearchResultItem item = new SearchResultItem(SearchResultItemType.BUILDING, building.getLongName(), propertyId);
                        item.setId(String.valueOf(building.getBuildingId()));
                        item.setIcon(R.drawable.ic_tab_search_hall_grey);
                        item.subTitle1 = property.getLongName();
                        add(items, config, item);
                    }
                }
            }
        }
        for (SearchEntity place : places) {
            SearchResultItem item = new SearchResultItem(SearchResultItemType.STORE_IN_PROPERTY, place.getName(), propertyId);
            item.setId(place.getNameKey());
            item.setSearchEntity(place);
            if (!TextUtils.isEmpty(place.getIconUrl())) {
                item.setIconUrl(place.getIconUrl());
            }
            item.subTitle1 = place.getCategoryName();
            // More than one zone shows a count such as "3 locations"; exactly one shows that
            // zone's floor and building.
            item.subTitle2 = place.getEntityZones().size() > 1
                    ? getContext().getString(R.string.n_locations, place.getEntityZones().size())
                    : describe(property, place.getEntityZones().iterator().next());
            add(items, config, item);
        }
        if (filteredCategories.isEmpty()) {
            // Tags are searched with the trimmed text; a timeout gives null, which lists no tags.
            List<Tag> tags = fetch(c -> tagsRepository.searchTags(propertyId, text, c));
            for (Tag tag : tags == null ? new ArrayList<Tag>() : tags) {
                SearchResultItem item = new SearchResultItem(SearchResultItemType.TAG, tag.getTitle(), propertyId);
                item.setId(String.valueOf(tag.getId()));
                item.setIcon(R.drawable.ic_icon_tag);
                add(items, config, item);
            }
        }
        if (filteredCategories.isEmpty() && UiParams.enableMapOverlayFeature) {
            // The overlays are read from the map view on the worker thread.
            for (MapOverlayItem overlay : mapApi.mapView().layers().getMapOverlayItems(propertyId)) {
                if (SearchRepository.contains(overlay.getTooltip(), text)) {
                    SearchResultItem item = new SearchResultItem(SearchResultItemType.MAP_OVERLAY, overlay.getTooltip(), propertyId);
                    item.setMapOverlayItem(overlay);
                    add(items, config, item);
                }
            }
        }
        // Posted even when empty, so the old list clears before the no-results request below.
        searchResultsLiveData.postValue(new SearchResults(query, items));
        if (items.isEmpty()) {
            showNoSearchResultsViewLiveData.postValue(new SearchRequest(offerOnline, query, propertyId, config));
        }
    }

    /**
     * Excluded types are dropped row by row, so a search can post an empty list even when matches
     * existed.
     */
    private static void add(List<SearchResultItem> items, SearchConfig config, SearchResultItem item) {
        if (!config.excludedTypes.contains(item.type)) {
            items.add(item);
        }
    }

    /** "Floor, Building" of a place's one location; empty when the property doesn't know it. */
    private static String describe(PropertyInfo property, EntityZone zone) {
        BuildingInfo building = property == null ? null : property.getBuildingInfos().get(zone.getBuildingId());
        FloorInfo floor = building == null ? null : building.getFloorInfo(zone.getFloorId());
        // Example: floor "Level 2" in building "Terminal A" gives "Level 2, Terminal A"; a
        // building known without the floor gives just "Terminal A".
        return building == null ? "" : floor == null ? building.getLongName() : floor.getLongName() + ", " + building.getLongName();
    }

    /** Waits on the worker for an answer that a core or repository call gives to its callback. */
    private static <T> T fetch(Consumer<Consumer<T>> request) {
        CompletableFuture<T> answer = new CompletableFuture<>();
        // If the call answers synchronously, the get below returns at once.
        request.accept(answer::complete);
        try {
            // Timeout, interruption and failure all return null, so every caller treats null as
            // "no data".
            return answer.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    /** @return true if the category was not in the filter yet */
    public boolean addToFilteredCategories(String categoryId) {
        // Does not rerun the search; the caller must start a new one for the filter to apply.
        return filteredCategories.add(categoryId);
    }

    /** @return true if the category was in the filter */
    public boolean removeFromFilteredCategories(String categoryId) {
        return filteredCategories.remove(categoryId);
    }

    public LiveData<List<SearchResultItem>> getRecentSearchItemsLiveData() {
        return recentSearchItemsLiveData;
    }

    public LiveData<SearchResults> getSearchResultsLiveData() {
        return searchResultsLiveData;
    }

    public LiveData<SearchRequest> getShowNoSearchResultsViewLiveData() {
        return showNoSearchResultsViewLiveData;
    }

    public LiveData<List<String>> getRootCategoryNamesLiveData() {
        return rootCategoryNamesLiveData;
    }

    /** The result types a search leaves out. */
    public static class SearchConfig {
        /**
         * Package-private; read by add for each row.
         */
        final Set<Integer> excludedTypes;

        SearchConfig(Set<Integer> excludedTypes) {
            this.excludedTypes = excludedTypes;
        }

        public static class SearchConfigBuilder {
            private final Set<Integer> excludedTypes = new HashSet<>();

            /** @param type a {@link SearchResultItemType} to leave out */
            public SearchConfigBuilder exclude(int type) {
                excludedTypes.add(type);
                return this;
            }

            public SearchConfig build() {
                // Copies the set, so later exclude calls on the builder leave configs already
                // built unchanged.
                return new SearchConfig(new HashSet<>(excludedTypes));
            }
        }
    }

    /** What one search found. */
    public static class SearchResults {
        public final String query;
        public final List<SearchResultItem> resultItems;

        SearchResults(String query, List<SearchResultItem> resultItems) {
            this.query = query;
            // The list is kept as given, with no copy.
            this.resultItems = resultItems;
        }
    }

    /** A search that found nothing; searchOnline: it may be asked again online. */
    public static class SearchRequest {
        /**
         * True when the search was not already online, so the no-results view may offer an online
         * search.
         */
        public final boolean searchOnline;
        public final String query;
        public final int propertyId;
        public final SearchConfig searchConfig;

        SearchRequest(boolean searchOnline, String query, int propertyId, SearchConfig searchConfig) {
            this.searchOnline = searchOnline;
            this.query = query;
            this.propertyId = propertyId;
            this.searchConfig = searchConfig;
        }
    }
}

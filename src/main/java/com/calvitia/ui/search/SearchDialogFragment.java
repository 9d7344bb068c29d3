/*
 * Full-screen search dialog shown over the map: typed text is debounced and sent to the search
 * view model, whose live data decide which panels are visible (pre-search content with tag chips
 * and recent searches, result list, empty-result message, online-search prompt). Clicks on results
 * go through resultListener to the activity-scoped map view model or to an external
 * SearchListener, and the dialog then dismisses itself. The selectADestination argument switches
 * between browsing and picking an itinerary destination, which narrows result types and sends
 * picks to onNewDestinationSelected along with its value. Category clicks add filter chips whose
 * close buttons undo the filter and rerun the query.
 */
package com.calvitia.ui.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.AnalyticsImpl;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.coreObjects.CategoriesResult;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.databinding.SearchDialogFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.explore.MultiLocationsSearchableDialogFragment;
import com.calvitia.ui.models.beans.map.ItineraryItem;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class SearchDialogFragment extends DialogFragment {

    public static final String TAG = "SearchDialogFragment";

    SearchDialogFragmentBinding binding;

    /**
     * Set to -1 when the argument is missing. A value above 0 marks an indoor search for
     * analytics, and the value goes to init and the category lookup. The debounced search instead
     * uses the property currently selected on the map.
     */
    int propertyId;
    /**
     * -1 means normal browsing. Any value of 0 or more turns on destination-picking mode and is
     * handed to the map view model with each chosen destination.
     */
    int selectADestination = -1;
    private boolean showMyLocation;
    /**
     * Package-visible so RecentSearchesObserver can fill it with the recent list.
     */
    SearchResultAdapter recentSearchAdapter;
    private SearchResultAdapter searchResultAdapter;

    /**
     * Taken from the activity's ViewModelProvider, so it is shared with other users of that
     * provider and outlives this dialog, while searchViewModel is scoped to this fragment.
     */
    MapViewModel mapViewModel;
    SearchViewModel searchViewModel;

    /**
     * Kept from onCreateDialog so the focus listener can check the dialog is still showing before
     * dismissing it.
     */
    private Dialog createdDialog;

    MapUiApi mapUiApi;

    /**
     * isSelectADestination follows the selectADestination convention of -1 for browse and 0 or
     * more for picking a destination; the keys must match those read in onCreate.
     */
    public static SearchDialogFragment newInstance(int propertyId, boolean showMyLocation, int isSelectADestination) {
        Bundle args = new Bundle();
        args.putInt("propertyId", propertyId);
        args.putBoolean("showMyLocation", showMyLocation);
        args.putInt("isSelectADestination", isSelectADestination);

        SearchDialogFragment fragment = new SearchDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The listener lives only in this field, not in the arguments, and each use of it checks for
     * null first.
     */
    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is stretched to fill the screen here because the dialog and its window exist
        // by onStart.
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Holds the latest text; the runnable reads it when it fires, so only the last query typed
        // within 500 ms gets searched.
        String pendingQuery;

        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // so the delayed search runs on that thread.
        private final Handler handler = new Handler();
        private final Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                // The property is read from the map when the search fires, not from the propertyId
                // argument. With no property selected (0 or less), or once the dialog is gone, no
                // search runs.
                final int currentPropertyId = mapUiApi.getMapApi().mapView().data().getSelectedPropertyId() ;
                if ( currentPropertyId <= 0 || !isAdded() )
                    return ;
                final SearchViewModel.SearchConfig.SearchConfigBuilder builder = new SearchViewModel.SearchConfig.SearchConfigBuilder() ;
                // In destination mode, result types that can't become a destination are excluded
                // from the search itself.
                if ( selectADestination >= 0 ) {
                    builder.exclude(SearchResultItemType.CATEGORY)
                            .exclude(SearchResultItemType.FEED)
                            .exclude(SearchResultItemType.MAP_OVERLAY)
                            .exclude(SearchResultItemType.ALERT) ;
                }
                // Results come back through getSearchResultsLiveData, observed in onViewCreated.
                searchViewModel.searchLocallyInProperty(pendingQuery, currentPropertyId, builder.build());
            }
        };

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting goes through the same 500 ms delay rather than searching at once.
            onQueryTextChange(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // debounce: run the search only once typing pauses
            this.pendingQuery = query;
            // Example: typing "caf" and then "cafe" 200 ms later cancels the first runnable, so
            // only "cafe" is searched, 500 ms after the last keystroke.
            this.handler.removeCallbacks(this.searchRunnable);
            this.handler.postDelayed(this.searchRunnable, 500);
            return true;
        }
    };

    /**
     * Receives picks from the child dialog that handleSearchEntityClick opens when an entity has
     * more than one zone.
     */
    private final MultiLocationsSearchableDialogFragment.Listener multiLocationsListener = new MultiLocationsSearchableDialogFragment.Listener() {
        @Override
        public void navigateClosestLocationClicked(MultiLocationsSearchableDialogFragment dialogFragment,
                                                   String nameKey, EntityZone zone) {
            // clear search string
            binding.searchView.setIconified(false);
            binding.searchView.setQuery("", false);
            binding.searchView.findFocus();

            // close the MultiLocationSearchable Dialog
            dialogFragment.dismiss();

            // The search field is reset even when nothing gets selected; a null zone or a
            // destroyed view stops before selecting or dismissing.
            if (null == zone || getView() == null)
                return;

            if (mapViewModel != null)
                mapViewModel.selectEntity(zone);
            dismiss();
        }

        @Override
        public void onViewClicked(EntityZone zone, SearchEntity clickedItem) {
            if ( mapViewModel != null ) {
                // In destination mode the list returned by getEntityZones is emptied and given
                // only the chosen zone before the itinerary item is built from the entity.
                if ( selectADestination >= 0 ) {
                    clickedItem.getEntityZones().clear() ;
                    clickedItem.getEntityZones().add(zone) ;
                    ItineraryItem itineraryItem = ItineraryItem.createFromSearchEntity(clickedItem) ;
                    mapViewModel.onNewDestinationSelected(itineraryItem, selectADestination);
                }
                else {
                    mapViewModel.selectEntity(zone);
                }
            }
            dismiss();
        }
    };

    /**
     * Time in milliseconds of the previous focus change, used for the 200 ms check in the focus
     * listener.
     */
    private long lastFocusChangeTime = 0 ;

    /**
     * Whether the field held text at the last focus loss that got past the 200 ms check.
     */
    private boolean hadQuery = false ;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the release of the back key is consumed and forwarded to the activity's
        // onBackPressed; the press returns false and goes on to default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    SearchDialogFragment.this.requireActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });
        createdDialog = dialog ;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.propertyId = args.getInt("propertyId", -1);
            this.showMyLocation = args.getBoolean("showMyLocation");
            // A missing key reads as 0, which is destination mode; the -1 initial value stays only
            // when there are no arguments at all.
            selectADestination = args.getInt("isSelectADestination") ;
        }
        // The host activity must implement CalvitiaMapUiApiProvider, or this cast throws
        // ClassCastException.
        this.mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        // Scoped to this fragment, so this SearchViewModel lasts as long as the fragment, not the
        // activity; its factory gets the UI API and the tag repository.
        this.searchViewModel = new ViewModelProvider(SearchDialogFragment.this, SearchViewModel.createProvider(getActivity().getApplication(),
                this.mapUiApi, TagsRepository.getInstance(getContext()))).get(SearchViewModel.class);
        this.mapViewModel = new ViewModelProvider(requireActivity(), MapViewModel.createProvider(requireActivity().getApplication(), this.mapUiApi)).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.binding = DataBindingUtil.inflate(inflater, R.layout.search_dialog_fragment, container, /*attachToRoot*/ false);
        // Data-bound views then follow the view's lifecycle rather than the fragment's, which
        // outlives its view.
        this.binding.setLifecycleOwner(this.getViewLifecycleOwner());
        return this.binding.getRoot();
    }

    /**
     * Set in onViewCreated to the indoor or outdoor screen name and attached to every search
     * analytics event.
     */
    private String screenName ;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A propertyId above 0 counts as indoor; 0, or -1 from a missing argument, counts as
        // outdoor.
        if ( propertyId > 0 ) {
            screenName = "INDOOR:SEARCH" ;
            this.mapUiApi.getMapApi().getCoreApi().analytics().updateScreen(
                    "INDOOR:SEARCH",
                    new AnalyticsImpl.AnalyticsBundleBuilder().setPropertyId(propertyId).build());
        }
        else {
            screenName = "OUTDOOR:SEARCH" ;
            this.mapUiApi.getMapApi().getCoreApi().analytics().updateScreen(
                    "OUTDOOR:SEARCH");
        }
        // Tints the SearchView's inner text field, close button and search icon, found through the
        // appcompat ids.
        if ( getContext() != null ) {
            ((EditText) this.binding.searchView.findViewById(androidx.appcompat.R.id.search_src_text)).
                    setTextColor(ContextCompat.getColor(getContext(), R.color.text_theme));

            ((ImageView)this.binding.searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.text_theme),
                    PorterDuff.Mode.MULTIPLY) ;

            ((ImageView)this.binding.searchView.findViewById(androidx.appcompat.R.id.search_mag_icon)).setColorFilter(
                    ContextCompat.getColor(getContext(),R.color.text_theme),
                    PorterDuff.Mode.MULTIPLY) ;
        }

        // Dismisses the dialog when the field loses focus, unless the loss comes within 200 ms of
        // the previous focus change or the field has switched between empty and non-empty since
        // the last handled loss. Example: the field is empty and a loss comes 1 s later, so
        // hadQuery and willHaveQuery are both false, nothing has changed, and the dialog is
        // dismissed.
        this.binding.searchView.setOnQueryTextFocusChangeListener((fieldView, fieldHasFocus) -> {
            final long now = System.currentTimeMillis() ;
            final float sinceLastChange = (now - lastFocusChangeTime) ;
            lastFocusChangeTime = now ;

            // Gaining focus only records the time.
            if ( fieldHasFocus )
                return ;

            // ignore focus changes that follow each other too quickly
            if ( sinceLastChange < 200 ) {
                return ;
            }
            final boolean willHaveQuery = binding.searchView.getQuery().length() > 0 ;
            // A switch between empty and non-empty only updates hadQuery; a later loss with the
            // same state as before then dismisses.
            final boolean hasChanged = hadQuery != willHaveQuery ;
            hadQuery = willHaveQuery ;
            if ( hasChanged )
                return ;

            if ( createdDialog.isShowing() ) {
                this.dismiss() ;
            }
        });
        // Back on the field itself dismisses allowing state loss, unlike the dialog's key
        // listener, which goes to the activity.
        this.binding.searchView.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                dismissAllowingStateLoss();
                return true;
            }
            return false;
        });
        this.binding.searchView.setOnCloseListener(() -> {
            dismissAllowingStateLoss();
            return true;
        });

        this.binding.searchView.setOnQueryTextListener(this.queryListener);

        // Expands the field so it accepts typing as soon as the dialog opens.
        this.binding.searchView.setIconified(false);

        // Replaces the close listener set above; returning false lets SearchView run its own close
        // handling without dismissing the dialog here.
        this.binding.searchView.setOnCloseListener(() -> false);
        this.searchViewModel.init(propertyId);

        if ( showMyLocation ) {
            this.binding.layoutSearchFragment.myLocation.setVisibility(View.VISIBLE);
            this.binding.layoutSearchFragment.myLocation.setOnClickListener(v -> {
                // selectADestination is passed along here as it is for every other pick.
                this.mapViewModel.onMyLocationSelected(selectADestination);
                dismiss();
            });
        }
        else {
            this.binding.layoutSearchFragment.myLocation.setVisibility(View.GONE);
        }

        // Both adapters share resultListener, so a recent entry and a fresh result react to clicks
        // in the same way.
        this.searchResultAdapter = new SearchResultAdapter(getContext(), this.resultListener);
        this.binding.layoutSearchFragment.rvSearchResults.setAdapter(this.searchResultAdapter);

        this.recentSearchAdapter = new SearchResultAdapter(getContext(), this.resultListener);
        this.binding.layoutSearchFragment.rvRecentSearches.setAdapter(this.recentSearchAdapter);

        // A null event, or an event whose text is null, shows no toast.
        this.searchViewModel.getErrorEventLiveData().observe(getViewLifecycleOwner(), uiStringEvent -> {
            if (uiStringEvent == null)
                return;
            String error = uiStringEvent.get();
            if (error != null)
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        });

        this.searchViewModel.getRecentSearchItemsLiveData().observe(getViewLifecycleOwner(), new RecentSearchesObserver(this));

        // Any emitted result hides the pre-search content. An empty list shows the empty-results
        // message instead of the list. Null (an empty field, nothing searched) shows the pre-search
        // content again, as when the dialog opened.
        this.searchViewModel.getSearchResultsLiveData().observe(getViewLifecycleOwner(), searchResultItems -> {
            if (searchResultItems == null) {
                binding.layoutSearchFragment.preSearchContainer.setVisibility(View.VISIBLE);
                binding.layoutSearchFragment.tagsContainer.setVisibility(View.VISIBLE);
                // The tags title shows only if tagsContainer references at least one chip id.
                binding.layoutSearchFragment.tvTitleTags.setVisibility(binding.layoutSearchFragment.tagsContainer.getReferencedIds().length > 0 ? View.VISIBLE : View.GONE);
                // Runs the current recent list through a new observer so the recent panel matches
                // that value without waiting for another emission.
                new RecentSearchesObserver(this).onChanged(searchViewModel.getRecentSearchItemsLiveData().getValue());
                binding.layoutSearchFragment.rvSearchResults.setVisibility(View.GONE);
                binding.layoutSearchFragment.emptySearchResultsError.setVisibility(View.GONE);
                binding.searchNoResults.setVisibility(View.GONE);
                return ;
            }

            binding.layoutSearchFragment.preSearchContainer.setVisibility(View.GONE);
            binding.layoutSearchFragment.rvSearchResults.setVisibility(View.VISIBLE);

            // An empty result list swaps the list for the empty-results message and leaves the
            // adapter's old data in place.
            if (searchResultItems.resultItems.isEmpty()) {
                binding.layoutSearchFragment.rvSearchResults.setVisibility(View.GONE);
                binding.layoutSearchFragment.emptySearchResultsError.setVisibility(View.VISIBLE);
                return ;
            }

            this.searchResultAdapter.setData(searchResultItems.query, searchResultItems.resultItems);
            this.binding.layoutSearchFragment.rvSearchResults.scrollToPosition(0); // reset scroll position for new query results

            binding.layoutSearchFragment.rvSearchResults.setVisibility(View.VISIBLE);
            binding.layoutSearchFragment.emptySearchResultsError.setVisibility(View.GONE);
            binding.searchNoResults.setVisibility(View.GONE);
        });

        // When searchOnline is set, shows the online-search prompt and hides recent, result and
        // tag views. Tapping the prompt calls searchApi with the same query, config and property
        // id, the last passed as a one-element list.
        this.searchViewModel.getShowNoSearchResultsViewLiveData().observe(getViewLifecycleOwner(), searchRequestModel -> {
            if (searchRequestModel.searchOnline) {
                this.binding.searchNoResults.setVisibility(View.VISIBLE);

                /*
                 after confirming the search is empty, then we hide hierarchy views ...
                */
                this.binding.layoutSearchFragment.emptyRecentSearchesError.setVisibility(View.GONE);
                this.binding.layoutSearchFragment.rvRecentSearches.setVisibility(View.GONE);
                this.binding.layoutSearchFragment.rvSearchResults.setVisibility(View.GONE);
                this.binding.layoutSearchFragment.tvTitleTags.setVisibility(View.GONE);
                this.binding.layoutSearchFragment.tagsContainer.setVisibility(View.GONE);
                this.binding.searchNoResults.setOnClickListener(v -> this.searchViewModel.searchApi(searchRequestModel.query, Collections.singletonList(searchRequestModel.propertyId),
                        searchRequestModel.searchConfig, true));
            } else {
                this.binding.searchNoResults.setVisibility(View.GONE);
            }
        });

        // A tag chip fills the field without submitting, so the debounced change listener runs the
        // search.
        View.OnClickListener tagTextViewOnClickListener = (View v) -> {
            CharSequence text = ((TextView) v).getText();
            if ( binding.searchView != null )
                binding.searchView.setQuery(text, false);
        };

        // Keeps at most 5 names, in order, after dropping null and empty ones. Each chip gets a
        // generated id because tagsContainer places views by id.
        this.searchViewModel.getRootCategoryNamesLiveData().observe(getViewLifecycleOwner(), tagList -> {
            final List<TextView> tags = tagList.stream()
                    .filter( o -> Objects.nonNull(o))
                    .filter( s -> s.length() > 0)
                    .limit(5L)
                    .map(tag -> {
                        TextView chip = (TextView) getLayoutInflater().inflate(R.layout.widget_rounded_textview, null, false);
                        chip.setId(View.generateViewId());
                        chip.setText(tag);
                        chip.setOnClickListener(tagTextViewOnClickListener);
                        return chip;
                    })
                    .collect(Collectors.toList());
            // Each chip is first added to the layout that holds tagsContainer and then registered
            // with tagsContainer, which references views of that layout.
            ViewGroup parent = (ViewGroup) this.binding.layoutSearchFragment.tagsContainer.getParent();
            tags.forEach(c -> {
                parent.addView(c);
                this.binding.layoutSearchFragment.tagsContainer.addView(c);
            });
            if ( tags.isEmpty() )
                this.binding.layoutSearchFragment.tvTitleTags.setVisibility(View.GONE);
            else
                this.binding.layoutSearchFragment.tvTitleTags.setVisibility(View.VISIBLE);
        });

        // Initial state: pre-search content visible and the result list hidden until a search
        // emits.
        this.binding.layoutSearchFragment.preSearchContainer.setVisibility(View.VISIBLE);
        this.binding.layoutSearchFragment.rvSearchResults.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        // Stores the current field text under "arg_search_query" before the default state is
        // saved.
        outState.putString("arg_search_query", this.binding.searchView.getQuery().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * A view tag with value equality, so findViewWithTag can find a chip using a newly built
     * instance with the same type and name.
     */
    public static class TagObject {
        private final String type ;
        private final String value ;
        public TagObject(String type, String value) {
            this.type= type ; this.value = value ;
        }
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TagObject)) return false;
            TagObject that = (TagObject) o;
            return Objects.equals(type, that.type) && Objects.equals(value, that.value);
        }
        @Override public int hashCode() {  return Objects.hash(type, value);  }
    }

    /**
     * Adds a closable chip for a category filter. Its close button removes the category and the
     * children added with it from the filter, removes the chip, and resubmits the query.
     * onCategoryClick calls it through a main-looper post.
     */
    final void addFilteredCategoryChip(String categoryName, String categoryId, List<Category> children, String query) {
        if ( this.binding == null )
            return ;

        View.OnClickListener onClickListener = (View v) -> {
            // Acts only when removeFromFilteredCategories returns true for the category itself, so
            // a second tap on the same chip does nothing.
            if ( searchViewModel != null && searchViewModel.removeFromFilteredCategories(categoryId) ) {
                // the child categories that came in with it leave the filter too
                children.forEach(child -> searchViewModel.removeFromFilteredCategories(child.categoryId));
                // remove the chip from its parent and from the category flow ...
                ViewGroup parent = (ViewGroup) this.binding.layoutSearchFragment.filteredCategoriesFlow.getParent();
                // The chip is found by category name, so with two chips of the same name the first
                // one found is the one removed.
                View item = parent.findViewWithTag(new TagObject("widget_rounded_textview_with_close", categoryName)) ;
                this.binding.layoutSearchFragment.filteredCategoriesFlow.removeView(item);
                parent.removeView(item);
                // Submitting restores the query that was active when the category was picked; it
                // still goes through the 500 ms delay.
                binding.searchView.setQuery(query, true);
            }
        };

        ViewGroup parent = (ViewGroup) this.binding.layoutSearchFragment.filteredCategoriesFlow.getParent();
        // Inflated with no root; the chip only gets layout params when it is added to the parent
        // below.
        ViewGroup chip = (ViewGroup) getLayoutInflater().inflate(R.layout.widget_rounded_textview_with_close, null, false);
        chip.setId(View.generateViewId());
        ((TextView)chip.findViewById(R.id.tvContent)).setText(categoryName);
        (chip.findViewById(R.id.btnClose)).setOnClickListener(onClickListener);
        chip.setTag(new TagObject("widget_rounded_textview_with_close", categoryName));
        parent.addView(chip);
        binding.layoutSearchFragment.filteredCategoriesFlow.addView(chip);
    }

    private final SearchResultAdapter.SearchResultAdapterListener resultListener = new SearchResultAdapter.SearchResultAdapterListener() {

        @Override
        public void onMapOverlayClick(String layerId, String displayName, String key, MapOverlayItem mapOverlayItem) {
            binding.searchView.clearFocus();
            mapViewModel.selectMapOverlayItemDetail(mapOverlayItem);
            dismiss();
        }

        @Override
        public void onTagClick(String tagId, String displayName, String key) {
            if ( binding != null )
                binding.searchView.clearFocus();
            if ( selectADestination >= 0 ) {
                // Tag ids arrive as strings, and parseInt throws NumberFormatException on one that
                // isn't numeric. The destination is added in the fetch callback, but the dialog is
                // dismissed right after the request, without waiting for the callback. A null tag
                // adds nothing.
                TagsRepository.getInstance(getContext()).fetchTagById(Integer.parseInt(tagId), (Tag tag) -> {
                    if (tag != null) {
                        ItineraryItem itineraryItem = ItineraryItem.createFromTag(tag) ;
                        mapViewModel.onNewDestinationSelected(itineraryItem, selectADestination);
                    }
                });
            }
            else {
                mapViewModel.showTagDetail(Integer.parseInt(tagId));
            }
            // Logged for both branches, using the screen name chosen in onViewCreated.
            mapUiApi.getMapApi().getCoreApi().analytics().addSearchEvent(screenName, key, displayName, null) ;
            dismiss();
        }

        @Override
        public void onOutdoorStoreClick(EntityGroup entityGroup, String displayName, String key) {
            if ( binding != null ) {
                binding.searchView.clearFocus();
            }

            // A null or empty group shows an error toast and keeps the dialog open.
            if (entityGroup == null || entityGroup.entities.isEmpty()) {
                String error = getString(R.string.sorry_an_error_occurred);
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                return;
            }
            if ( searchListener != null ) {
                searchListener.onCrossPropertySearchEntityGroupSelected(entityGroup);
            }
            dismissAllowingStateLoss() ;
        }

        @Override
        public void onStoreInAPropertyClick(SearchEntity item, int propertyId, String displayName, String key) {
            // true means the multi-location dialog was opened and this dialog stays. false covers
            // a completed pick, a null item or a missing view, and the dialog is then dismissed
            // allowing state loss.
            boolean res = handleSearchEntityClick(item, displayName, key) ;
            if ( ! res ) {
                if ( binding != null ) {
                    binding.searchView.clearFocus();
                }
                dismissAllowingStateLoss() ;
            }
        }

        @Override
        public void onAlertClick(String entityId) {
            if ( binding != null ) {
                binding.searchView.clearFocus();
            }
            if ( searchListener != null ) {
                searchListener.onAlertSelected(entityId);
            }
            dismissAllowingStateLoss() ;
        }

        @Override
        public void onFeedClick(String id, String displayName, String key) {
            if ( binding != null ) {
                binding.searchView.clearFocus();
            }
            if ( searchListener != null ) {
                searchListener.onFeedItemSelected(id);
            }
            mapUiApi.getMapApi().getCoreApi().analytics().addSearchEvent(screenName, key, displayName, null) ;
            dismissAllowingStateLoss() ;
        }

        @Override
        public void onCategoryClick(String categoryId, String categoryName, String query) {
            if ( binding != null ) {
                binding.searchView.clearFocus();
            }
            // Fetches categories for the argument propertyId, then adds the category and each of
            // its children to the filter. The |= keeps dataListChanged true if any single add
            // reported a change, so nothing happens when all were already present.
            mapUiApi.getMapApi().getCoreApi().properties().getCategories(propertyId, (CategoriesResult categoriesResult) -> {
                List<Category> children = categoriesResult.getChildCategories(categoryId);
                boolean dataListChanged = searchViewModel.addToFilteredCategories(categoryId);
                for (Category child : children) {
                    dataListChanged |= searchViewModel.addToFilteredCategories(child.categoryId);
                }
                if ( dataListChanged ) {
                    // The chip and field reset are posted to the main looper, so the views are
                    // touched on the main thread whatever thread runs the callback.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                                addFilteredCategoryChip(categoryName, categoryId, children, query);
                                // Clears the field; the change listener then schedules a search
                                // with the new filter for the empty text.
                                if (binding != null)
                                    binding.searchView.setQuery("", true);
                            }
                    );
                }
            });
        }

        @Override
        public void onPropertyClick(int propertyId, String displayName, String key) {
            if ( binding != null ) {
                binding.searchView.clearFocus();
            }
            // Unlike tag and entity picks, property and building picks ignore destination mode.
            mapViewModel.selectProperty(propertyId, null);
            mapUiApi.getMapApi().getCoreApi().analytics().addSearchEvent(screenName, key, displayName, null) ;
            dismiss();
        }

        @Override
        public void onBuildingClick(int propertyId, int buildingId, String displayName, String key) {
            if ( binding != null ) {
                binding.searchView.clearFocus();
            }
            mapViewModel.selectBuilding(propertyId, buildingId);
            dismiss();
        }
    };

    // @return true - no further processing of clicked item required
    // @return false - the search dialog should be dismissed
    final boolean handleSearchEntityClick(SearchEntity item, String displayName, String key) {
        // Paths: no view returns false and shows nothing; more than one zone opens the child
        // dialog and returns true; a single zone selects or sets the destination, dismisses and
        // returns false; a null item shows a toast and returns false.
        boolean processed = false ;
        if ( getView() != null ) {
            processed = true;
            if ( item != null ) {
                // The child dialog finishes the pick through multiLocationsListener, which
                // dismisses this dialog once a zone is chosen.
                if (item.getEntityZones().size() > 1) {
                    MultiLocationsSearchableDialogFragment multiLocationsSearchableDialogFragment
                            = MultiLocationsSearchableDialogFragment.newInstance();
                    multiLocationsSearchableDialogFragment.init(item, mapUiApi, multiLocationsListener);
                    multiLocationsSearchableDialogFragment.show(getChildFragmentManager(), null);
                } else {
                    if ( selectADestination >= 0 ) {
                        ItineraryItem itineraryItem = ItineraryItem.createFromSearchEntity(item) ;
                        mapViewModel.onNewDestinationSelected(itineraryItem, selectADestination);
                    }
                    else {
                        mapViewModel.selectSearchEntityByNameKey(item.getNameKey());
                    }
                    dismiss();
                    processed = false ;
                }
            } else {
                String error = getString(R.string.retrieve_search_location_error);
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                processed = false ;
            }
        }
        // Analytics runs for any non-null item, even without a view or when the child dialog
        // opens, and only when Waypoint.from gives a waypoint.
        Waypoint fullWaypoint = ( item != null ) ? Waypoint.from(item) : null ;
        if ( fullWaypoint  != null ) {
            mapUiApi.getMapApi().getCoreApi().analytics().addSearchEvent(
                    screenName, key, displayName,
                    new AnalyticsImpl.AnalyticsBundleBuilder()
                            .setWaypoint(fullWaypoint)
                            .build()) ;
        }
        return processed ;
    }

    /**
     * Set through setSearchListener; the outdoor-store, alert and feed handlers skip the call when
     * it is null.
     */
    SearchListener searchListener;

}

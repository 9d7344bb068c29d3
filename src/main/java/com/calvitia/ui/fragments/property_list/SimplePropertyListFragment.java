/*
 * Shows a searchable list of properties fetched from the core API, with names starting with the
 * query placed before names that only contain it. onCreate takes the map UI, map and core APIs
 * from the host activity. onCreateView connects the search box to updateList, and onViewCreated
 * loads the list and registers a map selection listener, which onDestroy removes. Picking a list
 * row resets itinerary state, centres the camera and notifies the one-shot listener; a property
 * selection change on the map notifies it as well. View changes made from the getInfos callback
 * are posted to the main looper.
 */
package com.calvitia.ui.fragments.property_list;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.map.MapApi;
import com.calvitia.map.MapSelectionChangeListener;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.utils.helpers.AndroidHelper;
import com.calvitia.ui.views.adapters.property_lists.SimplePropertyListRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimplePropertyListFragment extends Fragment{

    /**
     * Each registered listener is notified at most once, because both notification paths null the
     * field right after calling it.
     */
    public interface SimplePropertyListFragmentListener {
        void onPropertySelected();
    }

    public static final String TAG = "SimplePropertyListFragment";

    private ProgressBar progressBar;
    private TextView noPropertyFoundView;
    private RecyclerView propertyRecyclerView;

    /**
     * The getInfos callback reads this field when it runs rather than capturing it at the
     * updateList call, so it filters with the latest text typed.
     */
    String searchQuery = "";

    /**
     * Cleared after the first notification, so setMapDataSelectionListener must be called again to
     * receive another one.
     */
    SimplePropertyListFragmentListener listener;
    private MapUiApi mapUiApi;
    private MapApi mapApi;
    private CoreApi coreApi;

    public SimplePropertyListFragment() {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must supply the map UI API, because onCreate casts requireActivity()
        // to CalvitiaMapUiApiProvider.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast relies on the check in onAttach, which rejects any host that is not a
        // CalvitiaMapUiApiProvider.
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_simple_property_list, container, false);

        propertyRecyclerView = view.findViewById(R.id.rv_property_data_list);
        propertyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        noPropertyFoundView = view.findViewById(R.id.tv_no_property_found);

        progressBar = view.findViewById(R.id.pb_loading);

        SearchView searchView = view.findViewById(R.id.sv_property_list_title);
        // Submitting a query shows the progress bar, while each keystroke refreshes without it.
        // Both methods return false, so SearchView keeps its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchQuery = s;
                updateList(true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchQuery = s;
                updateList(false);
                return false;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateList(true);
        // Registered here and removed in onDestroy, so the same listener instance is used for both
        // calls.
        mapApi.data().addMapSelectionChangeListener(mapSelectionListener);
    }

    @Override
    public void onDestroy() {
        mapApi.data().removeMapSelectionChangeListener(mapSelectionListener);
        super.onDestroy();
    }

    public void setMapDataSelectionListener(SimplePropertyListFragmentListener listener) {
        this.listener = listener;
    }


    /**
     * Only property selection changes are acted on. The building, floor and entity callbacks do
     * nothing.
     */
    private final MapSelectionChangeListener mapSelectionListener = new MapSelectionChangeListener() {
        @Override
        public void onBuildingSelectionChange(int oldBuildingId, int oldPropertyId, int newBuildingId) {

        }
        @Override
        public void onFloorSelectionChange(int oldFloorId, int oldBuildingId, int newFloorId) {

        }
        @Override
        public void onEntitySelectionChange(Entity entity) {

        }
        @Override
        public void onPropertySelectionChange(int oldPropertyId, int newPropertyId) {
            if (listener != null) {
                listener.onPropertySelected();
                listener = null;
            }
        }
    };

    /**
     * Shows the progress bar when isLoading is true, then requests property infos. The callback
     * filters and orders them, installs a new adapter, sets the empty-list message, and finally
     * hides the progress bar.
     */
    final synchronized void updateList(boolean isLoading) {
        if (isLoading) {
            new Handler(Looper.getMainLooper()).post(() -> progressBar.setVisibility(View.VISIBLE));
        }
        coreApi.properties().getInfos(propertyInfos -> {
            String query = this.searchQuery;
            List<PropertyInfo> propertyInfoList = new ArrayList<>();
            // When the map is null or empty, propertyInfoList stays empty and the adapter gets no
            // rows.
            if (!(propertyInfos == null || propertyInfos.size() == 0)) {
                String queryText = query == null ? "" : query;
                // Names starting with the query come first, then names containing it, each sorted alphabetically
                List<PropertyInfo> startingWithQuery = new ArrayList<>();
                queryText = queryText.toLowerCase();
                // Entries with a null long name are dropped. For the query "ma" and the names
                // "Main Hall", "Annex Mall" and "Office", "Main Hall" goes to startingWithQuery
                // and the other two go to propertyInfoList. An empty query matches every name at
                // startsWith, so every named property is listed alphabetically.
                for (Map.Entry<Integer, PropertyInfo> entry : propertyInfos.entrySet()) {
                    PropertyInfo propertyInfo = entry.getValue();
                    String longName = propertyInfo.getLongName();
                    if (longName != null) {
                        // The query is trimmed but the name is not, so "ma " matches "Main Hall"
                        // in the same way as "ma".
                        if (longName.toLowerCase().startsWith(queryText.trim().toLowerCase())) {
                            startingWithQuery.add(propertyInfo);
                        } else {
                            propertyInfoList.add(propertyInfo);
                        }
                    }
                }
                startingWithQuery.sort((propertyInfo1, propertyInfo2) -> propertyInfo1.getLongName().compareToIgnoreCase(propertyInfo2.getLongName()));
                List<PropertyInfo> containingQuery = new ArrayList<>();
                for (int i = 0; i < propertyInfoList.size(); i++) {
                    // Continuing the example, "Annex Mall" contains "ma" and is kept, while
                    // "Office" is discarded. The final order is "Main Hall", then "Annex Mall".
                    boolean contains = propertyInfoList.get(i).getLongName().toLowerCase().contains(queryText.trim().toLowerCase());
                    if (contains) {
                        containingQuery.add(propertyInfoList.get(i));
                    }
                }
                if (containingQuery.size() > 0) {
                    containingQuery.sort((propertyInfo1, propertyInfo2) -> propertyInfo1.getLongName().compareToIgnoreCase(propertyInfo2.getLongName()));
                    startingWithQuery.addAll(containingQuery);
                }
                propertyInfoList = startingWithQuery;
            }

            // A new adapter is built on every updateList call instead of updating the existing
            // one.
            SimplePropertyListRecyclerAdapter propertyListRecyclerAdapter = new SimplePropertyListRecyclerAdapter(
                    getContext(),
                    propertyInfoList,
                    selectedPropertyId -> {
                        // Choosing a property clears stored itinerary preferences and resets the
                        // itinerary before moving the camera. Camera follow-user is turned off so
                        // it does not leave the centred property.
                        PreferenceManager.getInstance(getContext()).clearItineraryPreferences();
                        mapUiApi.itinerary().reset();
                        mapApi.mapView().camera().centerMapOnProperty(selectedPropertyId);
                        mapApi.mapView().camera().setCameraFollowUser(false);
                        if (listener != null) {
                            listener.onPropertySelected();
                            listener = null;
                        }

                        // If a building is currently selected, it is set again through
                        // setSelectedBuilding with a callback that does nothing.
                        if (mapApi.mapView().data().getSelectedLocation().isBuildingSelected()) {
                            mapApi.data().setSelectedBuilding(mapApi.mapView().data().getSelectedLocation().getBuildingId(), emptyBuildingInfo -> {});
                        }
                    }, mapUiApi);

            // View changes are posted to the main looper, so they run on the UI thread whichever
            // thread delivers the getInfos callback.
            new Handler(Looper.getMainLooper()).post(() -> propertyRecyclerView.setAdapter(propertyListRecyclerAdapter));

            // Once the fragment is detached, getContext returns null, and the connection check and
            // empty-message update are skipped.
            Context context = getContext();
            if (context != null) {
                AndroidHelper.checkConnectionAndNotify(context, hasAccessToInternet -> {
                    Context innerContext = getContext();
                    if (innerContext != null) {
                        // This checks the raw propertyInfos, not the filtered list, so a query
                        // that matches nothing leaves the message hidden. When no properties
                        // exist, the message text depends on connectivity: the licence string when
                        // online, the internet string when offline.
                        if (propertyInfos == null || propertyInfos.isEmpty()) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                noPropertyFoundView.setVisibility(View.VISIBLE);
                                if (hasAccessToInternet) {
                                    noPropertyFoundView.setText(innerContext.getString(R.string.simple_property_list_not_found_licence));
                                } else {
                                    noPropertyFoundView.setText(innerContext.getString(R.string.simple_property_list_not_found_internet));
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> noPropertyFoundView.setVisibility(View.GONE));

                        }
                    }
                });
            }

            // Hidden on every pass, including typing passes that never showed the bar.
            new Handler(Looper.getMainLooper()).post(() -> progressBar.setVisibility(View.GONE));

        });
    }
}

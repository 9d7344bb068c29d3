/*
 * Builds the rows for every location of a search entity, sorted by distance from the user, and
 * publishes them through LiveData. init starts createMultiLocationList, which does its work on a
 * single-thread executor and calls back on that worker thread. The callback posts the list, raises
 * the nearest-button flag when there is more than one row, then fetches landmark names one by one
 * into each row's own LiveData.
 */
package com.calvitia.ui.map.explore;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.base.BaseViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class ExploreLocationOptionDialogViewModel extends BaseViewModel {
    private final MutableLiveData<Boolean> showNearestButton = new MutableLiveData<>();
    private final MutableLiveData<List<MultiLocationModel>> multiLocationListLiveData = new MutableLiveData<>();

    public ExploreLocationOptionDialogViewModel(Application application, MapUiApi uiApi) {
        super(application, uiApi);
    }

    /**
     * The factory only builds this class; a request for any class that is not assignable from it
     * throws IllegalArgumentException.
     */
    public static ViewModelProvider.Factory createProvider(Application application, MapUiApi uiApi) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                //noinspection unchecked
                if (modelClass.isAssignableFrom(ExploreLocationOptionDialogViewModel.class)) {
                    return (T) new ExploreLocationOptionDialogViewModel(application, uiApi);
                }
                throw new IllegalArgumentException("Cannot create model for " + modelClass.getName());
            }
        };
    }

    public LiveData<Boolean> getShowNearestButton() {
        return showNearestButton;
    }

    public LiveData<List<MultiLocationModel>> getMultiLocationListLiveData() {
        return multiLocationListLiveData;
    }

    /**
     * The callback runs on the worker thread, which is why postValue is used; the list is posted
     * before the landmark lookups so rows appear first and fill in later.
     */
    void init(SearchEntity searchEntity) {
        createMultiLocationList(searchEntity, multiLocationModels -> {
            multiLocationListLiveData.postValue(multiLocationModels);
            // The flag is only ever set to true here, so with zero or one location it keeps
            // whatever value it had, unset by default.
            if (multiLocationModels.size() > 1) {
                showNearestButton.postValue(true);
            }
            CoreApi coreApi = getCoreApi();
            multiLocationModels.forEach(multiLocationModel -> {
                try {
                    // get() blocks the worker until each lookup finishes; any exception becomes an
                    // empty name, which hides that row's landmark line.
                    String landmarkName = multiLocationModel.getEntityZone().fetchNearbyLandmarkName(
                            coreApi.utilities().getMetaDataRepository(),
                            searchEntity.getName()
                    ).get();
                    multiLocationModel.setNearByLandmarkName(landmarkName);
                } catch (Exception e) {
                    multiLocationModel.setNearByLandmarkName("");
                }
            });
        });
    }

    private void createMultiLocationList(SearchEntity searchEntity, Consumer<List<MultiLocationModel>> callback) {
        // Zones, property info and last known position are read on the calling thread before the
        // work moves to the executor.
        Set<EntityZone> entries = searchEntity.getEntityZones();
        CoreApi coreApi = getCoreApi();
        PropertyInfo propertyInfo = coreApi.properties().getInfo(searchEntity.getPropertyId());
        Position position = coreApi.locations().getLastKnownPosition();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<MultiLocationModel> multiLocationModels = new ArrayList<>();
            entries.forEach(entityZone -> {
                MultiLocationModel multiLocationModel = new MultiLocationModel();
                multiLocationModel.setEntityZone(entityZone);
                multiLocationModel.setSearchEntityName(searchEntity.getName());
                if (propertyInfo != null) {
                    BuildingInfo buildingInfo = propertyInfo.getBuildingInfos().get(entityZone.getBuildingId());
                    if (buildingInfo != null) {
                        multiLocationModel.setBuildingName(buildingInfo.getShortName());
                        FloorInfo floorInfo = buildingInfo.getFloorInfo(entityZone.getFloorId());
                        if (floorInfo != null) {
                            multiLocationModel.setFloorName(floorInfo.getLongName());
                        }
                    }
                }

                // Distances are computed only when the last known position is in the same
                // property; otherwise the row's distance stays null.
                boolean latestHasSamePropertyId = position != null && searchEntity.getPropertyId() == position.getPropertyId();
                if (latestHasSamePropertyId) {
                    Number distanceFromUser = MathCalc.distanceWithFloorPenaltyFromUser(coreApi, multiLocationModel.getEntityZone().getLocation());
                    if (distanceFromUser != null) {
                        multiLocationModel.setDistanceFromUser(distanceFromUser.floatValue());
                    }
                }

                multiLocationModels.add(multiLocationModel);
            });
            // Rows with a distance come first in ascending order and null distances go last;
            // List.sort is stable, so nulls keep their set order. For distances 12.0, null, 4.5
            // the result is 4.5, 12.0, null.
            multiLocationModels.sort((m1, m2) -> {
                Float distance1 = m1.getDistanceFromUser();
                Float distance2 = m2.getDistanceFromUser();
                if (distance1 == null && distance2 == null) {
                    return 0;
                } else if (distance1 == null) {
                    return 1;
                } else if (distance2 == null) {
                    return -1;
                } else {
                    return distance1.compareTo(distance2);
                }
            });
            callback.accept(multiLocationModels);
        });
    }
}

/*
 * Gives an entity detail sheet its texts as LiveData. The parent's UI-state flow is turned into
 * LiveData, and each loaded PoiEntity it reports becomes the value of poiEntity. Most getters map
 * poiEntity field by field. The region merges the entity's region name with the floor name found
 * locally. init(entity) must run first: it sets the logo, the header-button flag and the floor,
 * clears the old distance, asks the parent to load the details, and requests a distance estimate
 * whose callback posts the formatted text. Favourite state comes from each loaded entity and is
 * changed locally by saveAsFavorite.
 */
package com.calvitia.ui.map.selected_entity;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.ui.R;
import com.calvitia.ui.domain.PoiEntity;
import com.calvitia.ui.utils.common.Settings;
import com.calvitia.ui.utils.common.UiUtil;
import com.calvitia.ui.views.presentation.CoroutineDispatcherProvider;
import com.calvitia.ui.views.presentation.POIViewModel;

import java.util.List;
import java.util.Map;

/**
 * The entity sheet's texts. The details are the POI screen's ({@link POIViewModel}: name, region,
 * social links, tags, hours, favourite); the floor is added to the region, and the distance is
 * the routed one, else the straight line from the last known position.
 */
public class EntityDetailViewModel extends POIViewModel {
    private final Application application;
    private final CoreApi coreApi;
    /**
     * Set only when the state is POIInfoLoaded carrying a PoiEntity, so loading or other states
     * keep the previous value. As a MediatorLiveData it listens to the flow only while it, or
     * LiveData derived from it, has an active observer.
     */
    private final MediatorLiveData<PoiEntity> poiEntity = new MediatorLiveData<>();
    private final MutableLiveData<String> floorNameLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> distanceLiveData = new MutableLiveData<>();
    /**
     * Starts false so the favourite toggle has a value before the details arrive.
     */
    private final MutableLiveData<Boolean> favoriteLiveData = new MutableLiveData<>(false);
    private final MediatorLiveData<String> regionLiveData = new MediatorLiveData<>();
    private final MutableLiveData<String> logoUrlLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> shouldShowHeaderButtonsLiveData = new MutableLiveData<>();
    /**
     * Set by init; saveAsFavorite passes it on, so init must come before any favourite change.
     */
    private Entity entity;

    public EntityDetailViewModel(Application application, MapApi mapApi) {
        super(mapApi.getCoreApi(), new CoroutineDispatcherProvider());
        this.application = application;
        this.coreApi = mapApi.getCoreApi();
        // Mediator sources are called on the main thread, which is why setValue is used inside.
        poiEntity.addSource(FlowLiveDataConversions.asLiveData(getUiState()), state -> {
            if (state instanceof POIUiState.POIInfoLoaded
                    && ((POIUiState.POIInfoLoaded) state).getPoiView() instanceof PoiEntity) {
                PoiEntity loaded = (PoiEntity) ((POIUiState.POIInfoLoaded) state).getPoiView();
                // Each load reseeds the flag from the entity, replacing any value saveAsFavorite
                // set in the meantime.
                favoriteLiveData.setValue(loaded.isFavorite());
                poiEntity.setValue(loaded);
            }
        });
        // Both sources recompute the whole text, so whichever arrives first gives a partial
        // region: init sets the floor before details load, so "Departures" may show before
        // "Terminal 1, Departures".
        regionLiveData.addSource(poiEntity, e -> regionLiveData.setValue(joinRegion()));
        regionLiveData.addSource(floorNameLiveData, e -> regionLiveData.setValue(joinRegion()));
    }

    /**
     * The factory ignores modelClass and always builds this class, so it must only be asked for an
     * EntityDetailViewModel.
     */
    public static ViewModelProvider.Factory createProvider(Application application, MapApi mapApi) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new EntityDetailViewModel(application, mapApi);
            }
        };
    }

    public void init(Entity entity) {
        this.entity = entity;
        logoUrlLiveData.setValue(entity.getIconUrl());
        // Header buttons and the distance request share this rule: only an entity with a location
        // gets them.
        shouldShowHeaderButtonsLiveData.setValue(entity.getLocation() != null);
        floorNameLiveData.setValue(getFloorName(entity));
        // A distance is only posted when positive, so without this reset a reused sheet would keep
        // the previous entity's distance.
        distanceLiveData.setValue(null);
        getPoiEntityDetails(entity, application);
        if (entity.getLocation() != null) {
            // The callback may come off the main thread, hence postValue below.
            coreApi.routing().getDistanceTimeEstimate(entity.getLocation(), new RouteOptions(true, false), estimate -> {
                // -1 marks "no routed estimate".
                double meters = estimate != null ? estimate.getDistanceMeters() : -1;
                Position position = coreApi.locations().getLastKnownPosition();
                // Straight-line fallback needs all three: no estimate, a last known position and a
                // text location. An estimate of exactly 0 skips it.
                if (meters == -1 && position != null && entity.getTextLocation() != null) {
                    meters = coreApi.utilities().getDistance(entity.getTextLocation(), position);
                }
                // Zero or the -1 marker posts nothing, so the text stays null. Example: estimate
                // null and no position gives -1, and no distance is shown.
                if (meters > 0) {
                    distanceLiveData.postValue(Settings.DistanceUnits.getDistanceString(application, meters));
                }
            });
        }
    }

    /**
     * Walks property, then building, then floor; a missing level anywhere gives null. The long
     * name is preferred over the short one.
     */
    private String getFloorName(Entity entity) {
        PropertyInfo propertyInfo = coreApi.properties().getInfo(entity.getPropertyId());
        BuildingInfo buildingInfo = propertyInfo == null ? null : propertyInfo.getBuildingInfos().get(entity.getBuildingId());
        FloorInfo floorInfo = buildingInfo == null ? null : buildingInfo.getFloorInfo(entity.getFloorId());
        return floorInfo == null ? null : (floorInfo.getLongName() != null ? floorInfo.getLongName() : floorInfo.getShortName());
    }

    /** "Terminal 1, Departures"; either part may be missing. */
    private String joinRegion() {
        String region = poiEntity.getValue() == null ? "" : poiEntity.getValue().getRegionName();
        String floor = floorNameLiveData.getValue();
        // When one part is empty the other is returned as is, which may be null: region "" and
        // floor null gives null, while region "Terminal 1" and floor null gives "Terminal 1".
        if (TextUtils.isEmpty(region) || TextUtils.isEmpty(floor)) {
            return TextUtils.isEmpty(region) ? floor : region;
        }
        return application.getString(R.string.string_comma_string, region, floor);
    }

    /**
     * The LiveData changes at once; persisting is left to the parent's updateFavoriteEntity.
     */
    public void saveAsFavorite(boolean isFavorite) {
        favoriteLiveData.setValue(isFavorite);
        updateFavoriteEntity(entity, isFavorite, application);
    }

    public LiveData<Boolean> isFavoriteLiveData() {
        return favoriteLiveData;
    }

    public LiveData<Boolean> getShouldShowHeaderButtonsLiveData() {
        return shouldShowHeaderButtonsLiveData;
    }

    public LiveData<String> getEntityNameLiveData() {
        // Each call returns a new mapped LiveData, so observe the result once rather than calling
        // this per update; the same holds for the other mapped getters.
        return Transformations.map(poiEntity, PoiEntity::getName);
    }

    public LiveData<String> getEntityRegionLiveData() {
        return regionLiveData;
    }

    public LiveData<String> getCategoryNameLiveData() {
        return Transformations.map(poiEntity, PoiEntity::getCategoryName);
    }

    public LiveData<String> getLogoUrlLiveData() {
        return logoUrlLiveData;
    }

    public LiveData<List<String>> getCoverImageUrlsLiveData() {
        return Transformations.map(poiEntity, PoiEntity::getImageUrls);
    }

    public LiveData<String> getTelephoneLiveData() {
        return Transformations.map(poiEntity, PoiEntity::getPhoneNumber);
    }

    public LiveData<String> getWebsiteLiveData() {
        return Transformations.map(poiEntity, PoiEntity::getWebsite);
    }

    public LiveData<String> getDescriptionLiveData() {
        return Transformations.map(poiEntity, PoiEntity::getDescription);
    }

    public LiveData<Map<String, String>> getSocialLinksLiveData() {
        return Transformations.map(poiEntity, PoiEntity::getSocialMedia);
    }

    public LiveData<List<String>> getTagsLiveData() {
        return Transformations.map(poiEntity, PoiEntity::getTags);
    }

    public LiveData<String> getDistanceLiveData() {
        return distanceLiveData;
    }

    /** Today's state with today's shifts, e.g. "Open until 9:00 PM · 6:00 AM – 9:00 PM"; "" without hours. */
    public LiveData<CharSequence> getOpenCloseStatusLiveData() {
        // Either half of the hours missing gives "" rather than a partial text.
        return Transformations.map(poiEntity, e -> e.getOperationHours() == null || e.getHoursList() == null ? ""
                : UiUtil.getProcessingHours(e.getOperationHours(), application.getResources(), e.getHoursList()));
    }

    public LiveData<String> getWorkingHoursLiveData() {
        // A plain-text copy of the status, built on a fresh status LiveData; any styling in the
        // CharSequence is dropped.
        return Transformations.map(getOpenCloseStatusLiveData(), CharSequence::toString);
    }
}

/*
 * Gives a tag's detail page its fields as LiveData. init(tagId) asks TagsRepository for the tag.
 * Its callback posts every field: the tag, its zone, title and type, the favourite flag read from
 * preferences, the "last updated" text and the building name. It then starts a distance estimate
 * that posts a formatted distance. All these posts use postValue because the callbacks need not
 * run on the main thread. saveAsFavorite relies on tagLiveData already holding the tag, so a call
 * before the load has been delivered does nothing.
 */
package com.calvitia.ui.map.tags;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.utils.common.Settings;

/**
 * The data of one stored tag for its detail page, loaded off the main thread and published
 * through LiveData. Favourite tags are kept by id in the preferences file "favorite_tags".
 */
public class TagDetailViewModel extends AndroidViewModel {

    /**
     * Also acts as the "loaded" marker for saveAsFavorite; since it is filled by postValue,
     * getValue sees the tag only after the main thread has delivered it.
     */
    private final MutableLiveData<Tag> tagLiveData = new MutableLiveData<>();
    private final MutableLiveData<MercatorZone> mercatorZoneLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> favoriteLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> tagTypeLiveData = new MutableLiveData<>();
    /**
     * Stays null when the property or building is unknown.
     */
    private final MutableLiveData<String> buildingNameLiveData = new MutableLiveData<>(null);
    private final MutableLiveData<String> relativeTimeSpanStringLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> distanceLiveData = new MutableLiveData<>();
    private final CoreApi coreApi;
    /**
     * Keys are tag ids as strings, values are the favourite flags.
     */
    private final SharedPreferences favorites;

    public TagDetailViewModel(@NonNull Application application, MapApi mapApi) {
        super(application);
        coreApi = mapApi.getCoreApi();
        favorites = application.getSharedPreferences("favorite_tags", Context.MODE_PRIVATE);
    }

    /**
     * The factory ignores modelClass and always builds this class.
     */
    public static ViewModelProvider.Factory createProvider(Application application, MapApi mapApi) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new TagDetailViewModel(application, mapApi);
            }
        };
    }

    /** Loads the tag; an unknown id posts nothing. */
    public void init(int tagId) {
        TagsRepository.getInstance(getApplication()).fetchTagById(tagId, tag -> {
            // An unknown id leaves every LiveData at its previous value.
            if (tag == null) {
                return;
            }
            tagLiveData.postValue(tag);
            mercatorZoneLiveData.postValue(tag.toMercatorZone());
            titleLiveData.postValue(tag.getTitle());
            tagTypeLiveData.postValue(tag.getTagType());
            // A tag never marked defaults to not favourite.
            favoriteLiveData.postValue(favorites.getBoolean(String.valueOf(tag.getId()), false));
            // Computed once at load time against the current clock, so "5 minutes ago" is not
            // refreshed while the page stays open.
            relativeTimeSpanStringLiveData.postValue(DateUtils.getRelativeTimeSpanString(tag.getLastUpdatedTimeStamp()).toString());
            PropertyInfo propertyInfo = coreApi.properties().getInfo(tag.getPropertyId());
            BuildingInfo building = propertyInfo == null ? null : propertyInfo.getBuildingInfos().get(tag.getBuildingId());
            // Prefers the long name, falling back to the short one.
            buildingNameLiveData.postValue(building == null ? null
                    : building.getLongName() != null ? building.getLongName() : building.getShortName());
            postDistance(tag.toMercatorZone());
        });
    }

    private void postDistance(MercatorZone zone) {
        // The estimate callback may run on another thread, hence postValue.
        coreApi.routing().getDistanceTimeEstimate(zone, new RouteOptions(true, false), estimate -> {
            // -1 marks "no routed estimate".
            double meters = estimate != null ? estimate.getDistanceMeters() : -1;
            Position userPosition = coreApi.locations().getLastKnownPosition();
            // Unlike the entity sheet, the fallback needs only a last known position; an estimate
            // of exactly 0 skips it.
            if (meters < 0 && userPosition != null) {
                meters = coreApi.utilities().getDistance(zone, userPosition);
            }
            // Zero or the -1 marker posts nothing. Example: no estimate and no position leaves the
            // distance null.
            if (meters > 0) {
                distanceLiveData.postValue(Settings.DistanceUnits.getDistanceString(getApplication(), meters));
            }
        });
    }

    /**
     * Ignored until the tag has loaded. setValue means this must be called on the main thread.
     */
    public void saveAsFavorite(boolean favorite) {
        Tag tag = tagLiveData.getValue();
        if (tag != null) {
            // apply() writes the preference in the background, while the LiveData below updates
            // immediately.
            favorites.edit().putBoolean(String.valueOf(tag.getId()), favorite).apply();
            favoriteLiveData.setValue(favorite);
        }
    }

    public LiveData<Tag> getTagLiveData() {
        return tagLiveData;
    }

    public LiveData<MercatorZone> getMercatorZoneLiveData() {
        return mercatorZoneLiveData;
    }

    public LiveData<Boolean> isFavoriteLiveData() {
        return favoriteLiveData;
    }

    public LiveData<String> getTitleLiveData() {
        return titleLiveData;
    }

    public LiveData<String> getTagTypeLiveData() {
        return tagTypeLiveData;
    }

    public LiveData<String> getBuildingNameLiveData() {
        return buildingNameLiveData;
    }

    public LiveData<String> getRelativeTimeSpanStringLiveData() {
        return relativeTimeSpanStringLiveData;
    }

    public LiveData<String> getDistanceLiveData() {
        return distanceLiveData;
    }
}

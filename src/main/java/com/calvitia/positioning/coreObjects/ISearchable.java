package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZoneVector;
import com.calvitia.positioning.CoreApi;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Something the user can search for and route to: a place with one or more locations.
 */
public interface ISearchable {
    int getPropertyId();

    int getBuildingId();

    int getFloorId();

    String getName();

    String getCategoryName();

    String getCategoryUid();

    Set<String> getCategoryTags();

    Set<String> getCategoryTagUIDs();

    String getIconUrl();

    /** All keywords of the searchable, comma separated. */
    String getAggregateKeywords();

    /** Hands over the locations, resolving those the searchable does not carry through the core. */
    void getLocations(CoreApi coreApi, Consumer<List<MercatorZone>> mercatorZonesListener);

    /** The locations the searchable carries. */
    MercatorZoneVector getLocations();

    Set<EntityZone> getEntityZones();

    /** The word of the last search that matched this searchable. */
    void setMatchWord(String word);

    String getMatchWord();
}

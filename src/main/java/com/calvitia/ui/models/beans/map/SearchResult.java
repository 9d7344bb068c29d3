/*
 * Presents either a search entity or a user tag through one ISearchable interface so both can
 * appear in the same search results. Each getter delegates to whichever source is set and returns
 * -1, an empty string or an empty collection when neither is. Most getters check the entity first,
 * but the category UID, category tag UIDs and aggregate keywords check the tag first. The distance
 * is observable, so bound views refresh when setDistance is called. Equality and hashing depend
 * only on the wrapped entity, so results for the same entity collapse in sets, while tag-only
 * results compare by identity.
 */
package com.calvitia.ui.models.beans.map;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.library.baseAdapters.BR;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZoneVector;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public class SearchResult extends BaseObservable implements ISearchable {
    private final CoreApi api;
    private SearchEntity searchEntity = null;
    private Tag tag = null;
    @Bindable
    private String distance = "";
    private String matchWord = "";

    public SearchResult(CoreApi api, SearchEntity searchEntity) {
        this.searchEntity = searchEntity;
        this.api = api;
    }

    public SearchResult(CoreApi api, Tag tag) {
        this.tag = tag;
        this.api = api;
    }
    /**
     * Copies the source, sharing its entity and tag references rather than cloning them, and takes
     * a new api.
     */
    public SearchResult(CoreApi api, SearchResult searchResult) {
        this.searchEntity = searchResult.searchEntity;
        this.tag = searchResult.tag;
        this.distance = searchResult.distance;
        this.matchWord = searchResult.matchWord;
        this.api = api;
    }

    public SearchEntity getSearchEntity() {
        return searchEntity;
    }

    public Tag getTag() {
        return tag;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
        // Without this notification, views bound to the distance would keep showing the old value.
        notifyPropertyChanged(BR.distance);
    }

    @Override
    public int getPropertyId() {
        if (searchEntity != null) {
            return searchEntity.getPropertyId();
        } else if (tag != null) {
            return tag.getPropertyId();
        } else {
            return -1;
        }
    }

    @Override
    public int getBuildingId() {
        if (searchEntity != null) {
            return searchEntity.getBuildingId();
        } else if (tag != null) {
            return tag.getBuildingId();
        } else {
            return -1;
        }
    }

    @Override
    public int getFloorId() {
        if (searchEntity != null) {
            return searchEntity.getFloorId();
        } else if (tag != null) {
            return tag.getFloorId();
        } else {
            return -1;
        }
    }

    @Override
    public String getName() {
        if (searchEntity != null) {
            return searchEntity.getName();
        } else if (tag != null) {
            return tag.getName();
        } else {
            return "";
        }
    }

    @Override
    public String getCategoryName() {
        if (searchEntity != null) {
            return searchEntity.getCategoryName();
        } else if (tag != null) {
            return tag.getCategoryName();
        } else {
            return "";
        }
    }

    @Override
    public Set<String> getCategoryTags() {
        if (searchEntity != null) {
            return searchEntity.getCategoryTags();
        } else if (tag != null) {
            return tag.getCategoryTags();
        } else {
            return new HashSet<>();
        }
    }

    @Override
    public String getCategoryUid() {
        if (tag != null) {
            return tag.getCategoryUid();
        } else if (searchEntity != null) {
            return searchEntity.getCategoryUid();
        } else {
            return "";
        }
    }

    @Override
    public Set<String> getCategoryTagUIDs() {
        if (tag != null) {
            return tag.getCategoryTagUIDs();
        } else if (searchEntity != null) {
            return searchEntity.getCategoryTagUIDs();
        } else {
            return new HashSet<>();
        }
    }

    @Override
    public String getAggregateKeywords() {
        if (tag != null) {
            return tag.getAggregateKeywords();
        } else if (searchEntity != null) {
            return searchEntity.getAggregateKeywords();
        } else {
            return "";
        }
    }

    @Override
    public void getLocations(CoreApi api, Consumer<List<MercatorZone>> callback) {
        if (searchEntity != null) {
            searchEntity.getLocations(api, callback);
        } else if (tag != null) {
            callback.accept(tag.getLocations());
        } else {
            callback.accept(new ArrayList<>());
        }
    }

    @Override
    public MercatorZoneVector getLocations() {
        if (searchEntity != null) {
            return searchEntity.getLocations();
        } else if (tag != null) {
            return tag.getLocations();
        } else {
            return new MercatorZoneVector();
        }
    }

    @Override
    public Set<EntityZone> getEntityZones() {
        if (searchEntity != null) {
            return searchEntity.getEntityZones();
        } else if (tag != null) {
            return tag.getEntityZones();
        } else {
            return new HashSet<>();
        }
    }

    @Override
    public void setMatchWord(String matchWord) {
        this.matchWord = matchWord;
    }

    @Override
    public String getMatchWord() {
        return matchWord;
    }

    @Override
    public String getIconUrl() {
        return getImageUri();
    }

    /**
     * For a tag the category UID is returned in place of an icon address; with both sources set,
     * the entity's icon wins.
     */
    public String getImageUri() {
        if (searchEntity == null && tag == null) {
            return "";
        }  else if (searchEntity != null) {
            return searchEntity.getIconUrl();
        } else {
            return tag.getCategoryUid();
        }
    }

    /**
     * Hashes the same three fields that equals compares, so equal entity results always share a
     * hash; results without an entity fall back to identity hashing.
     */
    @Override
    public int hashCode() {
        if (searchEntity == null) {
            return super.hashCode();
        } else {
            return Objects.hash(searchEntity.getName(), searchEntity.getPropertyId(), searchEntity.getBuildingId());
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two results match when both wrap entities with the same name, property id and building
        // id. A result with no entity matches only itself.
        if (!(obj instanceof SearchResult)) {
            return false;
        }
        SearchResult other = (SearchResult) obj;
        if (other.getSearchEntity() == null || searchEntity == null) {
            return super.equals(obj);
        }
        // other.getPropertyId and getBuildingId delegate to the other's entity here, because the
        // check above guarantees it is non-null.
        if (other.getSearchEntity().getName().equals(searchEntity.getName())
            && other.getPropertyId() == searchEntity.getPropertyId()
            && other.getBuildingId() == searchEntity.getBuildingId()) {
            return true;
        }
        return super.equals(obj);
    }
}

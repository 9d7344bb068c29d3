package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppEntity;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.core.network.property_metadata.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A point of interest of a property's data: what it is, how to reach it, when it is open, and where
 * it is on the map.
 */
public class Entity extends CppEntity {
    private String name;
    private String nameEnglish;
    private String shortName;
    private String longName;
    /** Entities with the same name key are branches of one place. */
    private String nameKey;
    private String categoryId;
    private String categoryName;
    private List<Category> subCategories;
    /** Comma separated. */
    private String keywords;
    private String description;
    private String phone;
    private String website;
    private Map<String, String> socialMedia;
    private List<String> coverImageUrls;
    private String iconUrl;
    private List<Hours> hoursList;
    /** The centre of the entity's area. */
    private MercatorZone location;
    /** Where its name is written on the map, if elsewhere. */
    private Mercator textLocation;
    private transient SearchEntity searchEntity;

    public String getName() {
        return name == null ? "" : name;
    }

    public String getNameEnglish() {
        return nameEnglish == null ? getName() : nameEnglish;
    }

    public String getShortName() {
        return shortName == null ? getName() : shortName;
    }

    public String getLongName() {
        return longName == null ? getName() : longName;
    }

    public String getEntityNameKey() {
        return nameKey == null ? getName() : nameKey;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<Category> getSubCategories() {
        return subCategories == null ? new ArrayList<>() : subCategories;
    }

    public String getKeywords() {
        return keywords == null ? "" : keywords;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public Map<String, String> getSocialMedia() {
        return socialMedia == null ? new HashMap<>() : socialMedia;
    }

    public List<String> getCoverImageUrls() {
        return coverImageUrls == null ? new ArrayList<>() : coverImageUrls;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The entity's own opening hours, or null when it follows its building or property. */
    public List<Hours> getHoursList() {
        return hoursList;
    }

    public MercatorZone getLocation() {
        return location;
    }

    public Mercator getTextLocation() {
        return textLocation;
    }

    /** All the branches of this entity (same name key), or null when the core has not gathered them. */
    public SearchEntity getSearchEntity() {
        return searchEntity;
    }

    public void setSearchEntity(SearchEntity searchEntity) {
        this.searchEntity = searchEntity;
    }
}

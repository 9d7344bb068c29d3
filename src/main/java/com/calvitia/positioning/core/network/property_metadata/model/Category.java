package com.calvitia.positioning.core.network.property_metadata.model;

/**
 * A node of a property's category tree.
 */
public class Category {
    public String categoryId;
    /** Id of the parent category, null for a top-level one. */
    public String parentId;
    public String name;
    public String imageUrl;

    public String getCategoryId() {
        return categoryId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

package com.calvitia.positioning.coreObjects;

import com.calvitia.positioning.core.network.property_metadata.model.Category;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A property's category tree, as a flat list linked by parent ids.
 */
public class CategoriesResult {
    private List<Category> categories;

    public CategoriesResult(List<Category> categories) {
        this.categories = categories;
    }

    /** The direct children of a category; a null id gives the top-level categories. */
    public List<Category> getChildCategories(String categoryId) {
        return categories.stream().filter(c -> Objects.equals(c.getParentId(), categoryId)).collect(Collectors.toList());
    }
}

package com.calvitia.template_core.data.models.categories;

import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.ui.views.widgets.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * A parent category's title with its child categories, as one expandable group.
 */
public class ExpandableCategoryGroup extends ExpandableGroup<Category> {
    public ExpandableCategoryGroup(String title, List<Category> childCategories) {
        super(title, childCategories);
    }
}

/*
 * Pairs a Category with a selected and an unselected tab icon, chosen once in the constructor from
 * the lower-cased category name. curImage starts as the unselected icon and callers swap it
 * through setCurImage, while the two source icons stay fixed.
 */
package com.calvitia.ui.models.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.ui.R;

public class PointOfInterestItem {
    private Category category = null;
    private Drawable selectedImage;
    private Drawable nonSelectedImage;
    private Drawable curImage;

    /**
     * With a null context nothing is assigned: category and every image stay null, and the name
     * and id getters return empty strings.
     */
    public PointOfInterestItem(Context context, Category cat) {
        if (context == null)
            return;
        category = cat;
        // Matching is case-insensitive, e.g. "Food" selects the food icons; a name outside the
        // four cases leaves both icons, and so curImage, null.
        switch (category.getName().toLowerCase()) {
            case "store":
                selectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_search_stores_red);
                nonSelectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_search_stores_grey);
                break;
            case "food":
                selectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_food_select);
                nonSelectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_food_not_select);
                break;
            case "entertainment":
                selectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_search_hall_red);
                nonSelectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_search_hall_grey);
                break;
            case "service":
                selectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_washroom_select);
                nonSelectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_washroom_not_select);
                break;
        }
        // Runs after the switch, so a matched category shows its unselected icon first.
        curImage = nonSelectedImage;
    }

    public String getName(){
        return null != category ? category.getName() : "";
    }

    public String getCategoryId(){
        return null != category ? category.getCategoryId() : "";
    }

    public void setCurImage(Drawable cur) {
        this.curImage = cur;
    }

    public Drawable getCurImage() {
        return curImage;
    }

    public Drawable getNonSelectedImage() {
        return nonSelectedImage;
    }

    public Drawable getSelectedImage() {
        return selectedImage;
    }
}

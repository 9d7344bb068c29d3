/*
 * Called when a country or city button is clicked, with its grid position and the adapter's Type.
 */
package com.calvitia.ui.interfaces.property_list;

import com.calvitia.ui.views.adapters.property_lists.PropertyListSearchCountryCityGridAdapter;

public interface PropertySearchCountryCityButtonOnClickListener {
    void onButtonClicked(int position, PropertyListSearchCountryCityGridAdapter.Type type);
}

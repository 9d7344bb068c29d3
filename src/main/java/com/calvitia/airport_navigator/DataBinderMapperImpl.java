/*
 * Answers the data-binding framework's lookups for this app module and lists the mappers of the
 * library modules and the base adapters library. Its own layout table is empty, so both
 * getDataBinder overloads return null and getLayoutId returns 0. Bindings for layouts must
 * therefore come from the mappers that collectDependencies returns. convertBrIdToString turns the
 * numeric ids declared in BR back into their names.
 */
package com.calvitia.airport_navigator;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Nothing here adds entries, so get returns the default 0 for any layoutId and the tag check
   * below is never reached.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] would be read.
    if(views == null || views.length == 0) {
      return null;
    }
    if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0. An unknown tag also gives 0, since the map below holds no entries.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0..26 have no entry, so SparseArray.get returns null for them.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 13 matches the thirteen mappers added below, so the list never has to grow.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(13);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.calvitia.alerts.DataBinderMapperImpl());
    result.add(new com.calvitia.app_template.DataBinderMapperImpl());
    result.add(new com.calvitia.geofence.DataBinderMapperImpl());
    result.add(new com.calvitia.geofence_offline.DataBinderMapperImpl());
    result.add(new com.calvitia.inapp_notification.DataBinderMapperImpl());
    result.add(new com.calvitia.locmarketing.DataBinderMapperImpl());
    result.add(new com.calvitia.locshare.DataBinderMapperImpl());
    result.add(new com.calvitia.map.DataBinderMapperImpl());
    result.add(new com.calvitia.positioning.DataBinderMapperImpl());
    result.add(new com.calvitia.template_core.DataBinderMapperImpl());
    result.add(new com.calvitia.ui.DataBinderMapperImpl());
    result.add(new com.calvitia.ui_components.DataBinderMapperImpl());
    return result;
  }

  /**
   * Must stay in step with the constants in BR: each key here is the value of the BR field with
   * the same name.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(27);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "adapter");
      sKeys.put(2, "baseUrl");
      sKeys.put(3, "bio");
      sKeys.put(4, "buildingInfo");
      sKeys.put(5, "data");
      sKeys.put(6, "distance");
      sKeys.put(7, "distanceKm");
      sKeys.put(8, "distanceTime");
      sKeys.put(9, "downloadStatus");
      sKeys.put(10, "email");
      sKeys.put(11, "imageUrl");
      sKeys.put(12, "item");
      sKeys.put(13, "keepEditData");
      sKeys.put(14, "listener");
      sKeys.put(15, "mall");
      sKeys.put(16, "name");
      sKeys.put(17, "navgraph");
      sKeys.put(18, "phoneNumber");
      sKeys.put(19, "photo");
      sKeys.put(20, "profileImageUrl");
      sKeys.put(21, "propertyImageUrl");
      sKeys.put(22, "selectedCategory");
      sKeys.put(23, "selectedRoute");
      sKeys.put(24, "surname");
      sKeys.put(25, "viewModel");
      sKeys.put(26, "viewmodel");
    }
  }

  /**
   * The map has no layout tags, which is why getLayoutId can only return 0.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}

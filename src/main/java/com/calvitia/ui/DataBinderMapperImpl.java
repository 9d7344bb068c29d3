package com.calvitia.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.databinding.TimerConfirmationFragmentBinding;

import java.util.HashMap;

/**
 * Data-binding mapper of the ui module: the layout ids and root tags of its binding layouts, and
 * the binding each one makes. A layout is registered once in INTERNAL_LAYOUT_ID_LOOKUP and in
 * getDataBinder, and its root carries the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_TIMERCONFIRMATIONFRAGMENT = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray();

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.timer_confirmation_fragment, LAYOUT_TIMERCONFIRMATIONFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_TIMERCONFIRMATIONFRAGMENT:
          if ("layout/timer_confirmation_fragment_0".equals(tag)) {
            return new TimerConfirmationFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for timer_confirmation_fragment is invalid. Received: " + tag);
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views == null || views.length == 0) {
      return null;
    }
    return getDataBinder(component, views[0], layoutId);
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>();

    static {
      sKeys.put("layout/timer_confirmation_fragment_0", R.layout.timer_confirmation_fragment);
    }
  }
}

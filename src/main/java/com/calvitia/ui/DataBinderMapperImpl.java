package com.calvitia.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.databinding.ArbitraryLocationFragmentBinding;
import com.calvitia.ui.databinding.CalvitiaMapActivityBinding;
import com.calvitia.ui.databinding.CalvitiaNotifyDialogFragmentNewBinding;
import com.calvitia.ui.databinding.FloorChooserDialogBinding;
import com.calvitia.ui.databinding.LayoutFloatingPopupBinding;
import com.calvitia.ui.databinding.LayoutMapThemesPopupBinding;
import com.calvitia.ui.databinding.LayoutRouteAlertsBinding;
import com.calvitia.ui.databinding.LocationChooserDialogBinding;
import com.calvitia.ui.databinding.MapBuildingInfoFragmentBinding;
import com.calvitia.ui.databinding.MapFloorSelectorItemBinding;
import com.calvitia.ui.databinding.MapItineraryFragmentBinding;
import com.calvitia.ui.databinding.MapPositioningUnavailableDialogBinding;
import com.calvitia.ui.databinding.MapPropertyInfoFragmentBinding;
import com.calvitia.ui.databinding.MapRouteOptionsFragmentBinding;
import com.calvitia.ui.databinding.MapRoutePreviewFragmentBinding;
import com.calvitia.ui.databinding.MapSelectedUnknownFragmentBinding;
import com.calvitia.ui.databinding.MapWayfindingFragmentBinding;
import com.calvitia.ui.databinding.NavigationModeBottomFragmentBinding;
import com.calvitia.ui.databinding.NavigationModeFragmentBinding;
import com.calvitia.ui.databinding.NavigationModeTopFragmentBinding;
import com.calvitia.ui.databinding.RouteElementBinding;
import com.calvitia.ui.databinding.RoutePreviewTopFragmentBinding;
import com.calvitia.ui.databinding.RoutePreviewTopFragmentItemViewBinding;
import com.calvitia.ui.databinding.StepsDetailsElementBinding;
import com.calvitia.ui.databinding.StepsFragmentBinding;
import com.calvitia.ui.databinding.TimerConfirmationFragmentBinding;
import com.calvitia.ui.databinding.SearchDialogFragmentBinding;
import com.calvitia.ui.databinding.LayoutSearchFragmentBinding;
import com.calvitia.ui.databinding.SearchablesFragmentBinding;
import com.calvitia.ui.databinding.SearchablesItemGroupWithChildrenBinding;
import com.calvitia.ui.databinding.SearchablesItemGroupWithoutChildrenBinding;
import com.calvitia.ui.databinding.SearchablesItemChildBinding;
import com.calvitia.ui.databinding.ChooseEntityInABuildingDialogFragmentBinding;
import com.calvitia.ui.databinding.MultiLocationsSearchableDialogFragmentBinding;
import com.calvitia.ui.databinding.SearchEntityMultiLocationsItemviewBinding;
import com.calvitia.ui.databinding.EntityDetailFragmentBinding;
import com.calvitia.ui.databinding.LayoutSelectedEntityFragmentBinding;
import com.calvitia.ui.databinding.MapOverlayDetailFragmentBinding;
import com.calvitia.ui.databinding.TagDetailFragmentBinding;
import com.calvitia.ui.databinding.TagCreationBinding;
import com.calvitia.ui.databinding.TagItemViewBinding;
import com.calvitia.ui.databinding.MapSaveRouteBinding;
import com.calvitia.ui.databinding.EditSavedRouteNameBottomSheetBinding;
import com.calvitia.ui.databinding.SavedRoutePopupMenuBinding;
import com.calvitia.ui.databinding.MapFragmentBinding;

import java.util.HashMap;

/**
 * Data-binding mapper of the ui module: the layout ids and root tags of its binding layouts, and
 * the binding each one makes. A layout is registered once in INTERNAL_LAYOUT_ID_LOOKUP and in
 * getDataBinder, and its root carries the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ARBITRARYLOCATIONFRAGMENT = 1;

  private static final int LAYOUT_CALVITIAMAPACTIVITY = 2;

  private static final int LAYOUT_CALVITIANOTIFYDIALOGFRAGMENTNEW = 3;

  private static final int LAYOUT_FLOORCHOOSERDIALOG = 4;

  private static final int LAYOUT_LAYOUTFLOATINGPOPUP = 5;

  private static final int LAYOUT_LAYOUTMAPTHEMESPOPUP = 6;

  private static final int LAYOUT_LAYOUTROUTEALERTS = 7;

  private static final int LAYOUT_LOCATIONCHOOSERDIALOG = 8;

  private static final int LAYOUT_MAPBUILDINGINFOFRAGMENT = 9;

  private static final int LAYOUT_MAPFLOORSELECTORITEM = 10;

  private static final int LAYOUT_MAPPOSITIONINGUNAVAILABLEDIALOG = 11;

  private static final int LAYOUT_MAPPROPERTYINFOFRAGMENT = 12;

  private static final int LAYOUT_MAPROUTEOPTIONSFRAGMENT = 13;

  private static final int LAYOUT_MAPROUTEPREVIEWFRAGMENT = 14;

  private static final int LAYOUT_MAPSELECTEDUNKNOWNFRAGMENT = 15;

  private static final int LAYOUT_MAPWAYFINDINGFRAGMENT = 16;

  private static final int LAYOUT_NAVIGATIONMODEBOTTOMFRAGMENT = 17;

  private static final int LAYOUT_NAVIGATIONMODEFRAGMENT = 18;

  private static final int LAYOUT_NAVIGATIONMODETOPFRAGMENT = 19;

  private static final int LAYOUT_ROUTEELEMENT = 20;

  private static final int LAYOUT_ROUTEPREVIEWTOPFRAGMENT = 21;

  private static final int LAYOUT_ROUTEPREVIEWTOPFRAGMENTITEMVIEW = 22;

  private static final int LAYOUT_STEPSDETAILSELEMENT = 23;

  private static final int LAYOUT_STEPSFRAGMENT = 24;

  private static final int LAYOUT_TIMERCONFIRMATIONFRAGMENT = 25;

  private static final int LAYOUT_MAPITINERARYFRAGMENT = 26;

  private static final int LAYOUT_SEARCHDIALOGFRAGMENT = 101;
  private static final int LAYOUT_LAYOUTSEARCHFRAGMENT = 102;
  private static final int LAYOUT_SEARCHABLESFRAGMENT = 103;
  private static final int LAYOUT_SEARCHABLESITEMGROUPWITHCHILDREN = 104;
  private static final int LAYOUT_SEARCHABLESITEMGROUPWITHOUTCHILDREN = 105;
  private static final int LAYOUT_SEARCHABLESITEMCHILD = 106;
  private static final int LAYOUT_CHOOSEENTITYINABUILDINGDIALOGFRAGMENT = 107;
  private static final int LAYOUT_MULTILOCATIONSSEARCHABLEDIALOGFRAGMENT = 108;
  private static final int LAYOUT_SEARCHENTITYMULTILOCATIONSITEMVIEW = 109;
  private static final int LAYOUT_ENTITYDETAILFRAGMENT = 110;
  private static final int LAYOUT_LAYOUTSELECTEDENTITYFRAGMENT = 111;
  private static final int LAYOUT_MAPOVERLAYDETAILFRAGMENT = 112;
  private static final int LAYOUT_TAGDETAILFRAGMENT = 113;
  private static final int LAYOUT_TAGCREATION = 114;
  private static final int LAYOUT_TAGITEMVIEW = 115;
  private static final int LAYOUT_MAPSAVEROUTE = 116;
  private static final int LAYOUT_EDITSAVEDROUTENAMEBOTTOMSHEET = 117;
  private static final int LAYOUT_SAVEDROUTEPOPUPMENU = 118;
  private static final int LAYOUT_MAPFRAGMENT = 119;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray();

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.arbitrary_location_fragment, LAYOUT_ARBITRARYLOCATIONFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.calvitia_map_activity, LAYOUT_CALVITIAMAPACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.calvitia_notify_dialog_fragment_new, LAYOUT_CALVITIANOTIFYDIALOGFRAGMENTNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.floor_chooser_dialog, LAYOUT_FLOORCHOOSERDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_floating_popup, LAYOUT_LAYOUTFLOATINGPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_map_themes_popup, LAYOUT_LAYOUTMAPTHEMESPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_route_alerts, LAYOUT_LAYOUTROUTEALERTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.location_chooser_dialog, LAYOUT_LOCATIONCHOOSERDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_building_info_fragment, LAYOUT_MAPBUILDINGINFOFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_floor_selector_item, LAYOUT_MAPFLOORSELECTORITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_itinerary_fragment, LAYOUT_MAPITINERARYFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_positioning_unavailable_dialog, LAYOUT_MAPPOSITIONINGUNAVAILABLEDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_property_info_fragment, LAYOUT_MAPPROPERTYINFOFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_route_options_fragment, LAYOUT_MAPROUTEOPTIONSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_route_preview_fragment, LAYOUT_MAPROUTEPREVIEWFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_selected_unknown_fragment, LAYOUT_MAPSELECTEDUNKNOWNFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_wayfinding_fragment, LAYOUT_MAPWAYFINDINGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_mode_bottom_fragment, LAYOUT_NAVIGATIONMODEBOTTOMFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_mode_fragment, LAYOUT_NAVIGATIONMODEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_mode_top_fragment, LAYOUT_NAVIGATIONMODETOPFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.route_element, LAYOUT_ROUTEELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.route_preview_top_fragment, LAYOUT_ROUTEPREVIEWTOPFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.route_preview_top_fragment_item_view, LAYOUT_ROUTEPREVIEWTOPFRAGMENTITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.steps_details_element, LAYOUT_STEPSDETAILSELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.steps_fragment, LAYOUT_STEPSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.timer_confirmation_fragment, LAYOUT_TIMERCONFIRMATIONFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_dialog_fragment, LAYOUT_SEARCHDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_search_fragment, LAYOUT_LAYOUTSEARCHFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchables_fragment, LAYOUT_SEARCHABLESFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchables_item_group_with_children, LAYOUT_SEARCHABLESITEMGROUPWITHCHILDREN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchables_item_group_without_children, LAYOUT_SEARCHABLESITEMGROUPWITHOUTCHILDREN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchables_item_child, LAYOUT_SEARCHABLESITEMCHILD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.choose_entity_in_a_building_dialog_fragment, LAYOUT_CHOOSEENTITYINABUILDINGDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.multi_locations_searchable_dialog_fragment, LAYOUT_MULTILOCATIONSSEARCHABLEDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_entity_multi_locations_itemview, LAYOUT_SEARCHENTITYMULTILOCATIONSITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.entity_detail_fragment, LAYOUT_ENTITYDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_selected_entity_fragment, LAYOUT_LAYOUTSELECTEDENTITYFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_overlay_detail_fragment, LAYOUT_MAPOVERLAYDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tag_detail_fragment, LAYOUT_TAGDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tag_creation, LAYOUT_TAGCREATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tag_item_view, LAYOUT_TAGITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_save_route, LAYOUT_MAPSAVEROUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_saved_route_name_bottom_sheet, LAYOUT_EDITSAVEDROUTENAMEBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.saved_route_popup_menu, LAYOUT_SAVEDROUTEPOPUPMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_fragment, LAYOUT_MAPFRAGMENT);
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
        case LAYOUT_MAPFRAGMENT:
          if ("layout/map_fragment_0".equals(tag)) {
            return new MapFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_fragment is invalid. Received: " + tag);
        case LAYOUT_ARBITRARYLOCATIONFRAGMENT:
          if ("layout/arbitrary_location_fragment_0".equals(tag)) {
            return new ArbitraryLocationFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for arbitrary_location_fragment is invalid. Received: " + tag);
        case LAYOUT_CALVITIAMAPACTIVITY:
          if ("layout/calvitia_map_activity_0".equals(tag)) {
            return new CalvitiaMapActivityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for calvitia_map_activity is invalid. Received: " + tag);
        case LAYOUT_CALVITIANOTIFYDIALOGFRAGMENTNEW:
          if ("layout/calvitia_notify_dialog_fragment_new_0".equals(tag)) {
            return new CalvitiaNotifyDialogFragmentNewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for calvitia_notify_dialog_fragment_new is invalid. Received: " + tag);
        case LAYOUT_FLOORCHOOSERDIALOG:
          if ("layout/floor_chooser_dialog_0".equals(tag)) {
            return new FloorChooserDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for floor_chooser_dialog is invalid. Received: " + tag);
        case LAYOUT_LAYOUTFLOATINGPOPUP:
          if ("layout/layout_floating_popup_0".equals(tag)) {
            return new LayoutFloatingPopupBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_floating_popup is invalid. Received: " + tag);
        case LAYOUT_LAYOUTMAPTHEMESPOPUP:
          if ("layout/layout_map_themes_popup_0".equals(tag)) {
            return new LayoutMapThemesPopupBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_map_themes_popup is invalid. Received: " + tag);
        case LAYOUT_LAYOUTROUTEALERTS:
          if ("layout/layout_route_alerts_0".equals(tag)) {
            return new LayoutRouteAlertsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_route_alerts is invalid. Received: " + tag);
        case LAYOUT_LOCATIONCHOOSERDIALOG:
          if ("layout/location_chooser_dialog_0".equals(tag)) {
            return new LocationChooserDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for location_chooser_dialog is invalid. Received: " + tag);
        case LAYOUT_MAPBUILDINGINFOFRAGMENT:
          if ("layout/map_building_info_fragment_0".equals(tag)) {
            return new MapBuildingInfoFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_building_info_fragment is invalid. Received: " + tag);
        case LAYOUT_MAPFLOORSELECTORITEM:
          if ("layout/map_floor_selector_item_0".equals(tag)) {
            return new MapFloorSelectorItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_floor_selector_item is invalid. Received: " + tag);
        case LAYOUT_MAPITINERARYFRAGMENT:
          if ("layout/map_itinerary_fragment_0".equals(tag)) {
            return new MapItineraryFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_itinerary_fragment is invalid. Received: " + tag);
        case LAYOUT_MAPPOSITIONINGUNAVAILABLEDIALOG:
          if ("layout/map_positioning_unavailable_dialog_0".equals(tag)) {
            return new MapPositioningUnavailableDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_positioning_unavailable_dialog is invalid. Received: " + tag);
        case LAYOUT_MAPPROPERTYINFOFRAGMENT:
          if ("layout/map_property_info_fragment_0".equals(tag)) {
            return new MapPropertyInfoFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_property_info_fragment is invalid. Received: " + tag);
        case LAYOUT_MAPROUTEOPTIONSFRAGMENT:
          if ("layout/map_route_options_fragment_0".equals(tag)) {
            return new MapRouteOptionsFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_route_options_fragment is invalid. Received: " + tag);
        case LAYOUT_MAPROUTEPREVIEWFRAGMENT:
          if ("layout/map_route_preview_fragment_0".equals(tag)) {
            return new MapRoutePreviewFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_route_preview_fragment is invalid. Received: " + tag);
        case LAYOUT_MAPSELECTEDUNKNOWNFRAGMENT:
          if ("layout/map_selected_unknown_fragment_0".equals(tag)) {
            return new MapSelectedUnknownFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_selected_unknown_fragment is invalid. Received: " + tag);
        case LAYOUT_MAPWAYFINDINGFRAGMENT:
          if ("layout/map_wayfinding_fragment_0".equals(tag)) {
            return new MapWayfindingFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_wayfinding_fragment is invalid. Received: " + tag);
        case LAYOUT_NAVIGATIONMODEBOTTOMFRAGMENT:
          if ("layout/navigation_mode_bottom_fragment_0".equals(tag)) {
            return new NavigationModeBottomFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for navigation_mode_bottom_fragment is invalid. Received: " + tag);
        case LAYOUT_NAVIGATIONMODEFRAGMENT:
          if ("layout/navigation_mode_fragment_0".equals(tag)) {
            return new NavigationModeFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for navigation_mode_fragment is invalid. Received: " + tag);
        case LAYOUT_NAVIGATIONMODETOPFRAGMENT:
          if ("layout/navigation_mode_top_fragment_0".equals(tag)) {
            return new NavigationModeTopFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for navigation_mode_top_fragment is invalid. Received: " + tag);
        case LAYOUT_ROUTEELEMENT:
          if ("layout/route_element_0".equals(tag)) {
            return new RouteElementBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for route_element is invalid. Received: " + tag);
        case LAYOUT_ROUTEPREVIEWTOPFRAGMENT:
          if ("layout/route_preview_top_fragment_0".equals(tag)) {
            return new RoutePreviewTopFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for route_preview_top_fragment is invalid. Received: " + tag);
        case LAYOUT_ROUTEPREVIEWTOPFRAGMENTITEMVIEW:
          if ("layout/route_preview_top_fragment_item_view_0".equals(tag)) {
            return new RoutePreviewTopFragmentItemViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for route_preview_top_fragment_item_view is invalid. Received: " + tag);
        case LAYOUT_STEPSDETAILSELEMENT:
          if ("layout/steps_details_element_0".equals(tag)) {
            return new StepsDetailsElementBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for steps_details_element is invalid. Received: " + tag);
        case LAYOUT_STEPSFRAGMENT:
          if ("layout/steps_fragment_0".equals(tag)) {
            return new StepsFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for steps_fragment is invalid. Received: " + tag);
        case LAYOUT_TIMERCONFIRMATIONFRAGMENT:
          if ("layout/timer_confirmation_fragment_0".equals(tag)) {
            return new TimerConfirmationFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for timer_confirmation_fragment is invalid. Received: " + tag);
        case LAYOUT_SEARCHDIALOGFRAGMENT:
          if ("layout/search_dialog_fragment_0".equals(tag)) {
            return new SearchDialogFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for search_dialog_fragment is invalid. Received: " + tag);
        case LAYOUT_LAYOUTSEARCHFRAGMENT:
          if ("layout/layout_search_fragment_0".equals(tag)) {
            return new LayoutSearchFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_search_fragment is invalid. Received: " + tag);
        case LAYOUT_SEARCHABLESFRAGMENT:
          if ("layout/searchables_fragment_0".equals(tag)) {
            return new SearchablesFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for searchables_fragment is invalid. Received: " + tag);
        case LAYOUT_SEARCHABLESITEMGROUPWITHCHILDREN:
          if ("layout/searchables_item_group_with_children_0".equals(tag)) {
            return new SearchablesItemGroupWithChildrenBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for searchables_item_group_with_children is invalid. Received: " + tag);
        case LAYOUT_SEARCHABLESITEMGROUPWITHOUTCHILDREN:
          if ("layout/searchables_item_group_without_children_0".equals(tag)) {
            return new SearchablesItemGroupWithoutChildrenBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for searchables_item_group_without_children is invalid. Received: " + tag);
        case LAYOUT_SEARCHABLESITEMCHILD:
          if ("layout/searchables_item_child_0".equals(tag)) {
            return new SearchablesItemChildBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for searchables_item_child is invalid. Received: " + tag);
        case LAYOUT_CHOOSEENTITYINABUILDINGDIALOGFRAGMENT:
          if ("layout/choose_entity_in_a_building_dialog_fragment_0".equals(tag)) {
            return new ChooseEntityInABuildingDialogFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for choose_entity_in_a_building_dialog_fragment is invalid. Received: " + tag);
        case LAYOUT_MULTILOCATIONSSEARCHABLEDIALOGFRAGMENT:
          if ("layout/multi_locations_searchable_dialog_fragment_0".equals(tag)) {
            return new MultiLocationsSearchableDialogFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for multi_locations_searchable_dialog_fragment is invalid. Received: " + tag);
        case LAYOUT_SEARCHENTITYMULTILOCATIONSITEMVIEW:
          if ("layout/search_entity_multi_locations_itemview_0".equals(tag)) {
            return new SearchEntityMultiLocationsItemviewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for search_entity_multi_locations_itemview is invalid. Received: " + tag);
        case LAYOUT_ENTITYDETAILFRAGMENT:
          if ("layout/entity_detail_fragment_0".equals(tag)) {
            return new EntityDetailFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for entity_detail_fragment is invalid. Received: " + tag);
        case LAYOUT_LAYOUTSELECTEDENTITYFRAGMENT:
          if ("layout/layout_selected_entity_fragment_0".equals(tag)) {
            return new LayoutSelectedEntityFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_selected_entity_fragment is invalid. Received: " + tag);
        case LAYOUT_MAPOVERLAYDETAILFRAGMENT:
          if ("layout/map_overlay_detail_fragment_0".equals(tag)) {
            return new MapOverlayDetailFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_overlay_detail_fragment is invalid. Received: " + tag);
        case LAYOUT_TAGDETAILFRAGMENT:
          if ("layout/tag_detail_fragment_0".equals(tag)) {
            return new TagDetailFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tag_detail_fragment is invalid. Received: " + tag);
        case LAYOUT_TAGCREATION:
          if ("layout/tag_creation_0".equals(tag)) {
            return new TagCreationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tag_creation is invalid. Received: " + tag);
        case LAYOUT_TAGITEMVIEW:
          if ("layout/tag_item_view_0".equals(tag)) {
            return new TagItemViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tag_item_view is invalid. Received: " + tag);
        case LAYOUT_MAPSAVEROUTE:
          if ("layout/map_save_route_0".equals(tag)) {
            return new MapSaveRouteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for map_save_route is invalid. Received: " + tag);
        case LAYOUT_EDITSAVEDROUTENAMEBOTTOMSHEET:
          if ("layout/edit_saved_route_name_bottom_sheet_0".equals(tag)) {
            return new EditSavedRouteNameBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for edit_saved_route_name_bottom_sheet is invalid. Received: " + tag);
        case LAYOUT_SAVEDROUTEPOPUPMENU:
          if ("layout/saved_route_popup_menu_0".equals(tag)) {
            return new SavedRoutePopupMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for saved_route_popup_menu is invalid. Received: " + tag);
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
      sKeys.put("layout/arbitrary_location_fragment_0", R.layout.arbitrary_location_fragment);
      sKeys.put("layout/calvitia_map_activity_0", R.layout.calvitia_map_activity);
      sKeys.put("layout/calvitia_notify_dialog_fragment_new_0", R.layout.calvitia_notify_dialog_fragment_new);
      sKeys.put("layout/floor_chooser_dialog_0", R.layout.floor_chooser_dialog);
      sKeys.put("layout/layout_floating_popup_0", R.layout.layout_floating_popup);
      sKeys.put("layout/layout_map_themes_popup_0", R.layout.layout_map_themes_popup);
      sKeys.put("layout/layout_route_alerts_0", R.layout.layout_route_alerts);
      sKeys.put("layout/location_chooser_dialog_0", R.layout.location_chooser_dialog);
      sKeys.put("layout/map_building_info_fragment_0", R.layout.map_building_info_fragment);
      sKeys.put("layout/map_floor_selector_item_0", R.layout.map_floor_selector_item);
      sKeys.put("layout/map_itinerary_fragment_0", R.layout.map_itinerary_fragment);
      sKeys.put("layout/map_positioning_unavailable_dialog_0", R.layout.map_positioning_unavailable_dialog);
      sKeys.put("layout/map_property_info_fragment_0", R.layout.map_property_info_fragment);
      sKeys.put("layout/map_route_options_fragment_0", R.layout.map_route_options_fragment);
      sKeys.put("layout/map_route_preview_fragment_0", R.layout.map_route_preview_fragment);
      sKeys.put("layout/map_selected_unknown_fragment_0", R.layout.map_selected_unknown_fragment);
      sKeys.put("layout/map_wayfinding_fragment_0", R.layout.map_wayfinding_fragment);
      sKeys.put("layout/navigation_mode_bottom_fragment_0", R.layout.navigation_mode_bottom_fragment);
      sKeys.put("layout/navigation_mode_fragment_0", R.layout.navigation_mode_fragment);
      sKeys.put("layout/navigation_mode_top_fragment_0", R.layout.navigation_mode_top_fragment);
      sKeys.put("layout/route_element_0", R.layout.route_element);
      sKeys.put("layout/route_preview_top_fragment_0", R.layout.route_preview_top_fragment);
      sKeys.put("layout/route_preview_top_fragment_item_view_0", R.layout.route_preview_top_fragment_item_view);
      sKeys.put("layout/steps_details_element_0", R.layout.steps_details_element);
      sKeys.put("layout/steps_fragment_0", R.layout.steps_fragment);
      sKeys.put("layout/timer_confirmation_fragment_0", R.layout.timer_confirmation_fragment);
      sKeys.put("layout/search_dialog_fragment_0", R.layout.search_dialog_fragment);
      sKeys.put("layout/layout_search_fragment_0", R.layout.layout_search_fragment);
      sKeys.put("layout/searchables_fragment_0", R.layout.searchables_fragment);
      sKeys.put("layout/searchables_item_group_with_children_0", R.layout.searchables_item_group_with_children);
      sKeys.put("layout/searchables_item_group_without_children_0", R.layout.searchables_item_group_without_children);
      sKeys.put("layout/searchables_item_child_0", R.layout.searchables_item_child);
      sKeys.put("layout/choose_entity_in_a_building_dialog_fragment_0", R.layout.choose_entity_in_a_building_dialog_fragment);
      sKeys.put("layout/multi_locations_searchable_dialog_fragment_0", R.layout.multi_locations_searchable_dialog_fragment);
      sKeys.put("layout/search_entity_multi_locations_itemview_0", R.layout.search_entity_multi_locations_itemview);
      sKeys.put("layout/entity_detail_fragment_0", R.layout.entity_detail_fragment);
      sKeys.put("layout/layout_selected_entity_fragment_0", R.layout.layout_selected_entity_fragment);
      sKeys.put("layout/map_overlay_detail_fragment_0", R.layout.map_overlay_detail_fragment);
      sKeys.put("layout/tag_detail_fragment_0", R.layout.tag_detail_fragment);
      sKeys.put("layout/tag_creation_0", R.layout.tag_creation);
      sKeys.put("layout/tag_item_view_0", R.layout.tag_item_view);
      sKeys.put("layout/map_save_route_0", R.layout.map_save_route);
      sKeys.put("layout/edit_saved_route_name_bottom_sheet_0", R.layout.edit_saved_route_name_bottom_sheet);
      sKeys.put("layout/saved_route_popup_menu_0", R.layout.saved_route_popup_menu);
      sKeys.put("layout/map_fragment_0", R.layout.map_fragment);
    }
  }
}

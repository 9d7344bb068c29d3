package com.calvitia.app_template;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;

import com.calvitia.positioning.deeplink.DeeplinkProcessor;
import com.calvitia.ui.CustomParams;
import com.calvitia.ui.R;
import com.calvitia.ui.map.CalvitiaMapActivity;
import com.calvitia.ui.map.DeeplinkLauncherFragment;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.save_routes_ui.saved_route_list.SavedRouteListFragment;
import com.calvitia.ui.search.EntityGroup;
import com.calvitia.ui.search.SearchListener;
import com.calvitia.ui.searchables_list.SearchablesList;

/**
 * The app's launcher base: it hosts the map screen, started with the params that the app sets,
 * and opens the app's links and the saved routes list (from its menu) over it.
 */
public class AppTemplateMainActivity extends CalvitiaMapActivity implements SearchListener,
        SavedRouteListFragment.onViewMapListener {
    private CustomParams customParams;

    /**
     * @param params used when the map starts, unless the intent brings params of its own; may be
     *               set before onCreate
     */
    public void setCustomParams(CustomParams params) {
        this.customParams = params;
    }

    @Override
    public void setupCalvitiaSdk(CustomParams params) {
        super.setupCalvitiaSdk(params != null ? params : customParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openDeeplink(intent);
    }

    private void openDeeplink(Intent intent) {
        Uri link = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && new DeeplinkProcessor(coreApi).canHandleDeeplink(link)) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, DeeplinkLauncherFragment.Companion.newInstance(link))
                    .commit();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mapUiApi.lifecycle().onConfigurationChanged(this, newConfig);
    }

    // region Search results that the map screen hands to the app

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map screen is made once the property list is known: it gets the listener as it attaches.
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            if (fragment instanceof MapFragment) {
                mapUiApi.events().setSearchListener(this);
            }
        });
        // A recreated activity gets its link fragment back from the saved state.
        if (savedInstanceState == null) {
            openDeeplink(getIntent());
        }
    }

    /** Lists the group's places by building; the one picked is selected on the map. */
    @Override
    public void onCrossPropertySearchEntityGroupSelected(EntityGroup entityGroup) {
        SearchablesList.ViewDialog.newInstance(entityGroup.entities.get(0).getName(), entityGroup.entities, entity -> {
            if (entity != null) {
                mapApi.data().selectEntity(entity, null);
            }
        }).show(getSupportFragmentManager(), null);
    }

    /** The app has no alerts screen. */
    @Override
    public void onAlertSelected(String entityId) {
    }

    /** The app has no feed screen. */
    @Override
    public void onFeedItemSelected(String id) {
    }

    // endregion

    // region Saved routes

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.saved_routes_title).setOnMenuItemClickListener(item -> {
            showSavedRoutes();
            return true;
        });
        return true;
    }

    /** Opens the saved routes of the selected property over the map. */
    public void showSavedRoutes() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flMapUi, SavedRouteListFragment.Companion.newInstance(mapApi.data().getSelectedPropertyId()))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onOpenMap() {
        getSupportFragmentManager().popBackStack();
    }

    // endregion
}

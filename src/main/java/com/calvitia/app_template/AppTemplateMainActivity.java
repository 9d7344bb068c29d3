package com.calvitia.app_template;

import android.os.Bundle;

import com.calvitia.ui.CustomParams;
import com.calvitia.ui.map.CalvitiaMapActivity;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.search.EntityGroup;
import com.calvitia.ui.search.SearchListener;
import com.calvitia.ui.searchables_list.SearchablesList;

/**
 * The app's launcher base: it hosts the map screen, started with the params that the app sets.
 */
public class AppTemplateMainActivity extends CalvitiaMapActivity implements SearchListener {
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
}

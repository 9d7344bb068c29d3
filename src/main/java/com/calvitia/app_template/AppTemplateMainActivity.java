package com.calvitia.app_template;

import android.view.Menu;

import com.calvitia.ui.CustomParams;
import com.calvitia.ui.R;
import com.calvitia.ui.map.CalvitiaMapActivity;
import com.calvitia.ui.save_routes_ui.saved_route_list.SavedRouteListFragment;

/**
 * The app's launcher base: it hosts the map screen, started with the params that the app sets, and
 * the saved routes list opened from its menu.
 */
public class AppTemplateMainActivity extends CalvitiaMapActivity implements SavedRouteListFragment.onViewMapListener {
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
}

package com.calvitia.ui.map;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Implemented by the fragment that hosts the map's screens: handles the routing errors that a
 * screen can't resolve by itself.
 */
public interface RoutingErrorHandler {
    void showErrorDialogDueToBlockingAlerts(List<Integer> alertIds);

    /**
     * Lets the user choose a position on the map, then opens the given screen again.
     */
    void onShowChooseMercatorThenLaunchFragment(Class<? extends Fragment> fragmentClass);
}

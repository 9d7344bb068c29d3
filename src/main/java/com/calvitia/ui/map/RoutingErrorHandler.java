package com.calvitia.ui.map;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Implemented by the map screen for the screens over it whose routing requests fail.
 */
public interface RoutingErrorHandler {
    /** Tells the user which alerts block the requested route. */
    void showErrorDialogDueToBlockingAlerts(List<Integer> alertIds);

    /** Lets the user set the position on the map, then opens a screen of the given class again. */
    void onShowChooseMercatorThenLaunchFragment(Class<? extends Fragment> fragmentClass);
}

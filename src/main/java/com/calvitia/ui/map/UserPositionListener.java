/*
 * Wraps a ChooseUserPositionFragment.Listener for MapFragment. The constructor stores the
 * visibility of six map controls, and after the position is set or cancelled, the call goes to the
 * wrapped listener first. Then those visibilities are restored and the child back stack is popped.
 */
package com.calvitia.ui.map;

import androidx.fragment.app.FragmentManager;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;

final class UserPositionListener implements ChooseUserPositionFragment.Listener {

    final MapFragment fragment;
    final ChooseUserPositionFragment.Listener listener;
    /**
     * The six ints are View visibility constants saved before the controls changed, written back
     * unchanged by restoreMapControls.
     */
    final int speechChkBoxVisibility;
    final int ibMapOptionsVisibility;
    final int mapTagsVisibility;
    final int assistedPositioningVisibility;
    final int searchVisibility;
    final int alertsVisibility;

    // region Constructor

    UserPositionListener(MapFragment fragment, ChooseUserPositionFragment.Listener listener,
                         int speechChkBoxVisibility, int ibMapOptionsVisibility, int mapTagsVisibility,
                         int assistedPositioningVisibility, int searchVisibility, int alertsVisibility) {
        this.fragment = fragment;
        this.listener = listener;
        this.speechChkBoxVisibility = speechChkBoxVisibility;
        this.ibMapOptionsVisibility = ibMapOptionsVisibility;
        this.mapTagsVisibility = mapTagsVisibility;
        this.assistedPositioningVisibility = assistedPositioningVisibility;
        this.searchVisibility = searchVisibility;
        this.alertsVisibility = alertsVisibility;
    }

    // endregion

    @Override
    public void onUserPositionSet(MercatorZone mercatorZone) {

        // The wrapped listener runs before the controls are restored and the back stack is popped.
        listener.onUserPositionSet(mercatorZone);
        restoreMapControls();
    }

    @Override
    public void onCancel() {

        listener.onCancel();
        restoreMapControls();
    }

    private void restoreMapControls() {

        fragment.mBinding.speechChkBox.setVisibility(speechChkBoxVisibility);
        fragment.mBinding.ibMapOptions.setVisibility(ibMapOptionsVisibility);
        fragment.mBinding.mapTags.setVisibility(mapTagsVisibility);
        fragment.mBinding.assistedPositioningBtn.setVisibility(assistedPositioningVisibility);
        fragment.mBinding.btnSearch.setVisibility(searchVisibility);
        fragment.mBinding.btnAlertsMapNew.setVisibility(alertsVisibility);

        // popBackStackImmediate pops the top child entry synchronously, before this method
        // returns.
        final FragmentManager fragmentManager = fragment.getChildFragmentManager();
        fragmentManager.popBackStackImmediate();
    }
}

package com.calvitia.ui.map;

import android.os.Handler;
import android.os.Looper;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;

/**
 * Acts only on a successful plot: it posts the callback and stops listening for position changes.
 * Failed plots only reach the superclass.
 */
final class RemoveOnPlotListener extends MapApi.DefaultPropertyPlotListener {

    final MapFragment fragment;
    final Runnable callback;
    final CoreApi.Location.PositionChangeListener listener;

    // region Constructor

    RemoveOnPlotListener(MapFragment fragment, Runnable callback, CoreApi.Location.PositionChangeListener listener) {
        this.fragment = fragment;
        this.callback = callback;
        this.listener = listener;
    }

    // endregion

    @Override
    public void onPlotted(boolean wasSuccessful) {
        super.onPlotted(wasSuccessful);

        if(wasSuccessful) {

            // Posting to the main looper runs the callback on the UI thread, after onPlotted
            // returns.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(callback);

            fragment.coreApi.locations().removePositionChangeListener(listener);
        }
    }
}

package com.calvitia.ui.map;

import android.os.Handler;
import android.os.Looper;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;

/**
 * Acts only on a survey plot: it posts the callback and stops listening for position changes.
 * Non-survey plots only reach the superclass.
 */
final class RemoveOnPlotListener extends MapApi.DefaultPropertyPlotListener {

    final MapFragment outer;
    final Runnable callback;
    final CoreApi.Location.PositionChangeListener listener;

    // region Constructor

    RemoveOnPlotListener(MapFragment o, Runnable callback, CoreApi.Location.PositionChangeListener listener) {
        outer = o;
        this.callback = callback;
        this.listener = listener;
    }

    // endregion

    @Override
    public void onPlotted(boolean isSurveyPlot) {
        super.onPlotted(isSurveyPlot);

        if(isSurveyPlot) {

            // Posting to the main looper runs the callback on the UI thread, after onPlotted
            // returns.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(callback);

            outer.coreApi.locations().removePositionChangeListener(listener);
        }
    }
}

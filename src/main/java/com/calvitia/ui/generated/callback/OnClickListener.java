/*
 * Forwards each click to a Listener together with the viewId fixed at construction, so one
 * Listener can serve several views and tell them apart by id.
 */
package com.calvitia.ui.generated.callback;

import android.view.View;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener listener;
    final int viewId;

    public interface Listener {
        void _internalCallbackOnClick(int viewId, View view);
    }

    public OnClickListener(final Listener listener, final int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }

    @Override
    public final void onClick(View view) {
        listener._internalCallbackOnClick(viewId, view);
    }
}

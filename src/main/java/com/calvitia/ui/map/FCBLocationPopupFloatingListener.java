package com.calvitia.ui.map;

/**
 * A row of {@link FCBLocationPopupFloating} was clicked.
 */
public interface FCBLocationPopupFloatingListener {
    /** @param viewId the id that the popup generated for the row */
    void onItemClicked(int viewId);
}

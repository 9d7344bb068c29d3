package com.calvitia.ui.interfaces;

/**
 * Told whether an action (for example downloading and showing a property) succeeded.
 */
public interface OnActionCompleteCallback {
    void onActionComplete(boolean isSuccess);
}

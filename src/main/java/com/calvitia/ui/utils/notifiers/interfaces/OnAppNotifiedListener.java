/*
 * Callback that is handed the type of an app notification.
 */
package com.calvitia.ui.utils.notifiers.interfaces;

import com.calvitia.ui.utils.notifiers.CalvitiaAppNotification;

public interface OnAppNotifiedListener {
    void onAppNotified(CalvitiaAppNotification.Type type);
}

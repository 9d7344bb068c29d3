/*
 * Broadcasts app-wide notification types to every registered listener, always delivering on the
 * main thread. The listener list is static, so a registration lasts until removeListener is called
 * with the same object.
 */
package com.calvitia.ui.utils.notifiers;

import android.os.Handler;
import android.os.Looper;

import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.ui.utils.notifiers.interfaces.OnAppNotifiedListener;

import java.util.ArrayList;

public class CalvitiaAppNotification {
    private static ArrayList<OnAppNotifiedListener> listeners = new ArrayList<>();
    public enum Type {
        StartListening,
        //property distance sorting
        PropertyDistanceSort,

    }

    public static void addListener(OnAppNotifiedListener listener) {
        listeners.add(listener);
    }
    public static void addListenerAndPost(OnAppNotifiedListener listener) {
        listeners.add(listener);
        // Posting StartListening reaches every registered listener, not only the one just added.
        CalvitiaAppNotification.post(Type.StartListening);
    }

    public static void removeListener(OnAppNotifiedListener listener) {
        listeners.remove(listener);
    }

    public static void post(final Type type) {
        for (OnAppNotifiedListener listener : listeners) {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                // A null entry can exist because add accepts null; it is logged instead of called.
                if (listener == null) {
                    Logger.wtf("postSingle: Cannot find listener to post. Please make sure you call addListener() before.");
                } else {
                    listener.onAppNotified(type);
                }
            }else{
                // Off the main thread, each listener gets its own posted task, so delivery happens
                // later and in list order.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    if (listener == null) {
                        Logger.wtf("run: Cannot find listener to post. Please make sure you call addListener() before.");
                    } else {
                        listener.onAppNotified(type);
                    }
                });
            }
        }
    }
}

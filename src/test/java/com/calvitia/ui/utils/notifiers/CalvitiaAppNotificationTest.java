/*
 * Checks that CalvitiaAppNotification delivers a type posted on the main thread to listeners at
 * once, while a type posted from another thread reaches them only when the main looper runs. The
 * listener is removed in finally so that it stays registered after neither a pass nor a failed
 * assertion.
 */
package com.calvitia.ui.utils.notifiers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvitia.ui.utils.notifiers.interfaces.OnAppNotifiedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaAppNotificationTest {

    @Test
    public void postedTypesReachTheListenersOnTheMainThread() throws InterruptedException {
        List<CalvitiaAppNotification.Type> received = new ArrayList<>();
        OnAppNotifiedListener listener = received::add;
        CalvitiaAppNotification.addListener(listener);
        try {
            CalvitiaAppNotification.post(CalvitiaAppNotification.Type.PropertyDistanceSort);

            Thread background = new Thread(() -> CalvitiaAppNotification.post(CalvitiaAppNotification.Type.StartListening));
            background.start();
            // join ensures the background post has finished before the count is checked, so a
            // count of one shows the post was queued, not delivered.
            background.join();
            // A post from another thread is delivered through the main looper.
            assertEquals(1, received.size());
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Arrays.asList(CalvitiaAppNotification.Type.PropertyDistanceSort,
                    CalvitiaAppNotification.Type.StartListening), received);
        } finally {
            CalvitiaAppNotification.removeListener(listener);
        }
    }
}

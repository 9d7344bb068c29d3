package com.calvitia.testing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvitia.positioning.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The content server stand-in for tests, and waiting on the main looper. */
public final class TestSupport {
    private static Process server;

    private TestSupport() {
    }

    public static String baseUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.content_server_url);
    }

    /** Starts stubs/content-server on the app's configured port unless a server answers there. */
    public static synchronized void startContentServer() {
        if (answers()) {
            return;
        }
        try {
            server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/content-server/ContentServer.java", "--port", String.valueOf(new URL(baseUrl()).getPort()))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        await(TestSupport::answers);
    }

    /** Stops the server that these tests started. */
    public static synchronized void stopContentServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
        assertTrue("a content server not started by the tests is running", !answers());
    }

    private static boolean answers() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "health").openConnection();
            connection.setConnectTimeout(500);
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until done holds (60 s at most). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger's tap at the view's centre once the screen is laid out, given to its window: whatever lies on top there gets it. */
    public static void tap(View view) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue("not on the screen", view.isShown() && view.getWidth() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The system's restore of a shown dialog (as after a rotation): the dialog is closed, then made
     * again from its class, arguments and saved state and shown.
     */
    public static Fragment restoredDialog(FragmentManager fm, DialogFragment shown) {
        Fragment restored = fm.getFragmentFactory().instantiate(shown.requireActivity().getClassLoader(), shown.getClass().getName());
        restored.setArguments(shown.getArguments());
        restored.setInitialSavedState(fm.saveFragmentInstanceState(shown));
        shown.dismiss();
        ((DialogFragment) restored).show(fm, null);
        shadowOf(getMainLooper()).idle();
        return restored;
    }

    /** The value that an asynchronous request hands its callback. */
    public static <T> T result(Consumer<Consumer<T>> request) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicBoolean answered = new AtomicBoolean();
        request.accept(value -> {
            result.set(value);
            answered.set(true);
        });
        await(answered::get);
        return result.get();
    }
}

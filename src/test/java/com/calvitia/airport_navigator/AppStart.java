/*
 * Runs the app under Robolectric on a 360 by 640 dp mdpi screen with native graphics. It starts
 * the content server before building MainActivity, then waits until the map fragment is in place,
 * a floor is selected and the progress bar is no longer visible. It then draws the decor view into
 * a bitmap, writes it as a PNG and prints every visible non-empty text depth-first.
 */
package com.calvitia.airport_navigator;

import static com.calvitia.testing.TestSupport.await;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvitia.map.MapApi;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.map.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's launcher (README "Start"), not a test: it does the host's part, starting
 * MainActivity with the content server up, waits for the map screen with the airport shown, saves
 * a PNG of the screen and prints the texts that are visible.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startContentServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapApi mapApi = activity.provideCalvitiaMapApi();
        // All three conditions must hold at once; a floor id above 0 marks a selected location
        // that has a floor.
        await(() -> activity.getSupportFragmentManager().findFragmentById(com.calvitia.ui.R.id.flMapUi) instanceof MapFragment
                && mapApi.data().getSelectedLocation().getFloorId() > 0
                && activity.findViewById(com.calvitia.ui.R.id.progressBar).getVisibility() != View.VISIBLE);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot system property chooses the output path; a relative path resolves against
        // the working directory.
        File png = new File(System.getProperty("screenshot", "target/start-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
        System.out.println("Texts on the screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become " | " so that each text prints on one line.
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

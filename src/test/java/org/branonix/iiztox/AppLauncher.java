/*
 * Runs the app once under Robolectric as a manual launcher rather than a check: it asserts nothing
 * and only prints and saves what the screen holds.
 */
package org.branonix.iiztox;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start command (see the README): runs the app in Robolectric, prints what the screen shows
 * and writes a screenshot of the window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws IOException {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // Drains tasks queued on the main looper during setup so their effects are in place before
        // the title and HTML are printed.
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Web view received:\n" + Screen.currentHtml(activity));

        View window = activity.getWindow().getDecorView();
        // The qualifiers ask for 360 by 640 dp at xhdpi, two pixels per dp, so this gives 720 by
        // 1280.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring with exact specs and then laying out gives the decor view its full size; a
        // view that was never measured or laid out has zero size and draws nothing.
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 has no effect; the target directory must
            // already exist or opening the stream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}

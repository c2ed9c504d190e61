/*
 * Starts the app the way the launcher would, then draws each screen it shows to a PNG under
 * target/ and prints the texts on it. Native graphics mode makes real pixels get drawn. Pausing
 * the Choreographer holds the intro on screen for the first capture. Unpausing it and idling
 * further lets the app move on to the Rotation page with its first tutorial text.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command: the launcher intent starts MainActivity on a first run;
 * each screen is drawn to target/start-*.png and its texts are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void launcherIntentShowsTheIntroThenTheRotationTutorial() throws Exception {
        // The launch intent comes from the package's launcher entry and must name MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Frames wait for the clock, so the intro is still on screen when drawn.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idleFor(1);
        assertTrue(show(activity, "start-intro").contains(app.getString(R.string.intro_title)));

        ShadowChoreographer.setPaused(false);
        idleFor(10);
        List<String> rotation = show(activity, "start-rotation");
        assertTrue(rotation.contains("#0 - silver"));
        assertTrue(rotation.contains(app.getString(R.string.wt_1)));
    }

    /** Draws every window of the screen into target/NAME.png and prints the texts shown. */
    private List<String> show(Activity activity, String name) throws Exception {
        // Twenty rounds of a 50 ms sleep followed by a main-looper idle give images loaded on
        // other threads time to arrive before the capture.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50); // chest images load on Glide's threads
            idle();
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the size of the activity's decor view; every window open at that
        // moment, dialogs included, is drawn onto it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            Rect frame = new Rect();
            // Gravity.apply places each window within the bitmap's bounds from its gravity and x/y
            // offsets, giving the top-left corner where it is drawn.
            Gravity.apply(params.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, frame);
            // save/restore keeps one window's translation from adding onto the next.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = shownTexts();
        System.out.println("Screen " + name + " (target/" + name + ".png): " + texts);
        return texts;
    }
}

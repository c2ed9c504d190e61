package ixbevo.clashroyal.traqueurdecoffre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts each test from a fresh install: the app's static caches point at this test's
 * application, and background workers run when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run inline, so their background part has finished before the results posted
        // to the main looper are idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Called only for its effect of binding PreferencesDAO to this test's application; the id
        // returned is ignored.
        PreferencesDAO.getChestID(app);
        // Statics outlive a test in the same JVM. They are reset here so a chest or widget state
        // from one test does not leak into the next.
        Utils.lastRegisteredChest = null;
        FloatingWindowIcon.active = false;
    }

    /** Starts the app with settings already created, at the given chest id and pattern. */
    protected MainActivity startCreated(int chestId, String pattern) {
        // commit rather than apply, so the values are written before the activity reads them.
        // CREATED skips the first-run tutorial.
        app.getSharedPreferences(PreferencesDAO.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PreferencesDAO.CREATED, true)
                .putInt(PreferencesDAO.CHEST_ID, chestId)
                .putString(PreferencesDAO.CHESTS_PATTERN, pattern)
                .commit();
        // setup runs create, start and resume, and idle then runs whatever they posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the queued tasks without moving the clock. idleFor also advances time, which
        // delayed work needs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image view shows. */
    protected static int imageRes(View parent, int id) {
        // Robolectric records the resource id a drawable was created from.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks a view and lets the app react. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The component of the next activity that this one started. */
    protected static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The window on top: the last tooltip, dialog or popup opened. */
    protected static View topWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last view is the window added most recently. An empty list throws.
        return windows.get(windows.size() - 1);
    }

    /** Clicks the view with this id in the top window. */
    protected static void clickInTop(int id) {
        topWindow().findViewById(id).performClick();
        idle();
    }

    /** The texts shown in every window, top window last. */
    protected static List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view and all its children are skipped, so only visible text is collected.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Tests MainActivity's navigation. The home button toggles the drawer, and each drawer row changes
 * the page and title and hides one ad banner. The like and dislike menu items, after a confirm
 * dialog, open the store page or a feedback mail, falling back to the store web page or a toast
 * when no app handles the link. Back must be pressed twice within a short window to finish.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer and its pages with the ad stand-in, the options menu, and
 * back twice to close.
 */
public class NavigationTest extends AppTestBase {

    @Test
    public void homeButtonOpensTheDrawerWhoseRowsSwitchPageAndTitle() {
        MainActivity activity = startCreated(5, "");
        ListView drawer = activity.findViewById(R.id.lv_sliding_menu);
        assertEquals(View.GONE, drawer.getVisibility());

        // Rows 1, 2 and 0 visit Rotation, Settings and Tracker in turn. For each one, that page's
        // view must be shown, the title must change and the listed banner must be gone; the
        // Tracker page has its own banner.
        int[] rows = {1, 2, 0};
        int[] titles = {R.string.drawer_menu_item_2, R.string.drawer_menu_item_3, R.string.drawer_menu_item_1};
        int[] pageViews = {R.id.chests_rotation, R.id.switch1, R.id.buttonRegister};
        int[] banners = {R.id.adView, R.id.adView, R.id.adViewTracker};
        for (int i = 0; i < rows.length; i++) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertEquals(View.VISIBLE, drawer.getVisibility());
            drawer.performItemClick(null, rows[i], rows[i]);
            idle();

            assertEquals(View.GONE, drawer.getVisibility());
            assertEquals(app.getString(titles[i]), activity.getTitle().toString());
            assertTrue(activity.findViewById(pageViews[i]).isShown());
            assertEquals(View.GONE, activity.findViewById(banners[i]).getVisibility());
        }
        // Two presses open and then close the drawer, leaving it gone.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, drawer.getVisibility());
    }

    /**
     * Both menu items ask for confirmation in an alert dialog before doing anything.
     */
    private static void confirmMenuItem(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void likeOpensTheStorePageAndDislikeWritesAMail() {
        MainActivity activity = startCreated(5, "");

        confirmMenuItem(activity, R.id.menu_item_like);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link uses the market scheme with the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        confirmMenuItem(activity, R.id.menu_item_hate);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(app.getString(R.string.feedback_default_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutAStoreAppTheStoreWebPageOpensElseAToastTells() {
        MainActivity activity = startCreated(5, "");
        // With activity checking on, an intent that no app resolves cannot start. Since neither
        // the market link nor the web link resolves, a toast reports that no app is available.
        shadowOf(app).checkActivities(true);

        confirmMenuItem(activity, R.id.menu_item_like);
        assertEquals(app.getString(R.string.error_no_app), ShadowToast.getTextOfLatestToast());

        // Registering a browser for the web link makes the next like open the store web page
        // instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        confirmMenuItem(activity, R.id.menu_item_like);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backTwiceWithinTheWindowCloses() {
        MainActivity activity = startCreated(5, "");

        // The first press only shows the back-pressed toast.
        activity.onBackPressed();
        idle();
        assertEquals(app.getString(R.string.back_pressed), ShadowToast.getTextOfLatestToast());
        // After four seconds the window has passed, so this press counts as a first press again
        // and does not finish.
        idleFor(4);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // This press comes within the window, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

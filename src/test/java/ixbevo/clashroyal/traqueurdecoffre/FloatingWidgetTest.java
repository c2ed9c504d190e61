/*
 * Tests the floating widget end to end under Robolectric: the Settings switch, the overlay
 * permission request, the icon's stored look and position, dragging, the floating tracker and
 * stopping. Robolectric records a started service without running it, so startedService takes the
 * intent the app sent and builds the service from it. Touches are dispatched straight to the icon
 * view, and the floating tracker is found as the top window.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/**
 * The floating widget, from the Settings switch to the floating tracker.
 */
public class FloatingWidgetTest extends AppTestBase {

    /**
     * Fragment 3 is the Settings page, which holds the widget switch and its bars.
     */
    private MainActivity openSettings(int chestId, String pattern) {
        MainActivity activity = startCreated(chestId, pattern);
        activity.setFragment(3);
        idle();
        return activity;
    }

    /** Creates the service that the app asked to start. */
    private ServiceController<FloatingWindowIcon> startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWindowIcon.class.getName(), intent.getComponent().getClassName());
        // create runs onCreate, which reads the stored settings and adds the icon window.
        ServiceController<FloatingWindowIcon> service = Robolectric.buildService(FloatingWindowIcon.class, intent).create();
        idle();
        return service;
    }

    private static WindowManager.LayoutParams iconParams() {
        return (WindowManager.LayoutParams) FloatingWindowIcon.getChatheadView().getLayoutParams();
    }

    private static void touchIcon(int action, float x, float y) {
        // The event has no offset, so its raw coordinates equal the given x and y, which are what
        // the icon's drag code reads.
        FloatingWindowIcon.getChatheadView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tapIcon() {
        // A down and an up at the same point leave the icon where it was, which the service treats
        // as a tap.
        touchIcon(MotionEvent.ACTION_DOWN, 10, 10);
        touchIcon(MotionEvent.ACTION_UP, 10, 10);
        idle();
    }

    @Test
    public void switchOnShowsTheIconAsStoredAndTheBarsChangeItAtOnce() {
        // Grants the overlay permission first, so the switch starts the widget directly.
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences(PreferencesDAO.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(PreferencesDAO.FLOATING_WIDGET_SIZE, 150).putInt(PreferencesDAO.FLOATING_WIDGET_ALPHA, 5)
                .putInt(PreferencesDAO.FLOATING_WIDGET_X, 20).putInt(PreferencesDAO.FLOATING_WIDGET_Y, 200).commit();
        MainActivity activity = openSettings(5, "");

        ((Switch) activity.findViewById(R.id.switch1)).setChecked(true);
        idleFor(1);
        assertTrue(PreferencesDAO.isFloatingWidget());
        assertTrue(activity.findViewById(R.id.resizeFw).isShown());
        ServiceController<FloatingWindowIcon> service = startedService();
        assertTrue(FloatingWindowIcon.active);
        assertEquals(150, iconParams().width);
        // The stored alpha of 5 shows as 0.5.
        assertEquals(0.5f, FloatingWindowIcon.getChatheadView().getAlpha(), 0.001);
        assertEquals(20, iconParams().x);
        assertEquals(200, iconParams().y);

        ((SeekBar) activity.findViewById(R.id.seekBarSize)).setProgress(200);
        ((SeekBar) activity.findViewById(R.id.seekBarAlpha)).setProgress(8);
        // The bars change the running icon without a restart: size 200 sets both sides, and alpha
        // 8 gives 0.8.
        assertEquals(200, iconParams().height);
        assertEquals(0.8f, FloatingWindowIcon.getChatheadView().getAlpha(), 0.001);

        // A drag of (30,50) from (20,200) ends at (50,250), which turning the switch off stores
        // before the service is destroyed.
        touchIcon(MotionEvent.ACTION_DOWN, 10, 10);
        touchIcon(MotionEvent.ACTION_MOVE, 40, 60);
        touchIcon(MotionEvent.ACTION_UP, 40, 60);
        ((Switch) activity.findViewById(R.id.switch1)).setChecked(false);
        assertEquals(50, PreferencesDAO.getWidgetX());
        assertEquals(250, PreferencesDAO.getWidgetY());
        assertFalse(PreferencesDAO.isFloatingWidget());
        // The stop is only recorded, so the test destroys the service itself to check that the
        // statics are cleared.
        assertEquals(FloatingWindowIcon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(FloatingWindowIcon.active);
        assertNull(FloatingWindowIcon.getChatheadView());
    }

    @Test
    public void withoutThePermissionTheSwitchAsksAndTheGrantStartsTheWidget() {
        MainActivity activity = openSettings(5, "");
        Switch widgetSwitch = activity.findViewById(R.id.switch1);

        widgetSwitch.setChecked(true);
        // Without the permission, the switch opens the system overlay permission screen and
        // springs back off, showing the no-permission note.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertFalse(widgetSwitch.isChecked());
        assertFalse(PreferencesDAO.isFloatingWidget());
        assertTrue(activity.findViewById(R.id.fw_noperm).isShown());

        // Granting the permission and returning from that screen turns the switch on and starts
        // the service.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(widgetSwitch.isChecked());
        assertTrue(PreferencesDAO.isFloatingWidget());
        assertFalse(activity.findViewById(R.id.fw_noperm).isShown());
        startedService();
        assertTrue(FloatingWindowIcon.active);
    }

    @Test
    public void aTapOpensTheFloatingTrackerWhosePlusRegistersAndUndoUndoes() {
        // With an unknown position and pattern "ssg", the floating tracker's matches must equal
        // the Tracker page's.
        MainActivity activity = startWithWidget(-1, "ssg");
        tapIcon();
        View tracker = topWindow();

        assertEquals(text(activity, R.id.coincidencesViewNew), ((TextView) tracker.findViewById(R.id.coincidences_fw)).getText().toString());
        assertEquals("97.92%", ((TextView) tracker.findViewById(R.id.textViewC1_fw)).getText().toString());
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.plusGiant_fw).getVisibility());
        assertEquals(View.GONE, tracker.findViewById(R.id.plusGolden_fw).getVisibility());

        // Silver appends "s", and undo removes the last letter again.
        tracker.findViewById(R.id.plusSilver_fw).performClick();
        idle();
        assertEquals("ssgs", PreferencesDAO.getChestsPattern());
        tracker.findViewById(R.id.buttonUndo_fw).performClick();
        idle();
        assertEquals("ssg", PreferencesDAO.getChestsPattern());

        // A second tap removes the tracker window, so it is no longer on top.
        tapIcon();
        assertTrue(topWindow() != tracker);
    }

    @Test
    public void atAKnownPositionTheFloatingTrackerAgreesWithTheTrackerPage() {
        // With a known position of 5, the floating tracker's next giant text must match the
        // Tracker page.
        MainActivity activity = startWithWidget(5, "");
        tapIcon();
        View tracker = topWindow();
        assertEquals(text(activity, R.id.txtNextGiant), ((TextView) tracker.findViewById(R.id.txtNextGiant_fw)).getText().toString());

        // Gold at position 5 moves the id to 6; switching pages away and back makes the Tracker
        // page read the new id.
        tracker.findViewById(R.id.plusGolden_fw).performClick();
        idle();
        assertEquals(6, PreferencesDAO.getChestID());
        activity.setFragment(2);
        idle();
        activity.setFragment(1);
        idle();
        assertEquals("8 days (45)", text(activity, R.id.txtNextGiant));
        tracker.findViewById(R.id.buttonUndo_fw).performClick();
        // Undo steps the id back from 6 to 5.
        assertEquals(5, PreferencesDAO.getChestID());
    }

    /** With the setting on, the Tracker page starts the widget. */
    private MainActivity startWithWidget(int chestId, String pattern) {
        // The widget setting is stored as on, so starting the app asks for the service without the
        // switch.
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences(PreferencesDAO.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PreferencesDAO.FLOATING_WIDGET, true).commit();
        MainActivity activity = startCreated(chestId, pattern);
        startedService();
        return activity;
    }

    @Test
    public void theSecondBackPressStoresThePositionAndStopsTheWidget() {
        MainActivity activity = startWithWidget(5, "");
        // A drag of 60 with no up, so it is never a tap; the icon starts at x 0 here and ends at
        // 60.
        touchIcon(MotionEvent.ACTION_DOWN, 10, 10);
        touchIcon(MotionEvent.ACTION_MOVE, 70, 10);

        // The first press only warns; the second stores the icon's x and makes the service stop
        // itself.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(60, PreferencesDAO.getWidgetX());
        assertTrue(shadowOf(FloatingWindowIcon.getInstance()).isStoppedBySelf());
    }
}

/*
 * Exercises the Settings page (index 3 of MainActivity) and the screens its rows open: the
 * language list, help, the update and about messages, and the notifications switch. It also covers
 * the Rotation page's info screen. Each case starts through openSettings. opened then builds
 * whatever activity the last click asked for, using the intent Robolectric recorded.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Switch;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The Settings page's buttons, and the Rotation page's info screen.
 */
public class SettingsTest extends AppTestBase {

    private MainActivity openSettings() {
        MainActivity activity = startCreated(5, "");
        activity.setFragment(3);
        idle();
        return activity;
    }

    /** Starts the activity that this one asked for. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // call takes the next activity that was asked for.
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    @Test
    public void choosingFrenchRestartsTheAppInFrench() {
        MainActivity activity = openSettings();
        click(activity, R.id.twLanguage);
        LanguageChangeActivity languages = opened(activity, LanguageChangeActivity.class);
        ListView list = languages.findViewById(R.id.languages);
        // Three languages are listed, and item 2 is French.
        assertEquals(3, list.getCount());

        // Selecting French stores "fr" and finishes both the list and MainActivity; MainActivity
        // then asks for a new copy of itself.
        list.performItemClick(null, 2, 2);
        assertEquals("fr", PreferencesDAO.getLang());
        assertTrue(languages.isFinishing());
        assertTrue(activity.isFinishing());

        // The restarted MainActivity shows French strings: the title, and the single coincidence
        // that position 5 gives.
        MainActivity restarted = opened(activity, MainActivity.class);
        assertEquals("Suivi", restarted.getTitle().toString());
        assertEquals("1 coïncidence", text(restarted, R.id.coincidencesViewNew));
    }

    @Test
    public void helpAndInfoShowTheirTextsAndClose() {
        MainActivity activity = openSettings();
        click(activity, R.id.help);
        HelpPopup help = opened(activity, HelpPopup.class);
        assertEquals(app.getString(R.string.help_text), text(help, R.id.popup_text));
        click(help, R.id.close_popup_text);
        assertTrue(help.isFinishing());

        // Page 2 is the Rotation page; its info icon opens InfoTrackerActivity.
        activity.setFragment(2);
        idle();
        click(activity, R.id.imageView_info);
        assertEquals(app.getString(R.string.info_tracker_text), text(opened(activity, InfoTrackerActivity.class), R.id.popup_text));
    }

    @Test
    public void updateCheckTellsTheInstalledVersionIsTheNewestAndAboutShows() {
        MainActivity activity = openSettings();
        click(activity, R.id.checkUpdates);
        // The toast names the installed version, 1.0, as the newest.
        assertEquals("Version 1.0 is the newest version", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.about);
        assertTrue(shownTexts().contains(app.getString(R.string.dialog_about_msg)));
    }

    @Test
    public void theNotificationsSwitchIsStoredAndReadBack() {
        MainActivity activity = openSettings();
        Switch notifications = activity.findViewById(R.id.switch2);
        // The switch starts checked under this setup.
        assertTrue(notifications.isChecked());

        notifications.setChecked(false);
        assertFalse(PreferencesDAO.isNotifications());
        // Leaving for page 1 and coming back rebuilds the Settings page, so the unchecked switch
        // must come from the stored setting.
        activity.setFragment(1);
        idle();
        activity.setFragment(3);
        idle();
        assertFalse(((Switch) activity.findViewById(R.id.switch2)).isChecked());
    }
}

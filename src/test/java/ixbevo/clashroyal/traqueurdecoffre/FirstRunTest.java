/*
 * Tests the first-run tutorial, which MainActivity starts when no created flag is stored. The
 * tests step through its tooltips by asserting that each text is shown and pressing Next in the
 * top window. One test tries invalid chest numbers in the tutorial's dialog, then a valid one, and
 * finishes the tutorial; the other declines the dialog and skips. Both end with tutorial mode off,
 * the created flag set and the home button shown as up.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The first run's intro and tutorial, finished or skipped.
 */
public class FirstRunTest extends AppTestBase {

    private MainActivity startFirstRun() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(MainActivity.tutorial_mode);
        return activity;
    }

    /**
     * Asserts that the text is on screen before pressing Next, so a step that is shown out of
     * order fails here.
     */
    private void next(int textId) {
        assertTrue(shownTexts().contains(app.getString(textId)));
        clickInTop(R.id.btnNext);
    }

    /**
     * Three Next presses reach the chest-number dialog, which is taken as the latest alert dialog.
     */
    private AlertDialog chestNumberDialog() {
        next(R.string.wt_1);
        next(R.string.wt_1_1);
        next(R.string.wt_2);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enter(AlertDialog dialog, String number) {
        ((EditText) dialog.findViewById(R.id.inputChestID_)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void tutorialStoresTheChestNumberAndFinishesWithTheDrawer() {
        MainActivity activity = startFirstRun();
        AlertDialog dialog = chestNumberDialog();
        View error = dialog.findViewById(R.id.textViewError_input);

        enter(dialog, "");
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error is hidden again by hand so that the next check sees only what the next entry
        // sets.
        error.setVisibility(View.INVISIBLE);
        enter(dialog, "240");
        assertEquals(View.VISIBLE, error.getVisibility());
        error.setVisibility(View.INVISIBLE);
        // An entry too long for an int must also show the error and leave the id at -1.
        enter(dialog, "99999999999");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(-1, PreferencesDAO.getChestID());

        enter(dialog, "5");
        assertFalse(dialog.isShowing());
        assertEquals(5, PreferencesDAO.getChestID());

        next(R.string.wt_3);
        // After a stored number the tutorial shows info_upcoming1 and wt_last_chest_1; the
        // declined path below shows the texts ending in 2 instead.
        next(R.string.info_upcoming1);
        next(R.string.wt_4);
        next(R.string.wt_last_chest_1);
        next(R.string.wt_5);
        next(R.string.wt_6);
        next(R.string.wt_7);
        next(R.string.wt_8);
        // On the last step the Next button carries the finish text.
        assertEquals(app.getString(R.string.wt_finish), ((TextView) topWindow().findViewById(R.id.btnNext)).getText().toString());
        next(R.string.wt_9);

        assertFinishedWithDrawer(activity);
        assertTrue(shownTexts().contains(app.getString(R.string.wt_finish_dialog_title)));
    }

    @Test
    public void declinedChestNumberThenSkipStoresNothingButTheCreatedFlag() {
        MainActivity activity = startFirstRun();
        AlertDialog dialog = chestNumberDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(-1, PreferencesDAO.getChestID());

        next(R.string.wt_3);
        next(R.string.info_upcoming2);
        next(R.string.wt_4);
        assertTrue(shownTexts().contains(app.getString(R.string.wt_last_chest_2)));
        clickInTop(R.id.btnSkip);
        // Skip first asks for confirmation: the created flag stays unset until the dialog's
        // positive button is pressed.
        assertFalse(PreferencesDAO.isCreated());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFinishedWithDrawer(activity);
        assertEquals(-1, PreferencesDAO.getChestID());
    }

    private static void assertFinishedWithDrawer(MainActivity activity) {
        assertFalse(MainActivity.tutorial_mode);
        assertTrue(PreferencesDAO.isCreated());
        // The up indicator on the home button shows that the drawer has replaced the tutorial.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }
}

/*
 * Drives the Rotation page and the chest info popup through Robolectric. Each case starts from a
 * MainActivity created with a stored position (5, or -1 for none) and an empty pattern.
 * openRotation switches to the page and hands back its chest list. rowText reads a row of that
 * list, and jumpTo steers it through the forward dialog and returns the toast left behind. The
 * popup cases build ChestClickPopup either from the intent a row click recorded or with no intent.
 * They check what it shows, how its arena spinner changes the figures, and what survives a saved
 * state.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Rotation page and the chest info popup.
 */
public class RotationTest extends AppTestBase {

    /**
     * Page index 2 is the Rotation page; idle() runs the queued main-looper work so the page's
     * list is in place before it is looked up.
     */
    private ListView openRotation(MainActivity activity) {
        activity.setFragment(2);
        idle();
        return activity.findViewById(R.id.chests_rotation);
    }

    /**
     * Asks the adapter for a fresh row (no recycled view passed in), so any position can be read,
     * not only rows that are on screen.
     */
    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.chest_message)).getText().toString();
    }

    /**
     * Opens the jump dialog with the forward icon, types the position and confirms; the latest
     * toast's text tells whether the jump was accepted.
     */
    private String jumpTo(MainActivity activity, String position) {
        click(activity, R.id.imageView_forward);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.inputPos)).setText(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rotationListsTheCycleMarksTheLastChestAndJumps() {
        MainActivity activity = startCreated(5, "");
        ListView list = openRotation(activity);

        // The cycle holds 240 chests, positions 0 to 239; with position 5 stored, row 5 carries
        // the last-chest mark and row 6 is the chest after it.
        assertEquals(240, list.getAdapter().getCount());
        assertEquals("#5 - silver (last)", rowText(list, 5));
        assertEquals("#6 - gold", rowText(list, 6));

        // Empty input, 240 (one past the end) and a number too large for an int are each refused;
        // 100 lies within 0..239, so the list scrolls to it.
        assertEquals(app.getString(R.string.invalid_position), jumpTo(activity, ""));
        assertEquals(app.getString(R.string.invalid_position), jumpTo(activity, "240"));
        assertEquals(app.getString(R.string.invalid_position), jumpTo(activity, "99999999999"));
        assertEquals(app.getString(R.string.done), jumpTo(activity, "100"));
        assertEquals(100, list.getFirstVisiblePosition());

        // The compass scrolls back from 100 to the stored position, 5.
        click(activity, R.id.imageView_compass);
        assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertEquals(5, list.getFirstVisiblePosition());

        click(activity, R.id.imageView_info);
        assertEquals(InfoTrackerActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void rowsDrawnBeforeTheLastChestIsFoundAreMarkedOnceItIs() {
        MainActivity activity = startCreated(5, "");
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected in the list instead of being run, so the rows are drawn
        // before the background search can mark the last chest.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ListView list = openRotation(activity);
        // getChildAt counts only the rows on screen, so the child index is position 5 minus the
        // first visible position.
        TextView row = list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.chest_message);
        assertEquals("#5 - silver", row.getText().toString());

        // Running the collected tasks and then the main looper delivers their result; the row
        // already on screen must be redrawn with the mark.
        background.forEach(Runnable::run);
        idle();
        row = list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.chest_message);
        assertEquals("#5 - silver (last)", row.getText().toString());
    }

    @Test
    public void compassWithoutAPositionTellsItIsUnknown() {
        // -1 stands for no known position, so the compass has no row to scroll to.
        MainActivity activity = startCreated(-1, "");
        openRotation(activity);
        click(activity, R.id.imageView_compass);
        assertEquals(app.getString(R.string.unknown_position), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowOpensTheChestInfoWhoseArenaSpinnerChangesTheFigures() {
        MainActivity activity = startCreated(5, "");
        ListView list = openRotation(activity);
        // Row 6 is the gold chest that follows position 5; the click records an intent for
        // ChestClickPopup, and the popup is built from that intent.
        list.getChildAt(6 - list.getFirstVisiblePosition()).performClick();
        ChestClickPopup popup = Robolectric.buildActivity(ChestClickPopup.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();

        TextView title = popup.findViewById(R.id.chest_popup_title);
        assertEquals("GOLD", title.getText().toString());
        assertEquals(Color.parseColor("#ffcf36"), title.getCurrentTextColor());
        assertEquals(R.drawable.gold, shadowOf(((ImageView) popup.findViewById(R.id.chestImage)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.info_chest_gold), text(popup, R.id.chestDesc));
        assertEquals(app.getResources().getStringArray(R.array.gold_golden)[0], text(popup, R.id.gold_1));

        ((Spinner) popup.findViewById(R.id.spinnerSelectArena)).setSelection(2);
        // Spinner item 2 is stored as arena 3 (items count from 0, arenas from 1); the figures
        // checked below are then read from index 2 of their resource arrays.
        idle();
        assertEquals(3, PreferencesDAO.getArenaNumber());
        assertEquals(app.getResources().getStringArray(R.array.gold_golden)[2], text(popup, R.id.gold_1));
        assertEquals(String.valueOf(app.getResources().getIntArray(R.array.total_cards_golden)[2]), text(popup, R.id.cards_1));
        assertEquals(app.getResources().getStringArray(R.array.guaranteed_golden)[2], text(popup, R.id.guaranteed_1));
    }

    @Test
    public void theChestInfoKeepsItsTypeUnderATurkishLocaleAndAfterTheProcessIsKilled() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("tr", "TR"));
            ChestClickPopup.setChestType("giant");
        } finally {
            Locale.setDefault(locale);
        }
        Bundle saved = new Bundle();
        // The bundle is saved by a popup showing the giant chest; once the static type is cleared
        // below, this bundle is the only thing that still carries the type.
        Robolectric.buildActivity(ChestClickPopup.class).setup().saveInstanceState(saved);
        // a new process: the type handed over before is gone
        ChestClickPopup.setChestType((Chest.ChestType) null);

        // Restoring from the bundle must still describe the giant chest.
        ChestClickPopup popup = Robolectric.buildActivity(ChestClickPopup.class).setup(saved).get();
        assertEquals(app.getString(R.string.info_chest_giant), text(popup, R.id.chestDesc));
    }
}

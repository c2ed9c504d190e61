/*
 * Tests the Tracker page of MainActivity, which the base class starts with a stored position and
 * chest pattern. It covers the chests shown around a known position, the register popup at known
 * and unknown positions, and the pattern search's counts and shares. It also covers the history
 * list, undo and reset. Results are read from views or straight from PreferencesDAO, which keeps
 * the position (-1 when unknown) and the pattern. The letters, as the register buttons append
 * them, are s silver, g gold, i giant, m magical, and u, l, e for the smc, leg and epic buttons.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.ExpandableListAdapter;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The Tracker page, registering chests, finding the position, undo and reset.
 */
public class TrackerTest extends AppTestBase {

    @Test
    public void knownPositionShowsTheLastAndNextChestsAndTheNextGiantAndMagical() {
        MainActivity activity = startCreated(5, "");

        // At position 5 only one place fits, hence a single coincidence.
        assertEquals("1 " + app.getString(R.string.coincidence), text(activity, R.id.coincidencesViewNew));
        View page = activity.findViewById(R.id.main_content);
        // The last chest is 5, a silver; c1 is the next chest, a gold, and c4 is the fourth one
        // ahead, a silver, both drawn closed.
        assertEquals(R.drawable.silver, imageRes(page, R.id.imageViewLastChest));
        assertEquals(R.drawable.gold_closed, imageRes(page, R.id.c1));
        assertEquals(R.drawable.silver_closed, imageRes(page, R.id.c4));
        // The number in brackets is how many chests away: from 5, the giant at 51 is 46 ahead and
        // the magical at 11 is 6 ahead.
        assertEquals("9 days (46)", text(activity, R.id.txtNextGiant));
        assertEquals("1 day (6)", text(activity, R.id.txtNextMagical));

        click(activity, R.id.infoUpcomingChest);
        assertTrue(shownTexts().contains(app.getString(R.string.info_upcoming1)));
        click(activity, R.id.infoLastChest);
        assertTrue(shownTexts().contains("Last chest: SILVER\nPosition: #5"));
        // The More button starts ChestClickPopup.
        clickInTop(R.id.btnMore);
        assertEquals(ChestClickPopup.class.getName(), nextStarted(activity));
    }

    /** Opens the register popup from the Tracker page, as its button does. */
    private RegisterChestPopup openRegisterPopup(MainActivity activity) {
        click(activity, R.id.buttonRegister);
        // The recorded intent is checked first and then used to build the popup, as the system
        // would start it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterChestPopup.class.getName(), intent.getComponent().getClassName());
        RegisterChestPopup popup = Robolectric.buildActivity(RegisterChestPopup.class, intent).setup().get();
        idle();
        return popup;
    }

    private static boolean shown(RegisterChestPopup popup, int id) {
        return popup.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void registeringAtAKnownPositionMovesOnAndWrapsAfter239() {
        // 239 is the last place in the cycle, so the next chest wraps to 0, a silver.
        MainActivity activity = startCreated(239, "");
        RegisterChestPopup popup = openRegisterPopup(activity);

        // chest 0 comes next: a silver one
        assertTrue(shown(popup, R.id.silverRegister_p));
        assertFalse(shown(popup, R.id.goldRegister_p));
        assertFalse(shown(popup, R.id.giantRegister_p));
        assertFalse(shown(popup, R.id.magicRegister_p));
        // At a known position, only the button for the next chest's type shows, along with the u,
        // l and e buttons.
        assertTrue(shown(popup, R.id.smcRegister_p) && shown(popup, R.id.legRegister_p) && shown(popup, R.id.epicRegister_p));

        popup.findViewById(R.id.silverRegister_p).performClick();
        idle();
        // Registering closes the popup and moves the position from 239 to 0; from 0, the giant at
        // 51 is 51 chests ahead.
        assertTrue(popup.isFinishing());
        assertEquals(0, PreferencesDAO.getChestID());
        assertEquals("9 days (51)", text(activity, R.id.txtNextGiant));
    }

    @Test
    public void registeringAtAnUnknownPositionAppendsEachTypesLetter() {
        MainActivity activity = startCreated(-1, "");
        RegisterChestPopup popup = openRegisterPopup(activity);
        // With no known position, all seven buttons show.
        assertTrue(shown(popup, R.id.silverRegister_p) && shown(popup, R.id.goldRegister_p)
                && shown(popup, R.id.giantRegister_p) && shown(popup, R.id.magicRegister_p));

        // in an order that fits no single place, so the position stays unknown
        int[] buttons = {R.id.smcRegister_p, R.id.legRegister_p, R.id.epicRegister_p, R.id.silverRegister_p,
                R.id.goldRegister_p, R.id.magicRegister_p, R.id.giantRegister_p};
        // Each click appends its button's letter, giving u, l, e, s, g, m, i in order.
        for (int button : buttons) popup.findViewById(button).performClick();
        idle();
        assertEquals("ulesgmi", PreferencesDAO.getChestsPattern());
        assertEquals(-1, PreferencesDAO.getChestID());
    }

    @Test
    public void aPatternShowsItsCoincidencesSharesAndRegisteredChests() {
        MainActivity activity = startCreated(-1, "ssg");

        // 48 places fit; the chests after them: 47 silver, 1 giant
        assertEquals("48 " + app.getString(R.string.coincidences), text(activity, R.id.coincidencesViewNew));
        // Over the 48 fitting places, the next chest is silver 47 times (97.92%), gold and magical
        // never, and giant once, with 1/48 = 2.083 shown as 2.09%.
        assertEquals("97.92%", text(activity, R.id.textViewC1));
        assertEquals("0%", text(activity, R.id.textViewC2));
        assertEquals("2.09%", text(activity, R.id.textViewC3));
        assertEquals("0%", text(activity, R.id.textViewC4));

        ExpandableListView history = activity.findViewById(R.id.lvExpHistory);
        // The group title counts the three registered chests; child 2 is the pattern's third
        // letter, g, so a gold chest.
        assertEquals(app.getString(R.string.registered_chests) + " (3)", history.getExpandableListAdapter().getGroup(0));
        assertEquals(3, history.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(Chest.ChestType.GOLD, ((Chest) history.getExpandableListAdapter().getChild(0, 2)).getType());

        // Tapping the count shows a tooltip listing the next possible positions in rising order;
        // only its start and end are checked.
        click(activity, R.id.coincidencesViewNew);
        String tooltip = shownTexts().get(shownTexts().size() - 1);
        assertTrue(tooltip, tooltip.startsWith("Next Possible Chests\n4, 7, 15, ") && tooltip.endsWith(", 231, 236"));
    }

    @Test
    public void aPatternThatFitsNoPlaceShowsNoCandidates() {
        // two giants in a row: the cycle has none
        MainActivity activity = startCreated(-1, "ii");

        // No place fits two giants in a row, so the count is 0 and the tooltip holds only its
        // heading.
        assertEquals("0 " + app.getString(R.string.coincidences), text(activity, R.id.coincidencesViewNew));
        click(activity, R.id.coincidencesViewNew);
        assertEquals("Next Possible Chests\n", shownTexts().get(shownTexts().size() - 1));
    }

    @Test
    public void aRecycledHistoryRowShowsItsOwnImageAndHighlight() {
        MainActivity activity = startCreated(-1, "");
        // Position 1 is stored, so the chest with id 1 is the row to highlight.
        PreferencesDAO.setChestID(1);
        Chest marked = new Chest(Chest.ChestType.GOLD);
        marked.setId(1);
        Chest other = new Chest(Chest.ChestType.SILVER);
        other.setId(2);
        HashMap<String, List<Chest>> children = new HashMap<>();
        // Child 0 carries only a message and no type; its view is passed back in as the recycled
        // row for the typed children.
        children.put("history", Arrays.asList(new Chest().setMessage("none"), marked, other));
        ExpandableListAdapter adapter = new ExpandableListAdapter(activity, Collections.singletonList("history"), children);
        adapter.setHistory(true);

        View row = adapter.getChildView(0, 0, false, null, null);
        // Rebinding the view last used for the message row must still show the image and the info
        // button for a typed chest.
        row = adapter.getChildView(0, 1, false, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chest_img).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.info_btn).getVisibility());
        // The row whose id matches the stored position is tinted; the next row, id 2, must come
        // out transparent instead of keeping that tint.
        assertEquals(Color.parseColor("#4b00cc29"), ((ColorDrawable) row.getBackground()).getColor());
        row = adapter.getChildView(0, 2, false, row, null);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void aPatternThatFitsOnePlaceStoresTheChestId() {
        MainActivity activity = startCreated(-1, "gi");

        // "gi" fits one place only, so the search stores 231, the place of its giant, as the
        // position.
        assertEquals(231, PreferencesDAO.getChestID());
        assertEquals("1 " + app.getString(R.string.coincidence), text(activity, R.id.coincidencesViewNew));
    }

    @Test
    public void undoStepsBackAndWrapsFrom0To239() {
        // From 0, undo wraps to 239, the last place, and then steps back to 238.
        MainActivity activity = startCreated(0, "");
        click(activity, R.id.buttonUndo);
        assertEquals(239, PreferencesDAO.getChestID());
        click(activity, R.id.buttonUndo);
        assertEquals(238, PreferencesDAO.getChestID());
    }

    @Test
    public void undoWithoutAPositionDropsThePatternsLastLetter() {
        MainActivity activity = startCreated(-1, "ssg");
        // With no position to step back from, undo drops the pattern's last letter instead.
        click(activity, R.id.buttonUndo);
        assertEquals("ss", PreferencesDAO.getChestsPattern());
        assertEquals(-1, PreferencesDAO.getChestID());
    }

    @Test
    public void resetClearsTheSettingsAndRestartsInFirstRunMode() {
        MainActivity activity = startCreated(5, "");
        click(activity, R.id.reset);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(FloatingWindowIcon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(PreferencesDAO.isCreated());
        assertEquals(-1, PreferencesDAO.getChestID());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        idle();
        assertTrue(MainActivity.tutorial_mode);
    }
}

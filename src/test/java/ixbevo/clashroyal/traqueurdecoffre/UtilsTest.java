/*
 * Calls Utils directly with the app context and no activity on screen. findPositions_new returns
 * the places where a pattern of type letters fits in the 240-chest cycle. getLastChest works from
 * the stored pattern. findChestType and fromIDToChestInDays measure the way from a position to the
 * next giant or magical.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import static org.junit.Assert.assertEquals;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

import org.junit.Test;

import java.util.Arrays;

/**
 * The rules the tracker rests on: the pattern search over the cycle, and the way to the next
 * Giant and Magical.
 */
public class UtilsTest extends AppTestBase {

    @Test
    public void superMagicalLegendaryAndEpicMatchAnyChest() {
        // u, l and e fit any chest, so "ule" fits all 240 places; "iu" fits only where a giant
        // sits, at 51, 115, 179 and 231; and "lg" gives the same places as "sg".
        assertEquals(240, Utils.findPositions_new(app, "ule").size());
        assertEquals(Arrays.asList(51, 115, 179, 231), Utils.findPositions_new(app, "iu"));
        assertEquals(Utils.findPositions_new(app, "sg"), Utils.findPositions_new(app, "lg"));
    }

    @Test
    public void aPatternCanRunOverTheEndOfTheCycle() {
        // chests 235 to 239, then chest 0
        assertEquals(Arrays.asList(235), Utils.findPositions_new(app, "gsssss"));
        PreferencesDAO.setChestsPattern(app, "gsssss");
        assertEquals(0, Utils.getLastChest(app).getId());
    }

    @Test
    public void theNextGiantAndMagicalAreFoundPastTheEndOfTheCycle() {
        // From 239, the giant at 51 is 52 chests on and the magical at 11 is 12 on, each counted
        // across the wrap.
        assertEquals(52, Utils.findChestType(app, 239, Chest.ChestType.GIANT));
        assertEquals(12, Utils.findChestType(app, 239, Chest.ChestType.MAGICAL));
        assertEquals("10 " + app.getString(R.string.days), Utils.fromIDToChestInDays(app, 239, Chest.ChestType.GIANT));
        assertEquals("2 " + app.getString(R.string.days), Utils.fromIDToChestInDays(app, 239, Chest.ChestType.MAGICAL));
    }
}

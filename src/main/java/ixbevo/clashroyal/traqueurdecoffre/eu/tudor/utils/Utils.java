/*
 * Tracks where a player stands in a fixed chest cycle and shows that state in the main tracker
 * screen and in a floating window. The cycle is read once from the chests.txt asset into a cached
 * list of Chest objects. A typed history of chest letters is matched against the letter encoding
 * of that list with a regular expression, and cycle positions are folded modulo 240. Stored
 * preferences (a chest ID, where -1 means unknown, and the pattern string) select one of three
 * display states: exact position, pattern without a position, or nothing registered. Static fields
 * hold the caches, the last recorded chest and the MainActivity captured by the constructor, which
 * every method reading main needs to have run first.
 */
package ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixbevo.clashroyal.traqueurdecoffre.BackgroundWorkerPositions;
import ixbevo.clashroyal.traqueurdecoffre.ChestClickPopup;
import ixbevo.clashroyal.traqueurdecoffre.FloatingWindowIcon;
import ixbevo.clashroyal.traqueurdecoffre.MainActivity;
import ixbevo.clashroyal.traqueurdecoffre.R;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest.ChestType;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest.ChestType.EPIC;
import static ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest.ChestType.GIANT;
import static ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest.ChestType.GOLD;
import static ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest.ChestType.LEGENDARY;
import static ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest.ChestType.MAGICAL;
import static ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest.ChestType.SILVER;
import static ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest.ChestType.SUPERMAGICAL;

public class Utils {

    /**
     * Cycle loaded from chests.txt and cached for the life of the process; null until the first
     * load, after which getChestsCycle returns this list without reading the asset again.
     */
    private static List<Chest> chests;
    /**
     * Letter encoding of the cycle, built by listToString on its first call; every later call
     * returns this string whatever list it is given.
     */
    private static String chestCycle;

    /**
     * Chest recorded elsewhere as the most recent one; both tracker views prefer it over a cycle
     * lookup and overwrite its id with the stored chest ID, so this shared object is changed in
     * place.
     */
    public static Chest lastRegisteredChest;

    /**
     * Static, but assigned only by the constructor, so it stays null until some Utils object is
     * created; getDesc, the Context-free fromIDToChestInDays, updateTracker_new and the error path
     * of rateThisApp read it.
     */
    private static MainActivity main;

    /**
     * Each construction overwrites the shared static main with the current MainActivity instance,
     * so the most recently constructed Utils decides which activity every static method that reads
     * main uses.
     */
    public Utils() {
        this.main = MainActivity.getInstance();
    }

    /**
     * Writes a debug-level logcat line under the fixed tag cDEBUG.
     */
    public static void logDebug(String msg) {
        Log.d("cDEBUG", msg);
    }

    /**
     * Shows a long toast through the application context of the given context rather than through
     * the context itself.
     */
    public static void toast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps a chest type to its localized name, upper-cased with the default locale's rules; any
     * type not listed in the switch yields an empty string rather than null.
     */
    public static String getChestTypeMessage(Context context, ChestType chestType) {
        return switch (chestType) {
            case SILVER -> context.getResources().getString(R.string.chest_silver).toUpperCase();
            case GOLD ->context.getResources().getString(R.string.chest_gold).toUpperCase();
            case GIANT ->context.getResources().getString(R.string.chest_giant).toUpperCase();
            case MAGICAL ->context.getResources().getString(R.string.chest_magical).toUpperCase();
            case SUPERMAGICAL ->context.getResources().getString(R.string.chest_super_magical).toUpperCase();
            case LEGENDARY ->context.getResources().getString(R.string.chest_legendary).toUpperCase();
            case EPIC ->context.getResources().getString(R.string.chest_epic).toUpperCase();
            default -> "";
        };
    }

    /**
     * Looks up a drawable by resource name in this app's package; Resources.getIdentifier returns
     * 0 when no drawable of that name exists, so callers must check for 0 before using the id.
     */
    public static int getDrawableID(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    /**
     * Returns the localized description of a chest type, read through the static main activity, or
     * null for any type not listed; main must already be set by the constructor.
     */
    public static String getDesc(ChestType chestType) {
        return switch (chestType) {
            case SILVER -> main.getResources().getString(R.string.info_chest_silver);
            case GOLD -> main.getResources().getString(R.string.info_chest_gold);
            case GIANT -> main.getResources().getString(R.string.info_chest_giant);
            case MAGICAL -> main.getResources().getString(R.string.info_chest_magical);
            case SUPERMAGICAL -> main.getResources().getString(R.string.info_chest_super_magical);
            case LEGENDARY -> main.getResources().getString(R.string.info_chest_legendary);
            case EPIC -> main.getResources().getString(R.string.info_chest_epic);
            default -> null;
        };
    }

    /**
     * Context-free access to the cycle, loading it through MainActivity's instance when nothing
     * usable is cached.
     */
    public static List<Chest> getChests() {
        // An empty list also leads into the call, but getChestsCycle reads the asset only when
        // chests is null, so a cached empty list comes back unchanged.
        if (chests == null || chests.isEmpty()) {
            chests = Utils.getChestsCycle(MainActivity.getInstance());
        }

        return chests;
    }

    /**
     * Parses chests.txt once, one chest per line, giving each chest its line index as id; later
     * calls return the cached list and ignore the context argument.
     */
    public static List<Chest> getChestsCycle(Context context) {

        if (chests == null) {
            List<Chest> c = new ArrayList<>();
            // try-with-resources closes the buffered reader, the stream reader and the asset
            // stream in reverse order, also when reading stops part way with an exception.
            try (InputStream inputStream = context.getAssets().open("chests.txt");
                 InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                 BufferedReader in = new BufferedReader(streamReader)) {

                String line;
                int i = 0;

                // Every line, blank ones included, produces a chest, so ids stay equal to line
                // indices and to positions in the list, which the modulo lookups elsewhere rely
                // on.
                while ((line = in.readLine()) != null) {
                    Chest chest = new Chest();
                    chest.setId(i);

                    // Lines are compared case-insensitively with each constant's toString; only
                    // silver, gold and giant are recognised, and every other line becomes MAGICAL,
                    // so the loaded cycle holds only these four types and its encoding only the
                    // letters s, g, i and m.
                    if (line.equalsIgnoreCase(SILVER.toString())) {
                        chest.setType(SILVER);
                    } else if (line.equalsIgnoreCase(GOLD.toString())) {
                        chest.setType(GOLD);
                    } else if (line.equalsIgnoreCase(GIANT.toString())) {
                        chest.setType(GIANT);
                    } else {
                        chest.setType(MAGICAL);
                    }

                    c.add(chest);
                    i++;
                }

            } catch (Exception e) {
                // A failed read is only printed; the chests read before the failure are kept and
                // cached below, so a broken asset gives a short or empty list instead of an
                // exception reaching the caller.
                e.printStackTrace();
            }

            // Cached even when empty, so this method does not retry a failed load on later calls.
            chests = c;

        }
        return chests;
    }

    /**
     * Encodes each chest as one letter: s silver, g gold, i giant, m magical, l legendary, u super
     * magical, e epic. For example SILVER, GOLD, GIANT encodes as "sgi".
     */
    public static String listToString(List<Chest> chests) {
        // The cache is not tied to the argument, so the first list passed fixes the result for the
        // rest of the process; the callers shown pass the loaded cycle.
        if (chestCycle == null) {
            StringBuilder sb = new StringBuilder();
            for (Chest chest : chests) {
                switch (chest.getType()) {
                    case SILVER -> sb.append("s");
                    case GOLD -> sb.append("g");
                    case GIANT -> sb.append("i");
                    case MAGICAL -> sb.append("m");
                    case LEGENDARY ->  sb.append("l");
                    case SUPERMAGICAL -> sb.append("u");
                    case EPIC -> sb.append("e");
                }
            }
            chestCycle = sb.toString();
        }

        return chestCycle;
    }

    /**
     * Finds every cycle index at which the typed history could begin and returns each index once,
     * in the order first found. history uses the listToString letters; the result feeds
     * getChestsFromPositions and getNextChestsFromPostitions, which turn start positions into
     * chests.
     */
    public static List<Integer> findPositions_new(Context context, String history) {
        // cycle is the letter string of the loaded cycle, e.g. "sgsgi..." with one letter per
        // slot.
        String cycle = listToString(Utils.getChestsCycle(context));
        // Appending the first history.length() letters lets a history run past the last slot and
        // wrap to the start; with a 240-letter cycle and a 3-letter history, a match starting at
        // 239 uses letters 239, 0 and 1. A history longer than the cycle makes substring throw
        // StringIndexOutOfBoundsException.
        cycle += cycle.substring(0, history.length());

        List<Integer> positions = new ArrayList<>();

        // u, l and e become the regex wildcard, so a super magical, legendary or epic chest in the
        // history matches any slot, since the loaded cycle never contains those letters. For
        // example "sgu" becomes "sg." and matches "sgs", "sgg", "sgi" or "sgm".
        String result = history.replaceAll("[ule]", "\\.");
        // Anchors are added only for a non-empty history; an empty pattern matches every region,
        // so an empty history yields every index of the cycle as a possible start.
        if (!result.isEmpty()) {
            result = "^" + result + "$";
        }

        // A Matcher uses anchoring bounds by default, so ^ and $ bind to the edges of each region
        // set below, and find succeeds only when the whole region equals the pattern.
        Matcher m = Pattern.compile(result).matcher(cycle);
        int end = cycle.length();
        // Every region [i, j) is tried; only regions whose length equals the history length can
        // match, and a hit records its start i. This is quadratic, about n(n+1)/2 regions for n
        // letters, roughly 29,000 for a 240-letter cycle.
        for (int i = 0; i < end; i++) {
            for (int j = i + 1; j <= end; j++) {
                m.region(i, j);
                if (m.find()) {
                    // A start at 240 or later repeats a start at the beginning of the cycle in the
                    // appended tail and folds onto it, e.g. start 240 becomes 0; the contains
                    // check then keeps a single copy.
                    int pos = i % 240;
                    if (!positions.contains(pos)) positions.add(pos);
                }
            }
        }

        return positions;
    }
    /**
     * Builds new Chest objects from a pattern using the listToString letters, matched
     * case-insensitively; any other token is skipped. For example "s g x" and "sg" both give
     * SILVER, GOLD.
     */
    private static List<Chest> getChestsFromString(String pattern) {
        List<Chest> chesturi = new ArrayList<>();

        List<String> args = new ArrayList<>();

        // With a space present the pattern is split on single spaces, so a multi-letter token such
        // as "sg" matches no letter and is dropped, and doubled spaces give empty tokens that are
        // dropped too; without spaces each character is its own token.
        if (pattern.contains(" ")) {
            args = Arrays.asList(pattern.split(" "));
        } else {
            char[] chars = pattern.toCharArray();
            for (char c : chars) {
                args.add(String.valueOf(c));
            }
        }

        for (String arg : args) {
            if (arg.equalsIgnoreCase("s"))
                chesturi.add(new Chest(SILVER));
            else if (arg.equalsIgnoreCase("g"))
                chesturi.add(new Chest(GOLD));
            else if (arg.equalsIgnoreCase("i"))
                chesturi.add(new Chest(GIANT));
            else if (arg.equalsIgnoreCase("m"))
                chesturi.add(new Chest(MAGICAL));
            else if (arg.equalsIgnoreCase("u"))
                chesturi.add(new Chest(SUPERMAGICAL));
            else if (arg.equalsIgnoreCase("l"))
                chesturi.add(new Chest(LEGENDARY));
            else if (arg.equalsIgnoreCase("e"))
                chesturi.add(new Chest(EPIC));
        }
        return chesturi;

    }

    /**
     * Reduces a running count to a slot in a cycle of 240, e.g. 245 gives 5; a negative count
     * stays negative under Java's remainder operator and would not be a valid list index.
     */
    public static int getChestCycleID(int wins) {
        return wins % 240;
    }

    /**
     * For each start position of the history, returns the chest just after the last registered
     * one, at (pattern length + pos) mod 240. For pattern "sgi" starting at 10 the history covers
     * slots 10 to 12, so slot 13 is returned; duplicates are kept and the order follows positions.
     */
    public static List<Chest> getNextChestsFromPostitions(List<Integer> positions) {
        List<Chest> chests = new ArrayList<>();

        for (int pos : positions) {
            Chest c = Utils.getChests().get(getChestCycleID(PreferencesDAO.getChestsPattern().length() + pos));
            chests.add(c);
        }

        return chests;
    }

    /**
     * Same lookup as the Context-free version, but the cycle and the stored pattern are both read
     * through the given context.
     */
    public static List<Chest> getNextChestsFromPostitions(Context context, List<Integer> positions) {
        List<Chest> chests = new ArrayList<>();

        for (int pos : positions) {
            Chest c = Utils.getChestsCycle(context).get(getChestCycleID(PreferencesDAO.getChestsPattern(context).length() + pos));
            chests.add(c);
        }

        return chests;
    }

    /**
     * Returns the last registered chest for each start, at (pattern length + pos - 1) mod 240. For
     * "sgi" starting at 10 that is slot 12, and starting at 239 it is (3 + 239 - 1) mod 240 = slot
     * 1 after wrapping.
     */
    public static List<Chest> getChestsFromPositions(List<Integer> positions) {
        List<Chest> chests = new ArrayList<>();

        for (int pos : positions) {
            Chest c = Utils.getChests().get(getChestCycleID(PreferencesDAO.getChestsPattern().length() + pos - 1));
            chests.add(c);
        }

        return chests;
    }

    /**
     * Context variant of getChestsFromPositions, reading the cycle and the pattern through the
     * given context.
     */
    public static List<Chest> getChestsFromPositions(Context context, List<Integer> positions) {
        List<Chest> chests = new ArrayList<>();

        for (int pos : positions) {
            Chest c = Utils.getChestsCycle(context).get(getChestCycleID(PreferencesDAO.getChestsPattern(context).length() + pos - 1));
            chests.add(c);
        }

        return chests;
    }

    /**
     * A stored chest ID, anything other than -1, wins and indexes the cycle directly without mod
     * 240, so it must already be a valid index. Otherwise the stored pattern is searched and a
     * chest is returned only when exactly one start matches; null means nothing is stored, nothing
     * matches or several starts remain.
     */
    public static Chest getLastChest() {
        String pattern = PreferencesDAO.getChestsPattern();

        if (PreferencesDAO.getChestID() != -1) {
            return Utils.getChests().get(PreferencesDAO.getChestID());

        } else {
            if (pattern != null && !pattern.isEmpty()) {
                // The search loads the cycle through MainActivity's instance while the lookup uses
                // getChests; after the first load both return the same cached list.
                List<Chest> chests = getChestsFromPositions(findPositions_new(MainActivity.getInstance(), pattern));

                // Two or more starts mean the history fits several places in the cycle, so no
                // single position is known yet and the method falls through to null.
                if (chests.size() == 1) return chests.get(0);
            }
        }

        return null;
    }

    /**
     * Context variant of getLastChest for callers holding their own Context, such as
     * updateFloatingActivity; the stored ID and pattern are read through that context.
     */
    public static Chest getLastChest(Context context) {
        String pattern = PreferencesDAO.getChestsPattern(context);

        if (PreferencesDAO.getChestID(context) != -1) {
            return Utils.getChestsCycle(context).get(PreferencesDAO.getChestID(context));

        } else {
            if (pattern != null && !pattern.isEmpty()) {
                List<Chest> chests = getChestsFromPositions(context, findPositions_new(context, pattern));

                if (chests.size() == 1) return chests.get(0);
            }
        }

        return null;
    }

    /**
     * Returns the last chest parsed from the pattern, a fresh Chest built from its letter rather
     * than an entry of the cycle; a pattern with no recognised token leaves the list empty and
     * get(-1) throws IndexOutOfBoundsException.
     */
    public static Chest getLastChestFromPattern(String pattern) {
        List<Chest> chests = Utils.getChestsFromString(pattern);

        return chests.get(chests.size() - 1);
    }

    /**
     * True when getLastChest resolves a chest; with no stored ID each call runs the full quadratic
     * pattern search again.
     */
    public static boolean isPositionFound() {
        return getLastChest() != null;
    }

    public static boolean isPositionFound(Context context) {
        return getLastChest(context) != null;
    }

    /**
     * Counts how many slots after from the next chest of the given type lies, starting at from
     * itself, so 0 means the chest at from already has that type. For example from 10 with the
     * next giant at 14 returns 4.
     */
    public static int findChestType(int from, ChestType type) {
        int i = 0;

        // Appending the first 53 chests lets the search continue past the end of the cycle: from
        // 230, a giant in slot 5 sits at index 245 of this list, giving 15. The cycle must hold at
        // least 53 chests or subList throws.
        List<Chest> chestsDouble = new ArrayList<>(Utils.getChests());
        chestsDouble.addAll(Utils.getChests().subList(0, 53));

        // When no chest of the type lies between from and the end of this list, the loop runs out
        // and the list size minus from is returned.
        for (Chest c : chestsDouble) {
            if (i >= from) {
                if (c.getType().equals(type)) {
                    break;
                }
            }
            i++;
        }

        return i - from;
    }

    /**
     * Context variant of findChestType, reading the cycle through the given context.
     */
    public static int findChestType(Context context, int from, ChestType type) {
        int i = 0;

        List<Chest> chestsDouble = new ArrayList<>(Utils.getChestsCycle(context));
        chestsDouble.addAll(Utils.getChestsCycle(context).subList(0, 53));

        for (Chest c : chestsDouble) {
            if (i >= from) {
                if (c.getType().equals(type)) {
                    break;
                }
            }
            i++;
        }

        return i - from;
    }

    /**
     * Estimates the wait until the next chest of a type by adding hours for each chest strictly
     * between from and that chest: 3 for silver, 8 for gold, 12 for giant or magical, 0 for any
     * other type. Days are rounded up, e.g. silver, gold, silver gives 14 hours, 0.58 days, shown
     * as "1" with the singular day string.
     */
    public static String fromIDToChestInDays(int from, ChestType chestType) {
        int untilChest = findChestType(from, chestType);
        int hours = 0;

        // Starting at 1 and stopping before untilChest counts neither the chest at from nor the
        // target itself; a distance of 0 or 1 gives 0 hours and the text "0" with the plural
        // string.
        for (int i = 1; i < untilChest; i++) {
            from++;
            // Wrapped with mod 240 because from can run past the end of the cycle, e.g. 238
            // advancing by 3 reads slot 1.
            Chest c = Utils.getChests().get(getChestCycleID(from));
            switch (c.getType()) {
                case SILVER -> hours += 3;
                case GOLD -> hours += 8;
                case GIANT, MAGICAL -> hours += 12;
            }
        }

        double days = hours / 24.0;
        // A format with no fraction digits plus CEILING turns any part of a day into a whole one:
        // 24 hours gives 1, 25 hours gives 2.
        NumberFormat f = new DecimalFormat("#0");
        f.setRoundingMode(RoundingMode.CEILING);
        String date = f.format(days);

        // Only the exact text "1" takes the singular string; strings are read through main, so a
        // Utils must have been constructed before this is called.
        return date.equals("1") ? date + " " + main.getResources().getString(R.string.day) : date + " " + main.getResources().getString(R.string.days);
    }

    /**
     * Context variant of fromIDToChestInDays, reading the cycle and the day strings through the
     * given context instead of main.
     */
    public static String fromIDToChestInDays(Context context, int from, ChestType chestType) {
        int untilChest = findChestType(context, from, chestType);
        int hours = 0;

        for (int i = 1; i < untilChest; i++) {
            from++;
            Chest c = Utils.getChestsCycle(context).get(getChestCycleID(from));
            switch (c.getType()) {
                case SILVER -> hours += 3;
                case GOLD -> hours += 8;
                case GIANT, MAGICAL -> hours += 12;
            }
        }

        double days = hours / 24.0;
        NumberFormat f = new DecimalFormat("#0");
        f.setRoundingMode(RoundingMode.CEILING);
        String date = f.format(days);

        return date.equals("1") ? date + " " + context.getResources().getString(R.string.day) : date + " " + context.getResources().getString(R.string.days);
    }

    /**
     * English ordinal suffix: numbers ending in 11, 12 or 13 under mod 100 take "th", others take
     * the suffix for their last digit, e.g. 1st, 22nd, 113th, 101st. A negative i gives a negative
     * index into the suffix table and throws ArrayIndexOutOfBoundsException.
     */
    public static String ordinal(int i) {
        String[] sufixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        String s;
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                s = i + "th";
                break;
            default:
                s = i + sufixes[i % 10];
        }
        return s;
    }

    /**
     * Refreshes the floating window from the stored chest ID and pattern, finding every view by
     * its _fw id in the given root. It sets the pulse touch effect, then either shows the bonus
     * icon for the next chest or starts a background registration, and finally, when the
     * coincidences view exists, fills one of three states.
     */
    public static void updateFloatingActivity(View activity) {
        final Context context = activity.getContext();

        // Null when the root lacks this view; the whole three-state block below depends on it.
        final CustomTextView cw = activity.findViewById(R.id.coincidences_fw);

        ImageView c1 = activity.findViewById(R.id.c1_fw);
        TextView twC1 = activity.findViewById(R.id.textViewC1_fw);

        ImageView c2 = activity.findViewById(R.id.c2_fw);
        TextView twC2 = activity.findViewById(R.id.textViewC2_fw);

        ImageView c3 = activity.findViewById(R.id.c3_fw);
        TextView twC3 = activity.findViewById(R.id.textViewC3_fw);

        ImageView c4 = activity.findViewById(R.id.c4_fw);
        TextView twC4 = activity.findViewById(R.id.textViewC4_fw);

        final ImageView imageViewLastChest = activity.findViewById(R.id.imageViewLastChest_fw);
        final View btnInfoLastChest = activity.findViewById(R.id.infoLastChest_fw);
        final View btnInfoNextChest = activity.findViewById(R.id.infoUpcomingChest_fw);

        // animatePulse installs a fresh touch listener on each of these views every time the
        // window is refreshed.
        Utils.animatePulse(imageViewLastChest);
        Utils.animatePulse(btnInfoLastChest);
        Utils.animatePulse(btnInfoNextChest);

        // isPositionFound may run the pattern search here, before the three states below do their
        // own lookups through the stored ID.
        if (Utils.isPositionFound(context)) {
            ImageView iws = activity.findViewById(R.id.imageViewSilver_fw);
            ImageView pluss = activity.findViewById(R.id.plusSilver_fw);
            ImageView iwg = activity.findViewById(R.id.imageViewGolden_fw);
            ImageView plusg = activity.findViewById(R.id.plusGolden_fw);
            ImageView iwgiant = activity.findViewById(R.id.imageViewGiant_fw);
            ImageView plusgiant = activity.findViewById(R.id.plusGiant_fw);
            ImageView iwm = activity.findViewById(R.id.imageViewMagical_fw);
            ImageView plusmagical = activity.findViewById(R.id.plusMagical_fw);

            boolean isSilver = false;
            boolean isGold = false;
            boolean isGiant = false;
            boolean isMagic = false;

            // Only a stored ID selects an icon: the type of the chest after it, wrapped by mod 240
            // so ID 239 looks at slot 0, decides which single pair of icon and plus sign is shown;
            // a position found through the pattern alone leaves all four pairs hidden.
            if (PreferencesDAO.getChestID(context) != -1) {
                Chest chest = Utils.getChestsCycle(context).get(getChestCycleID(PreferencesDAO.getChestID(context) + 1));
                if (chest.getType().equals(SILVER)) {
                    isSilver = true;
                } else if (chest.getType().equals(GOLD)) {
                    isGold = true;
                } else if (chest.getType().equals(GIANT)) {
                    isGiant = true;
                } else if (chest.getType().equals(MAGICAL)) {
                    isMagic = true;
                }
            }

            // Each pair is set both ways, so icons shown by an earlier refresh are hidden again
            // when the next chest type changes.
            if (isSilver) {
                iws.setVisibility(View.VISIBLE);
                pluss.setVisibility(View.VISIBLE);
            } else {
                iws.setVisibility(View.GONE);
                pluss.setVisibility(View.GONE);
            }

            if (isGold) {
                iwg.setVisibility(View.VISIBLE);
                plusg.setVisibility(View.VISIBLE);
            } else {
                iwg.setVisibility(View.GONE);
                plusg.setVisibility(View.GONE);
            }

            // GIANT
            if (isGiant) {
                iwgiant.setVisibility(View.VISIBLE);
                plusgiant.setVisibility(View.VISIBLE);
            } else {
                iwgiant.setVisibility(View.GONE);
                plusgiant.setVisibility(View.GONE);
            }

            // MAGIC
            if (isMagic) {
                iwm.setVisibility(View.VISIBLE);
                plusmagical.setVisibility(View.VISIBLE);
            } else {
                iwm.setVisibility(View.GONE);
                plusmagical.setVisibility(View.GONE);
            }
        } else {
            // No position yet: a background worker of type REGISTER_CHEST is started for the
            // floating window with the stored pattern; what it does with the result happens
            // outside this method.
            BackgroundWorkerPositions backgroundWorkerPositions = new BackgroundWorkerPositions(activity);
            backgroundWorkerPositions.setContext(context);
            backgroundWorkerPositions.setWorkerType(BackgroundWorkerPositions.WorkerType.REGISTER_CHEST);
            backgroundWorkerPositions.setFloatingWidget(true);
            backgroundWorkerPositions.execute(PreferencesDAO.getChestsPattern(context));
        }

        // Three states follow: a stored chest ID, a stored pattern without an ID, and neither.
        if (cw != null) {
            final ImageView undo = activity.findViewById(R.id.buttonUndo_fw);
            // Known position: undo is hidden and exactly one coincidence is reported.
            if (PreferencesDAO.getChestID(context) != -1) {
                undo.setVisibility(View.INVISIBLE);
                cw.setText("1 " + context.getResources().getString(R.string.coincidence));

                final Chest lastChest;
                // Without a recorded chest the cycle entry at the stored ID is used; otherwise the
                // recorded chest is renumbered with the stored ID so the distances below start
                // from the right slot.
                if (Utils.lastRegisteredChest == null) {
                    lastChest = Utils.getChestsCycle(context).get(getChestCycleID(PreferencesDAO.getChestID(context)));
                } else {
                    lastChest = Utils.lastRegisteredChest;
                    lastChest.setId(PreferencesDAO.getChestID(context));
                }

                // Distances to the next giant and magical chest, shown in parentheses after the
                // day estimate, e.g. a distance of 5 appears as " (5)" after the days text.
                int untilGiant = Utils.findChestType(context, lastChest.getId(), GIANT);
                int untilMagic = Utils.findChestType(context, lastChest.getId(), MAGICAL);

                TextView twGiantNext = activity.findViewById(R.id.txtNextGiant_fw);
                TextView twMagicNext = activity.findViewById(R.id.txtNextMagical_fw);

                twGiantNext.setText(Utils.fromIDToChestInDays(context, lastChest.getId(), GIANT) + " (" + untilGiant + ")");
                twMagicNext.setText(Utils.fromIDToChestInDays(context, lastChest.getId(), MAGICAL) + " (" + untilMagic + ")");

                // Fills the four preview slots with the chests 1 to 4 after the last one, labelled
                // #1 to #4; getChestCycleID wraps, so last chest 238 previews slots 239, 0, 1 and
                // 2.
                for (int i = 1; i < 5; i++) {

                    final Chest chest = Utils.getChestsCycle(context).get(getChestCycleID(lastChest.getId() + i));

                    if (i == 1) {
                        c1.setImageResource(chest.getImgResource(true));
                        twC1.setText("#" + i);
                    } else if (i == 2) {
                        c2.setImageResource(chest.getImgResource(true));
                        twC2.setText("#" + i);
                    } else if (i == 3) {
                        c3.setImageResource(chest.getImgResource(true));
                        twC3.setText("#" + i);
                    } else if (i == 4) {
                        c4.setImageResource(chest.getImgResource(true));
                        twC4.setText("#" + i);
                    }
                }

                RelativeLayout nextGiant = activity.findViewById(R.id.nextGiant_fw);
                nextGiant.setVisibility(View.VISIBLE);

                RelativeLayout nextMagic = activity.findViewById(R.id.nextMagical_fw);
                nextMagic.setVisibility(View.VISIBLE);

                imageViewLastChest.setImageResource(lastChest.getImgResource(false));

                // The listeners capture lastChest, so its type and id stay in the tooltips until
                // the next refresh installs new listeners.
                imageViewLastChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .transparentOverlay(false)
                                .gravity(Gravity.TOP)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.last_chest) + ": " + getChestTypeMessage(context, lastChest.getType()) + "\n" + context.getResources().getString(R.string.position) + ": #" + lastChest.getId())
                                .build();
                        tooltip.show();
                        // In the floating window the More button of the last-chest tooltip layout
                        // is hidden rather than wired.
                        tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                    }
                });

                btnInfoLastChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(btnInfoLastChest)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.last_chest) + ": " + getChestTypeMessage(context, lastChest.getType()) + "\n" + context.getResources().getString(R.string.position) + ": #" + lastChest.getId())
                                .build();
                        tooltip.show();
                        tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                    }
                });

                btnInfoNextChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.info_upcoming1))
                                .build();
                        tooltip.show();
                    }
                });
            } else if (PreferencesDAO.getChestsPattern(context) != null && !PreferencesDAO.getChestsPattern(context).isEmpty()) {
                // Pattern but no ID: undo is shown, a TRACKER_UPDATE worker is started with the
                // pattern for the floating window, and the last chest is taken from the pattern's
                // final letter with its position shown as unknown.
                undo.setVisibility(View.VISIBLE);
                final String patternChests = PreferencesDAO.getChestsPattern(context);

                BackgroundWorkerPositions backgroundWorkerPositions = new BackgroundWorkerPositions(activity);
                backgroundWorkerPositions.setContext(context);
                backgroundWorkerPositions.setWorkerType(BackgroundWorkerPositions.WorkerType.TRACKER_UPDATE);
                backgroundWorkerPositions.setFloatingWidget(true);
                backgroundWorkerPositions.execute(patternChests);

                // Assumes the stored pattern holds at least one recognised letter, since
                // getLastChestFromPattern throws on an empty parse.
                imageViewLastChest.setImageResource(getLastChestFromPattern(patternChests).getImgResource(false));

                imageViewLastChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .transparentOverlay(false)
                                .gravity(Gravity.TOP)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.last_chest) + ": " + getChestTypeMessage(context, getLastChestFromPattern(patternChests).getType()) + "\n" + context.getResources().getString(R.string.position) + ": #" + context.getResources().getString(R.string.unknown_yet))
                                .build();
                        tooltip.show();
                        tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                    }
                });

                btnInfoLastChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.last_chest) + ": " + getChestTypeMessage(context, getLastChestFromPattern(patternChests).getType()) + "\n" + context.getResources().getString(R.string.position) + ": #" + context.getResources().getString(R.string.unknown_yet))
                                .build();
                        tooltip.show();
                        tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                    }
                });

                // The preview slots show the four closed chest images as placeholders, and the
                // giant and magical rows are made INVISIBLE, which hides them while keeping their
                // space in the layout.
                c1.setImageResource(R.drawable.silver_closed);
                c2.setImageResource(R.drawable.gold_closed);
                c3.setImageResource(R.drawable.giant_closed);
                c4.setImageResource(R.drawable.magical_closed);

                RelativeLayout nextGiant = activity.findViewById(R.id.nextGiant_fw);
                nextGiant.setVisibility(View.INVISIBLE);

                RelativeLayout nextMagic = activity.findViewById(R.id.nextMagical_fw);
                nextMagic.setVisibility(View.INVISIBLE);

                btnInfoNextChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.info_upcoming2))
                                .build();
                        tooltip.show();
                    }
                });
            } else {
                // Nothing registered: undo is hidden, the fixed figure 240 is reported as
                // coincidences, and the preview slots show how often each type occurs in the
                // cycle.
                undo.setVisibility(View.INVISIBLE);
                cw.setText("240 " + context.getResources().getString(R.string.coincidences));

                // Here the pattern is read through the Context-free PreferencesDAO calls; the
                // placeholder image is used unless both a recorded chest and a non-empty pattern
                // exist.
                if (Utils.lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null || PreferencesDAO.getChestsPattern().isEmpty()) {
                    imageViewLastChest.setImageResource(R.drawable.placeholder_chest);
                } else {
                    imageViewLastChest.setImageResource(Utils.lastRegisteredChest.getImgResource(false));
                }

                c1.setImageResource(R.drawable.silver_closed);
                c2.setImageResource(R.drawable.gold_closed);
                c3.setImageResource(R.drawable.giant_closed);
                c4.setImageResource(R.drawable.magical_closed);

                List<Chest> nextChests = Utils.getChestsCycle(context);
                int silver = 0;
                int gold = 0;
                int giant = 0;
                int magic = 0;

                // Types other than these four are not counted, but they still count in the divisor
                // below.
                for (Chest c : nextChests) {
                    if (c.getType().equals(SILVER)) {
                        silver++;
                    } else if (c.getType().equals(GOLD)) {
                        gold++;
                    } else if (c.getType().equals(GIANT)) {
                        giant++;
                    } else if (c.getType().equals(MAGICAL)) {
                        magic++;
                    }
                }

                // Share of each type in percent, e.g. 60 silver chests out of 240 gives 25.0; an
                // empty cycle divides 0.0 by 0 and gives NaN.
                double silverPercent = (double) silver / nextChests.size() * 100.00;
                double goldPercent = (double) gold / nextChests.size() * 100.00;
                double giantPercent = (double) giant / nextChests.size() * 100.00;
                double magicPercent = (double) magic / nextChests.size() * 100.00;

                // CEILING rounds up at the second decimal, e.g. 23 of 240 is 9.5833 and shows as
                // 9.59%.
                NumberFormat f = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                f.setRoundingMode(RoundingMode.CEILING);

                // Removing ".00" drops a zero fraction, so 25.00 shows as 25; the format always
                // uses "." as the decimal separator.
                twC1.setText(f.format(silverPercent).replace(".00", "") + "%");
                twC2.setText(f.format(goldPercent).replace(".00", "") + "%");
                twC3.setText(f.format(giantPercent).replace(".00", "") + "%");
                twC4.setText(f.format(magicPercent).replace(".00", "") + "%");

                RelativeLayout nextGiant = activity.findViewById(R.id.nextGiant_fw);
                nextGiant.setVisibility(View.INVISIBLE);

                RelativeLayout nextMagic = activity.findViewById(R.id.nextMagical_fw);
                nextMagic.setVisibility(View.INVISIBLE);

                btnInfoNextChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.info_upcoming2))
                                .build();
                        tooltip.show();
                    }
                });

                // The label is computed on each click, so it reflects lastRegisteredChest and the
                // stored pattern at click time rather than at refresh time.
                imageViewLastChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String lastChest;
                        if (Utils.lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null || PreferencesDAO.getChestsPattern().isEmpty()) {
                            lastChest = context.getResources().getString(R.string.none);
                        } else {
                            lastChest = getChestTypeMessage(context, Utils.lastRegisteredChest.getType());
                        }
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .transparentOverlay(false)
                                .gravity(Gravity.TOP)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.last_chest) + ": " + lastChest + "\n" + context.getResources().getString(R.string.position) + ": #" + context.getResources().getString(R.string.unknown_yet))
                                .build();
                        tooltip.show();
                        tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                    }
                });

                btnInfoLastChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String lastChest;
                        if (Utils.lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null || PreferencesDAO.getChestsPattern().isEmpty()) {
                            lastChest = context.getResources().getString(R.string.none);
                        } else {
                            lastChest = getChestTypeMessage(context, Utils.lastRegisteredChest.getType());
                        }
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.last_chest) + ": " + lastChest + "\n" + context.getResources().getString(R.string.position) + ": #" + context.getResources().getString(R.string.unknown_yet))
                                .build();
                        tooltip.show();
                        tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Refreshes the main tracker screen in the same three states as the floating window. Strings
     * come from main and the cycle from getChests, so a Utils must have been constructed. The More
     * button of the last-chest tooltip opens ChestClickPopup, and an expandable history list shows
     * the registered chests in the pattern state.
     */
    public static void updateTracker_new(final Activity activity) {

        // All work is skipped when this view is missing from the activity's current layout.
        CustomTextView cw = activity.findViewById(R.id.coincidencesViewNew);

        ImageView c1 = activity.findViewById(R.id.c1);
        TextView twC1 = activity.findViewById(R.id.textViewC1);

        ImageView c2 = activity.findViewById(R.id.c2);
        TextView twC2 = activity.findViewById(R.id.textViewC2);

        ImageView c3 = activity.findViewById(R.id.c3);
        TextView twC3 = activity.findViewById(R.id.textViewC3);

        ImageView c4 = activity.findViewById(R.id.c4);
        TextView twC4 = activity.findViewById(R.id.textViewC4);

        // A single group header and its child list feed the ExpandableListAdapter built in the
        // second and third states.
        List<String> listDataHeader = new ArrayList<>();
        HashMap<String, List<Chest>> listDataChild = new HashMap<>();

        ImageView imageViewLastChest = activity.findViewById(R.id.imageViewLastChest);
        final View btnInfoLastChest = activity.findViewById(R.id.infoLastChest);
        final View btnInfoNextChest = activity.findViewById(R.id.infoUpcomingChest);

        if (cw != null) {

            ExpandableListView expListView = activity.findViewById(R.id.lvExpHistory);
            List<Chest> lv_chests = new ArrayList<>();

            final ImageView undo = activity.findViewById(R.id.buttonUndo);

            Utils.animatePulse(btnInfoLastChest);
            Utils.animatePulse(btnInfoNextChest);

            // Known position: the history list is hidden below and any click listener set earlier
            // on the coincidence view is removed.
            if (PreferencesDAO.getChestID() != -1) {
                undo.setVisibility(View.INVISIBLE);
                cw.setText("1 " + main.getResources().getString(R.string.coincidence));
                cw.setOnClickListener(null);

                final Chest lastChest;
                if (Utils.lastRegisteredChest == null) {
                    // As in the floating window, a recorded chest is renumbered in place with the
                    // stored ID.
                    lastChest = Utils.getChests().get(getChestCycleID(PreferencesDAO.getChestID()));
                } else {
                    lastChest = Utils.lastRegisteredChest;
                    lastChest.setId(PreferencesDAO.getChestID());
                }

                int untilGiant = Utils.findChestType(lastChest.getId(), GIANT);
                int untilMagic = Utils.findChestType(lastChest.getId(), MAGICAL);

                TextView twGiantNext = activity.findViewById(R.id.txtNextGiant);
                TextView twMagicNext = activity.findViewById(R.id.txtNextMagical);

                twGiantNext.setText(Utils.fromIDToChestInDays(lastChest.getId(), GIANT) + " (" + untilGiant + ")");
                twMagicNext.setText(Utils.fromIDToChestInDays(lastChest.getId(), MAGICAL) + " (" + untilMagic + ")");

                // Previews the four chests after the last one, wrapping by mod 240.
                for (int i = 1; i < 5; i++) {

                    final Chest chest = Utils.getChests().get(getChestCycleID(lastChest.getId() + i));

                    if (i == 1) {
                        c1.setImageResource(chest.getImgResource(true));
                        twC1.setText("#" + i);
                    } else if (i == 2) {
                        c2.setImageResource(chest.getImgResource(true));
                        twC2.setText("#" + i);
                    } else if (i == 3) {
                        c3.setImageResource(chest.getImgResource(true));
                        twC3.setText("#" + i);
                    } else if (i == 4) {
                        c4.setImageResource(chest.getImgResource(true));
                        twC4.setText("#" + i);
                    }
                }

                RelativeLayout nextGiant = activity.findViewById(R.id.nextGiant);
                nextGiant.setVisibility(View.VISIBLE);

                RelativeLayout nextMagic = activity.findViewById(R.id.nextMagical);
                nextMagic.setVisibility(View.VISIBLE);

                expListView.setVisibility(View.GONE);

                imageViewLastChest.setImageResource(lastChest.getImgResource(false));

                btnInfoLastChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                                .anchorView(btnInfoLastChest)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(main.getResources().getString(R.string.last_chest) + ": " + getChestTypeMessage(activity, lastChest.getType()) + "\n" + main.getResources().getString(R.string.position) + ": #" + lastChest.getId())
                                .build();
                        tooltip.show();
                        // The More button pulses and, on click, closes the tooltip, hands the
                        // chest type over through the static ChestClickPopup.setChestType, then
                        // starts the popup without a transition animation.
                        Utils.animatePulse(tooltip.findViewById(R.id.btnMore));
                        tooltip.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tooltip.isShowing()) tooltip.dismiss();
                                // The type travels through a static setter rather than the Intent,
                                // so it is set before startActivity.
                                ChestClickPopup.setChestType(lastChest.getType());
                                activity.startActivity(new Intent(activity, ChestClickPopup.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            }
                        });
                    }
                });

                btnInfoNextChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                .text(main.getResources().getString(R.string.info_upcoming1))
                                .build();
                        tooltip.show();
                    }
                });

            } else if (PreferencesDAO.getChestsPattern() != null && !PreferencesDAO.getChestsPattern().isEmpty()) {
                undo.setVisibility(View.VISIBLE);
                final String patternChests = PreferencesDAO.getChestsPattern();

                // Unlike the floating window, the worker gets no context and no floating-window
                // flag here.
                BackgroundWorkerPositions backgroundWorkerPositions = new BackgroundWorkerPositions(activity);
                backgroundWorkerPositions.setWorkerType(BackgroundWorkerPositions.WorkerType.TRACKER_UPDATE);
                backgroundWorkerPositions.execute(patternChests);

                // History rows are labelled from #0 upward in the order the chests were typed.
                int i = 0;
                for (Chest c : Utils.getChestsFromString(patternChests)) {
                    c.setMessage("#" + i);

                    lv_chests.add(c);
                    i++;
                }

                imageViewLastChest.setImageResource(getLastChestFromPattern(patternChests).getImgResource(false));

                btnInfoLastChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(main.getResources().getString(R.string.last_chest) + ": " + getChestTypeMessage(activity, getLastChestFromPattern(patternChests).getType()) + "\n" + main.getResources().getString(R.string.position) + ": #" + main.getString(R.string.unknown_yet))
                                .build();
                        tooltip.show();
                        Utils.animatePulse(tooltip.findViewById(R.id.btnMore));
                        tooltip.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tooltip.isShowing()) tooltip.dismiss();
                                ChestClickPopup.setChestType(Utils.getLastChestFromPattern(patternChests).getType());
                                activity.startActivity(new Intent(activity, ChestClickPopup.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            }
                        });
                    }
                });

                c1.setImageResource(R.drawable.silver_closed);
                c2.setImageResource(R.drawable.gold_closed);
                c3.setImageResource(R.drawable.giant_closed);
                c4.setImageResource(R.drawable.magical_closed);

                RelativeLayout nextGiant = activity.findViewById(R.id.nextGiant);
                nextGiant.setVisibility(View.INVISIBLE);

                RelativeLayout nextMagic = activity.findViewById(R.id.nextMagical);
                nextMagic.setVisibility(View.INVISIBLE);

                btnInfoNextChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                .text(main.getResources().getString(R.string.info_upcoming2))
                                .build();
                        tooltip.show();
                    }
                });

                expListView.setVisibility(View.VISIBLE);
                // The header counts parsed chests, which can be fewer than the pattern's
                // characters when tokens are skipped or spaces separate them.
                listDataHeader.add(main.getResources().getString(R.string.registered_chests) + " (" + Utils.getChestsFromString(patternChests).size() + ")");
                listDataChild.put(listDataHeader.get(0), lv_chests);

                // The adapter gets the activity, the one header and its chest rows, and is flagged
                // for history before being set on the list.
                ExpandableListAdapter listAdapter = new ExpandableListAdapter(activity, listDataHeader, listDataChild);
                listAdapter.setHistory(true);
                expListView.setAdapter(listAdapter);

            } else {
                undo.setVisibility(View.INVISIBLE);
                cw.setText("240 " + main.getResources().getString(R.string.coincidences));

                if (Utils.lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null || PreferencesDAO.getChestsPattern().isEmpty()) {
                    imageViewLastChest.setImageResource(R.drawable.placeholder_chest);
                } else {
                    imageViewLastChest.setImageResource(Utils.lastRegisteredChest.getImgResource(false));
                }

                c1.setImageResource(R.drawable.silver_closed);
                c2.setImageResource(R.drawable.gold_closed);
                c3.setImageResource(R.drawable.giant_closed);
                c4.setImageResource(R.drawable.magical_closed);

                List<Chest> nextChests = Utils.getChestsCycle(activity);
                int silver = 0;
                int gold = 0;
                int giant = 0;
                int magic = 0;

                for (Chest c : nextChests) {
                    if (c.getType().equals(SILVER)) {
                        silver++;
                    } else if (c.getType().equals(GOLD)) {
                        gold++;
                    } else if (c.getType().equals(GIANT)) {
                        giant++;
                    } else if (c.getType().equals(MAGICAL)) {
                        magic++;
                    }
                }

                double silverPercent = (double) silver / nextChests.size() * 100.00;
                double goldPercent = (double) gold / nextChests.size() * 100.00;
                double giantPercent = (double) giant / nextChests.size() * 100.00;
                double magicPercent = (double) magic / nextChests.size() * 100.00;

                NumberFormat f = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                f.setRoundingMode(RoundingMode.CEILING);

                twC1.setText(f.format(silverPercent).replace(".00", "") + "%");
                twC2.setText(f.format(goldPercent).replace(".00", "") + "%");
                twC3.setText(f.format(giantPercent).replace(".00", "") + "%");
                twC4.setText(f.format(magicPercent).replace(".00", "") + "%");

                RelativeLayout nextGiant = activity.findViewById(R.id.nextGiant);
                nextGiant.setVisibility(View.INVISIBLE);

                RelativeLayout nextMagic = activity.findViewById(R.id.nextMagical);
                nextMagic.setVisibility(View.INVISIBLE);

                // A single placeholder row carrying the no-chest message fills the history list,
                // while the header still reports 0.
                Chest c = new Chest();
                c.setMessage(main.getResources().getString(R.string.no_chest_registered));
                lv_chests.add(c);

                btnInfoNextChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                .text(main.getResources().getString(R.string.info_upcoming2))
                                .build();
                        tooltip.show();
                    }
                });

                btnInfoLastChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String lastChest;
                        if (Utils.lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null || PreferencesDAO.getChestsPattern().isEmpty()) {
                            lastChest = activity.getResources().getString(R.string.none);
                        } else {
                            lastChest = getChestTypeMessage(activity, Utils.lastRegisteredChest.getType());
                        }
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                                .anchorView(v)
                                .arrowColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(main.getResources().getString(R.string.last_chest) + ": " + lastChest + "\n" + main.getResources().getString(R.string.position) + ": #" + main.getResources().getString(R.string.unknown_yet))
                                .build();
                        tooltip.show();

                        // The More button is wired only when a recorded chest and a non-empty
                        // pattern both exist; otherwise it is hidden.
                        if (Utils.lastRegisteredChest != null && PreferencesDAO.getChestsPattern() != null && !PreferencesDAO.getChestsPattern().isEmpty()) {
                            Utils.animatePulse(tooltip.findViewById(R.id.btnMore));
                            tooltip.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tooltip.isShowing()) tooltip.dismiss();
                                    ChestClickPopup.setChestType(Utils.lastRegisteredChest.getType());
                                    activity.startActivity(new Intent(activity, ChestClickPopup.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                                }
                            });
                        } else {
                            tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                        }
                    }
                });

                expListView.setVisibility(View.VISIBLE);
                listDataHeader.add(main.getResources().getString(R.string.registered_chests) + " (0)");
                listDataChild.put(listDataHeader.get(0), lv_chests);

                ExpandableListAdapter listAdapter = new ExpandableListAdapter(activity, listDataHeader, listDataChild);
                listAdapter.setHistory(true);
                expListView.setAdapter(listAdapter);
            }
        }
    }

    /**
     * Starts the FloatingWindowIcon service from MainActivity's instance.
     */
    public static void popupFloatingWindow() {
        MainActivity.getInstance().startService(new Intent(MainActivity.getInstance(), FloatingWindowIcon.class));
    }

    /**
     * Stops the FloatingWindowIcon service the same way it was started.
     */
    public static void removeFloatingWindow() {
        MainActivity.getInstance().stopService(new Intent(MainActivity.getInstance(), FloatingWindowIcon.class));
    }

    /**
     * Opens this app's store page: googlePlay true uses the Google Play app scheme, false the
     * Amazon app-store scheme. If no app handles that scheme the same store's web page is opened,
     * and if that also finds no handler a short toast reports the error using main's strings.
     */
    public static void rateThisApp(final boolean googlePlay) {

        try {
            try {
                MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse((!googlePlay ? "amzn://apps/android?p=" : "market://details?id=") + MainActivity.getInstance().getPackageName())));

            } catch (ActivityNotFoundException anfe) {
                // no store app installed, fall back to the store web page
                MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((!googlePlay ? "http://www.amazon.com/gp/mas/dl/android?p=" : "http://play.google.com/store/apps/details?id=") + MainActivity.getInstance().getPackageName())));
            }
        } catch (ActivityNotFoundException anfme) {
            Toast.makeText(MainActivity.getInstance(), main.getResources().getString(R.string.error_no_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the fade-in animation resource and overrides its duration in milliseconds; each call
     * loads a new Animation.
     */
    public static Animation getFadeInAnim(Context context, int duration) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);
        animation.setDuration(duration);

        return animation;
    }

    /**
     * Loads the fade-out animation resource and overrides its duration in milliseconds.
     */
    public static Animation getFadeOutAnim(Context context, int duration) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
        animation.setDuration(duration);

        return animation;
    }

    /**
     * Asks the user to confirm skipping. OK closes the given tooltip if it is still shown, turns
     * tutorial mode off, stores created as true and only then rebuilds the drawer; Cancel just
     * closes the dialog.
     */
    public static void showDialogBuilderSkip(Context context, final SimpleTooltip tooltip) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_wtskip_title)
                .setMessage(R.string.dialog_wtskip_msg)
                .setIcon(null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (tooltip.isShowing()) {
                            tooltip.dismiss();
                        }
                        MainActivity.tutorial_mode = false;
                        PreferencesDAO.setCreated(true);
                        MainActivity.getInstance().initDrawer();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * From API 23 on, opens the system screen where the user allows drawing over other apps for
     * this package; earlier versions do nothing. The result goes to the fragment when one is
     * given, otherwise to the activity, with requestCode.
     */
    public static void requestSystemAlertPermission(Activity context, Fragment fragment, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName;
            // One of the two arguments must be non-null, and a fragment used for the package name
            // must be attached to an activity.
            if (context == null) {
                packageName = fragment.getActivity().getPackageName();
            } else {
                packageName = context.getPackageName();
            }
            final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                context.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Below API 23 there is no runtime overlay check, so true is returned without asking Settings;
     * from 23 on Settings.canDrawOverlays decides.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isSystemAlertPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Gives a view a press effect: it shrinks to 93% over 100 ms on touch down and scales back to
     * full size over 100 ms on release or cancel.
     */
    public static void animatePulse(final View view) {
        final ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.93f),
                PropertyValuesHolder.ofFloat("scaleY", 0.93f));
        scaleDown.setDuration(100);

        final ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f));
        scaleUp.setDuration(100);

        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleDown.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Cancelling the shrink first stops it from fighting the scale-up when the
                        // finger lifts within 100 ms.
                        scaleDown.cancel();
                        scaleUp.start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scaleDown.cancel();
                        scaleUp.start();
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's click listener still
                // fires.
                return false;
            }
        });
    }
}

/*
 * Finds where the player's recorded chest history fits in the chest cycle, working off the UI
 * thread. It then updates either an activity screen or a floating widget view with the result.
 * doInBackground turns the history into a regex, with 'u', 'l' and 'e' as wildcards, and collects
 * each start index in the cycle where it matches. onPostExecute reads those indexes on the UI
 * thread: a TRACKER_UPDATE run either fixes the player's place in the cycle or shows the
 * candidates and each chest type's share, and a REGISTER_CHEST run shows register buttons only for
 * chest types that can come next. Before execute, the caller sets the worker type, and for the
 * widget also the floating flag and a Context.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.CustomTextView;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the chest history string as its parameter and yields the cycle positions where that
 * history matches.
 */
public class BackgroundWorkerPositions extends AsyncTask<String, Void, List<Integer>> {

    public enum WorkerType {
        TRACKER_UPDATE,
        REGISTER_CHEST
    }

    /**
     * Must be set before execute: onPostExecute switches on it, and a switch on a null enum throws
     * NullPointerException.
     */
    private WorkerType workerType;
    /**
     * An Activity when isFloatingWidget is false and a View when it is true; each branch casts it
     * to that type, so the flag and this object must agree.
     */
    private Object context;
    /**
     * Chooses which views and which Context source the task uses; false by default, which selects
     * the activity branch.
     */
    private boolean isFloatingWidget = false;
    /**
     * Read only by the floating widget branch, whose context field holds a View rather than a
     * Context; the activity branch ignores it.
     */
    private Context appContext;

    public BackgroundWorkerPositions(Object context) {
        this.context = context;
    }

    public WorkerType getWorkerType() {
        return workerType;
    }

    public void setWorkerType(WorkerType workerType) {
        this.workerType = workerType;
    }

    public boolean isFloatingWidget() {
        return isFloatingWidget;
    }

    public void setFloatingWidget(boolean floatingWidget) {
        isFloatingWidget = floatingWidget;
    }

    private Context getContext() {
        return appContext;
    }

    public void setContext(Context context) {
        appContext = context;

    }

    @Override
    protected List<Integer> doInBackground(String... params) {
        // Only the first parameter is read: the history whose characters must line up one for one
        // with the cycle's characters.
        String history = params[0];

        String cycle;

        if (!isFloatingWidget) {
            cycle = Utils.listToString(Utils.getChestsCycle((Activity) context));
        } else {
            cycle = Utils.listToString(Utils.getChestsCycle(getContext()));
        }

        // Appends the cycle's first history.length() characters so a history that runs off the end
        // continues at the start; for cycle "abcd" and a history of length 2 the text becomes
        // "abcdab", and a match at index 3 covers "da". The history must not be longer than the
        // cycle string, or substring throws.
        cycle = cycle + cycle.substring(0, history.length());

        final List<Integer> positions = new ArrayList<>();

        // 'u', 'l' and 'e' entries in the history match any chest
        String regex = history.replaceAll("[ule]", "\\.");

        // An empty history leaves the regex empty, which matches every region tried below, so
        // every start index becomes a candidate. Otherwise the anchors, with the anchoring bounds
        // a Matcher uses by default, match at the region's edges, so a region matches only if its
        // whole slice fits.
        if (!regex.isEmpty())
            regex = "^" + regex + "$";

        // Compiled once; the loop below only moves the matcher's region.
        final Pattern p = Pattern.compile(regex);
        final Matcher m = p.matcher(cycle);

        int end = cycle.length();
        // Tries every slice [i, j) of the text. Each history character becomes exactly one regex
        // character, so only a slice of the history's length can match, and a hit means the
        // history starts at index i.
        for (int i = 0; i < end; ++i) {
            for (int j = i + 1; j <= end; ++j) {
                m.region(i, j);

                if (m.find()) {
                    // Folds start indexes from the appended tail back modulo 240; for example 241
                    // becomes 1, so a wrapped match counts at its position near the front.
                    int pos = i % 240;

                    // Skips a position already found, so each start appears once, in the order
                    // first met.
                    if (!positions.contains(pos))
                        positions.add(pos);
                }
            }
        }
        return positions;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final List<Integer> chestPositions) {
        // Activity branch: context is an Activity, and views come from its layout.
        if (!isFloatingWidget) {
            switch (workerType) {
                case TRACKER_UPDATE:
                    // When a chest ID is already stored, or the pattern fits exactly one position,
                    // the last chest's ID is saved and the tracker is redrawn instead of listing
                    // candidates.
                    if (isPositionFound(chestPositions)) {
                        PreferencesDAO.setChestID(Utils.getLastChest().getId());
                        Utils.updateTracker_new((Activity) context);
                        return;
                    }

                    // This chest list drives the tooltip, the coincidence count and the type
                    // shares below.
                    final List<Chest> nextChests = Utils.getNextChestsFromPostitions(chestPositions);

                    CustomTextView cw = ((Activity) context).findViewById(R.id.coincidencesViewNew);
                    cw.setText(nextChests.size() + " " + ((Activity) context).getResources().getString(R.string.coincidences));

                    // Tapping the count opens a modal tooltip listing the candidate chests' IDs,
                    // separated by commas.
                    cw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StringBuilder sb = new StringBuilder();

                            for (Chest c : nextChests) {
                                sb.append(c.getId() + ", ");
                            }

                            String sbString = sb.toString().trim();
                            // Removes the comma left after the last ID once the trailing space is
                            // trimmed. With no chests the string is empty and stays so.
                            if (!sbString.isEmpty())
                                sbString = sbString.substring(0, sbString.length() - 1);

                            new SimpleTooltip.Builder((Activity) context)
                                    .anchorView(v)
                                    .arrowColor(Color.WHITE)
                                    .gravity(Gravity.BOTTOM)
                                    .modal(true)
                                    .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                    .text("Next Possible Chests\n" + sbString)
                                    .build()
                                    .show();
                        }
                    });

                    Utils.logDebug("Next chests: " + nextChests);

                    // Only these four types are counted; a chest of another type adds to none of
                    // the counters.
                    int silver = 0, gold = 0, giant = 0, magic = 0;

                    for (Chest c : nextChests) {
                        if (c.getType().equals(Chest.ChestType.SILVER))
                            silver++;
                        else if (c.getType().equals(Chest.ChestType.GOLD))
                            gold++;
                        else if (c.getType().equals(Chest.ChestType.GIANT))
                            giant++;
                        else if (c.getType().equals(Chest.ChestType.MAGICAL))
                            magic++;
                    }

                    // Each share is the count divided by the number of candidates; for example 3
                    // gold out of 8 gives 37.5. With no candidates every share is 0. Chest types
                    // other than these four count toward the total but have no share of their own.
                    double silverPercent = (double) silver / Math.max(nextChests.size(), 1) * 100.0;
                    double goldPercent = (double) gold / Math.max(nextChests.size(), 1) * 100.0;
                    double giantPercent = (double) giant / Math.max(nextChests.size(), 1) * 100.0;
                    double magicPercent = (double) magic / Math.max(nextChests.size(), 1) * 100.0;

                    // Locale.US keeps '.' as the decimal separator, which the ".00" removal below
                    // relies on; CEILING rounds up, so 33.333 shows as 33.34.
                    NumberFormat f = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    f.setRoundingMode(RoundingMode.CEILING);

                    TextView twC1 = ((Activity) context).findViewById(R.id.textViewC1);
                    TextView twC2 = ((Activity) context).findViewById(R.id.textViewC2);
                    TextView twC3 = ((Activity) context).findViewById(R.id.textViewC3);
                    TextView twC4 = ((Activity) context).findViewById(R.id.textViewC4);

                    // Dropping ".00" shows whole shares bare: 100.0 formats as "100.00" and shows
                    // "100%", while 37.5 stays "37.50%".
                    twC1.setText(f.format(silverPercent).replace(".00", "") + "%");
                    twC2.setText(f.format(goldPercent).replace(".00", "") + "%");
                    twC3.setText(f.format(giantPercent).replace(".00", "") + "%");
                    twC4.setText(f.format(magicPercent).replace(".00", "") + "%");
                    break;
                case REGISTER_CHEST:
                    // In this branch these views are only ever made visible, never hidden, so a
                    // button shown earlier stays shown.
                    RelativeLayout iws = ((Activity) context).findViewById(R.id.silverRegister_p);
                    RelativeLayout iwg = ((Activity) context).findViewById(R.id.goldRegister_p);
                    RelativeLayout iwgiant = ((Activity) context).findViewById(R.id.giantRegister_p);
                    RelativeLayout iwm = ((Activity) context).findViewById(R.id.magicRegister_p);

                    // A stored ID of -1 means none is known. With an ID, only the type of the
                    // chest after it is shown, found through Utils.getChestCycleID on ID + 1.
                    if (PreferencesDAO.getChestID() != -1) {
                        Chest chest = Utils.getChests().get(Utils.getChestCycleID(PreferencesDAO.getChestID() + 1));

                        if (chest.getType().equals(Chest.ChestType.SILVER))
                            iws.setVisibility(View.VISIBLE);
                        else if (chest.getType().equals(Chest.ChestType.GOLD))
                            iwg.setVisibility(View.VISIBLE);
                        else if (chest.getType().equals(Chest.ChestType.GIANT))
                            iwgiant.setVisibility(View.VISIBLE);
                        else if (chest.getType().equals(Chest.ChestType.MAGICAL))
                            iwm.setVisibility(View.VISIBLE);

                    } else if (PreferencesDAO.getChestsPattern() != null) {
                        // No stored ID, but a pattern exists: every type found among the candidate
                        // next chests is shown.
                        List<Chest> chests = Utils.getNextChestsFromPostitions(chestPositions);

                        for (Chest c : chests) {
                            if (c.getType().equals(Chest.ChestType.SILVER))
                                iws.setVisibility(View.VISIBLE);
                            else if (c.getType().equals(Chest.ChestType.GOLD))
                                iwg.setVisibility(View.VISIBLE);
                            else if (c.getType().equals(Chest.ChestType.GIANT))
                                iwgiant.setVisibility(View.VISIBLE);
                            else if (c.getType().equals(Chest.ChestType.MAGICAL))
                                iwm.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With neither an ID nor a pattern nothing narrows the choice, so all four
                        // buttons show.
                        iws.setVisibility(View.VISIBLE);
                        iwg.setVisibility(View.VISIBLE);
                        iwgiant.setVisibility(View.VISIBLE);
                        iwm.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        } else {
            // Floating widget branch: context is a View, and preferences and chest data are read
            // through appContext.
            switch (workerType) {
                case TRACKER_UPDATE:
                    if (isPositionFound(chestPositions)) {
                        // Same rule as the activity branch, but the ID is saved through appContext
                        // and the floating view is redrawn.
                        PreferencesDAO.setChestID(getContext(), Utils.getLastChest(getContext()).getId());
                        Utils.updateFloatingActivity((View) context);
                        return;
                    }

                    CustomTextView cw = ((View) context).findViewById(R.id.coincidences_fw);
                    // Here the shown count is the number of matched positions, not the size of the
                    // chest list.
                    cw.setText(chestPositions.size() + " " + ((View) context).getResources().getString(R.string.coincidences));

                    int silver = 0, gold = 0, giant = 0, magic = 0;

                    List<Chest> nextChests = Utils.getNextChestsFromPostitions(getContext(), chestPositions);

                    for (Chest c : nextChests) {
                        if (c.getType().equals(Chest.ChestType.SILVER))
                            silver++;
                        else if (c.getType().equals(Chest.ChestType.GOLD))
                            gold++;
                        else if (c.getType().equals(Chest.ChestType.GIANT))
                            giant++;
                        else if (c.getType().equals(Chest.ChestType.MAGICAL))
                            magic++;
                    }

                    // Same share rule as the activity branch: a type's count over the number of
                    // chests, with 1 as the smallest divisor.
                    double silverPercent = (double) silver / Math.max(nextChests.size(), 1) * 100.0;
                    double goldPercent = (double) gold / Math.max(nextChests.size(), 1) * 100.0;
                    double giantPercent = (double) giant / Math.max(nextChests.size(), 1) * 100.0;
                    double magicPercent = (double) magic / Math.max(nextChests.size(), 1) * 100.0;

                    NumberFormat f = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    f.setRoundingMode(RoundingMode.CEILING);

                    TextView twC1 = ((View) context).findViewById(R.id.textViewC1_fw);
                    TextView twC2 = ((View) context).findViewById(R.id.textViewC2_fw);
                    TextView twC3 = ((View) context).findViewById(R.id.textViewC3_fw);
                    TextView twC4 = ((View) context).findViewById(R.id.textViewC4_fw);

                    twC1.setText(f.format(silverPercent).replace(".00", "") + "%");
                    twC2.setText(f.format(goldPercent).replace(".00", "") + "%");
                    twC3.setText(f.format(giantPercent).replace(".00", "") + "%");
                    twC4.setText(f.format(magicPercent).replace(".00", "") + "%");
                    break;
                case REGISTER_CHEST:
                    ImageView iws = ((View) context).findViewById(R.id.imageViewSilver_fw);
                    ImageView pluss = ((View) context).findViewById(R.id.plusSilver_fw);
                    ImageView iwg = ((View) context).findViewById(R.id.imageViewGolden_fw);
                    ImageView plusg = ((View) context).findViewById(R.id.plusGolden_fw);
                    ImageView iwgiant = ((View) context).findViewById(R.id.imageViewGiant_fw);
                    ImageView plusgiant = ((View) context).findViewById(R.id.plusGiant_fw);
                    ImageView iwm = ((View) context).findViewById(R.id.imageViewMagical_fw);
                    ImageView plusmagical = ((View) context).findViewById(R.id.plusMagical_fw);

                    // Flags collect the possible types first, then each image and its plus sign
                    // are set together. Unlike the activity branch, this hides types that cannot
                    // come next.
                    boolean isSilver = false, isGold = false, isGiant = false, isMagic = false;

                    if (PreferencesDAO.getChestID(getContext()) != -1) {
                        Chest chest = Utils.getChestsCycle(getContext()).get(Utils.getChestCycleID(PreferencesDAO.getChestID(getContext()) + 1));

                        if (chest.getType().equals(Chest.ChestType.SILVER))
                            isSilver = true;
                        else if (chest.getType().equals(Chest.ChestType.GOLD))
                            isGold = true;
                        else if (chest.getType().equals(Chest.ChestType.GIANT))
                            isGiant = true;
                        else if (chest.getType().equals(Chest.ChestType.MAGICAL))
                            isMagic = true;

                    } else if (PreferencesDAO.getChestsPattern(getContext()) != null && !PreferencesDAO.getChestsPattern(getContext()).isEmpty()) {
                        // The pattern must also be non-empty here; every candidate's type is
                        // flagged.
                        List<Chest> chests = Utils.getNextChestsFromPostitions(chestPositions);

                        for (Chest c : chests) {
                            if (c.getType().equals(Chest.ChestType.SILVER))
                                isSilver = true;
                            else if (c.getType().equals(Chest.ChestType.GOLD))
                                isGold = true;
                            else if (c.getType().equals(Chest.ChestType.GIANT))
                                isGiant = true;
                            else if (c.getType().equals(Chest.ChestType.MAGICAL))
                                isMagic = true;
                        }
                    } else {
                        // No ID and no pattern: all four types stay available.
                        isSilver = true;
                        isGold = true;
                        isGiant = true;
                        isMagic = true;
                    }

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

                    if (isGiant) {
                        iwgiant.setVisibility(View.VISIBLE);
                        plusgiant.setVisibility(View.VISIBLE);
                    } else {
                        iwgiant.setVisibility(View.GONE);
                        plusgiant.setVisibility(View.GONE);
                    }

                    if (isMagic) {
                        iwm.setVisibility(View.VISIBLE);
                        plusmagical.setVisibility(View.VISIBLE);
                    } else {
                        iwm.setVisibility(View.GONE);
                        plusmagical.setVisibility(View.GONE);
                    }

                    break;
            }
        }
        // Reached only when no TRACKER_UPDATE early return happened.
        super.onPostExecute(chestPositions);
    }

    /**
     * True when a chest ID is stored, or when a non-empty pattern exists and exactly one position
     * matched. For example, with ID -1 and a pattern set, positions [17] give true and positions
     * [17, 40] give false.
     */
    private boolean isPositionFound(List<Integer> chestPositions) {
        Context con;

        if (!isFloatingWidget) {
            // An Activity is a Context, so this cast holds in the activity branch.
            con = (Context) context;
        } else {
            con = getContext();
        }

        String pattern = PreferencesDAO.getChestsPattern(con);

        return !(PreferencesDAO.getChestID(con) == -1 && (pattern == null || pattern.isEmpty() || chestPositions.size() != 1));
    }
}

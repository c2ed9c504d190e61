/*
 * Shows a pop-up window for one chest type: its title, colour, picture and description. For the
 * arena picked in a spinner, it also shows the gold, card count and guaranteed text read from
 * resource arrays. The type is held in a static field that a caller fills with setChestType before
 * starting the activity. It is also written to the saved instance state so a recreated activity
 * gets it back. The chosen arena is stored through PreferencesDAO as a 1-based number, and
 * setValuesOnLayout reads it back each time the spinner changes.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest.ChestType;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.CustomArrayAdapter;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.CustomTextView;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChestClickPopup extends Activity {

    /**
     * Static, so one value is shared by every instance and must be set before the activity starts;
     * init and setValuesOnLayout both read it.
     */
    private static ChestType chestType;

    /**
     * Upper-cases with Locale.ROOT so the result does not depend on the device language, then
     * takes the constant of that name; for example "gold" gives GOLD. A name with no matching
     * constant makes valueOf throw IllegalArgumentException.
     */
    public static void setChestType(String chestType) {
        ChestClickPopup.chestType = ChestType.valueOf(chestType.toUpperCase(Locale.ROOT));
    }

    public static void setChestType(ChestType chestType) {
        ChestClickPopup.chestType = chestType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the process was killed the static type is gone; the saved state still holds it.
        if (savedInstanceState != null)
            chestType = (ChestType) savedInstanceState.getSerializable("chestType");
        setContentView(R.layout.popup_chest_click);
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("chestType", chestType);
    }

    /**
     * Maps the type to its picture resource; a type with no case here yields 0.
     */
    private int getChestTypeResID(ChestType chestType) {
        int resId = 0;

        switch (chestType) {
            case SILVER:
                resId = R.drawable.silver;
                break;
            case GOLD:
                resId = R.drawable.gold;
                break;
            case MAGICAL:
                resId = R.drawable.magical;
                break;
            case GIANT:
                resId = R.drawable.giant;
                break;
            case SUPERMAGICAL:
                resId = R.drawable.super_magical_closed;
                break;
            case LEGENDARY:
                resId = R.drawable.legendary_closed;
                break;
            case EPIC:
                resId = R.drawable.epic_closed;
                break;
        }

        return resId;
    }

    private void init() {
        // Makes the window wrap its content, so its size follows the pop-up layout.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        CustomTextView tw = findViewById(R.id.chest_popup_title);
        tw.setText(Utils.getChestTypeMessage(this, chestType));

        // Each listed type gets its own title colour; a null or unlisted type keeps the layout's
        // colour.
        if (chestType != null) {
            if (chestType.equals(ChestType.SILVER)) {
                tw.setTextColor(Color.parseColor("#54b2e3"));
            } else if (chestType.equals(ChestType.GOLD)) {
                tw.setTextColor(Color.parseColor("#ffcf36"));
            } else if (chestType.equals(ChestType.GIANT)) {
                tw.setTextColor(Color.parseColor("#e79113"));
            } else if (chestType.equals(ChestType.MAGICAL)) {
                tw.setTextColor(Color.parseColor("#ff61ff"));
            } else if (chestType.equals(ChestType.SUPERMAGICAL)) {
                tw.setTextColor(Color.parseColor("#8868fc"));
            } else if (chestType.equals(ChestType.LEGENDARY)) {
                tw.setTextColor(Color.parseColor("#aaffdd"));
            } else if (chestType.equals(ChestType.EPIC)) {
                tw.setTextColor(Color.parseColor("#ad33f6"));
            }
        }

        ImageView close = findViewById(R.id.close_popup_info);

        // Starts a pulse animation on the close button; tapping it finishes the activity.
        Utils.animatePulse(close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView iw = findViewById(R.id.chestImage);
        iw.setImageResource(getChestTypeResID(chestType));

        tw = findViewById(R.id.chestDesc);
        tw.setText(Utils.getDesc(chestType));

        Spinner sp = findViewById(R.id.spinnerSelectArena);

        List<String> arenas = Arrays.asList(getResources().getStringArray(R.array.arena_names));

        ArrayAdapter<String> adapter = new CustomArrayAdapter(this, android.R.layout.simple_spinner_item, arenas);

        sp.setAdapter(adapter);

        // Arena numbers are 1-based and spinner positions 0-based, hence the minus one here and
        // the plus one in the listener.
        sp.setSelection(PreferencesDAO.getArenaNumber() - 1);

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the choice first, since setValuesOnLayout reads the arena back from
                // PreferencesDAO rather than from the spinner.
                PreferencesDAO.setArenaNumber(position + 1);
                setValuesOnLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Fills the values once now, so they are shown even before any selection event arrives.
        setValuesOnLayout();
    }

    /**
     * Picks the three arrays for the current type, then shows each array's entry for the stored
     * arena; for example, arena 3 reads index 2. Each array needs at least as many entries as the
     * arena number, and a type outside these seven cases leaves the arrays null.
     */
    public void setValuesOnLayout() {
        String[] goldArenas = null;
        int[] cardsArenas = null;
        String[] guaranteedArenas = null;

        switch (chestType) {
            case SILVER:
                goldArenas = getResources().getStringArray(R.array.gold_silver);
                cardsArenas = getResources().getIntArray(R.array.total_cards_silver);
                guaranteedArenas = getResources().getStringArray(R.array.guaranteed_silver);
                break;
            case GOLD:
                goldArenas = getResources().getStringArray(R.array.gold_golden);
                cardsArenas = getResources().getIntArray(R.array.total_cards_golden);
                guaranteedArenas = getResources().getStringArray(R.array.guaranteed_golden);
                break;
            case MAGICAL:
                goldArenas = getResources().getStringArray(R.array.gold_magical);
                cardsArenas = getResources().getIntArray(R.array.total_cards_magical);
                guaranteedArenas = getResources().getStringArray(R.array.guaranteed_magical);
                break;
            case GIANT:
                goldArenas = getResources().getStringArray(R.array.gold_giant);
                cardsArenas = getResources().getIntArray(R.array.total_cards_giant);
                guaranteedArenas = getResources().getStringArray(R.array.guaranteed_giant);
                break;
            case SUPERMAGICAL:
                goldArenas = getResources().getStringArray(R.array.gold_super_magical);
                cardsArenas = getResources().getIntArray(R.array.total_cards_super_magical);
                guaranteedArenas = getResources().getStringArray(R.array.guaranteed_super_magical);
                break;
            case LEGENDARY:
                goldArenas = getResources().getStringArray(R.array.gold_legendary);
                cardsArenas = getResources().getIntArray(R.array.total_cards_legendary);
                guaranteedArenas = getResources().getStringArray(R.array.guaranteed_legendary);
                break;
            case EPIC:
                goldArenas = getResources().getStringArray(R.array.gold_epic);
                cardsArenas = getResources().getIntArray(R.array.total_cards_epic);
                guaranteedArenas = getResources().getStringArray(R.array.guaranteed_epic);
                break;
        }

        int arenaNumber = PreferencesDAO.getArenaNumber();

        TextView gold = findViewById(R.id.gold_1);
        gold.setText(goldArenas[arenaNumber - 1]);

        TextView cards = findViewById(R.id.cards_1);
        // Appending "" passes a String; setText with a bare int would be taken as a string
        // resource ID.
        cards.setText(cardsArenas[arenaNumber - 1] + "");

        TextView guaranteed = findViewById(R.id.guaranteed_1);
        guaranteed.setText(guaranteedArenas[arenaNumber - 1]);
    }
}

/*
 * Shows a small popup where the user records the chest just obtained, with the close button and
 * seven chest buttons pulsing. When the cycle position is unknown it starts
 * BackgroundWorkerPositions with the stored pattern. When it is known, it reveals whichever of the
 * silver, gold, giant or magical buttons matches the predicted next chest. Each registration
 * handler closes the popup, builds a Chest of its type, updates the stored id or pattern, and
 * passes the chest on to Utils.updateTracker_new with the main activity.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

public class RegisterChestPopup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_register_chest);


        // Wrapping both dimensions sizes the activity window to its content, so it appears as a
        // popup.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final ImageView close = findViewById(R.id.btn_close_register);
        Utils.animatePulse(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Utils.animatePulse(findViewById(R.id.smcRegister_p));
        Utils.animatePulse(findViewById(R.id.legRegister_p));
        Utils.animatePulse(findViewById(R.id.epicRegister_p));
        Utils.animatePulse(findViewById(R.id.silverRegister_p));
        Utils.animatePulse(findViewById(R.id.goldRegister_p));
        Utils.animatePulse(findViewById(R.id.giantRegister_p));
        Utils.animatePulse(findViewById(R.id.magicRegister_p));




        if(!Utils.isPositionFound()){
            BackgroundWorkerPositions backgroundWorkerPositions = new BackgroundWorkerPositions(RegisterChestPopup.this);
            backgroundWorkerPositions.setWorkerType(BackgroundWorkerPositions.WorkerType.REGISTER_CHEST);
            backgroundWorkerPositions.execute(PreferencesDAO.getChestsPattern());}
        else{

            RelativeLayout iws = findViewById(R.id.silverRegister_p);
            RelativeLayout iwg = findViewById(R.id.goldRegister_p);
            RelativeLayout iwgiant = findViewById(R.id.giantRegister_p);
            RelativeLayout iwm = findViewById(R.id.magicRegister_p);


            // A stored id of -1 means no position is stored, and no button is revealed. Otherwise
            // the chest at the cycle index built from the stored id plus one is looked up. Only
            // silver, gold, giant and magical chests change a button's visibility.
            if(PreferencesDAO.getChestID()!=-1){
                Chest chest = Utils.getChests().get(Utils.getChestCycleID(PreferencesDAO.getChestID()+1));
                if(chest.getType().equals(Chest.ChestType.SILVER))
                    iws.setVisibility(View.VISIBLE);
                else if(chest.getType().equals(Chest.ChestType.GOLD))
                    iwg.setVisibility(View.VISIBLE);
                else if(chest.getType().equals(Chest.ChestType.GIANT))
                    iwgiant.setVisibility(View.VISIBLE);
                else if(chest.getType().equals(Chest.ChestType.MAGICAL))
                    iwm.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * finish() only schedules closing, so the rest still runs. With a known position, the stored
     * id becomes the cycle slot after the last chest (last id 5 gives getChestCycleID(6)), the
     * pattern is cleared and the new chest carries that id. With an unknown position, "u" is
     * appended to the pattern.
     */
    public void smcRegistered(View v){
        finish();
        Chest last =new Chest(Chest.ChestType.SUPERMAGICAL);

        if(Utils.isPositionFound()){
            PreferencesDAO.setChestID(Utils.getChestCycleID(Utils.getLastChest().getId() + 1));
            PreferencesDAO.setChestsPattern("");
            last.setId(PreferencesDAO.getChestID());
        }
        else{
            // The pattern grows by one letter per registration and is handed to
            // BackgroundWorkerPositions the next time the popup opens unresolved.
            PreferencesDAO.setChestsPattern(PreferencesDAO.getChestsPattern() + "u");
        }

        Utils.lastRegisteredChest = last;
        // Needs MainActivity.getInstance() to be non-null.
        Utils.updateTracker_new(MainActivity.getInstance());
    }
    /**
     * Same flow as smcRegistered, for LEGENDARY with the letter "l".
     */
    public void legendaryRegistered(View v){
        finish();
        Chest last =new Chest(Chest.ChestType.LEGENDARY);

        if(Utils.isPositionFound()){
            PreferencesDAO.setChestID(Utils.getChestCycleID(Utils.getLastChest().getId() + 1));
            PreferencesDAO.setChestsPattern("");
            last.setId(PreferencesDAO.getChestID());
        }
        else{
            PreferencesDAO.setChestsPattern(PreferencesDAO.getChestsPattern() + "l");
        }

        Utils.lastRegisteredChest = last;
        Utils.updateTracker_new(MainActivity.getInstance());
    }
    /**
     * Same flow, for EPIC with the letter "e".
     */
    public void epicRegistered(View v){
        finish();
        Chest last =new Chest(Chest.ChestType.EPIC);

        if(Utils.isPositionFound()){
            PreferencesDAO.setChestID(Utils.getChestCycleID(Utils.getLastChest().getId() + 1));
            PreferencesDAO.setChestsPattern("");
            last.setId(PreferencesDAO.getChestID());
        }
        else{
            PreferencesDAO.setChestsPattern(PreferencesDAO.getChestsPattern() + "e");
        }

        Utils.lastRegisteredChest = last;
        Utils.updateTracker_new(MainActivity.getInstance());
    }
    /**
     * Same flow, for SILVER with the letter "s".
     */
    public void silverRegistered(View v){
        finish();
        Chest last =new Chest(Chest.ChestType.SILVER);

        if(Utils.isPositionFound()){
            PreferencesDAO.setChestID(Utils.getChestCycleID(Utils.getLastChest().getId() + 1));
            PreferencesDAO.setChestsPattern("");
            last.setId(PreferencesDAO.getChestID());
        }
        else{
            PreferencesDAO.setChestsPattern(PreferencesDAO.getChestsPattern() + "s");
        }

        Utils.lastRegisteredChest = last;
        Utils.updateTracker_new(MainActivity.getInstance());
    }
    /**
     * Same flow, for GOLD with the letter "g".
     */
    public void goldenRegistered(View v){
        finish();
        Chest last =new Chest(Chest.ChestType.GOLD);

        if(Utils.isPositionFound()){
            PreferencesDAO.setChestID(Utils.getChestCycleID(Utils.getLastChest().getId() + 1));
            PreferencesDAO.setChestsPattern("");
            last.setId(PreferencesDAO.getChestID());
        }
        else{
            PreferencesDAO.setChestsPattern(PreferencesDAO.getChestsPattern() + "g");
        }

        Utils.lastRegisteredChest = last;
        Utils.updateTracker_new(MainActivity.getInstance());
    }
    /**
     * Same flow, for GIANT with the letter "i".
     */
    public void giantRegistered(View v){
        finish();
        Chest last =new Chest(Chest.ChestType.GIANT);

        if(Utils.isPositionFound()){
            PreferencesDAO.setChestID(Utils.getChestCycleID(Utils.getLastChest().getId() + 1));
            PreferencesDAO.setChestsPattern("");
            last.setId(PreferencesDAO.getChestID());
        }
        else{
            PreferencesDAO.setChestsPattern(PreferencesDAO.getChestsPattern() + "i");
        }

        Utils.lastRegisteredChest = last;
        Utils.updateTracker_new(MainActivity.getInstance());
    }
    /**
     * Same flow, for MAGICAL with the letter "m".
     */
    public void magicalRegistered(View v){
        finish();
        Chest last =new Chest(Chest.ChestType.MAGICAL);

        if(Utils.isPositionFound()){
            PreferencesDAO.setChestID(Utils.getChestCycleID(Utils.getLastChest().getId() + 1));
            PreferencesDAO.setChestsPattern("");
            last.setId(PreferencesDAO.getChestID());
        }
        else{
            PreferencesDAO.setChestsPattern(PreferencesDAO.getChestsPattern() + "m");
        }

        Utils.lastRegisteredChest = last;
        Utils.updateTracker_new(MainActivity.getInstance());
    }


}

/*
 * Models one chest of a rotation as an id, an optional custom message and a ChestType, and maps
 * the type to display resources. getImgID resolves drawables by name through Utils, getImgResource
 * picks compiled R.drawable ids in a closed or open variant, and getTextColor picks a text color;
 * all three depend on the type given to the constructor or setType. getMessage builds a default
 * label from the id and type when no message was set, and setMessage returns the chest so calls
 * can be chained.
 */
package ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils;

import android.content.Context;
import android.graphics.Color;

import ixbevo.clashroyal.traqueurdecoffre.MainActivity;
import ixbevo.clashroyal.traqueurdecoffre.R;

public class Chest {
    /**
     * Number of the chest; it feeds the default label in getMessage and the highlight checks done
     * by the two list adapters.
     */
    private int id;
    /**
     * Null until setMessage is called; while it is null, getMessage builds its own label.
     */
    private String message;
    private ChestType type;

    public enum ChestType {SILVER, GOLD, GIANT, MAGICAL, SUPERMAGICAL, LEGENDARY, EPIC};

    public Chest() {

    }
    public Chest(ChestType type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ChestType getType() {
        return type;
    }

    /**
     * Returns a drawable id looked up by resource name; SUPERMAGICAL and EPIC use their closed
     * image names. Returns 0 when no type is set, which ExpandableListAdapter uses to hide the
     * image and info button.
     */
    public int getImgID(Context context){
        if(type != null) {
            switch (type) {
                case SILVER:
                    return Utils.getDrawableID(context, "silver");
                case GOLD:
                    return Utils.getDrawableID(context, "gold");
                case GIANT:
                    return Utils.getDrawableID(context, "giant");
                case MAGICAL:
                    return Utils.getDrawableID(context, "magical");
                case SUPERMAGICAL:
                    return Utils.getDrawableID(context, "super_magical_closed");
                case LEGENDARY:
                    return Utils.getDrawableID(context, "legendary");
                case EPIC:
                    return Utils.getDrawableID(context, "epic_closed");

            }
        }

        return 0;
    }

    /**
     * When closed is false, SUPERMAGICAL, LEGENDARY and EPIC still return their closed drawables,
     * so only the first four types differ between the two branches.
     */
    public int getImgResource(boolean closed){
        if(type != null) {
            if (closed) {
                switch (type) {
                    case SILVER:
                        return R.drawable.silver_closed;
                    case GOLD:
                        return R.drawable.gold_closed;
                    case GIANT:
                        return R.drawable.giant_closed;
                    case MAGICAL:
                        return R.drawable.magical_closed;
                    case SUPERMAGICAL:
                        return R.drawable.super_magical_closed;
                    case LEGENDARY:
                        return R.drawable.legendary_closed;
                    case EPIC:
                        return R.drawable.epic_closed;

                }
            } else {
                switch (type) {
                    case SILVER:
                        return R.drawable.silver;
                    case GOLD:
                        return R.drawable.gold;
                    case GIANT:
                        return R.drawable.giant;
                    case MAGICAL:
                        return R.drawable.magical;
                    case SUPERMAGICAL:
                        return R.drawable.super_magical_closed;
                    case LEGENDARY:
                        return R.drawable.legendary_closed;
                    case EPIC:
                        return R.drawable.epic_closed;
                }
            }
        }
        return 0;
    }

    /**
     * The switch needs a non-null type, since switching on a null enum throws
     * NullPointerException. MAGICAL, SUPERMAGICAL, LEGENDARY and EPIC all share the same pink.
     */
    public int getTextColor(){
        int color;
        switch (type) {
            case SILVER:
                color = Color.parseColor("#54b2e3");
                break;
            case GOLD:
                color = Color.parseColor("#ffcf36");
                break;
            case GIANT:
                color = Color.parseColor("#e79113");
                break;
            case MAGICAL:
                color = Color.parseColor("#ff61ff");
                break;
            case SUPERMAGICAL:
                color = Color.parseColor("#ff61ff");
                break;
            case LEGENDARY:
                color = Color.parseColor("#ff61ff");
                break;
            case EPIC:
                color = Color.parseColor("#ff61ff");
                break;
            default:
                color = Color.parseColor("B8EDFF");
                break;

        }
        return color;
    }

    public void setType(ChestType type) {
        this.type = type;
    }

    public String getMessage() {
        // With no message set, id 5 gives "#5 - " followed by the lowercased label that Utils
        // returns for the type, using MainActivity's instance as the context.
        return (message==null?("#" + id + " - " + Utils.getChestTypeMessage(MainActivity.getInstance(), type).toLowerCase()):message);
    }

    /**
     * Returns this so a chest can be built and labelled in one expression, e.g. new
     * Chest(type).setMessage(text).
     */
    public Chest setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return "Chest [id=" + id + ", type=" + type + "]";
    }
}

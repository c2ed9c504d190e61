/*
 * Stores the app's settings through static getters and setters over one SharedPreferences file
 * opened in private mode. Every accessor goes through the cached settings field: the no-argument
 * getSettings fills it lazily from MainActivity's instance, while getSettings(Context) reopens it
 * from the caller's context and replaces the cache. Each setter writes one key with commit, so the
 * value is on disk before it returns, and each getter supplies a default when the key is absent.
 * The Context overloads read and write the same keys as the plain ones.
 */
package ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ixbevo.clashroyal.traqueurdecoffre.MainActivity;

public class PreferencesDAO {

    /**
     * All keys below live in this one preferences file, so the plain and Context accessors see
     * each other's writes.
     */
    public static final String PREFS_NAME                   = "EUSettingsPref";
    public static final String CREATED                      = "SETTINGS_CREATED";
    public static final String FLOATING_WIDGET              = "SETTINGS_FLOATING_WIDGET";
    public static final String NOTIFICATIONS                = "SETTINGS_NOTIFICATIONS";
    public static final String CHEST_ID                     = "SETTINGS_CHEST_ID";
    public static final String CHESTS_PATTERN               = "SETTINGS_CHESTS_PATTERN";
    public static final String FLOATING_WIDGET_SIZE         = "SETTINGS_FLOATING_WIDGET_SIZE";
    public static final String FLOATING_WIDGET_ALPHA        = "SETTINGS_FLOATING_WIDGET_ALPHA";
    public static final String FLOATING_WIDGET_X            = "SETTINGS_FLOATING_WIDGET_X";
    public static final String FLOATING_WIDGET_Y            = "SETTINGS_FLOATING_WIDGET_Y";
    public static final String ARENA_NUMBER                 = "SETTINGS_ARENA_NUMBER";
    public static final String LANG                         = "SETTINGS_LANGUAGE";
    public static final String HISTORY                      = "SETTINGS_REGISTERED_HISTORY";

    /**
     * Shared by every accessor; whichever getSettings overload ran last decides which Context it
     * was opened from.
     */
    private static SharedPreferences settings;

    private static SharedPreferences getSettings() {
        // Needs MainActivity.getInstance() to return an instance the first time this runs, unless
        // a Context overload has already filled the cache.
        if(PreferencesDAO.settings == null)
            PreferencesDAO.settings = MainActivity.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return PreferencesDAO.settings;
    }

    private static SharedPreferences getSettings(Context context) {
        // Unlike the no-argument form, this reopens the file on every call instead of checking the
        // cache.
        PreferencesDAO.settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return PreferencesDAO.settings;
    }

    public static void clearSettings() {
        // Removes every key in the file, so each getter afterwards returns its default; for
        // example, getChestID gives -1 and isNotifications gives true.
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.clear();

        // commit writes synchronously on the calling thread, unlike apply.
        settings.commit();
    }

    public static boolean isCreated() {
        // False until setCreated(true) has been committed.
        return PreferencesDAO.getSettings().getBoolean(CREATED, false);
    }

    public static void setCreated(boolean set) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putBoolean(CREATED, set);

        settings.commit();
    }

    public static void setFloatingWidget(boolean fw) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putBoolean(FLOATING_WIDGET, fw);

        settings.commit();
    }

    public static boolean isFloatingWidget() {
        return PreferencesDAO.getSettings().getBoolean(FLOATING_WIDGET, false);
    }

    public static void setNotifications(boolean notifications) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putBoolean(NOTIFICATIONS, notifications);

        settings.commit();
    }

    public static boolean isNotifications() {
        // Defaults to true, unlike the other booleans here, so notifications count as on until
        // they are turned off.
        return PreferencesDAO.getSettings().getBoolean(NOTIFICATIONS, true);
    }

    public static int getChestID() {
        // -1 means no chest is stored; ChestsListAdapter and ExpandableListAdapter both test for
        // it.
        return PreferencesDAO.getSettings().getInt(CHEST_ID, -1);
    }

    public static void setChestID(int id) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putInt(CHEST_ID, id);

        settings.commit();
    }

    public static String getChestsPattern() {
        // An empty string means no pattern is stored; ChestsListAdapter only searches when the
        // pattern is non-empty.
        return PreferencesDAO.getSettings().getString(CHESTS_PATTERN, "");
    }

    public static void setChestsPattern(String pattern) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putString(CHESTS_PATTERN, pattern);

        settings.commit();
    }

    public static void setWidgetSize(int size) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putInt(FLOATING_WIDGET_SIZE, size);

        settings.commit();
    }

    public static int getWidgetSize() {
        // Defaults are size 130 and alpha 10, with X 0 and Y 100 for the position below.
        return PreferencesDAO.getSettings().getInt(FLOATING_WIDGET_SIZE, 130);
    }

    public static void setWidgetAlpha(int alpha) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putInt(FLOATING_WIDGET_ALPHA, alpha);

        settings.commit();
    }

    public static int getWidgetAlpha() {
        return PreferencesDAO.getSettings().getInt(FLOATING_WIDGET_ALPHA, 10);
    }

    public static void setWidgetX(int x) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putInt(FLOATING_WIDGET_X, x);

        settings.commit();
    }

    public static int getWidgetX() {
        return PreferencesDAO.getSettings().getInt(FLOATING_WIDGET_X, 0);
    }

    public static void setWidgetY(int y) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putInt(FLOATING_WIDGET_Y, y);

        settings.commit();
    }

    public static int getWidgetY() {
        return PreferencesDAO.getSettings().getInt(FLOATING_WIDGET_Y, 100);
    }

    public static void setArenaNumber(int arena) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putInt(ARENA_NUMBER, arena);

        settings.commit();
    }

    public static int getArenaNumber() {
        // Returns 1 when no arena has been stored.
        return PreferencesDAO.getSettings().getInt(ARENA_NUMBER, 1);
    }

    public static void setLang(String lang) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings().edit();

        settings.putString(LANG, lang);

        settings.commit();
    }

    public static String getLang() {
        // An empty string means no language was chosen.
        return PreferencesDAO.getSettings().getString(LANG, "");
    }

    public static String getLang(Context context) {
        // Same key and default as getLang(), but read through the given context instead of
        // MainActivity's instance; the cache is replaced as a side effect.
        return PreferencesDAO.getSettings(context).getString(LANG, "");
    }

    public static int getChestID(Context context) {
        return PreferencesDAO.getSettings(context).getInt(CHEST_ID, -1);
    }

    public static void setChestID(Context context, int id) {
        // Writes the same key as setChestID(int), so the value is visible to both getChestID
        // overloads.
        SharedPreferences.Editor settings = PreferencesDAO.getSettings(context).edit();

        settings.putInt(CHEST_ID, id);

        settings.commit();
    }

    public static String getChestsPattern(Context context) {
        return PreferencesDAO.getSettings(context).getString(CHESTS_PATTERN, "");
    }

    public static void setChestsPattern(Context context, String pattern) {
        // Same key as setChestsPattern(String); ChestsListAdapter's worker reads it back through
        // the plain getter.
        SharedPreferences.Editor settings = PreferencesDAO.getSettings(context).edit();

        settings.putString(CHESTS_PATTERN, pattern);

        settings.commit();
    }

    public static void setWidgetSize(Context context, int size) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings(context).edit();

        settings.putInt(FLOATING_WIDGET_SIZE, size);

        settings.commit();
    }

    public static int getWidgetSize(Context context) {
        // The Context overloads keep the same defaults as the plain ones: 130, 10, 0 and 100 for
        // size, alpha, X and Y.
        return PreferencesDAO.getSettings(context).getInt(FLOATING_WIDGET_SIZE, 130);
    }

    public static void setWidgetAlpha(Context context, int alpha) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings(context).edit();

        settings.putInt(FLOATING_WIDGET_ALPHA, alpha);

        settings.commit();
    }

    public static int getWidgetAlpha(Context context) {
        return PreferencesDAO.getSettings(context).getInt(FLOATING_WIDGET_ALPHA, 10);
    }

    public static void setWidgetX(Context context, int x) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings(context).edit();

        settings.putInt(FLOATING_WIDGET_X, x);

        settings.commit();
    }

    public static int getWidgetX(Context context) {
        return PreferencesDAO.getSettings(context).getInt(FLOATING_WIDGET_X, 0);
    }

    public static void setWidgetY(Context context, int y) {
        SharedPreferences.Editor settings = PreferencesDAO.getSettings(context).edit();

        settings.putInt(FLOATING_WIDGET_Y, y);

        settings.commit();
    }

    public static int getWidgetY(Context context) {
        // Returns 100 when no Y is stored, matching getWidgetY().
        return PreferencesDAO.getSettings(context).getInt(FLOATING_WIDGET_Y, 100);
    }

}

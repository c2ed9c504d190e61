/*
 * Draws a draggable icon over other apps from a Service and, on a tap, adds or removes a second
 * overlay window holding a compact chest tracker. onCreate reads the stored alpha, size and
 * position, builds the icon and adds it to the window manager. The touch listener then moves the
 * icon on drags and calls toggleTracker on taps. The instance and icon view are kept in static
 * fields that onCreate sets and onDestroy clears, so other code can reach the running service. The
 * tracker's buttons change the stored chest id or pattern and then refresh the tracker's texts
 * through Utils.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

/**
 * The floating widget: a draggable icon drawn over other apps, with the stored size, alpha and
 * position. A tap opens or closes the floating tracker, whose buttons register and undo chests
 * without MainActivity, through PreferencesDAO's Context overloads.
 */
public class FloatingWindowIcon extends Service {

    /**
     * True while the service runs.
     */
    public static boolean active = false;

    /**
     * Set in onCreate and nulled in onDestroy, so stopService does nothing when no service is
     * running.
     */
    private static FloatingWindowIcon instance;
    private static WindowManager windowManager;
    /**
     * The icon view, which is null before onCreate and after onDestroy; the tests check that null
     * to see the widget gone.
     */
    private static RelativeLayout chatheadView;

    /**
     * The floating tracker while it is open, null otherwise.
     */
    private View trackerView;

    public static FloatingWindowIcon getInstance() {
        return instance;
    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    public static RelativeLayout getChatheadView() {
        return chatheadView;
    }

    public static void stopService() {
        if (instance != null) instance.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static handles are set before the view is built, so getInstance works as soon as
        // onCreate begins.
        instance = this;
        active = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        chatheadView = new RelativeLayout(this);
        chatheadView.setBackgroundResource(R.drawable.floating_icon);
        // Alpha is stored in tenths: a stored 5 gives 0.5, and 8 gives 0.8.
        chatheadView.setAlpha(PreferencesDAO.getWidgetAlpha(this) / 10f);

        // The one stored size is used for both width and height, so the icon is always square.
        int size = PreferencesDAO.getWidgetSize(this);
        WindowManager.LayoutParams params = overlayParams(size, size);
        params.x = PreferencesDAO.getWidgetX(this);
        params.y = PreferencesDAO.getWidgetY(this);
        chatheadView.setOnTouchListener(new IconTouchListener());
        windowManager.addView(chatheadView, params);
    }

    /**
     * Both overlays use these params: a window that never takes focus, so input still reaches the
     * app underneath, with TOP|LEFT gravity so that x and y are offsets from the top-left corner.
     */
    private static WindowManager.LayoutParams overlayParams(int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * Places the icon at x after a size change, kept whole on the screen.
     */
    public void resetPosition(int x) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatheadView.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Clamps x to [0, screenWidth - width]: on a 1080-pixel screen with a 200-pixel icon, 1000
        // becomes 880 and -5 becomes 0. If the icon is wider than the screen, the outer max gives
        // 0. The current y is clamped the same way against the height.
        params.x = Math.max(0, Math.min(x, screenWidth - params.width));
        params.y = Math.max(0, Math.min(params.y, screenHeight - params.height));
        windowManager.updateViewLayout(chatheadView, params);
    }

    /**
     * Dragging moves the icon; a touch that ends where it began is a tap.
     */
    private class IconTouchListener implements View.OnTouchListener {
        /**
         * These hold the icon position and raw pointer position at ACTION_DOWN; each move adds the
         * finger's travel since then to the start position.
         */
        private int startX, startY;
        private float touchX, touchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatheadView.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = params.x;
                    startY = params.y;
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are screen-based, so they do not shift while the view itself
                    // moves. A down at (10,10) and a move to (40,60), starting from (20,200), put
                    // the icon at (50,250).
                    params.x = startX + (int) (event.getRawX() - touchX);
                    params.y = startY + (int) (event.getRawY() - touchY);
                    windowManager.updateViewLayout(chatheadView, params);
                    return true;
                case MotionEvent.ACTION_UP:
                    // Any touch whose moves end exactly back at the start counts as a tap; a drag
                    // that ends elsewhere does not toggle the tracker.
                    if (params.x == startX && params.y == startY) toggleTracker();
                    return true;
            }
            // Other actions, such as cancel, are not consumed.
            return false;
        }
    }

    private void toggleTracker() {
        // When the tracker is already open, the tap closes it and returns.
        if (trackerView != null) {
            windowManager.removeView(trackerView);
            trackerView = null;
            return;
        }
        // Inflated with no parent; its window layout comes from addView below.
        trackerView = LayoutInflater.from(this).inflate(R.layout.floating_tracker, null);

        // Each chest type has two buttons, its image and its plus, and both register that type;
        // the letter is what the pattern records for the type.
        setRegisterListener(Chest.ChestType.SILVER, "s", R.id.imageViewSilver_fw, R.id.plusSilver_fw);
        setRegisterListener(Chest.ChestType.GOLD, "g", R.id.imageViewGolden_fw, R.id.plusGolden_fw);
        setRegisterListener(Chest.ChestType.GIANT, "i", R.id.imageViewGiant_fw, R.id.plusGiant_fw);
        setRegisterListener(Chest.ChestType.MAGICAL, "m", R.id.imageViewMagical_fw, R.id.plusMagical_fw);

        View undo = trackerView.findViewById(R.id.buttonUndo_fw);
        Utils.animatePulse(undo);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoChest();
            }
        });

        // The tracker sits just under the icon: its y is the icon's y plus the icon's height, and
        // x keeps its default of 0, so it starts at the left edge.
        WindowManager.LayoutParams params = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams iconParams = (WindowManager.LayoutParams) chatheadView.getLayoutParams();
        params.y = iconParams.y + iconParams.height;
        windowManager.addView(trackerView, params);
        // Fills the tracker's texts from the stored id and pattern.
        Utils.updateFloatingActivity(trackerView);
    }

    /**
     * Every id given gets the same pulse animation and the same register action.
     */
    private void setRegisterListener(final Chest.ChestType type, final String letter, int... ids) {
        for (int id : ids) {
            View button = trackerView.findViewById(id);
            Utils.animatePulse(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerChest(type, letter);
                }
            });
        }
    }

    /**
     * Same rule as RegisterChestPopup: a known position moves on by one, else the type's letter is
     * appended to the pattern.
     */
    private void registerChest(Chest.ChestType type, String letter) {
        // The chest that is recorded as last registered; it gets an id only when the cycle
        // position is known.
        Chest last = new Chest(type);
        Chest lastChest = Utils.getLastChest(this);

        // A non-null last chest means the position is known. From id 5, the new id is
        // Utils.getChestCycleID(6) and the pattern is cleared.
        if (lastChest != null) {
            PreferencesDAO.setChestID(this, Utils.getChestCycleID(lastChest.getId() + 1));
            PreferencesDAO.setChestsPattern(this, "");
            last.setId(PreferencesDAO.getChestID(this));
        } else {
            // With an unknown position the letter is appended, so "ssg" plus a silver chest
            // becomes "ssgs".
            PreferencesDAO.setChestsPattern(this, PreferencesDAO.getChestsPattern(this) + letter);
        }

        // Shared through Utils, so the other screens see the same last chest.
        Utils.lastRegisteredChest = last;
        Utils.updateFloatingActivity(trackerView);
    }

    /**
     * Same rule as the Tracker page's undo: a known position steps back by one (0 wraps to 239),
     * else the pattern loses its last letter.
     */
    private void undoChest() {
        Chest lastChest = Utils.getLastChest(this);
        if (lastChest != null) {
            // Id 6 steps back to 5, while id 0 wraps to 239, the last of the 240 positions.
            if (lastChest.getId() != 0) {
                PreferencesDAO.setChestID(this, lastChest.getId() - 1);
            } else {
                PreferencesDAO.setChestID(this, 239);
            }
            PreferencesDAO.setChestsPattern(this, null);
        } else {
            String pattern = PreferencesDAO.getChestsPattern(this);
            // A null or empty pattern is left as it is; "ssgs" becomes "ssg".
            if (pattern != null && pattern.length() > 0) {
                PreferencesDAO.setChestsPattern(this, pattern.substring(0, pattern.length() - 1));
            }
        }
        Utils.updateFloatingActivity(trackerView);
    }

    @Override
    public void onDestroy() {
        // The icon's final position is stored so that the next onCreate puts it back in the same
        // place.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatheadView.getLayoutParams();
        PreferencesDAO.setWidgetX(this, params.x);
        PreferencesDAO.setWidgetY(this, params.y);
        windowManager.removeView(chatheadView);
        // The tracker may still be open, so it is removed along with the icon.
        if (trackerView != null) windowManager.removeView(trackerView);
        // Clearing these makes getInstance and getChatheadView report that no service is running.
        chatheadView = null;
        trackerView = null;
        instance = null;
        active = false;
        super.onDestroy();
    }
}

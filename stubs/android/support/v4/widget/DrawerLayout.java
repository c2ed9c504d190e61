package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout (not served on Maven Central): a FrameLayout
 * whose child with layout_gravity start (or end) is a drawer, hidden while closed and shown over
 * the content while open. Its listener hears each opening and closing.
 */
public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) getChildAt(i).setVisibility(GONE);
        }
    }

    /** The screen side a gravity names: LEFT, RIGHT, or another horizontal gravity. */
    private int side(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return gravity != LayoutParams.UNSPECIFIED_GRAVITY && (side(gravity) == Gravity.LEFT || side(gravity) == Gravity.RIGHT);
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && side(((LayoutParams) child.getLayoutParams()).gravity) == side(gravity)) return child;
        }
        return null;
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    /**
     * Shows the drawer at once and tells the listener straight away, unlike the support library,
     * which slides it in and reports it when the slide ends.
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null || drawer.getVisibility() == VISIBLE) return;
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        if (listener != null) listener.onDrawerOpened(drawer);
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) closeDrawer(drawer);
    }

    public void closeDrawer(View drawer) {
        if (drawer.getVisibility() != VISIBLE) return;
        drawer.setVisibility(GONE);
        if (listener != null) listener.onDrawerClosed(drawer);
    }
}

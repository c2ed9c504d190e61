/*
 * Imitates the tooltip library with a plain popup window: the Builder's settings feed the private
 * constructor, and show() places the popup now or once the anchor is attached.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the Android Simple Tooltip library (not served on Maven Central): a small working
 * tooltip. The content layout, its text view holding the text, opens in a popup window by the
 * anchor view: centred over the screen, above or below the anchor. A modal tooltip takes the
 * focus; outside and inside touches dismiss it unless told not to. The arrow and the overlay are
 * not drawn.
 */
public class SimpleTooltip {

    private final View anchorView;
    private final View contentView;
    private final int gravity;
    private final PopupWindow popupWindow;
    private boolean dismissed;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        contentView = LayoutInflater.from(builder.context).inflate(builder.contentLayoutId, null);
        ((TextView) contentView.findViewById(builder.textViewId)).setText(builder.text);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.modal);
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.dismissOnInsideTouch) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** Shows the tooltip now, or as soon as the anchor is attached to a window. */
    public void show() {
        dismissed = false;
        if (anchorView.getWindowToken() != null) {
            place();
        } else {
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    if (!dismissed && !popupWindow.isShowing()) place();
                }
            });
        }
    }

    private void place() {
        if (gravity == Gravity.CENTER) {
            popupWindow.showAtLocation(anchorView.getRootView(), Gravity.CENTER, 0, 0);
        } else if (gravity == Gravity.TOP) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow.showAsDropDown(anchorView, 0, -(anchorView.getHeight() + contentView.getMeasuredHeight()));
        } else {
            // Any gravity other than CENTER or TOP, such as START or END, opens below the anchor
            // here, whereas the library places START and END beside it.
            popupWindow.showAsDropDown(anchorView);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        dismissed = true;
        popupWindow.dismiss();
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private int gravity = Gravity.BOTTOM;
        private boolean modal;
        private int contentLayoutId;
        private int textViewId;
        private CharSequence text = "";
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder contentView(int contentLayoutId, int textViewId) {
            this.contentLayoutId = contentLayoutId;
            this.textViewId = textViewId;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            return this;
        }

        public Builder showArrow(boolean showArrow) {
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        /**
         * This stub skips argument checks, so a missing anchor passes build() and fails only in
         * show(), whereas the library's build() throws IllegalArgumentException when no anchor is
         * set.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}

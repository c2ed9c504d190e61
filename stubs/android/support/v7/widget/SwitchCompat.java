package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Stand-in for the support library's SwitchCompat (not served on Maven Central): the platform
 * Switch under the support name.
 */
public class SwitchCompat extends Switch {

    public SwitchCompat(Context context, AttributeSet attrs) {
        // Unlike the support class, which extends CompoundButton, this subclasses Switch.
        super(context, attrs);
    }
}

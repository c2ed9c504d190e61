/*
 * A TextView subclass that adds nothing, with the two-argument constructor that layout inflation
 * calls.
 */
package ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView, usable in layouts.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

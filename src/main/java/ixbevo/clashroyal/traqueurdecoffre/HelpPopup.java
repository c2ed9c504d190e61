package ixbevo.clashroyal.traqueurdecoffre;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

/**
 * Popup with the help text: how to record chests, read the Tracker page and use the floating
 * widget. Sized to its content.
 */
public class HelpPopup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_text);

        // The window wraps its content instead of filling the screen, so it shows as a popup.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((TextView) findViewById(R.id.popup_text)).setText(getTextID());

        ImageView close = findViewById(R.id.close_popup_text);
        Utils.animatePulse(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes this popup; the activity below stays.
                finish();
            }
        });
    }

    /**
     * The string resource this popup shows.
     */
    protected int getTextID() {
        // Subclasses override this to reuse the layout, size and close button with another text.
        return R.string.help_text;
    }
}

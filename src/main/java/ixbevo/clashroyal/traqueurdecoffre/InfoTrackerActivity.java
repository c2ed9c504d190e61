package ixbevo.clashroyal.traqueurdecoffre;

/**
 * The Rotation page's info screen: what the 240 positions mean and how long each chest type takes
 * to open, in the same popup as the help.
 */
public class InfoTrackerActivity extends HelpPopup {

    @Override
    protected int getTextID() {
        // Only the text differs; everything else comes from HelpPopup.
        return R.string.info_tracker_text;
    }
}

/*
 * Shows the chest cycle as a scrolling list and wires the controls around it. onCreateView only
 * inflates the layout; onActivityCreated then looks up each view through the activity, shows an
 * interstitial and a banner ad, fills the list from Utils.getChestsCycle and, when Utils reports a
 * known position, scrolls to the last chest. Three icons open an info screen, a jump-to-row dialog
 * and a return-to-current-chest action. When MainActivity.tutorial_mode is set, a chain of modal
 * tooltips ends in a dialog that stores the player's chest ID through PreferencesDAO and switches
 * MainActivity to fragment 1. onPause and onResume toggle a black overlay.
 */
package ixbevo.clashroyal.traqueurdecoffre.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.InfoTrackerActivity;
import ixbevo.clashroyal.traqueurdecoffre.MainActivity;
import ixbevo.clashroyal.traqueurdecoffre.R;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.ChestsListAdapter;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

public class Fragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; with true, inflate would return the container rather than the fragment's own
        // view.
        return inflater.inflate(R.layout.fragment_rotation, container, false);
    }

    /**
     * Every lookup below goes through getActivity().findViewById, which finds this fragment's
     * views because by now the view returned from onCreateView is attached to the activity's
     * hierarchy.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In tutorial mode the interstitial is skipped entirely; otherwise the first ad in
        // MainActivity's array is shown only if it has finished loading, and nothing happens when
        // it has not.
        if(!MainActivity.tutorial_mode) {
            final InterstitialAd interAd = MainActivity.getInterstitialAds()[0];
            if (interAd.isLoaded())
                interAd.show();
        }

        // Ads

        //Set up the Google AdMob ads
        MobileAds.initialize(getActivity().getApplicationContext(),
                getResources().getString(R.string.banner_ad_unit_id));
        final AdView mAdView = getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("C67A8B751E3EC24C8F96F55F170DCD59").addTestDevice("681EA7C5718CBD9C1E3620C27847229A").build();

        // If the layout has no adView, findViewById returns null and loadAd throws
        // NullPointerException; the empty catch absorbs it so the list and icons below are still
        // set up, just without a banner.
        try {
            mAdView.loadAd(adRequest);
            // The banner becomes visible once an ad loads and is set to GONE, collapsing its
            // space, when the ad is closed.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdClosed() {
                    mAdView.setVisibility(View.GONE);
                }
            });
        } catch(NullPointerException n){}

        // Final because the jump dialog, the compass and the tutorial callbacks below all capture
        // this list.
        final ListView lw = getActivity().findViewById(R.id.chests_rotation);
        ChestsListAdapter chestsListAdapter = new ChestsListAdapter(getActivity(),
                Utils.getChestsCycle(MainActivity.getInstance()));

        lw.setAdapter(chestsListAdapter);

        // The last chest's id is used directly as the list position, so each chest id doubles as
        // its row index; with no known position the list stays at its top.
        if(Utils.isPositionFound())
            lw.setSelection(Utils.getLastChest().getId());
        // Row 0 is marked checked regardless of the selection above; this is visible only if the
        // list's choice mode allows checking.
        lw.setItemChecked(0, true);

        ImageView info = getActivity().findViewById(R.id.imageView_info);
        Utils.animatePulse(info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), InfoTrackerActivity.class));
            }
        });

        ImageView forward = getActivity().findViewById(R.id.imageView_forward);
        Utils.animatePulse(forward);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_jumptopos, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setView(v);

                final EditText input = v.findViewById(R.id.inputPos);
                // The positive button gets a null listener here and its real one in onShow below:
                // AlertDialog's own handler dismisses on any click, whereas a listener set
                // directly on the Button keeps the dialog open so a bad entry can be retried.
                final AlertDialog d = alertBuilder.setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.go), null)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                d.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // getButton returns null until the dialog has been shown, which is why the
                        // lookup happens inside onShow.
                        Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Anything but one to nine digits, an empty field too, becomes
                                // 999, which is out of range and so gets the invalid-position
                                // toast instead of jumping.
                                final int pos = (!input.getText().toString().matches("\\d{1,9}")) ? 999 : Integer.valueOf(input.getText().toString());

                                // At most nine digits means at most 999,999,999, below
                                // Integer.MAX_VALUE, so Integer.valueOf above never overflows.
                                // Posting to the list defers the scroll until its message queue
                                // runs, after pending layout work.
                                lw.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 240 or more is rejected; a negative value cannot come
                                        // from the digits above. The tutorial dialog below also
                                        // rejects values under 0.
                                        if(pos >= 240)
                                            Utils.toast(MainActivity.getInstance(), getResources().getString(R.string.invalid_position));
                                        else {
                                            d.dismiss();
                                            // For input 42, pos is 42, below 240, so the dialog
                                            // closes and row 42 becomes the selection.
                                            lw.setSelection(pos);
                                            // getChildAt counts only rows currently laid out,
                                            // starting from the first visible one, so it returns
                                            // null whenever pos is at or past that count and the
                                            // focus request is then skipped.
                                            View v = lw.getChildAt(pos);
                                            if(v != null) v.requestFocus();
                                            Utils.toast(MainActivity.getInstance(), getResources().getString(R.string.done));
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                d.show();
            }
        });

        ImageView compass = getActivity().findViewById(R.id.imageView_compass);
        Utils.animatePulse(compass);

        // The listener is picked once, when this method runs; if a position becomes known later,
        // the compass keeps showing the unknown-position toast until the fragment's activity is
        // created again.
        if(Utils.isPositionFound())
            compass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read at click time, so it follows any change to the last chest
                    // made after setup.
                    final int pos = Utils.getLastChest().getId();
                    lw.post(new Runnable() {
                        @Override
                        public void run() {
                            lw.setSelection(pos);
                            View v = lw.getChildAt(pos);
                            if(v != null) v.requestFocus();
                        }
                    });
                    // This toast is shown at once, before the posted scroll has run.
                    Utils.toast(MainActivity.getInstance(), getResources().getString(R.string.done));
                }
            });
        else
            compass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.toast(getActivity(), getResources().getString(R.string.unknown_position));
                }
            });



        /**
         *     TUTORIAL
         */

        if(MainActivity.tutorial_mode) {
            // Each tutorial step is a modal, centred tooltip anchored to the root view that
            // ignores touches inside and outside, so only its Skip and Next buttons act; Next
            // dismisses the current step and builds the next, giving three steps chained by
            // nesting.
            final SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                    .anchorView(getActivity().findViewById(R.id.chests_rotation).getRootView())
                    .transparentOverlay(false)
                    .dismissOnOutsideTouch(false)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .showArrow(false)
                    .gravity(Gravity.CENTER)
                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                    .text(getActivity().getResources().getString(R.string.wt_1))
                    .build();
            tooltip.show();
            Utils.animatePulse(tooltip.findViewById(R.id.btnSkip));
            Utils.animatePulse(tooltip.findViewById(R.id.btnNext));
            tooltip.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip passes the current tooltip to Utils.showDialogBuilderSkip, so that
                    // helper can deal with the step still on screen.
                    Utils.showDialogBuilderSkip(getActivity(), tooltip);
                }
            });
            tooltip.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(tooltip.isShowing()) tooltip.dismiss();
                    // Step two begins by smooth-scrolling to row 239, the same upper bound the ID
                    // dialog at the end enforces.
                    lw.smoothScrollToPosition(239);

                    final SimpleTooltip tooltip_1 = new SimpleTooltip.Builder(getActivity())
                            .anchorView(getActivity().findViewById(R.id.chests_rotation).getRootView())
                            .transparentOverlay(false)
                            .dismissOnOutsideTouch(false)
                            .dismissOnInsideTouch(false)
                            .modal(true)
                            .showArrow(false)
                            .gravity(Gravity.CENTER)
                            .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                            .text(getActivity().getResources().getString(R.string.wt_1_1))
                            .build();
                    tooltip_1.show();
                    Utils.animatePulse(tooltip_1.findViewById(R.id.btnSkip));
                    Utils.animatePulse(tooltip_1.findViewById(R.id.btnNext));
                    tooltip_1.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showDialogBuilderSkip(getActivity(), tooltip_1);
                        }
                    });
                    tooltip_1.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(tooltip_1.isShowing()) tooltip_1.dismiss();

                            final SimpleTooltip tooltip_2 = new SimpleTooltip.Builder(getActivity())
                                    .anchorView(getActivity().findViewById(R.id.chests_rotation).getRootView())
                                    .transparentOverlay(false)
                                    .dismissOnOutsideTouch(false)
                                    .dismissOnInsideTouch(false)
                                    .modal(true)
                                    .showArrow(false)
                                    .gravity(Gravity.CENTER)
                                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                    .text(getActivity().getResources().getString(R.string.wt_2))
                                    .build();
                            tooltip_2.show();
                            Utils.animatePulse(tooltip_2.findViewById(R.id.btnSkip));
                            Utils.animatePulse(tooltip_2.findViewById(R.id.btnNext));
                            tooltip_2.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.showDialogBuilderSkip(getActivity(), tooltip_2);
                                }
                            });
                            tooltip_2.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(tooltip_2.isShowing()) tooltip_2.dismiss();

                                    // The last step asks for the current chest ID in a dialog that
                                    // replaces the third tooltip.
                                    final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_currentpos, null);
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                                    alertBuilder.setView(dialogView);

                                    final EditText input = dialogView.findViewById(R.id.inputChestID_);
                                    // setCancelable(false) makes back presses and outside touches
                                    // do nothing, so this dialog closes only through its two
                                    // buttons, and both dismiss it and call setFragment(1).
                                    final AlertDialog d = alertBuilder.setCancelable(false)
                                            .setPositiveButton(getActivity().getResources().getString(R.string.dialog_wt_positive), null)
                                            .setNegativeButton(getActivity().getResources().getString(R.string.dialog_wt_negative), null)
                                            .create();
                                    // Both buttons are rebound in onShow for the same reason as in
                                    // the jump dialog: getButton only works after show, and the
                                    // positive button must stay open on bad input.
                                    d.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                                            b.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Same rule as the jump dialog, but this one checks
                                                    // both ends: accepted IDs run 0 to 239, and an empty
                                                    // or unreadable field maps to 999 so it shows the
                                                    // error text.
                                                    int pos = (!input.getText().toString().matches("\\d{1,9}")) ? 999 : Integer.valueOf(input.getText().toString());
                                                    // For 17 the ID is saved and fragment 1 is shown;
                                                    // for 240, or a blank field that became 999, the
                                                    // hidden error text is revealed and the dialog stays
                                                    // open for another try.
                                                    if(pos > 239 || pos < 0) {
                                                        TextView err = dialogView.findViewById(R.id.textViewError_input);
                                                        err.setVisibility(View.VISIBLE);
                                                    }
                                                    else {
                                                        // The ID is stored before the dialog closes and the
                                                        // fragment switch happens.
                                                        PreferencesDAO.setChestID(pos);
                                                        d.dismiss();
                                                        MainActivity.getInstance().setFragment(1);
                                                    }
                                                }
                                            });
                                            Button negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
                                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Declining never calls PreferencesDAO, so no chest
                                                    // ID is saved, yet it still moves to fragment 1
                                                    // exactly like a valid entry.
                                                    d.dismiss();
                                                    MainActivity.getInstance().setFragment(1);
                                                }
                                            });
                                        }
                                    });
                                    d.show();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Each resume hides the blackscreenRotation overlay and each pause shows it again, so the
        // overlay covers the rotation screen whenever this fragment has been paused.
        getActivity().findViewById(R.id.blackscreenRotation).setVisibility(View.INVISIBLE);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Like the other lookups here, this goes through the activity and expects the overlay view
        // to be present in its hierarchy.
        getActivity().findViewById(R.id.blackscreenRotation).setVisibility(View.VISIBLE);
        super.onPause();
    }
}

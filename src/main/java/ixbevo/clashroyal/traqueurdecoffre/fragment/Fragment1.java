/*
 * Drives the tracker screen. It inflates the tracker layout and fills it from stored chest data
 * through Utils.updateTracker_new. It wires buttons that wipe all data, open the chest
 * registration popup, or undo the last step. Undo either moves the stored chest ID back one slot
 * when the position is known, or trims the last entry of the recorded chest pattern. It also loads
 * a banner ad and reopens the floating window when that is enabled; in tutorial mode it walks the
 * user through a chain of modal tooltips and then switches to fragment 3. onResume and onPause
 * toggle a dimming overlay that lives in the activity.
 */
package ixbevo.clashroyal.traqueurdecoffre.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.FloatingWindowIcon;
import ixbevo.clashroyal.traqueurdecoffre.MainActivity;
import ixbevo.clashroyal.traqueurdecoffre.R;
import ixbevo.clashroyal.traqueurdecoffre.RegisterChestPopup;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

/**
 * Fragment managing the behaviors, interactions and presentation of the Tracker screen.
 */
public class Fragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment framework adds the returned view to
        // the container itself; attaching it here as well would give the view two parents and
        // fail.
        return inflater.inflate(R.layout.fragment_tracker_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fills the tracker views from the saved state before any listener is attached, so the
        // screen shows current data as soon as it appears.
        Utils.updateTracker_new(getActivity());

        // Views are looked up through the activity rather than this fragment's root, so each id
        // must resolve in the activity's current hierarchy; a missing id returns null and the
        // following setOnClickListener call would throw a NullPointerException.
        final RelativeLayout reset = getActivity().findViewById(R.id.reset);
        Utils.animatePulse(reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; the negative button gets a null listener, so
                // pressing it only closes the dialog and leaves all data as it was.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_reset_title)
                        .setMessage(R.string.dialog_reset_msg)
                        .setIcon(R.drawable.reset)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            // Wipes state in order: removes the floating window, clears stored
                            // preferences, drops the in-memory last registered chest, then hands
                            // over to MainActivity.doRestart.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Reset values
                                Utils.removeFloatingWindow();
                                PreferencesDAO.clearSettings();
                                // This static field is held in memory apart from the preferences,
                                // so it is nulled separately to keep it from carrying a chest over
                                // from before the reset.
                                Utils.lastRegisteredChest = null;
                                MainActivity.doRestart();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        TextView registerChestBtn = getActivity().findViewById(R.id.buttonRegister);
        Utils.animatePulse(registerChestBtn);
        registerChestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the registration popup as its own activity; no result is awaited here.
                Intent registerChestActivity = new Intent(getActivity(), RegisterChestPopup.class);
                startActivity(registerChestActivity);
            }
        });

        ImageView undo = getActivity().findViewById(R.id.buttonUndo);
        Utils.animatePulse(undo);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two undo modes: with the position found, the stored chest ID steps back one
                // slot; without it, the last entry of the pattern that is still being matched is
                // removed.
                if(Utils.isPositionFound()){
                    // Steps back with a wrap at the start of the cycle: a last chest ID of 5
                    // stores 4, while ID 0 stores 239, the last slot.
                    if(Utils.getLastChest().getId() != 0) {
                        PreferencesDAO.setChestID(Utils.getLastChest().getId() - 1);
                    } else {
                        PreferencesDAO.setChestID(239);
                    }
                    // Clears the recorded pattern in this branch, so after an undo only the
                    // stepped-back chest ID stays stored.
                    PreferencesDAO.setChestsPattern(null);
                } else {
                    String pattern = PreferencesDAO.getChestsPattern();
                    // Guards against null and empty patterns so substring never gets an end index
                    // of -1; for example "ABC" becomes "AB", and an empty pattern is left
                    // untouched.
                    if(pattern != null && pattern.length() > 0) {
                        PreferencesDAO.setChestsPattern(pattern.substring(0, pattern.length() - 1));
                    }
                }
                // Redraws the tracker at once so the undone step is visible without leaving the
                // screen.
                Utils.updateTracker_new(MainActivity.getInstance());
            }
        });

        // Initializes the ads SDK with the application context before the banner request is made.
        MobileAds.initialize(getActivity().getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        final AdView mAdView = getActivity().findViewById(R.id.adViewTracker);
        // Each test device added here is served test ads instead of live ones; the request is then
        // built once and passed to loadAd.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("C67A8B751E3EC24C8F96F55F170DCD59")
                .addTestDevice("681EA7C5718CBD9C1E3620C27847229A")
                .build();
        mAdView.loadAd(adRequest);
        // Shows the banner only after an ad has loaded, and hides it with GONE when the ad is
        // closed, so it no longer takes layout space.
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

        // Reopens the floating window only when the user enabled it, the overlay permission is
        // granted, and no window is active yet; the last check keeps a second window from opening
        // each time this fragment is created again.
        if(PreferencesDAO.isFloatingWidget() && Utils.isSystemAlertPermissionGranted(getActivity()) && !FloatingWindowIcon.active){
            Utils.popupFloatingWindow();
        }

        // Tutorial chain: each tooltip's Next button dismisses it and builds the next one, so only
        // one tooltip shows at a time. The order runs intro, upcoming chests, register button,
        // last chest, then next Giant and next Magical only when the position is found, and
        // finally fragment 3.
        if(MainActivity.tutorial_mode) {
            // The intro tooltip is anchored on the root view, centered and without an arrow; it is
            // modal and ignores touches inside and outside, so the user can move on only through
            // its Skip and Next buttons.
            final SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                    .anchorView(getActivity().findViewById(R.id.upcomingChests).getRootView())
                    .transparentOverlay(false)
                    .dismissOnOutsideTouch(false)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .showArrow(false)
                    .gravity(Gravity.CENTER)
                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                    .text(getActivity().getResources().getString(R.string.wt_3))
                    .build();

            tooltip.show();
            // Skip and Next are found inside the tooltip's content layout, so
            // tooltip_tutorial_layout must contain both ids for these calls and the listeners
            // below to work.
            Utils.animatePulse(tooltip.findViewById(R.id.btnSkip));
            Utils.animatePulse(tooltip.findViewById(R.id.btnNext));
            tooltip.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip is delegated to Utils.showDialogBuilderSkip together with the current
                    // tooltip, which lets that dialog act on the tooltip still on screen.
                    Utils.showDialogBuilderSkip(getActivity(), tooltip);
                }
            });
            tooltip.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only while the tooltip is still showing, so a second tap cannot
                    // dismiss a tooltip that is already closed.
                    if(tooltip.isShowing()) tooltip.dismiss();

                    // Points at the upcoming chests list; its text depends on
                    // Utils.isPositionFound, choosing info_upcoming1 when the position is known
                    // and info_upcoming2 when it is not.
                    final SimpleTooltip tooltip1 = new SimpleTooltip.Builder(getActivity())
                            .anchorView(getActivity().findViewById(R.id.upcomingChests))
                            .transparentOverlay(false)
                            .dismissOnOutsideTouch(false)
                            .dismissOnInsideTouch(false)
                            .modal(true)
                            .gravity(Gravity.BOTTOM)
                            .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                            .text(Utils.isPositionFound() ? getResources().getString(R.string.info_upcoming1) : getResources().getString(R.string.info_upcoming2))
                            .arrowColor(Color.WHITE)
                            .build();
                    tooltip1.show();
                    Utils.animatePulse(tooltip1.findViewById(R.id.btnSkip));
                    Utils.animatePulse(tooltip1.findViewById(R.id.btnNext));
                    tooltip1.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showDialogBuilderSkip(getActivity(), tooltip1);
                        }
                    });
                    tooltip1.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(tooltip1.isShowing()) tooltip1.dismiss();

                            // Third step, anchored below the register button, with fixed text and
                            // a white arrow.
                            final SimpleTooltip tooltip2 = new SimpleTooltip.Builder(getActivity())
                                    .anchorView(getActivity().findViewById(R.id.buttonRegister))
                                    .transparentOverlay(false)
                                    .dismissOnOutsideTouch(false)
                                    .dismissOnInsideTouch(false)
                                    .modal(true)
                                    .gravity(Gravity.BOTTOM)
                                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                    .text(getActivity().getResources().getString(R.string.wt_4))
                                    .arrowColor(Color.WHITE)
                                    .build();
                            tooltip2.show();
                            Utils.animatePulse(tooltip2.findViewById(R.id.btnSkip));
                            Utils.animatePulse(tooltip2.findViewById(R.id.btnNext));
                            tooltip2.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.showDialogBuilderSkip(getActivity(), tooltip2);
                                }
                            });
                            tooltip2.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(tooltip2.isShowing()) tooltip2.dismiss();

                                    // Fourth step on the last chest area; like the upcoming step,
                                    // its text switches on whether the position is found.
                                    final SimpleTooltip tooltip3 = new SimpleTooltip.Builder(getActivity())
                                            .anchorView(getActivity().findViewById(R.id.lastChestLayout))
                                            .transparentOverlay(false)
                                            .dismissOnOutsideTouch(false)
                                            .dismissOnInsideTouch(false)
                                            .modal(true)
                                            .gravity(Gravity.BOTTOM)
                                            .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                            .text(Utils.isPositionFound() ? getActivity().getResources().getString(R.string.wt_last_chest_1) : getActivity().getResources().getString(R.string.wt_last_chest_2))
                                            .arrowColor(Color.WHITE)
                                            .build();
                                    tooltip3.show();
                                    Utils.animatePulse(tooltip3.findViewById(R.id.btnSkip));
                                    Utils.animatePulse(tooltip3.findViewById(R.id.btnNext));
                                    tooltip3.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Utils.showDialogBuilderSkip(getActivity(), tooltip3);
                                        }
                                    });
                                    tooltip3.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(tooltip3.isShowing()) tooltip3.dismiss();

                                            // The Giant and Magical steps are shown only when the
                                            // position is found; otherwise the tutorial jumps
                                            // straight to fragment 3 once the last chest step is
                                            // done.
                                            if(Utils.isPositionFound()) {
                                                //Position found : show next Giant
                                                final SimpleTooltip tooltip4 = new SimpleTooltip.Builder(getActivity())
                                                        .anchorView(getActivity().findViewById(R.id.nextGiant))
                                                        .transparentOverlay(false)
                                                        .dismissOnOutsideTouch(false)
                                                        .dismissOnInsideTouch(false)
                                                        .modal(true)
                                                        .gravity(Gravity.BOTTOM)
                                                        .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                                        .text(getActivity().getResources().getString(R.string.wt_5))
                                                        .arrowColor(Color.WHITE)
                                                        .build();
                                                // Each tooltip is shown before its buttons are
                                                // looked up and animated, so those views exist when
                                                // findViewById is called on it.
                                                tooltip4.show();
                                                Utils.animatePulse(tooltip4.findViewById(R.id.btnSkip));
                                                Utils.animatePulse(tooltip4.findViewById(R.id.btnNext));
                                                tooltip4.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Utils.showDialogBuilderSkip(getActivity(), tooltip4);
                                                    }
                                                });
                                                tooltip4.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if(tooltip4.isShowing()) tooltip4.dismiss();

                                                        //Show next Magical
                                                        final SimpleTooltip tooltip5 = new SimpleTooltip.Builder(getActivity())
                                                                .anchorView(getActivity().findViewById(R.id.nextMagical))
                                                                .transparentOverlay(false)
                                                                .dismissOnOutsideTouch(false)
                                                                .dismissOnInsideTouch(false)
                                                                .modal(true)
                                                                .gravity(Gravity.BOTTOM)
                                                                .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                                                .text(getActivity().getResources().getString(R.string.wt_6))
                                                                .arrowColor(Color.WHITE)
                                                                .build();
                                                        // Last tooltip on this screen; its Next button
                                                        // closes it and carries the tutorial over to
                                                        // fragment 3.
                                                        tooltip5.show();
                                                        Utils.animatePulse(tooltip5.findViewById(R.id.btnSkip));
                                                        Utils.animatePulse(tooltip5.findViewById(R.id.btnNext));
                                                        tooltip5.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Utils.showDialogBuilderSkip(getActivity(), tooltip5);
                                                            }
                                                        });
                                                        tooltip5.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if(tooltip5.isShowing()) tooltip5.dismiss();

                                                                // Uses the shared MainActivity instance to switch
                                                                // the visible screen to fragment 3, where the
                                                                // tutorial goes on.
                                                                MainActivity.getInstance().setFragment(3);
                                                            }
                                                        });
                                                    }
                                                });

                                            } else {
                                                //Position not found : continue the tutorial on fragment 3
                                                MainActivity.getInstance().setFragment(3);
                                            }
                                        }
                                    });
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
        // Hides the dimming overlay when the tracker comes back to the front; the null check
        // covers layouts that have no dimScreen view.
        ImageView dimScreen = getActivity().findViewById(R.id.dimScreen);
        if(dimScreen != null) {
            dimScreen.setVisibility(View.INVISIBLE);
        }
        // The overlay is updated before super.onResume, so it is already hidden when the
        // framework's resume work runs.
        super.onResume();
    }

    @Override
    public void onPause() {
        // Shows the dimming overlay while the tracker is paused, which pairs with onResume hiding
        // it again; the same null check applies.
        ImageView dimScreen = getActivity().findViewById(R.id.dimScreen);
        if(dimScreen != null) {
            dimScreen.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }
}

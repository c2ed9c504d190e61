/*
 * Builds the settings screen: it shows an interstitial ad, wires the language, update-check, help
 * and about buttons, and restores the floating-widget switch, its size and alpha sliders and the
 * notifications switch from PreferencesDAO. Every change to a switch or slider is written back to
 * PreferencesDAO and applied at once to the live chathead view held by FloatingWindowIcon. Turning
 * the widget on may first send the user to the overlay-permission screen; onActivityResult and the
 * switch listener then coordinate through the shared fromRequest flag so the window is popped up
 * only once. In tutorial mode a chain of three modal tooltips walks through the screen and ends
 * the tutorial.
 */
package ixbevo.clashroyal.traqueurdecoffre.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.FloatingWindowIcon;
import ixbevo.clashroyal.traqueurdecoffre.HelpPopup;
import ixbevo.clashroyal.traqueurdecoffre.LanguageChangeActivity;
import ixbevo.clashroyal.traqueurdecoffre.MainActivity;
import ixbevo.clashroyal.traqueurdecoffre.R;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.madx.updatechecker.lib.UpdateRunnable;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

/**
 * Settings fragment; all view lookups go through getActivity(), so they only work after the
 * activity has inflated this fragment's layout, which is why the wiring happens in
 * onActivityCreated rather than onCreateView.
 */
public class Fragment3 extends Fragment {

    /**
     * Holds this fragment so anonymous listeners, where this means the listener, can pass the
     * fragment as the target for the permission request result.
     */
    private Fragment fragment;
    /**
     * Set just before onActivityResult checks switch1 programmatically, so the switch listener
     * knows the floating window was already popped up and skips its own delayed popup; the
     * listener clears it again.
     */
    private boolean fromRequest = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * Handles the result of the overlay-permission request started from the switch listener with
     * request code 1234; the result code is ignored and the permission is re-checked directly
     * instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the overlay permission screen
        if (requestCode == 1234) {
            final SwitchCompat switch1 = getActivity().findViewById(R.id.switch1);
            final TextView fwnoperm = getActivity().findViewById(R.id.fw_noperm);
            // With permission granted, the window is shown here and the size and alpha rows
            // revealed; otherwise only the no-permission hint is shown and the switch stays off.
            if (Utils.isSystemAlertPermissionGranted(getActivity())) {
                Utils.popupFloatingWindow();
                final View resizeFw = getActivity().findViewById(R.id.resizeFw);
                final View alphaFw = getActivity().findViewById(R.id.alphaFw);
                resizeFw.setVisibility(View.VISIBLE);
                alphaFw.setVisibility(View.VISIBLE);
                fwnoperm.setVisibility(View.GONE);
                // Must be set before setChecked(true), because that call fires the switch listener
                // synchronously and the listener reads this flag to avoid a second
                // popupFloatingWindow call.
                fromRequest = true;
                switch1.setChecked(true);
            }else{
                fwnoperm.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured here, before any listener is created, so the switch listener can hand it to
        // requestSystemAlertPermission.
        fragment = this;

        /**INTERSTITIAL ADS**/
        if (!MainActivity.tutorial_mode) {
            // Uses the second interstitial from MainActivity; it is shown only outside tutorial
            // mode and only if already loaded, so nothing waits for an ad to load.
            final InterstitialAd interAd = MainActivity.getInterstitialAds()[1];
            if (interAd.isLoaded()) {
                interAd.show();
            }
        }

        //LANGUAGE BUTTON
        final TextView lang = getActivity().findViewById(R.id.twLanguage);
        Utils.animatePulse(lang);
        lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), LanguageChangeActivity.class));
            }
        });


        //Check for updates BUTTON
        final TextView cfw = getActivity().findViewById(R.id.checkUpdates);
        Utils.animatePulse(cfw);
        cfw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // force(true) makes the check run on this button press; the new Handler binds its
                // callbacks to the UI thread that creates it.
                UpdateRunnable updateRunnable = new UpdateRunnable(getActivity(), new Handler());
                updateRunnable.force(true).start();
            }
        });

        //Help BUTTON
        final TextView help = getActivity().findViewById(R.id.help);
        Utils.animatePulse(help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), HelpPopup.class));

            }
        });

        //About BUTTON
        final TextView about = getActivity().findViewById(R.id.about);
        Utils.animatePulse(about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_about_title)
                        .setMessage(R.string.dialog_about_msg)
                        .setIcon(null)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });


        //Floating widget SWITCH
        final SwitchCompat switch1 = getActivity().findViewById(R.id.switch1);
        final SwitchCompat switch2 = getActivity().findViewById(R.id.switch2);

        // All floating-widget controls are wired only if switch1 exists in the inflated layout.
        if (switch1 != null) {
            // The switch shows on only if the preference is on and the overlay permission is still
            // granted, so a revoked permission displays as off without changing the stored
            // preference. The listener is attached later, so this initial setChecked does not
            // trigger it.
            switch1.setChecked(PreferencesDAO.isFloatingWidget() && Utils.isSystemAlertPermissionGranted(getActivity()));

            final View resizeFw = getActivity().findViewById(R.id.resizeFw);
            final View alphaFw = getActivity().findViewById(R.id.alphaFw);
            // The size and alpha rows are visible only while the widget is on, matching the
            // show/hide done in onActivityResult and in the switch listener.
            if (switch1.isChecked()) {
                resizeFw.setVisibility(View.VISIBLE);
                alphaFw.setVisibility(View.VISIBLE);
            } else {
                resizeFw.setVisibility(View.GONE);
                alphaFw.setVisibility(View.GONE);
            }

            SeekBar seekBarSize = getActivity().findViewById(R.id.seekBarSize);
            // Restored before the change listener is attached, so setting the saved value does not
            // write it back or resize the window.
            seekBarSize.setProgress(PreferencesDAO.getWidgetSize());
            seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Saved first, so the preference is updated even when no floating window
                    // exists and the layout update below throws and is skipped.
                    PreferencesDAO.setWidgetSize(progress);

                    WindowManager wm = FloatingWindowIcon.getWindowManager();
                    final RelativeLayout chatheadView = FloatingWindowIcon.getChatheadView();
                    try {
                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) chatheadView.getLayoutParams();

                        // The progress is used directly as both width and height in pixels, e.g.
                        // progress 120 gives a 120 by 120 chathead.
                        layoutParams.width = progress;
                        layoutParams.height = progress;

                        wm.updateViewLayout(chatheadView, layoutParams);
                        // After resizing, the widget position is reset from the current x so the
                        // resized view is placed again by FloatingWindowIcon.
                        FloatingWindowIcon.getInstance().resetPosition(layoutParams.x);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            SeekBar seekBarAlpha = getActivity().findViewById(R.id.seekBarAlpha);
            seekBarAlpha.setProgress(PreferencesDAO.getWidgetAlpha());
            seekBarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The stored progress is scaled down by ten for View.setAlpha, e.g. progress 7
                    // becomes alpha 0.7 and progress 10 becomes fully opaque.
                    float decimalProgress = (float) progress / 10;
                    PreferencesDAO.setWidgetAlpha(progress);

                    WindowManager wm = FloatingWindowIcon.getWindowManager();
                    final RelativeLayout chatheadView = FloatingWindowIcon.getChatheadView();
                    // When no chathead view exists the alpha cannot be applied; the trace is
                    // printed and the saved preference still holds for the next popup.
                    try {
                        chatheadView.setAlpha(decimalProgress);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // The layout is pushed back through the WindowManager with unchanged params so
                    // the overlay window is refreshed with the new alpha.
                    try {
                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) chatheadView.getLayoutParams();
                        wm.updateViewLayout(chatheadView, layoutParams);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            // Attached after the initial setChecked so only user toggles and the programmatic
            // calls made after this point reach it; every path that is not cut short by return
            // ends by storing the new state.
            switch1.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {

                        final TextView fwnoperm = getActivity().findViewById(R.id.fw_noperm);
                        // Without overlay permission, the permission screen is opened and the
                        // switch is forced back off. That setChecked(false) re-enters this
                        // listener on the off branch, which removes any window and stores false,
                        // and the return keeps true from being stored here.
                        if (!Utils.isSystemAlertPermissionGranted(getActivity())) {
                            Utils.requestSystemAlertPermission(MainActivity.getInstance(), fragment, 1234);
                            fwnoperm.setVisibility(View.VISIBLE);
                            switch1.setChecked(false);
                            return;
                        } else {
                            // When arriving from onActivityResult the window was already popped up
                            // there; otherwise it is popped up after a 200 ms delay on the UI
                            // thread, along with revealing the size and alpha rows.
                            if (!fromRequest) {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.popupFloatingWindow();
                                        resizeFw.setVisibility(View.VISIBLE);
                                        alphaFw.setVisibility(View.VISIBLE);
                                        fwnoperm.setVisibility(View.GONE);
                                    }
                                }, 200);
                            }
                            // Cleared on every granted toggle so only the one programmatic check
                            // from onActivityResult skips the popup.
                            fromRequest = false;
                        }
                    } else {
                        final RelativeLayout chatheadView = FloatingWindowIcon.getChatheadView();
                        try {
                            // The last on-screen position is saved before the window is removed so
                            // it can be restored on the next popup; if there is no chathead view
                            // the position is left as stored.
                            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) chatheadView.getLayoutParams();
                            PreferencesDAO.setWidgetX(layoutParams.x);
                            PreferencesDAO.setWidgetY(layoutParams.y);
                        } catch (NullPointerException e) {
                        }
                        Utils.removeFloatingWindow();
                        resizeFw.setVisibility(View.GONE);
                        alphaFw.setVisibility(View.GONE);
                    }
                    // Runs for both on and off, including the nested off call caused by a missing
                    // permission.
                    PreferencesDAO.setFloatingWidget(isChecked);
                }
            });
        }

        //Notifications SWITCH
        if (switch2 != null) {
            // Restored before attaching the listener, so the initial value is not written back;
            // each toggle afterwards is stored directly.
            switch2.setChecked(PreferencesDAO.isNotifications());
            switch2.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    PreferencesDAO.setNotifications(isChecked);
                }
            });


        }


        //Google AD
        MobileAds.initialize(getActivity().getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));

        // A missing ad view in the layout makes loadAd throw a NullPointerException, which the
        // catch below absorbs so the rest of the screen still sets up.
        final AdView mAdView = getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("C67A8B751E3EC24C8F96F55F170DCD59")
                .addTestDevice("681EA7C5718CBD9C1E3620C27847229A")
                .build();

        try {
            mAdView.loadAd(adRequest);

            /**HIDE AD ONCE CLOSED**/
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Once the user closes the banner ad it is removed from the layout instead of
                    // staying as empty space.
                    mAdView.setVisibility(View.GONE);
                }
            });
        }catch(NullPointerException e){}


        //TUTORIAL DIALOG
        if (MainActivity.tutorial_mode) {
            // First of three chained tutorial tooltips, anchored to the root view and centered;
            // all are modal and ignore outside and inside touches, so only their Skip and Next
            // buttons move the tutorial on.
            final SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                    .anchorView(getActivity().findViewById(R.id.adView).getRootView())
                    .transparentOverlay(false)
                    .dismissOnOutsideTouch(false)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .showArrow(false)
                    .gravity(Gravity.CENTER)
                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                    .text(getActivity().getResources().getString(R.string.wt_7))
                    .build();
            tooltip.show();

            Utils.animatePulse(tooltip.findViewById(R.id.btnSkip));
            Utils.animatePulse(tooltip.findViewById(R.id.btnNext));


            // Skip hands the current tooltip to Utils.showDialogBuilderSkip, which decides whether
            // to end the tutorial.
            tooltip.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Utils.showDialogBuilderSkip(getActivity(), tooltip);
                }
            });
            tooltip.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each Next dismisses the current tooltip before building the following one,
                    // so at most one tutorial tooltip is on screen.
                    if (tooltip.isShowing())
                        tooltip.dismiss();

                    // Second step, shown below the floating-widget row with a white arrow.
                    final SimpleTooltip tooltip2 = new SimpleTooltip.Builder(getActivity())
                            .anchorView(getActivity().findViewById(R.id.fw))
                            .transparentOverlay(false)
                            .dismissOnOutsideTouch(false)
                            .dismissOnInsideTouch(false)
                            .modal(true)
                            .gravity(Gravity.BOTTOM)
                            .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                            .text(getActivity().getResources().getString(R.string.wt_8))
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

                            if (tooltip2.isShowing())
                                tooltip2.dismiss();

                            // Last step, anchored below the help row.
                            final SimpleTooltip tooltip3 = new SimpleTooltip.Builder(getActivity())
                                    .anchorView(getActivity().findViewById(R.id.helpRow))
                                    .transparentOverlay(false)
                                    .dismissOnOutsideTouch(false)
                                    .dismissOnInsideTouch(false)
                                    .showArrow(false)
                                    .modal(true)
                                    .gravity(Gravity.BOTTOM)
                                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                    .text(getActivity().getResources().getString(R.string.wt_9))
                                    .build();
                            tooltip3.show();

                            Utils.animatePulse(tooltip3.findViewById(R.id.btnSkip));
                            Utils.animatePulse(tooltip3.findViewById(R.id.btnNext));


                            // On the last step Skip is hidden and Next is relabelled as finish, so
                            // the tutorial can only end through the finish handler below.
                            tooltip3.findViewById(R.id.btnSkip).setVisibility(View.GONE);
                            final TextView tw = tooltip3.findViewById(R.id.btnNext);
                            tw.setText(getActivity().getResources().getString(R.string.wt_finish));
                            tw.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (tooltip3.isShowing())
                                        tooltip3.dismiss();

                                    // Leaving tutorial mode and marking the setup as done here
                                    // means later visits to this screen show the interstitial and
                                    // skip the tooltips.
                                    MainActivity.tutorial_mode = false;
                                    PreferencesDAO.setCreated(true);

                                    // The drawer is rebuilt now that tutorial mode is off.
                                    MainActivity.getInstance().initDrawer();

                                    // Non-cancelable closing dialog: the positive button asks for
                                    // a rating, cancel just closes, and the neutral button opens a
                                    // feedback email.
                                    new AlertDialog.Builder(getActivity())
                                            .setCancelable(false)
                                            .setTitle(getActivity().getResources().getString(R.string.wt_finish_dialog_title))
                                            .setMessage(getActivity().getResources().getString(R.string.wt_finish_dialog_msg))
                                            .setIcon(null)
                                            .setPositiveButton(getActivity().getResources().getString(R.string.wt_finish_dialog_positive), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Utils.rateThisApp(true);
                                                }
                                            })
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .setNeutralButton(getActivity().getResources().getString(R.string.wt_finish_dialog_neutral), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // ACTION_SENDTO with a mailto URI limits the chooser
                                                    // to email apps; setData is called after setType,
                                                    // and since setData clears the type the intent is
                                                    // matched on the mailto scheme alone.
                                                    Intent i = new Intent(Intent.ACTION_SENDTO);
                                                    i.setType("text/plain");
                                                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_default_subject));
                                                    i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedback_default_text));
                                                    i.setData(Uri.parse("mailto:feedback@mail.example"));
                                                    // NEW_TASK lets the email app open in its own task,
                                                    // separate from this app's back stack.
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(i);
                                                }
                                            })
                                            .show();

                                }
                            });


                        }
                    });
                }
            });
        }
    }
}

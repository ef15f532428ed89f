/*
 * Shows a toolkit screen with four text buttons, and each button opens one cleanup activity,
 * sometimes after a full-screen interstitial ad. onViewCreated wires each button to a static
 * launcher and passes the fragment itself. The four launchers run the same sequence and differ
 * only in the activity they start. They coordinate through static state in AppUtils (canPlay,
 * timeInterval, interstitialAd, isLoading) and one stored value, "mytime", so the ad throttle is
 * shared by all four buttons. Navigation happens either directly or from the ad's dismiss or
 * failure callback, always with a fade-in/fade-out transition.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.TimePreferences;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.BatterySaverActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.CPUCoolerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.JunkCleanerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.PhoneBoosterActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.concurrent.TimeUnit;

/**
 * Declares no fields, so recreating the fragment loses nothing; all cross-tap state lives in
 * AppUtils statics and in TimePreferences.
 */
public final class ToolkitFragment extends Fragment {

    /**
     * Passes false for attachToRoot because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toolkit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The static launchers reach the activity and start intents only through this reference.
        // Each id must exist in fragment_toolkit, or findViewById returns null and setting the
        // listener throws NullPointerException.
        final ToolkitFragment toolkit = this;
        ((TextView) view.findViewById(R.id.txt_phone_boost)).setOnClickListener(v -> launchPhoneBooster(toolkit, v));
        ((TextView) view.findViewById(R.id.txt_phone_junk)).setOnClickListener(v -> launchJunkCleaner(toolkit, v));
        ((TextView) view.findViewById(R.id.txt_cpu_cool)).setOnClickListener(v -> launchCpuCooler(toolkit, v));
        ((TextView) view.findViewById(R.id.txt_batter_saver)).setOnClickListener(v -> launchBatterySaver(toolkit, v));
    }

    // An interstitial is shown first when ads are enabled and the interval since the last one has passed.
    private static final void launchPhoneBooster(final ToolkitFragment fragment, View view) {
        // Built from the host activity on every tap; requireActivity throws IllegalStateException
        // if the fragment is no longer attached.
        final TimePreferences timePreferences = new TimePreferences(fragment.requireActivity());
        // Seconds elapsed since the last dismissed ad: the current epoch milliseconds are
        // truncated to whole seconds and cast to int, then the stored "mytime" is subtracted. For
        // example, a stored 1000 and a current 1045 give 45.
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - timePreferences.readInt("mytime");
        // When ads are disabled the throttle is ignored entirely and the activity opens at once;
        // isLoading is still cleared on this path.
        if (!AppUtils.canPlay) {
            AppUtils.isLoading = false;
            fragment.startActivity(new Intent(fragment.requireActivity(), PhoneBoosterActivity.class));
            fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        // The comparison is inclusive: with timeInterval 45 and the example above, 45 >= 45 makes
        // an ad due, while 44 elapsed seconds skips to direct navigation at the bottom.
        if (sec >= AppUtils.timeInterval.intValue()) {
            if (AppUtils.interstitialAd != null) {
                // Shows the ad only while the app process is at least STARTED, meaning in the
                // foreground. Otherwise nothing opens on this tap: the callback is still
                // registered and the method returns, so navigation depends on one of the callbacks
                // below firing.
                if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    // isLoading is raised just before show and lowered again in both callbacks.
                    AppUtils.isLoading = true;
                    AppUtils.interstitialAd.show(fragment.requireActivity());
                }
                // Registered after show is called. Both callbacks request a fresh interstitial,
                // because a shown interstitial object cannot be shown again in the Google Mobile
                // Ads SDK, and then open the target activity.
                AppUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
                        AppUtils.isLoading = false;
                        // Only a dismissed ad restarts the throttle by saving the current epoch
                        // second. The failure callback skips this write, so the next tap is still
                        // past the interval and tries an ad again.
                        timePreferences.writeInt("mytime", (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                        // Runs after the ad closes and calls requireActivity again, so it assumes
                        // the fragment is still attached at that moment.
                        fragment.startActivity(new Intent(fragment.requireActivity(), PhoneBoosterActivity.class));
                        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
                        AppUtils.isLoading = false;
                        fragment.startActivity(new Intent(fragment.requireActivity(), PhoneBoosterActivity.class));
                        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
                return;
            }
            // The interval has passed but no ad is loaded, so a load is requested for a later tap
            // and navigation proceeds without an ad. "mytime" is left unchanged, so the next tap
            // is due for an ad again.
            AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
            AppUtils.isLoading = false;
            fragment.startActivity(new Intent(fragment.requireActivity(), PhoneBoosterActivity.class));
            fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        // Still inside the interval, so the activity opens directly and no ad load is requested.
        AppUtils.isLoading = false;
        fragment.startActivity(new Intent(fragment.requireActivity(), PhoneBoosterActivity.class));
        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Runs the same sequence as launchPhoneBooster but targets JunkCleanerActivity. It reads and
     * writes the same "mytime" key, so an ad dismissed from any button delays ads for all four.
     */
    private static final void launchJunkCleaner(final ToolkitFragment fragment, View it) {
        final TimePreferences timePreferences = new TimePreferences(fragment.requireActivity());
        // Same elapsed-seconds arithmetic as the other launchers, so a value written by another
        // button's dismiss is counted here.
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - timePreferences.readInt("mytime");
        if (!AppUtils.canPlay) {
            AppUtils.isLoading = false;
            fragment.startActivity(new Intent(fragment.requireActivity(), JunkCleanerActivity.class));
            fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        // Same inclusive threshold taken from the shared AppUtils.timeInterval.
        if (sec >= AppUtils.timeInterval.intValue()) {
            if (AppUtils.interstitialAd != null) {
                if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    AppUtils.isLoading = true;
                    AppUtils.interstitialAd.show(fragment.requireActivity());
                }
                AppUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
                        AppUtils.isLoading = false;
                        // Saving the time only on dismissal keeps failed shows from resetting the
                        // throttle.
                        timePreferences.writeInt("mytime", (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                        fragment.startActivity(new Intent(fragment.requireActivity(), JunkCleanerActivity.class));
                        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show still replaces the ad object and navigates, so the button
                        // never stays dead after a show error.
                        AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
                        AppUtils.isLoading = false;
                        fragment.startActivity(new Intent(fragment.requireActivity(), JunkCleanerActivity.class));
                        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
                return;
            }
            // No loaded ad: a load is requested and the activity opens without waiting for it.
            AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
            AppUtils.isLoading = false;
            fragment.startActivity(new Intent(fragment.requireActivity(), JunkCleanerActivity.class));
            fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        AppUtils.isLoading = false;
        fragment.startActivity(new Intent(fragment.requireActivity(), JunkCleanerActivity.class));
        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same sequence again, targeting CPUCoolerActivity, with the same canPlay gate, shared
     * throttle and callback handling.
     */
    private static final void launchCpuCooler(final ToolkitFragment fragment, View it) {
        final TimePreferences timePreferences = new TimePreferences(fragment.requireActivity());
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - timePreferences.readInt("mytime");
        if (!AppUtils.canPlay) {
            AppUtils.isLoading = false;
            fragment.startActivity(new Intent(fragment.requireActivity(), CPUCoolerActivity.class));
            fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        // An ad is due only when at least timeInterval seconds have passed since the last
        // dismissal from any of the four buttons.
        if (sec >= AppUtils.timeInterval.intValue()) {
            if (AppUtils.interstitialAd != null) {
                // Process-wide foreground check; if the app is in the background the ad is not
                // shown and this tap opens nothing.
                if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    AppUtils.isLoading = true;
                    AppUtils.interstitialAd.show(fragment.requireActivity());
                }
                AppUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
                        AppUtils.isLoading = false;
                        // The throttle restarts from the moment the user closes the ad, not from
                        // the moment it was shown.
                        timePreferences.writeInt("mytime", (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                        fragment.startActivity(new Intent(fragment.requireActivity(), CPUCoolerActivity.class));
                        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
                        AppUtils.isLoading = false;
                        fragment.startActivity(new Intent(fragment.requireActivity(), CPUCoolerActivity.class));
                        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
                return;
            }
            // Requests a replacement ad and navigates immediately, leaving the stored time as it
            // was.
            AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
            AppUtils.isLoading = false;
            fragment.startActivity(new Intent(fragment.requireActivity(), CPUCoolerActivity.class));
            fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        AppUtils.isLoading = false;
        fragment.startActivity(new Intent(fragment.requireActivity(), CPUCoolerActivity.class));
        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Last of the four identical launchers, targeting BatterySaverActivity.
     */
    private static final void launchBatterySaver(final ToolkitFragment fragment, View it) {
        final TimePreferences timePreferences = new TimePreferences(fragment.requireActivity());
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - timePreferences.readInt("mytime");
        if (!AppUtils.canPlay) {
            AppUtils.isLoading = false;
            fragment.startActivity(new Intent(fragment.requireActivity(), BatterySaverActivity.class));
            fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        // Compares against the same stored "mytime" as the other buttons, so any button can
        // consume the ad slot.
        if (sec >= AppUtils.timeInterval.intValue()) {
            if (AppUtils.interstitialAd != null) {
                if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    AppUtils.isLoading = true;
                    // Shows the ad over the host activity; navigation then waits for one of the
                    // callbacks below.
                    AppUtils.interstitialAd.show(fragment.requireActivity());
                }
                AppUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
                        AppUtils.isLoading = false;
                        // Writes the epoch second that the next tap on any button compares
                        // against.
                        timePreferences.writeInt("mytime", (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                        fragment.startActivity(new Intent(fragment.requireActivity(), BatterySaverActivity.class));
                        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Fresh load, cleared flag and direct navigation, with no timestamp
                        // written.
                        AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
                        AppUtils.isLoading = false;
                        fragment.startActivity(new Intent(fragment.requireActivity(), BatterySaverActivity.class));
                        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
                return;
            }
            AppUtils.loadInterstitialAd((AppCompatActivity) fragment.requireActivity());
            AppUtils.isLoading = false;
            fragment.startActivity(new Intent(fragment.requireActivity(), BatterySaverActivity.class));
            fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        // Interval not yet reached: the activity opens with the fade transition and no ad.
        AppUtils.isLoading = false;
        fragment.startActivity(new Intent(fragment.requireActivity(), BatterySaverActivity.class));
        fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

/*
 * Gathers static helpers and shared state for the video player code: ad unit IDs and interstitial
 * loading, playback and ad flags, reflection that converts an Activity to translucent, gravity
 * helpers, track-type mapping, transition exclusion and snackbars. All state lives in public
 * static fields, so values such as interstitialAd and muteChoice are shared by every caller in the
 * process, and any caller may overwrite them. loadInterstitialAd only starts a request; its
 * callback later fills or clears interstitialAd.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.SystemClock;
import android.transition.Transition;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Method;

public final class AppUtils {
    public static String bannerAdUnitId = null;
    public static String interstitialAdUnitId = null;
    public static String nativeAdUnitId = null;
    public static String rewardedAdUnitId = null;
    public static String appOpenAdUnitId = null;

    /**
     * Set by loadInterstitialAd's callback. It is null until a load succeeds and again after a
     * failed load, so readers must null-check it.
     */
    public static InterstitialAd interstitialAd = null;

    static {
        bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";

        interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

        nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";

        rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

        appOpenAdUnitId = "YOUR_APP_OPEN_AD_UNIT_ID";
    }


    /**
     * Returns at once. Until a callback arrives, interstitialAd keeps its previous value, and if
     * two loads overlap, whichever callback runs last decides the field.
     */
    public static void loadInterstitialAd(final AppCompatActivity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, AppUtils.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                AppUtils.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd rewardedAd) {
                AppUtils.interstitialAd = rewardedAd;
            }
        });
    }

    public static Integer timeInterval = 41;
    public static NativeAd nativeAd = null;

    public static int retryCount = 0;

    public static boolean isLoading = false;

    public static Boolean showAds = Boolean.TRUE;

    public static int adFrequency = 4;

    /**
     * Every video player passes this value to applyMuteChoice once it finishes preparing.
     */
    public static int muteChoice = -2;

    /** True while the video player is muted. */
    public static boolean isMuted = false;

    public static boolean isAdShown = false;

    public static boolean isShowingAd = false;

    public static boolean canPlay = true;

    public static AdView rewardedAd = null;

    public static boolean isShowing = false;

    /**
     * Uses an absolute tolerance: 1.00005f and 1.0f count as equal, but 1.0002f and 1.0f do not.
     * NaN on either side gives false.
     */
    public static boolean isFloatEqual(float a, float b) {
        return Math.abs(a - b) < 0.0001F;
    }

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Any exception from either reflection path is caught and printed. On failure the activity
     * stays unchanged and the caller gets no signal.
     */
    public static void makeActivityTranslucent(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                makeTranslucentLollipop(activity);
            } else {
                makeTranslucentLegacy(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void makeTranslucentLegacy(Activity activity) throws Exception {
        Class convertListenerClazz = null;
        // Searches Activity's public nested classes by simple name. If none matches, the method
        // returns without doing anything.
        for (Class clazz : Activity.class.getClasses()) {
            if ("TranslucentConversionListener".equals(clazz.getSimpleName())) {
                convertListenerClazz = clazz;
                break;
            }
        }
        if (convertListenerClazz != null) {
            Method method = Activity.class.getMethod(
                    "convertToTranslucent", convertListenerClazz);
            // The one-element array passes null as the listener argument, so it is not read as an
            // empty argument list.
            method.invoke(activity, new Object[]{null});
        }
    }

    private static void makeTranslucentLollipop(Activity activity)
            throws Exception {
        Class convertListenerClazz = null;
        for (Class clazz : Activity.class.getClasses()) {
            if ("TranslucentConversionListener".equals(clazz.getSimpleName())) {
                convertListenerClazz = clazz;
                break;
            }
        }
        if (convertListenerClazz != null) {
            // This overload also takes ActivityOptions. They are read from the activity through
            // the non-public getActivityOptions method, which setAccessible opens for the call.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Method method = Activity.class.getMethod("convertToTranslucent", convertListenerClazz,
                    ActivityOptions.class);
            Object options = getActivityOptions.invoke(activity);
            method.invoke(activity, null, options);
        }
    }

    public static int getAbsoluteGravity(View view, int gravity) {
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(view));
    }

    /**
     * Masks with 7, the horizontal gravity bits. Example: in a left-to-right view, END |
     * CENTER_VERTICAL resolves to 0x15 and the mask leaves 0x5, RIGHT; in a right-to-left view,
     * START also gives 0x5.
     */
    public static int getHorizontalGravity(View view, int gravity) {
        int absGravity = getAbsoluteGravity(view, gravity);
        return absGravity & 7;
    }


    /**
     * Track types 1 (video) and 2 (audio) become ExoPlayer's 2 and 1, and 3 (text) is kept. Any
     * other value gives -1.
     */
    public static int toExoTrackType(int trackType) {
        int exoType = -1;
        switch (trackType) {
            case 1:
                exoType = 2;
                break;
            case 2:
                exoType = 1;
                break;
            case 3:
                exoType = 3;
                break;
        }
        return exoType;
    }

    /**
     * Keeps 1, 2 and 3 and maps anything else to 0. hasTrack and getTrackIndex in IjkVideoPlayer
     * treat 0 as no matching type.
     */
    public static int toIjkTrackType(int trackType) {
        int ijkType = 0;
        switch (trackType) {
            case 1:
                ijkType = 1;
                break;
            case 2:
                ijkType = 2;
                break;
            case 3:
                ijkType = 3;
                break;
        }
        return ijkType;
    }


    /**
     * The views in toExclude are the ones kept in the transition; every other direct child of
     * root, matched by reference, is excluded. A null or empty toExclude excludes every child, and
     * grandchildren are never visited.
     */
    public static void excludeChildrenFromTransition(Transition transition, ViewGroup root,
                                                     View... toExclude) {
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = root.getChildAt(i);
            boolean shouldExclude = false;
            if (toExclude != null) {
                for (View exclude : toExclude) {
                    if (view == exclude) {
                        shouldExclude = true;
                        break;
                    }
                }
            }
            if (!shouldExclude) {
                transition.excludeTarget(view, true);
            }
        }
    }

    public static boolean isLayoutRtl(View view) {
        return (ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Down time and event time are both the current uptime, and the position is 0,0. The caller
     * should recycle the event.
     */
    public static MotionEvent obtainCancelEvent() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
    }

    public static void showSnackbar(View view, int textId,
                                    int length) {
        showSnackbarRes(view, textId, false, length);
    }


    public static void showSnackbarRes(View view, int textId, boolean selectable,
                                       int length) {
        CharSequence text = view.getResources().getText(textId);
        showSnackbarText(view, text, selectable, length);
    }

    public static void showSnackbarText(View view, CharSequence text, boolean selectable,
                                        int length) {
        final Snackbar snackbar = Snackbar.make(view, text, length);
        final TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        // Removes the line limit, so long messages wrap instead of being cut off.
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setTextIsSelectable(selectable);
        // The action, labelled with the undo string, only dismisses the snackbar.
        snackbar.setAction(R.string.undo, v -> snackbar.dismiss());
        snackbar.show();
    }
}

/*
 * Shows an app-open full-screen ad each time the whole process comes to the foreground. The
 * constructor subscribes the instance to activity callbacks, which track the activity to show on,
 * and to the process lifecycle, whose ON_START calls showAdIfAvailable. A loaded ad is held in
 * appOpenAd until it is dismissed or fails to show; both callbacks clear it and start the next
 * load. The showing flag is static, set only through Companion, and shared by every instance.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public final class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

  /**
   * Private constructor, so this field is the only Companion, and it is the route the show
   * callbacks use to change the static showing flag.
   */
  public static final Companion companion = new Companion();

  private AppOpenAd appOpenAd;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  private final App myApplication;

  /**
   * Set when an activity starts or resumes and cleared when any activity is destroyed; it is the
   * activity passed to show.
   */
  private Activity currentActivity;

  public AppOpenManager(App myApplication) {
    this.myApplication = myApplication;
    this.myApplication.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  /**
   * Request an ad
   */

  public final void loadAd() {
    // Any held ad blocks a new request, whatever its age; loadTime is recorded but not compared
    // here.
    if (isAdAvailable()) {
      return;
    }
    loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
      @Override
      public void onAdLoaded(AppOpenAd ad) {
        super.onAdLoaded(ad);
        setAppOpenAd(ad);
        // Milliseconds since the epoch at the moment the ad arrived.
        setLoadTime(AppOpenManager.this, new Date().getTime());
      }

      @Override
      public void onAdFailedToLoad(LoadAdError er) {

        // appOpenAd stays null after a failure, so the next foreground or show call requests
        // again.
        super.onAdFailedToLoad(er);
      }
    };
    // Continue to load new ad
    AdRequest request = createAdRequest();
    AppOpenAd.load(myApplication, AppUtils.appOpenAdUnitId, request,
        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
  }

  private AdRequest createAdRequest() {
    return new AdRequest.Builder().build();
  }


  /**
   * Check if an ad exists
   */

  public final boolean isAdAvailable() {
    if (appOpenAd == null) {
      return false;
    } else {
      return true;
    }
  }

  private long loadTime;

  public final void showAdIfAvailable() {
    // When the ad is currently displaying or when no ad is ready, load a new ad
    if (isShowingAd || !isAdAvailable()) {
      loadAd();
      return;
    }

    // When AppUtils.isLoading is true, nothing is shown and no load is started; the held ad is
    // kept for the next foreground.
    if (!AppUtils.isLoading) {
      FullScreenContentCallback fullScreenContentCallback =
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              // Clearing comes before loadAd, because loadAd returns early while appOpenAd is
              // non-null.
              setAppOpenAd(null);
              AppOpenManager.companion.setShowingAd(false);
              loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              // Dropped as on dismissal, so that a fresh ad is loaded instead of retrying this one.
              setAppOpenAd(null);
              loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
              // The flag turns true only once the ad is actually on screen, not when show is
              // called.
              AppOpenManager.companion.setShowingAd(true);
            }
          };
      if (appOpenAd != null) {
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      }
      if (appOpenAd != null) {
        appOpenAd.show(currentActivity);
      }
    }
  }

  private static boolean isShowingAd = false;

  /**
   * ActivityLifecycleCallback methods.
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  /**
   * Fired by the process lifecycle when the app as a whole moves to the foreground, not for each
   * activity start.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public final void onStart() {
    showAdIfAvailable();
  }

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;

  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    currentActivity = null;
  }

  public static final class Companion {
    private Companion() {
    }

    public final void setShowingAd(boolean b) {
      AppOpenManager.setShowingAdState(b);
    }
  }


  public static void setShowingAdState(boolean b) {
    isShowingAd = b;
  }


  /**
   * Static with an explicit target so the anonymous load callback can write the private field
   * through AppOpenManager.this.
   */
  public static void setLoadTime(AppOpenManager manager, long b) {
    manager.loadTime = b;
  }

  /**
   * Passing null makes isAdAvailable false, which re-enables loadAd.
   */
  public void setAppOpenAd(AppOpenAd ad)
  {
    appOpenAd = ad;
  }

}

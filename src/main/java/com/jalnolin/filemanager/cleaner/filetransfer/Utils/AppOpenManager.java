package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;

import java.util.Date;

/**
 * Shows an app-open ad on the ON_START event. It tracks the current activity so there is somewhere
 * to show the ad.
 */
public final class AppOpenManager implements androidx.lifecycle.h_2, Application.ActivityLifecycleCallbacks {

  public static final Companion companion = new Companion();

  private com.google.android.gms.ads.y.a appOpenAd;
  private com.google.android.gms.ads.y.a.a_2 loadCallback;
  private final App myApplication;
  private boolean showingAdFlag;

  private Activity currentActivity;

  public AppOpenManager(App myApplication) {
    this.myApplication = myApplication;
    this.showingAdFlag = showingAdFlag;
    this.myApplication.registerActivityLifecycleCallbacks(this);
    androidx.lifecycle.r.j().a().a(this);
  }

  /**
   * Request an ad
   */

  public final void loadAd() {
    // At most one loaded ad is held. A new request goes out only once the held ad has been
    // cleared.
    if (isAdAvailable()) {
      return;
    }
    loadCallback = new com.google.android.gms.ads.y.a.a_2() {
      @Override
      public void b(com.google.android.gms.ads.y.a ad) {
        super.b(ad);
        // Storing the ad makes isAdAvailable true, so later loadAd calls do nothing until the ad
        // is shown and dismissed.
        setAppOpenAd(ad);
        // Load time is recorded in epoch milliseconds.
        setLoadTime(AppOpenManager.this, new Date().getTime());
      }

      @Override
      public void a(com.google.android.gms.ads.m_2 er) {

        super.a(er);
      }
    };
    // Continue to load new ad
    com.google.android.gms.ads.f_2 request = createAdRequest();
    com.google.android.gms.ads.y.a.a(myApplication, AppUtils.appOpenAdUnitId, request,
        1, loadCallback);
  }

  private com.google.android.gms.ads.f_2 createAdRequest() {
    com.google.android.gms.ads.f_2 build = new com.google.android.gms.ads.f_2.a().c();
    return build;
  }


  /**
   * Check if an ad exists
   */

  public final boolean isAdAvailable() {
    // An ad counts as available whenever one is stored.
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

    // While AppUtils.isLoading is set, nothing is shown and no new load is requested.
    if (!AppUtils.isLoading) {
      com.google.android.gms.ads.l_2 fullScreenContentCallback =
          new com.google.android.gms.ads.l_2() {
            @Override
            public void a() {
              // Clear the ad before calling loadAd, because loadAd returns early while an ad is
              // held.
              setAppOpenAd(null);
              AppOpenManager.companion.setShowingAd(false);
              loadAd();
            }

            @Override
            public void b(com.google.android.gms.ads.a adError) {
            }

            @Override
            public void d() {
              // Set when the ad starts showing, so a foreground event during display requests a
              // load instead of showing again.
              AppOpenManager.companion.setShowingAd(true);
            }
          };
      if (appOpenAd != null) {
        appOpenAd.b(fullScreenContentCallback);
      }
      if (appOpenAd != null) {
        // Shown in the most recently started or resumed activity. After any onActivityDestroyed
        // call this is null.
        appOpenAd.c(currentActivity);
      }
    }
  }

  /**
   * Static, so it is shared across instances. It is written through setShowingAdState.
   */
  private static boolean isShowingAd = false;

  /**
   * ActivityLifecycleCallback methods.
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @androidx.lifecycle.q(androidx.lifecycle.e_2.b_2.ON_START)
  public final void onStart() {
    showAdIfAvailable();
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // Tracked here and on resume so the ad has an activity to show in.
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
    // Cleared when any activity is destroyed, even one that is not the current one.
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


  public static void setLoadTime(AppOpenManager manager, long b) {
    manager.loadTime = b;
  }

  public void setAppOpenAd(com.google.android.gms.ads.y.a ad)
  {
    appOpenAd = ad;
  }

}

/*
 * Shows the battery temperature as the CPU temperature and runs a cool-down flow. A
 * battery-changed receiver registered in onCreate converts the temperature extra. At 20°C or above
 * it switches the screen to an overheated state, rebuilds the shared app list and calls
 * loadInstalledApps to fill a horizontal list of user apps. The cool button then opens
 * CpuScannerActivity and, two seconds later, restores the normal state. Each onResume puts a
 * banner at the bottom, either a fresh AdView or the already loaded one held in static AppUtils
 * fields.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.AppListAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.AppItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPUCoolerActivity extends ThemedActivity {

    TextView temperatureText,coolButton;
    /**
     * Degrees Celsius, taken from the battery broadcast's extra, which is reported in tenths of a
     * degree.
     */
    float temperature;
    /**
     * Counts user apps added to the current appList. It is reset to 0 whenever the receiver starts
     * a new list.
     */
    int appCount=0;
    /**
     * Static, so the list belongs to the class rather than one screen. It is replaced with a new
     * empty list on each overheated broadcast.
     */
    public static List<AppItem> appList;
    AppListAdapter adapter;
    List<AppItem> pendingApps;
    RecyclerView recyclerView;
    TextView mainStatusText,detailStatusText,noOverheatingText;
    ImageView tempImage;
    Toolbar toolbar;

    /**
     * Registered without a handler, so it runs on the main thread. Because onCreate holds that
     * thread, the sticky broadcast is delivered only after onCreate has assigned the views.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                // The cast to float happens before the division, so 315 becomes 31.5 rather than
                // 31. A missing extra gives 0.0, which skips the overheated branch.
                temperature = (float) intent.getIntExtra("temperature", 0) / 10;
                temperatureText.setText("" + temperature + "°C");

                // 20.0 itself counts as overheated. Below 20, nothing changes and the defaults
                // from onCreate remain.
                if (temperature >= 20) {

                    // Each qualifying broadcast starts a fresh list and count, so repeated
                    // broadcasts do not pile up duplicates, and the six-app cap in
                    // loadInstalledApps applies per pass.
                    appList = new ArrayList<>();
                    appCount = 0;
                    pendingApps = new ArrayList<>();
                    tempImage.setImageResource(R.drawable.red_fun);
                    mainStatusText.setText("OVERHEATED");
                    mainStatusText.setTextColor(Color.parseColor("#FD7B65"));
                    detailStatusText.setText("Apps are causing problem hit cool down");
                    noOverheatingText.setText("");
                    coolButton.setText("Cool Down");
                    coolButton.setBackgroundResource(R.drawable.cool_cpu);
                    coolButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The scanner screen opens first; the reset below runs two seconds
                            // later, normally while that screen is in front.
                            Intent i=new Intent(CPUCoolerActivity.this,CpuScannerActivity.class);
                            startActivity(i);

                            // The Handler binds to the main looper because this click runs on the
                            // main thread. The reset shows a fixed 20.5°C and clears the adapter,
                            // so the app row disappears.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    noOverheatingText.setText("Currently No App causing Overheating");
                                    mainStatusText.setText("NORMAL");
                                    mainStatusText.setTextColor(Color.parseColor("#24D149"));
                                    detailStatusText.setText("CPU Temperature is GOOD");
                                    detailStatusText.setTextColor(Color.parseColor("#24D149"));
                                    coolButton.setText("Cooled");
                                    coolButton.setBackgroundResource(R.drawable.cooled_cpu);
                                    tempImage.setImageResource(R.drawable.fan);
                                    temperatureText.setText("20.5°C");
                                    recyclerView.setAdapter(null);
                                }
                            },2000);


                            // The first click replaces its own listener, so later clicks only show
                            // the toast instead of reopening the scanner. A later overheated
                            // broadcast, if the receiver is still registered, installs the scanner
                            // listener again.
                            coolButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LayoutInflater layoutInflater
                                            = (LayoutInflater)CPUCoolerActivity.this
                                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View popupView = layoutInflater.inflate(R.layout.my_toast, null);
                                    final TextView textView = (TextView)popupView.findViewById(R.id.textView1);
                                    textView.setText("CPU Temperature is Already Normal.");
                                    Toast toast = new Toast(CPUCoolerActivity.this);
                                    // Centred vertically and shifted down by 70 pixels.
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 70);
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    toast.setView(popupView);
                                    toast.show();
                                }
                            });
                        }
                    });

                    // The API 23 overload takes only the style; older devices need the Context
                    // form. Medium text is used below 23 and small text from 23.
                    if(Build.VERSION.SDK_INT<23) {
                        detailStatusText.setTextAppearance(context,android.R.style.TextAppearance_Medium);
                    }
                    else {
                        detailStatusText.setTextAppearance(android.R.style.TextAppearance_Small);
                    }
                    // Set after the appearance, because applying a text appearance style can
                    // replace the text colour.
                    detailStatusText.setTextColor(Color.parseColor("#FD7B65"));

                    recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInLeftAnimator());
                    recyclerView.getItemAnimator().setAddDuration(10000l);

                    adapter = new AppListAdapter(appList);

                    // Horizontal, not reversed, so apps line up left to right.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                    OvershootInterpolator interpolator = new OvershootInterpolator(1.f);
                    // A tension of 1.0 gives a smaller overshoot than the interpolator's default
                    // of 2.0.
                    recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInUpAnimator(interpolator));
                    recyclerView.computeHorizontalScrollExtent();
                    // The adapter wraps the same appList object that loadInstalledApps fills.
                    // Items added there appear after notifyDataSetChanged.
                    recyclerView.setAdapter(adapter);

                    // Must run last in this branch, because it writes to appList and calls
                    // adapter, which are both set just above.
                    loadInstalledApps();
                }
            }catch (Exception e){}
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loadInstalledApps may already have unregistered the receiver. A second
        // unregisterReceiver then throws IllegalArgumentException, which this catch absorbs.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpu_cooler);

        try {
            // Registered before the views are looked up. Everything in this try shares one empty
            // catch, so a failure leaves the later fields null.
            registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            tempImage = (ImageView) findViewById(R.id.tempimg);
            mainStatusText = (TextView) findViewById(R.id.showmain);
            detailStatusText = (TextView) findViewById(R.id.showsec);
            coolButton = (TextView) findViewById(R.id.coolbutton);
            noOverheatingText = (TextView) findViewById(R.id.nooverheating);

            // Normal state is the default; the receiver overrides it when the first broadcast
            // reads 20°C or more.
            mainStatusText.setText("NORMAL");
            detailStatusText.setText("CPU Temperature is GOOD");
            noOverheatingText.setText("Currently No App causing Overheating");
            coolButton.setText("Cooled");
            coolButton.setBackgroundResource(R.drawable.cooled_cpu);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            coolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater layoutInflater
                            = (LayoutInflater)CPUCoolerActivity.this
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.my_toast, null);
                    final TextView textView = (TextView)popupView.findViewById(R.id.textView1);
                    textView.setText("CPU Temperature is Already Normal.");
                    Toast toast = new Toast(CPUCoolerActivity.this);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 70);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(popupView);
                    toast.show();
                }
            });

            tempImage.setImageResource(R.drawable.fan);

            // Assigned last, but still before any onReceive can run (see the receiver).
            temperatureText = (TextView) findViewById(R.id.batterytemp);
        }
        catch(Exception e){}
    }

    /**
     * Adds user-installed apps to appList. appCount starts at 0 with each new list and counts up to
     * six apps; the seventh user app finds appCount at 6, unregisters the receiver and ends the
     * scan.
     */
    public void loadInstalledApps() {
        PackageManager localPackageManager = getPackageManager();
        // Raw list, so each element is cast to ApplicationInfo. Every installed package is
        // visited, system ones included; the flag check further down filters them.
        List localList = localPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if (localList != null) {
            for (int i = 0; i < localList.size(); i++) {
                String newPackage = ((ApplicationInfo) localList.get(i)).packageName;
                // The empty branch skips this app's own package.
                if (newPackage.equals("com.jalnolin.filemanager.cleaner.filetransfer")){
                } else {

                    try {
                        // Each lookup repeats getApplicationInfo for the same package. A package
                        // removed since the list was taken throws NameNotFoundException, and that
                        // package is skipped.
                        String pkgAppsName = (String) localPackageManager.getApplicationLabel(localPackageManager.getApplicationInfo(newPackage, PackageManager.GET_META_DATA));
                        AppItem appItem = new AppItem();
                        appItem.setAppName(pkgAppsName);
                        File file = new File(localPackageManager.getApplicationInfo(newPackage, PackageManager.GET_META_DATA).publicSourceDir);
                        long length = file.length();
                        // Integer division happens before the string join: 45,600,000 bytes gives
                        // 45, plus 20 is 65, so the text is "65MB".
                        appItem.setSize(length / 1000000 + 20 + "MB");
                        ApplicationInfo mapp = localPackageManager.getApplicationInfo(newPackage, PackageManager.GET_META_DATA);
                        Drawable pkgIcon = getPackageManager().getApplicationIcon(((ApplicationInfo) localList.get(i)).packageName);
                        appItem.setIcon(pkgIcon);
                        // Only apps without FLAG_SYSTEM are added; system apps still trigger the
                        // notify below.
                        if ((mapp.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        // stop listening for battery updates once more than five user apps are listed
                        if (appCount > 5){
                           unregisterReceiver(batteryReceiver);
                            // Leaves the whole package loop, so at most six apps are listed. The
                            // size check after the loop still runs.
                            break;
                        }
                            appList.add(appItem);
                            appCount++;
                        }
                        // Runs once per package that resolved, not only when an item was added.
                        adapter.notifyDataSetChanged();
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        }

        if (appList.size() > 1){
            adapter = new AppListAdapter(appList);
            adapter.notifyDataSetChanged();
        }
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, truncating: 1080 px at density 2.75 gives 392.7, so 392 dp. The
        // banner height is then chosen for the current orientation.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate.
        loadBannerAd();
    }

    private void loadBannerAd() {

        RelativeLayout relativeLayout = findViewById(R.id.relative_bottom);
        // isShowing is static and shared. It is set true by the listener's onAdLoaded() and false on a
        // failed load. While it is false, every resume creates and adds a new AdView.
        if (!AppUtils.isShowing) {
            // An earlier banner that failed or is still loading comes out, so one view stays.
            if (AppUtils.rewardedAd != null && AppUtils.rewardedAd.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            // The new view takes this activity as its context and is kept in a static field, so
            // later screens can reuse it once it has loaded.
            AppUtils.rewardedAd = new AdView(this);
            AppUtils.rewardedAd.setAdUnitId(AppUtils.rewardedAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Size and unit id are set before loadAd, since the view needs both to request an ad.
            AppUtils.rewardedAd.setAdSize(getAdSize());
            // Added before loading, so the space at the bottom is claimed while the request is
            // pending.
            relativeLayout.addView(AppUtils.rewardedAd);
            AppUtils.rewardedAd.loadAd(adRequest);

            // The listener is attached after loadAd, and only onAdLoaded() and onAdFailedToLoad change
            // state.
            AppUtils.rewardedAd.setAdListener(new AdListener() {
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppUtils.isShowing = false;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppUtils.isShowing = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } else {
            // An ad has already loaded, so the shared view is reused without a new request.
            if (AppUtils.rewardedAd != null) {
                // A view can have only one parent, and addView throws IllegalStateException if it
                // is still attached elsewhere, for example to another screen's layout.
                if (AppUtils.rewardedAd.getParent() != null) {
                    ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
                }
                relativeLayout.addView(AppUtils.rewardedAd);
            }
        }
    }
}

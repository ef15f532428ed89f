/*
 * Shows a breakdown of junk in four categories (cache, temp, residue, system), with sizes drawn
 * from Random and summed into totalJunk. Tapping the button while needsClean is true opens
 * SacnningJunkActivity with that total. Two seconds later the same tap switches this screen's
 * views to a zero state, clears needsClean and sets an alarm that sends a broadcast to Alaram_Junk
 * after ten minutes. Later taps only show a custom toast. Like the other screens, each resume
 * places the banner through the static AdView and flag kept in AppUtils.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast.Alaram_Junk;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Random;

public class JunkCleanerActivity extends ThemedActivity {
    /**
     * Static, so it holds the button of the most recently created instance. The delayed runnable
     * below writes through this field, not through an instance field.
     */
    public static TextView cleanButton;
    ImageView cacheIcon;
    TextView cacheText;
    TextView mainBrushText;
    /**
     * Starts true for every new instance. The click handler sets it to false only after the
     * two-second delay.
     */
    boolean needsClean = true;
    ImageView residueIcon;
    TextView residueText;
    ImageView systemIcon;
    TextView systemText;
    /**
     * Sum of the four random sizes. It is passed on as text in the "junk" extra.
     */
    int totalJunk;
    ImageView tempIcon;
    TextView tempText;
    Toolbar toolbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junk_cleaner);
        this.mainBrushText = (TextView) findViewById(R.id.mainbrush);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        cleanButton = (TextView) findViewById(R.id.mainbutton);
        this.cacheIcon = (ImageView) findViewById(R.id.cache);
        this.tempIcon = (ImageView) findViewById(R.id.temp);
        this.residueIcon = (ImageView) findViewById(R.id.residue);
        this.systemIcon = (ImageView) findViewById(R.id.system);
        this.cacheText = (TextView) findViewById(R.id.cachetext);
        this.tempText = (TextView) findViewById(R.id.temptext);
        this.residueText = (TextView) findViewById(R.id.residuetext);
        this.systemText = (TextView) findViewById(R.id.systemtext);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JunkCleanerActivity.super.onBackPressed();
            }
        });
        // Reset icons first, then fill each category with a random size in MB.
        if (this.needsClean) {
            cleanButton.setText("Clean");
            this.cacheIcon.setImageResource(R.mipmap.round);
            this.tempIcon.setImageResource(R.mipmap.round);
            this.residueIcon.setImageResource(R.mipmap.round);
            this.systemIcon.setImageResource(R.mipmap.round);
            // The ranges are: cache 5 to 24, temp 10 to 24, residue 15 to 44 and system 10 to 34,
            // so the total is 40 to 126. For example, 12, 20, 30 and 15 give 77. The header then
            // reads "77 MB" over "Calculated", and the button reads "Clean up 77 MB".
            int cacheJunk = new Random().nextInt(20) + 5;
            int tempJunk = new Random().nextInt(15) + 10;
            int residueJunk = new Random().nextInt(30) + 15;
            int systemJunk = new Random().nextInt(25) + 10;
            this.totalJunk = cacheJunk + tempJunk + residueJunk + systemJunk;
            this.mainBrushText.setText(this.totalJunk + " MB\n \nCalculated");
            // This replaces the plain "Clean" label set a few lines above.
            cleanButton.setText("Clean up " + this.totalJunk + " MB");
            this.cacheText.setText(cacheJunk + " MB");
            this.tempText.setText(tempJunk + " MB");
            this.residueText.setText(residueJunk + " MB");
            this.systemText.setText(systemJunk + " MB");
        } else {
            // Same zero state that the delayed runnable applies after a clean.
            cleanButton.setText("Cleaned");
            this.cacheIcon.setImageResource(R.mipmap.done2);
            this.tempIcon.setImageResource(R.mipmap.done2);
            this.residueIcon.setImageResource(R.mipmap.done2);
            this.systemIcon.setImageResource(R.mipmap.done2);
            this.mainBrushText.setText("CRYSTAL CLEAR");
            this.cacheText.setText("0 MB");
            this.tempText.setText("0 MB");
            this.residueText.setText("0 MB");
            this.systemText.setText("0 MB");
        }
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap: open the scanning screen with the total as a string, such as "77".
                // Leave this screen's own update for later.
                if (JunkCleanerActivity.this.needsClean) {
                    Intent intent = new Intent(JunkCleanerActivity.this, SacnningJunkActivity.class);
                    intent.putExtra("junk", "" + JunkCleanerActivity.this.totalJunk);
                    JunkCleanerActivity.this.startActivity(intent);
                    // The Handler is created on the UI thread, so the runnable runs there two
                    // seconds later, while the scanning screen is on top. This screen's views
                    // change behind it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JunkCleanerActivity.cleanButton.setText("Cleaned");
                            JunkCleanerActivity.this.cacheIcon.setImageResource(R.mipmap.done2);
                            JunkCleanerActivity.this.tempIcon.setImageResource(R.mipmap.done2);
                            JunkCleanerActivity.this.residueIcon.setImageResource(R.mipmap.done2);
                            JunkCleanerActivity.this.systemIcon.setImageResource(R.mipmap.done2);
                            JunkCleanerActivity.this.mainBrushText.setText("CRYSTAL CLEAR");
                            JunkCleanerActivity.this.cacheText.setText("0 MB");
                            JunkCleanerActivity.this.tempText.setText("0 MB");
                            JunkCleanerActivity.this.residueText.setText("0 MB");
                            JunkCleanerActivity.this.systemText.setText("0 MB");
                            // Clearing the flag here sends any later tap to the toast branch
                            // instead of starting another scan.
                            JunkCleanerActivity.this.needsClean = false;
                            // Schedule the junk reminder broadcast 10 minutes from now
                            ((AlarmManager) JunkCleanerActivity.this.getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000, PendingIntent.getBroadcast(JunkCleanerActivity.this, 0, new Intent(JunkCleanerActivity.this, Alaram_Junk.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                        }
                    }, 2000);
                    return;
                }
                // Reached once needsClean is false. The custom my_toast layout is inflated with no
                // parent and then set as the toast's view.
                View layout1 = LayoutInflater.from(JunkCleanerActivity.this).inflate(R.layout.my_toast, (ViewGroup) null);
                ((TextView) layout1.findViewById(R.id.textView1)).setText("No Junk Files ALready Cleaned.");
                Toast toast1 = new Toast(JunkCleanerActivity.this);
                // Centered vertically and shifted 70 px down from the center.
                toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 70);
                toast1.setDuration(Toast.LENGTH_LONG);
                toast1.setView(layout1);
                toast1.show();
            }
        });
    }

    /**
     * Banner width in dp is the pixel width divided by density. For example, 1440 px at density
     * 3.5 gives 411.4, which is cut to 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    /**
     * Shares AppUtils.rewardedAd and AppUtils.isShowing with the other screens. This screen either
     * creates the single banner or takes over the one that has already loaded.
     */
    private void loadBannerAd() {
        RelativeLayout bannerContainer = findViewById(R.id.relative_bottom);
        // isShowing is set only by the listener's onAdLoaded() and cleared on load failure, so a failed
        // load is retried on the next resume.
        if (!AppUtils.isShowing) {
            // An earlier banner that failed or is still loading comes out, so one view stays.
            if (AppUtils.rewardedAd != null && AppUtils.rewardedAd.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            AppUtils.rewardedAd = new AdView(this);
            AppUtils.rewardedAd.setAdUnitId(AppUtils.rewardedAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            AppUtils.rewardedAd.setAdSize(getAdSize());
            // The view is placed in the container before loading starts, so the space is taken
            // while the request runs.
            bannerContainer.addView(AppUtils.rewardedAd);
            AppUtils.rewardedAd.loadAd(adRequest);
            AppUtils.rewardedAd.setAdListener(new AdListener() {
                // Only the load callbacks change shared state. The other overrides just call the
                // parent.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppUtils.isShowing = false;
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppUtils.isShowing = true;
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            return;
        }
        // Banner already loaded: move the existing view into this screen's container
        View bannerView = AppUtils.rewardedAd;
        // addView throws if the child still has a parent, so the banner is detached from its last
        // screen before it is added here.
        if (bannerView != null) {
            if (bannerView.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            bannerContainer.addView(AppUtils.rewardedAd);
        }
    }

    /**
     * Runs on every return to this screen, for example after the scanning screen closes, so the
     * banner follows the user back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd();
    }
}

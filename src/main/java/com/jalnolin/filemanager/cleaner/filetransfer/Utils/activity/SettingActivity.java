/*
 * Shows the settings screen: a theme picker and six on/off switches whose states are kept through
 * PermissionUtils. onCreate inflates the layout, and bindViews then looks up the views, copies
 * each stored flag into a cached Boolean field and its switch, and attaches the click handlers.
 * Each switch handler flips its cached field, saves it and sets the switch to the new value, so
 * the field, the stored flag and the switch move together. The theme row opens a single-choice
 * dialog; picking an entry stores its label under theme_cool in the theme_uvs preferences and
 * recreates the activity. Leaving by back or by the toolbar arrow returns RESULT_OK.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;

import java.util.Objects;

public final class SettingActivity extends ThemedActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * Cached switch states. Each starts false, is replaced in bindViews by the value
     * PermissionUtils reports, and is otherwise flipped only by its switch's click handler, so it
     * must mirror the switch for the flip to come out right.
     */
    private Boolean comEnabled = false;
    private Boolean fileExtractorEnabled = false;
    /**
     * View references filled in bindViews; every switch and pane use is null-checked, so a layout
     * without one of these ids leaves that control unwired instead of failing.
     */
    private SwitchCompat comSwitch;
    private LinearLayout linearClear;
    private SwitchCompat newSwitch;
    private Boolean newEnabled = false;
    private Boolean videoPlayerEnabled = false;
    private SwitchCompat videoPlayerSwitch;
    private Boolean musicPlayerEnabled = false;
    private SwitchCompat musicPlayerSwitch;
    private Boolean imagePlayerEnabled = false;
    private SwitchCompat imagePlayerSwitch;
    private SwitchCompat fileExtractorSwitch;
    private TextView themeText;
    private LinearLayout themePane;


    /**
     * Builds a single-choice theme dialog with no buttons: a tap on an entry applies it at once
     * through onThemeSelected, and applyTheme dismisses the dialog.
     */
    private void showThemeDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Theme");
        String[] items = {"System default", "Light", "Dark"};
        // 0 = system default, 1 = light, 2 = dark
        int checkedItem = 2;
        // Reads the label stored by applyTheme; with nothing stored it falls back to System
        // default, so a first visit checks entry 0.
        String pref_theme = getSharedPreferences("theme_uvs", MODE_PRIVATE).getString("theme_cool", "System default");
        // Any stored value other than the first two labels leaves checkedItem at 2, so an unknown
        // string shows as Dark.
        if ("System default".equals(pref_theme)) {
            checkedItem = 0;
        } else if ("Light".equals(pref_theme)) {
            checkedItem = 1;
        }
        alertDialog.setSingleChoiceItems(items, checkedItem, (dialog, which) -> onThemeSelected(SettingActivity.this, dialog, which));
        Dialog dialog = alertDialog.create();
        // Only an outside touch is blocked; the dialog stays cancelable, so back still closes it
        // without changing the theme.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Maps the tapped index to the same labels showThemeDialog compares against; an index outside
     * 0 to 2 does nothing and leaves the dialog open.
     */
    private static final void onThemeSelected(SettingActivity activity, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.applyTheme(dialog, "System default");
                return;
            case 1:
                activity.applyTheme(dialog, "Light");
                return;
            case 2:
                activity.applyTheme(dialog, "Dark");
                return;
        }
    }


    /**
     * Must run after setContentView, since every lookup here searches the inflated layout. It
     * wires the toolbar and theme row, copies six stored flags into the fields and their switches,
     * then attaches the switch, clear and privacy handlers.
     */
    private void bindViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.themeText = (TextView) findViewById(R.id.theme);
        this.themePane = (LinearLayout) findViewById(R.id.theme_pane);
        this.comSwitch = (SwitchCompat) findViewById(com.jalnolin.filemanager.cleaner.filetransfer.R.id.switch_com);
        this.videoPlayerSwitch = (SwitchCompat) findViewById(com.jalnolin.filemanager.cleaner.filetransfer.R.id.switch_video_player);
        this.musicPlayerSwitch = (SwitchCompat) findViewById(com.jalnolin.filemanager.cleaner.filetransfer.R.id.switch_music_player);
        this.imagePlayerSwitch = (SwitchCompat) findViewById(com.jalnolin.filemanager.cleaner.filetransfer.R.id.switch_image_player);
        this.fileExtractorSwitch = (SwitchCompat) findViewById(com.jalnolin.filemanager.cleaner.filetransfer.R.id.switch_file_extractor);
        this.linearClear = (LinearLayout) findViewById(R.id.linear_clear);
        this.newSwitch = (SwitchCompat) findViewById(com.jalnolin.filemanager.cleaner.filetransfer.R.id.switch_new);
        Toolbar toolbar2 = this.toolbar;
        if (toolbar2 != null) {
            toolbar2.setTitle("Settings");
        }
        TextView textView = this.themeText;
        if (textView != null) {
            // Refreshed on every onCreate, including the one that recreate triggers after a theme
            // change.
            textView.setText("" + getThemeName());
        }
        Toolbar toolbar3 = this.toolbar;
        if (toolbar3 != null) {
            // The toolbar arrow goes through onBackPressed, so it gives the same RESULT_OK and
            // finish as the back key.
            toolbar3.setNavigationOnClickListener(new NavigationClickListener());
        }
        LinearLayout linearLayout = this.themePane;
        if (linearLayout != null) {
            // The row is handled by this activity's onClick, which checks the view id.
            linearLayout.setOnClickListener(this);
        }
        this.comEnabled = PermissionUtils.isComEnabled(this);
        this.newEnabled = PermissionUtils.isNewEnabled(this);
        this.videoPlayerEnabled = PermissionUtils.isVideoPlayerEnabled(this);
        this.musicPlayerEnabled = PermissionUtils.isMusicPlayerEnabled(this);
        this.imagePlayerEnabled = PermissionUtils.isImagePlayerEnabled(this);
        this.fileExtractorEnabled = PermissionUtils.isFileExtractorEnabled(this);
        // requireNonNull throws if a null Boolean reached the field; each flag below is checked
        // the same way before its switch is set.
        Objects.requireNonNull(this.comEnabled);
        // The switch shows the stored state first, so the first tap flips from the saved value and
        // not from the layout default.
        if (this.comEnabled.booleanValue()) {
            SwitchCompat switchCompat = this.comSwitch;
            if (switchCompat != null) {
                switchCompat.setChecked(true);
            }
        } else {
            SwitchCompat switchCompat2 = this.comSwitch;
            if (switchCompat2 != null) {
                switchCompat2.setChecked(false);
            }
        }
        Objects.requireNonNull(this.newEnabled);
        if (this.newEnabled.booleanValue()) {
            SwitchCompat switchCompat3 = this.newSwitch;
            if (switchCompat3 != null) {
                switchCompat3.setChecked(true);
            }
        } else {
            SwitchCompat switchCompat4 = this.newSwitch;
            if (switchCompat4 != null) {
                switchCompat4.setChecked(false);
            }
        }
        Objects.requireNonNull(this.videoPlayerEnabled);
        if (this.videoPlayerEnabled.booleanValue()) {
            SwitchCompat switchCompat5 = this.videoPlayerSwitch;
            if (switchCompat5 != null) {
                switchCompat5.setChecked(true);
            }
        } else {
            SwitchCompat switchCompat6 = this.videoPlayerSwitch;
            if (switchCompat6 != null) {
                switchCompat6.setChecked(false);
            }
        }
        Objects.requireNonNull(this.musicPlayerEnabled);
        if (this.musicPlayerEnabled.booleanValue()) {
            SwitchCompat switchCompat7 = this.musicPlayerSwitch;
            if (switchCompat7 != null) {
                switchCompat7.setChecked(true);
            }
        } else {
            SwitchCompat switchCompat8 = this.musicPlayerSwitch;
            if (switchCompat8 != null) {
                switchCompat8.setChecked(false);
            }
        }
        Objects.requireNonNull(this.imagePlayerEnabled);
        if (this.imagePlayerEnabled.booleanValue()) {
            SwitchCompat switchCompat9 = this.imagePlayerSwitch;
            if (switchCompat9 != null) {
                switchCompat9.setChecked(true);
            }
        } else {
            SwitchCompat switchCompat10 = this.imagePlayerSwitch;
            if (switchCompat10 != null) {
                switchCompat10.setChecked(false);
            }
        }
        Objects.requireNonNull(this.fileExtractorEnabled);
        if (this.fileExtractorEnabled.booleanValue()) {
            SwitchCompat switchCompat11 = this.fileExtractorSwitch;
            if (switchCompat11 != null) {
                switchCompat11.setChecked(true);
            }
        } else {
            SwitchCompat switchCompat12 = this.fileExtractorSwitch;
            if (switchCompat12 != null) {
                switchCompat12.setChecked(false);
            }
        }
        // An OnClickListener rather than a checked-change listener: the setChecked calls above and
        // in the handlers fire no click, so they cannot loop back into a handler.
        SwitchCompat switchCompat13 = this.comSwitch;
        if (switchCompat13 != null) {
            switchCompat13.setOnClickListener(v -> onComSwitchClick(SettingActivity.this, v));
        }
        SwitchCompat switchCompat14 = this.newSwitch;
        if (switchCompat14 != null) {
            switchCompat14.setOnClickListener(v -> onNewSwitchClick(SettingActivity.this, v));
        }
        SwitchCompat switchCompat15 = this.videoPlayerSwitch;
        if (switchCompat15 != null) {
            switchCompat15.setOnClickListener(v -> onVideoPlayerSwitchClick(SettingActivity.this, v));
        }
        SwitchCompat switchCompat16 = this.musicPlayerSwitch;
        if (switchCompat16 != null) {
            switchCompat16.setOnClickListener(v -> onMusicPlayerSwitchClick(SettingActivity.this, v));
        }
        SwitchCompat switchCompat17 = this.imagePlayerSwitch;
        if (switchCompat17 != null) {
            switchCompat17.setOnClickListener(v -> onImagePlayerSwitchClick(SettingActivity.this, v));
        }
        SwitchCompat switchCompat18 = this.fileExtractorSwitch;
        if (switchCompat18 != null) {
            switchCompat18.setOnClickListener(v -> onFileExtractorSwitchClick(SettingActivity.this, v));
        }
        LinearLayout linearLayout2 = this.linearClear;
        if (linearLayout2 != null) {
            linearLayout2.setOnClickListener(v -> onClearClick(SettingActivity.this, v));
        }
        // Unlike the other lookups, this one is required: a layout without txt_number makes
        // onCreate throw here.
        TextView textView2 = findViewById(R.id.txt_number);
        Objects.requireNonNull(textView2);
        textView2.setText("Version:  1.2");
        ((TextView) findViewById(R.id.line_privacy)).setOnClickListener(v -> onPrivacyClick(SettingActivity.this, v));
    }


    /**
     * Inner rather than static, so it can reach the enclosing activity's onBackPressed.
     */
    private final class NavigationClickListener implements View.OnClickListener {
        NavigationClickListener() {
        }

        @Override
        public void onClick(View v) {
            SettingActivity.this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before bindViews, or every findViewById there returns null and
        // the txt_number check throws.
        setContentView(com.jalnolin.filemanager.cleaner.filetransfer.R.layout.activity_setting);
        bindViews();
    }

    /**
     * By the time this runs the switch has already toggled itself. The handler flips the cached
     * flag, saves it, then sets the switch to that value. Example: the flag is false, the tap
     * moves the switch on, the flag becomes true and is saved, and setChecked(true) changes
     * nothing. The other five handlers follow the same pattern.
     */
    private static final void onComSwitchClick(SettingActivity activity, View it) {
        Boolean bool = activity.comEnabled;
        Objects.requireNonNull(bool);
        activity.comEnabled = Boolean.valueOf(!bool.booleanValue());
        Boolean bool2 = activity.comEnabled;
        Objects.requireNonNull(bool2);
        // The flipped field value is what gets persisted; the switch's own checked state is never
        // read here.
        PermissionUtils.setComEnabled(activity, bool2);
        Boolean bool3 = activity.comEnabled;
        Objects.requireNonNull(bool3);
        if (bool3.booleanValue()) {
            SwitchCompat comSwitch2 = activity.getComSwitch();
            if (comSwitch2 == null) {
                return;
            }
            comSwitch2.setChecked(true);
            return;
        }
        SwitchCompat comSwitch3 = activity.getComSwitch();
        if (comSwitch3 != null) {
            comSwitch3.setChecked(false);
        }
    }

    /**
     * Same flip, save and sync as onComSwitchClick, for the flag stored through setNewEnabled.
     */
    private static final void onNewSwitchClick(SettingActivity activity, View it) {
        Boolean bool = activity.newEnabled;
        Objects.requireNonNull(bool);
        activity.newEnabled = Boolean.valueOf(!bool.booleanValue());
        Boolean bool2 = activity.newEnabled;
        Objects.requireNonNull(bool2);
        PermissionUtils.setNewEnabled(activity, bool2);
        Boolean bool3 = activity.newEnabled;
        Objects.requireNonNull(bool3);
        if (bool3.booleanValue()) {
            SwitchCompat newSwitch2 = activity.getNewSwitch();
            if (newSwitch2 == null) {
                return;
            }
            newSwitch2.setChecked(true);
            return;
        }
        SwitchCompat newSwitch3 = activity.getNewSwitch();
        if (newSwitch3 != null) {
            newSwitch3.setChecked(false);
        }
    }

    /**
     * Same flip, save and sync for the video player flag, stored through setVideoPlayerEnabled.
     */
    private static final void onVideoPlayerSwitchClick(SettingActivity activity, View it) {
        Boolean bool = activity.videoPlayerEnabled;
        Objects.requireNonNull(bool);
        activity.videoPlayerEnabled = Boolean.valueOf(!bool.booleanValue());
        Boolean bool2 = activity.videoPlayerEnabled;
        Objects.requireNonNull(bool2);
        PermissionUtils.setVideoPlayerEnabled(activity, bool2);
        Boolean bool3 = activity.videoPlayerEnabled;
        Objects.requireNonNull(bool3);
        if (bool3.booleanValue()) {
            SwitchCompat videoPlayerSwitch2 = activity.getVideoPlayerSwitch();
            if (videoPlayerSwitch2 == null) {
                return;
            }
            videoPlayerSwitch2.setChecked(true);
            return;
        }
        SwitchCompat videoPlayerSwitch3 = activity.getVideoPlayerSwitch();
        if (videoPlayerSwitch3 != null) {
            videoPlayerSwitch3.setChecked(false);
        }
    }

    /**
     * Goes through the public accessors instead of the field, with the same effect: flip, save
     * through setMusicPlayerEnabled, then match the switch.
     */
    private static final void onMusicPlayerSwitchClick(SettingActivity activity, View it) {
        Boolean musicPlayerEnabled2 = activity.getMusicPlayerEnabled();
        Objects.requireNonNull(musicPlayerEnabled2);
        // The negated boolean is boxed back into a Boolean when it is passed to the setter.
        activity.setMusicPlayerEnabled(!musicPlayerEnabled2);
        Boolean musicPlayerEnabled3 = activity.getMusicPlayerEnabled();
        Objects.requireNonNull(musicPlayerEnabled3);
        PermissionUtils.setMusicPlayerEnabled(activity, musicPlayerEnabled3);
        Boolean musicPlayerEnabled4 = activity.getMusicPlayerEnabled();
        Objects.requireNonNull(musicPlayerEnabled4);
        if (musicPlayerEnabled4.booleanValue()) {
            SwitchCompat musicPlayerSwitch2 = activity.getMusicPlayerSwitch();
            if (musicPlayerSwitch2 == null) {
                return;
            }
            musicPlayerSwitch2.setChecked(true);
            return;
        }
        SwitchCompat musicPlayerSwitch3 = activity.getMusicPlayerSwitch();
        if (musicPlayerSwitch3 != null) {
            musicPlayerSwitch3.setChecked(false);
        }
    }

    /**
     * Same accessor-based flip, save and sync for the image player flag.
     */
    private static final void onImagePlayerSwitchClick(SettingActivity activity, View it) {
        Boolean imagePlayerEnabled2 = activity.getImagePlayerEnabled();
        Objects.requireNonNull(imagePlayerEnabled2);
        activity.setImagePlayerEnabled(!imagePlayerEnabled2);
        Boolean imagePlayerEnabled3 = activity.getImagePlayerEnabled();
        Objects.requireNonNull(imagePlayerEnabled3);
        PermissionUtils.setImagePlayerEnabled(activity, imagePlayerEnabled3);
        Boolean imagePlayerEnabled4 = activity.getImagePlayerEnabled();
        Objects.requireNonNull(imagePlayerEnabled4);
        if (imagePlayerEnabled4.booleanValue()) {
            SwitchCompat imagePlayerSwitch2 = activity.getImagePlayerSwitch();
            if (imagePlayerSwitch2 == null) {
                return;
            }
            imagePlayerSwitch2.setChecked(true);
            return;
        }
        SwitchCompat imagePlayerSwitch3 = activity.getImagePlayerSwitch();
        if (imagePlayerSwitch3 != null) {
            imagePlayerSwitch3.setChecked(false);
        }
    }

    /**
     * Same pattern for the file extractor flag; requireNonNull fails fast if the field was ever
     * set to null through the public setter.
     */
    private static final void onFileExtractorSwitchClick(SettingActivity activity, View it) {
        Boolean fileExtractorEnabled2 = activity.getFileExtractorEnabled();
        Objects.requireNonNull(fileExtractorEnabled2);
        activity.setFileExtractorEnabled(Boolean.valueOf(!fileExtractorEnabled2.booleanValue()));
        Boolean fileExtractorEnabled3 = activity.getFileExtractorEnabled();
        Objects.requireNonNull(fileExtractorEnabled3);
        PermissionUtils.setFileExtractorEnabled(activity, fileExtractorEnabled3);
        Boolean fileExtractorEnabled4 = activity.getFileExtractorEnabled();
        Objects.requireNonNull(fileExtractorEnabled4);
        if (fileExtractorEnabled4.booleanValue()) {
            SwitchCompat fileExtractorSwitch2 = activity.getFileExtractorSwitch();
            if (fileExtractorSwitch2 == null) {
                return;
            }
            fileExtractorSwitch2.setChecked(true);
            return;
        }
        SwitchCompat fileExtractorSwitch3 = activity.getFileExtractorSwitch();
        if (fileExtractorSwitch3 != null) {
            fileExtractorSwitch3.setChecked(false);
        }
    }

    private static final void onClearClick(SettingActivity activity, View it) {
        Toast.makeText(activity, "Cleared successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the privacy page with a VIEW intent; if no installed app handles it,
     * ActivityNotFoundException is caught and the tap has no visible effect.
     */
    private static final void onPrivacyClick(SettingActivity activity, View it) {
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://policy-host.example/p/file-manager.html")));
        } catch (ActivityNotFoundException unused) {
        }
    }

    /**
     * Public accessors over the cached fields. A setter only changes the field: it neither saves
     * the flag nor moves the switch, and a later tap flips from whatever was set.
     */
    public final Boolean getFileExtractorEnabled() {
        return this.fileExtractorEnabled;
    }

    public final void setFileExtractorEnabled(Boolean bool) {
        this.fileExtractorEnabled = bool;
    }

    public final Boolean getImagePlayerEnabled() {
        return this.imagePlayerEnabled;
    }

    public final void setImagePlayerEnabled(Boolean bool) {
        this.imagePlayerEnabled = bool;
    }

    public final Boolean getMusicPlayerEnabled() {
        return this.musicPlayerEnabled;
    }

    public final void setMusicPlayerEnabled(Boolean bool) {
        this.musicPlayerEnabled = bool;
    }

    /**
     * Return the switches found in bindViews, which may be null; every caller here checks for
     * that.
     */
    public final SwitchCompat getComSwitch() {
        return this.comSwitch;
    }

    public final SwitchCompat getFileExtractorSwitch() {
        return this.fileExtractorSwitch;
    }

    public final SwitchCompat getImagePlayerSwitch() {
        return this.imagePlayerSwitch;
    }

    public final SwitchCompat getMusicPlayerSwitch() {
        return this.musicPlayerSwitch;
    }

    public final SwitchCompat getNewSwitch() {
        return this.newSwitch;
    }

    public final SwitchCompat getVideoPlayerSwitch() {
        return this.videoPlayerSwitch;
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK whether the user leaves by back or by the
        // toolbar arrow.
        setResult(RESULT_OK);

        // finish comes after setResult; a result set after finishing would not reach the caller.
        finish();
    }

    /**
     * Only the theme row is registered with this listener, and any other id is ignored. A null
     * view throws at requireNonNull.
     */
    @Override
    public void onClick(View view) {
        Objects.requireNonNull(view);
        if (view.getId() == com.jalnolin.filemanager.cleaner.filetransfer.R.id.theme_pane) {
            this.showThemeDialog();
        }
    }

    /**
     * Stores the chosen label, picks a theme style, closes the dialog and recreates the activity.
     * Example: Light stores Light and uses AppTheme; System default also uses AppTheme; Dark and
     * any other label use AppTheme_Dark.
     */
    public final void applyTheme(DialogInterface dialog,String pref_useThemeLight) {
        SharedPreferences prefs = getSharedPreferences("theme_uvs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("theme_cool", pref_useThemeLight);
        editor.apply();
        // commit blocks until the write finishes, so the new label is saved before recreate
        // rebuilds the screen.
        editor.commit();

        // The label must be one of the three strings showThemeDialog uses; only an exact System
        // default or Light selects the light style.
        boolean lightTheme = pref_useThemeLight.equals("System default") || pref_useThemeLight.equals("Light");

        if (lightTheme) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }
        dialog.dismiss();
        // recreate rebuilds the activity, running onCreate and bindViews again so the theme row
        // shows the new label.
        recreate();
    }
}

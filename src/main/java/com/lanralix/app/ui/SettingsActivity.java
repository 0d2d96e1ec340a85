/*
 * A settings screen that shows and clears the app's cache, toggles notifications, turns automatic
 * wallpaper changes on or off, sets how often and where wallpapers are applied, and opens the
 * policy and support screens. onCreate opens the "status_app" preferences and the status store,
 * binds the views, fills in the notification switch and version label, attaches listeners, and
 * then shows the cache size. Listeners write each choice straight to the preferences or the store.
 * The "DAILY_WALL" flag records whether auto wallpaper is on, and it decides whether the two
 * wallpaper spinners are locked and dimmed.
 */
package com.lanralix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lanralix.app.R;
import com.lanralix.app.services.AutoWallService;
import com.lanralix.app.services.WAlarm;

import app.prefs.AppStatusStore;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Random;

public class SettingsActivity extends AppCompatActivity {

    // layouts
    public LinearLayout clearCacheLayout, contactLayout, policyLayout;
    /**
     * Created only when bindViews finds auto wallpaper already enabled.
     */
    public Snackbar snackbar;
    public CoordinatorLayout snackbarLayout;
    public RelativeLayout wallpaperSettingLayout, wallpaperSettingOneLayout, autoSwitchLayout;

    // spinners
    public Spinner wallpaperTimingSpinner, wallpaperOptionSpinner;

    // secondary classes
    public AppStatusStore settingsStore;
    /**
     * Backs the "status_app" file, which holds DAILY_WALL and the saved spinner positions
     * autoWallpaperTime and autoWallpaperOption.
     */
    public SharedPreferences preferences;

    // text view
    public TextView cacheValueText, versionText;

    // switches
    public Switch notificationSwitch, autoWallpaperSwitch;

    // arrays for spinners
    public String[] timingValue = {"Every Hour", "Every Day", "Every Week"};
    /**
     * Saved spinner positions are indexes into these arrays, so reordering them changes what an
     * already stored number means.
     */
    public String[] wallpaperOption = {"Home & Lock", "Home", "Lock"};

    // utility methods
    public static String formatSize(long size) {
        // Zero or negative sizes return early, which also keeps log10 away from 0 (negative
        // infinity) and negatives (NaN).
        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        // The floor of log base 1024 picks the unit. For example, 1,536,000 bytes gives 6.186 /
        // 3.010 ≈ 2.05, so 2 and "MB"; then 1,536,000 / 1,048,576 ≈ 1.46 is formatted to one
        // decimal as "1.5 MB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#")
                .format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Clears only the internal cache directory, and any exception is swallowed. deleteDir also
     * tries to remove the cache directory itself, not just its contents.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the slide animation applies to this activity's exit.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Both stores must be assigned before bindViews, which reads DAILY_WALL and the SUBSCRIBED
        // status.
        preferences = getSharedPreferences("status_app", Context.MODE_PRIVATE);
        settingsStore = new AppStatusStore(getApplicationContext());

        getSupportActionBar().setTitle("✨ Release by Marlen' ✨");
        // Order matters: the views must be bound before the next two calls use them. The switch
        // state is also set before setupListeners attaches its listener, so the initial setChecked
        // saves nothing.
        bindViews();
        updateNotificationAndVersion();
        setupListeners();

        updateCacheValue();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The action bar's up arrow behaves exactly like back, with the same slide animation.
        if (i == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void setupListeners() {
        // The label is recomputed after clearing, and it counts both cache directories.
        clearCacheLayout.setOnClickListener(view -> {
            clearCache(getApplicationContext());
            updateCacheValue();
        });

        // Stored as the strings "true" and "false". updateNotificationAndVersion treats any value
        // other than "false" as on.
        notificationSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                settingsStore.saveString("notifications", "true");
            } else {
                settingsStore.saveString("notifications", "false");
            }
        });

        autoWallpaperSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                File[] listOfFiles;
                WAlarm wAlarm;
                Random random;
                // The DownloadFolder resource is appended directly to the Downloads path, so any
                // separator must come from that string.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + getResources().getString(R.string.DownloadFolder);
                listOfFiles = new File(path).listFiles();

                // listFiles gives null when the folder is missing or can't be listed, and an empty
                // array when nothing has been downloaded. Either way enabling is refused.
                if (listOfFiles == null || listOfFiles.length == 0) {
                    Toasty.error(SettingsActivity.this, "Download some wallpapers before enabling auto wallpapers!", Toast.LENGTH_SHORT).show();
                    // Unchecking here re-enters this listener with b false. That inner call
                    // cancels the alarm, shows the disabled toast and clears DAILY_WALL before
                    // this outer call continues.
                    getAutoWallpaperSwitch().setChecked(false);
                    wAlarm = new WAlarm();
                    wAlarm.cancelAlarm(SettingsActivity.this);
                } else {
                    try {
                        random = new Random();
                        random.nextInt(listOfFiles.length);
                        Intent intent = new Intent(SettingsActivity.this, AutoWallService.class);
                        startService(intent);
                        Toasty.success(SettingsActivity.this, "Auto Wallpaper Enabled", Toast.LENGTH_SHORT, true).show();
                        preferences.edit().putBoolean("DAILY_WALL", true).apply();
                        getWallpaperOptionSpinner().setEnabled(false);
                        getWallpaperTimingSpinner().setEnabled(false);
                        getWallpaperSettingLayout().setAlpha(0.5f);
                        getWallpaperSettingOneLayout().setAlpha(0.5f);
                        // The return skips the shared reset below. Only a successful enable leaves
                        // DAILY_WALL true and the spinners locked.
                        return;
                    } catch (IllegalArgumentException e) {
                        Toasty.error(SettingsActivity.this, "Download some wallpapers before enabling auto wallpapers!", Toast.LENGTH_SHORT).show();
                        getAutoWallpaperSwitch().setChecked(false);
                        wAlarm = new WAlarm();
                        wAlarm.cancelAlarm(SettingsActivity.this);
                    }
                }
            } else {
                WAlarm wAlarm = new WAlarm();
                wAlarm.cancelAlarm(SettingsActivity.this);
                Toasty.info(SettingsActivity.this, "Auto Wallpaper Disabled", Toast.LENGTH_SHORT, true).show();
            }
            // Reached on every path except a successful enable: the flag is cleared and both
            // spinners are unlocked and shown at full opacity.
            preferences.edit().putBoolean("DAILY_WALL", false).apply();
            getWallpaperOptionSpinner().setEnabled(true);
            getWallpaperTimingSpinner().setEnabled(true);
            getWallpaperSettingLayout().setAlpha(1f);
            getWallpaperSettingOneLayout().setAlpha(1f);
        });

        // Both the policy and contact rows open their screen with the enter/exit animation pair.
        policyLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), PolicyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);

        });

        contactLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SupportActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        ArrayAdapter timingAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, timingValue);
        ArrayAdapter optionAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, wallpaperOption);
        timingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wallpaperTimingSpinner.setAdapter(timingAdapter);
        wallpaperOptionSpinner.setAdapter(optionAdapter);
        // Saved positions are restored before the listeners are attached. The defaults are 1
        // ("Every Day") and 0 ("Home & Lock"), the same values written back by onNothingSelected.
        wallpaperTimingSpinner.setSelection(preferences.getInt("autoWallpaperTime", 1));
        wallpaperOptionSpinner.setSelection(preferences.getInt("autoWallpaperOption", 0));
        wallpaperTimingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position index is stored, not the label text.
                preferences.edit().putInt("autoWallpaperTime", i).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                preferences.edit().putInt("autoWallpaperTime", 1).apply();
            }
        });

        wallpaperOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                preferences.edit().putInt("autoWallpaperOption", i).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                preferences.edit().putInt("autoWallpaperOption", 0).apply();
            }
        });
    }

    /**
     * Must run after settingsStore and preferences are assigned, since both are read below.
     */
    public final void bindViews() {
        clearCacheLayout = findViewById(R.id.linear_layout_clea_cache);
        cacheValueText = findViewById(R.id.text_view_cache_value);
        notificationSwitch = findViewById(R.id.switch_button_notification);
        versionText = findViewById(R.id.text_view_version);
        policyLayout = findViewById(R.id.linearLayout_policy_privacy);
        contactLayout = findViewById(R.id.linearLayout_contact_us);
        wallpaperOptionSpinner = findViewById(R.id.wallpaper_option);
        wallpaperTimingSpinner = findViewById(R.id.wallpaper_timing);
        wallpaperSettingLayout = findViewById(R.id.wallpaper_setting);
        wallpaperSettingOneLayout = findViewById(R.id.wallpaper_setting_one);
        snackbarLayout = findViewById(R.id.snackbar);
        autoSwitchLayout = findViewById(R.id.auto_switch);
        autoWallpaperSwitch = findViewById(R.id.switch_auto_wallpaper);

        // Only the exact status "FALSE" hides the auto wallpaper rows and the snackbar host; any
        // other value leaves them visible.
        if (settingsStore.getStatus("SUBSCRIBED").equals("FALSE")) {
            wallpaperSettingLayout.setVisibility(View.GONE);
            wallpaperSettingOneLayout.setVisibility(View.GONE);
            autoSwitchLayout.setVisibility(View.GONE);
            snackbarLayout.setVisibility(View.GONE);
        }

        if (preferences.getBoolean("DAILY_WALL", false)) {
            wallpaperOptionSpinner.setEnabled(false);
            wallpaperTimingSpinner.setEnabled(false);
            wallpaperSettingLayout.setAlpha(0.5f);
            wallpaperSettingOneLayout.setAlpha(0.5f);
            // A duration of 0 equals Snackbar.LENGTH_LONG.
            snackbar = Snackbar.make(snackbarLayout, "Cannot change Auto Wallpaper setting while it's enabled!", 0);
            snackbar.show();
        } else {
            // This runs before any listener is attached, so unchecking here triggers no save or
            // alarm call.
            autoWallpaperSwitch.setChecked(false);
        }
    }

    public final void updateCacheValue() {
        long cacheSize = 0L;
        cacheSize += computeDirectorySize(getCacheDir());
        // getExternalCacheDir can return null, which computeDirectorySize counts as 0.
        cacheSize += computeDirectorySize(getExternalCacheDir());
        // The formatted size follows the label resource text directly, e.g. label + "1.5 MB".
        cacheValueText.setText(getResources().getString(R.string.label_cache) + formatSize(cacheSize));
    }

    public final void updateNotificationAndVersion() {
        // Only an exact "false" unchecks the switch, so a fresh install with no stored value shows
        // notifications as on.
        if (settingsStore.getStatus("notifications").equals("false")) {
            notificationSwitch.setChecked(false);
        } else {
            notificationSwitch.setChecked(true);
        }

        try {
            // If the package lookup fails, the version label keeps whatever text the layout gives
            // it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(("v" + versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public long computeDirectorySize(File dir) {
        long size = 0;
        // Walks the tree recursively and adds only regular-file lengths; directories themselves
        // add nothing. No directory (no external storage) or one that cannot be listed adds 0.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return size;
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                size += computeDirectorySize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Depth-first: files are deleted directly and directories are emptied before removal. null
     * returns false. The walk stops at the first failed delete, leaving the remaining children and
     * the directory in place. It returns true only when the whole tree, including dir itself, is
     * gone.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return (dir != null && dir.isFile() && dir.delete());
        }
        String[] children = dir.list();
        // list() returns null when the directory cannot be read, which counts as a failure.
        if (children == null) return false;
        for (int i = 0; i < children.length; i++) {
            boolean success = deleteDir(new File(dir, children[i]));
            if (!success) {
                return false;
            }
        }
        return dir.delete();
    }

    /**
     * These static helpers act on the given activity instance, returning its store or refreshing
     * its cache label.
     */
    public static AppStatusStore getSettingsStore(SettingsActivity activity) {
        return activity.settingsStore;
    }

    public static void refreshCacheValue(SettingsActivity activity) {
        activity.updateCacheValue();
    }

    /**
     * These private getters return the fields assigned in bindViews; the auto wallpaper listener
     * uses them.
     */
    private Spinner getWallpaperTimingSpinner() {
        return wallpaperTimingSpinner;
    }

    private Spinner getWallpaperOptionSpinner() {
        return wallpaperOptionSpinner;
    }

    private Switch getAutoWallpaperSwitch() {
        return autoWallpaperSwitch;
    }

    private RelativeLayout getWallpaperSettingLayout() {
        return wallpaperSettingLayout;
    }

    private RelativeLayout getWallpaperSettingOneLayout() {
        return wallpaperSettingOneLayout;
    }
}

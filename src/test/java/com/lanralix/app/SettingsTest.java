/*
 * Tests the settings screen, the alarm-driven AutoWallService and the WorkManager job started from
 * the main screen's daily-wallpaper dialog, all of which share the "status_app" preferences.
 * Before each test, startProcess resets process-wide singletons so that the lazily created
 * application starts WorkManager afresh. The downloads helper writes PNGs into the public
 * Downloads path plus the app's DownloadFolder string. The alarm and work paths pick one of those
 * files and set it, and assertDownloadSetOn recognises the pick by its size through the wallpaper
 * manager shadow. Alarms are fired by hand through the alarm shadow, and the main looper is idled
 * so the resulting work runs before the asserts.
 */
package com.lanralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.lanralix.app.services.AutoWallService;
import com.lanralix.app.services.WAlarm;
import com.lanralix.app.ui.MainActivity;
import com.lanralix.app.ui.PolicyActivity;
import com.lanralix.app.ui.SettingsActivity;
import com.lanralix.app.ui.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Issue 9: the settings screen, the auto-wallpaper alarm and the daily-wallpaper work. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    /**
     * The exact toast text shown by the settings switch, the alarm and the dialog when the
     * download folder holds no files.
     */
    private static final String REFUSAL = "Download some wallpapers before enabling auto wallpapers!";

    /**
     * Assigned in startProcess rather than at construction: with LazyApplication on, the first
     * access creates the application, and that must come after the singletons are cleared.
     */
    private Application app;
    private SharedPreferences prefs;

    /**
     * Each test starts as a new process would: Robolectric keeps static state from test to test,
     * while androidx.startup and WorkManager keep one instance per process, so they are cleared
     * before the application (which starts WorkManager) is created. The last test's WorkManager
     * database is closed with them, once it is open: closing it while WorkManager's start still
     * opens it on its own thread would wait on that thread forever.
     */
    @Before
    public void startProcess() throws Exception {
        // Null in the first test of a run, when no WorkManager has been started yet.
        if (WorkManagerImpl.getInstance() != null) {
            WorkManagerImpl.getInstance().getWorkDatabase().getOpenHelper().getWritableDatabase();
            WorkManagerImpl.getInstance().getWorkDatabase().close();
        }
        // Class and static field names resolved by reflection; if a field is renamed, the lookup
        // fails with NoSuchFieldException here rather than silently keeping state.
        String[][] singletons = {{"androidx.startup.AppInitializer", "sInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // A null target sets the static field; a null value makes the next initialization
            // build a new instance.
            field.set(null, null);
        }
        // This first access creates the application, which starts WorkManager on the cleared
        // singletons.
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("status_app", Context.MODE_PRIVATE);
    }

    @Test
    public void notificationSwitchStoresTheSetting() {
        AppTestSupport.prepare();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The switch starts checked in the state prepare sets up.
        assertTrue(settings.notificationSwitch.isChecked());
        settings.notificationSwitch.performClick();
        // Each click toggles the switch and stores the string "false" or "true" under
        // "notifications", the key the push service reads.
        assertEquals("false", prefs.getString("notifications", null));
        settings.notificationSwitch.performClick();
        assertEquals("true", prefs.getString("notifications", null));

        // A new screen takes its checked state from the stored string, not from the last click.
        prefs.edit().putString("notifications", "false").commit();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(settings.notificationSwitch.isChecked());
    }

    @Test
    public void cacheSizeIsShownAndClearedByItsRow() throws Exception {
        AppTestSupport.prepare();
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cached.bin"))) {
            // 1536 bytes is 1.5 × 1024, so the expected "1.5 kB" pins 1024-based units and one
            // decimal.
            out.write(new byte[1536]);
        }
        // An external cache that cannot be listed (a plain file where its folder goes) adds nothing.
        File external = app.getExternalCacheDir();
        // With a plain file in place of the external cache folder, listing it gives null, so the
        // total must come from the internal cache alone.
        assertTrue(external.delete() && external.createNewFile());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView cache = settings.findViewById(R.id.text_view_cache_value);
        assertEquals("Cache : 1.5 kB", cache.getText().toString());

        settings.findViewById(R.id.linear_layout_clea_cache).performClick();
        // After clearing, zero shows as "0 Bytes" and the file itself is deleted.
        assertEquals("Cache : 0 Bytes", cache.getText().toString());
        assertFalse(new File(app.getCacheDir(), "cached.bin").exists());
    }

    @Test
    public void versionIsShownAndPolicyAndContactRowsOpenTheirScreens() {
        AppTestSupport.prepare();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) settings.findViewById(R.id.text_view_version)).getText().toString());

        settings.findViewById(R.id.linearLayout_policy_privacy).performClick();
        // getNextStartedActivity consumes the intent, so the next check sees only the start made
        // by the contact row.
        assertEquals(PolicyActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.linearLayout_contact_us).performClick();
        assertEquals(SupportActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void spinnersStoreTimingAndOptionAndSubscriberRowsFollowSubscription() {
        AppTestSupport.prepare();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.wallpaper_timing)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.wallpaper_option)).setSelection(1);
        // Spinner selection listeners fire during layout rather than on setSelection, so this pass
        // is what stores the values.
        AppTestSupport.layout(settings);
        assertEquals(2, prefs.getInt("autoWallpaperTime", -1));
        assertEquals(1, prefs.getInt("autoWallpaperOption", -1));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.auto_switch).getVisibility());

        // Stored as the upper-case string "FALSE"; a new screen then hides the auto switch and the
        // wallpaper settings but still restores the stored timing, 2.
        prefs.edit().putString("SUBSCRIBED", "FALSE").commit();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.auto_switch).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.wallpaper_setting).getVisibility());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.wallpaper_timing)).getSelectedItemPosition());
    }

    @Test
    public void autoWallpaperSwitchRefusesWithNothingDownloaded() {
        AppTestSupport.prepare();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // No downloads exist in this test, so the click is refused.
        settings.autoWallpaperSwitch.performClick();

        assertTrue(ShadowToast.showedToast(REFUSAL));
        assertFalse(settings.autoWallpaperSwitch.isChecked());
        // The default of true means a false result can only come from a stored false.
        assertFalse(prefs.getBoolean("DAILY_WALL", true));
        assertTrue(settings.wallpaperTimingSpinner.isEnabled());
        // Refusal starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void autoWallpaperSwitchStartsTheServiceAndLocksTheSpinners() throws Exception {
        AppTestSupport.prepare();
        // Three files in the download folder let the switch go ahead.
        downloads(3);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.autoWallpaperSwitch.performClick();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoWallService.class.getName(), started.getComponent().getClassName());
        assertTrue(settings.autoWallpaperSwitch.isChecked());
        assertTrue(prefs.getBoolean("DAILY_WALL", false));
        // Both spinners are locked while auto wallpaper runs, so timing and option cannot change
        // under the running alarm.
        assertFalse(settings.wallpaperTimingSpinner.isEnabled());
        assertFalse(settings.wallpaperOptionSpinner.isEnabled());
    }

    @Test
    public void autoWallServiceSchedulesTheAlarmForTheStoredTimingAndStops() {
        AppTestSupport.prepare();
        // Indexed by stored timing: 0 is hourly, 1 daily, 2 weekly.
        long[] periods = {AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY * 7};
        for (int timing = 0; timing < 3; timing++) {
            prefs.edit().putInt("autoWallpaperTime", timing).commit();
            // startCommand(0, 1) delivers the intent with no flags and start id 1.
            ServiceController<AutoWallService> service = Robolectric.buildService(AutoWallService.class,
                    new Intent(app, AutoWallService.class)).create().startCommand(0, 1);

            // getNextScheduledAlarm removes the alarm from the shadow's list, so each pass reads
            // only the alarm its own service scheduled.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(periods[timing], alarm.interval);
            assertEquals(WAlarm.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // The service stops itself once the alarm is set; the repeating alarm, not the
            // service, carries on.
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        }
    }

    @Test
    public void alarmSetsOneOfTheDownloadsOnTheOptionsScreens() throws Exception {
        AppTestSupport.prepare();
        downloads(3);
        prefs.edit().putBoolean("DAILY_WALL", true).commit();
        // option 0: home and lock; 1: home only; 2: lock only
        boolean[][] screens = {{true, true}, {true, false}, {false, true}};
        for (int option = 0; option < 3; option++) {
            // Clears the bitmaps the last option set, so a "not set" check sees null.
            ShadowWallpaperManager.reset();
            prefs.edit().putInt("autoWallpaperOption", option).commit();
            Robolectric.buildService(AutoWallService.class).create().startCommand(0, 1);
            // peek leaves the alarm scheduled; firing it sends its pending intent, and idling the
            // looper lets the receiver run.
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();

            assertDownloadSetOn(screens[option][0], WallpaperManager.FLAG_SYSTEM);
            assertDownloadSetOn(screens[option][1], WallpaperManager.FLAG_LOCK);
        }
        // DAILY_WALL stays on after successful sets.
        assertTrue(prefs.getBoolean("DAILY_WALL", false));
    }

    @Test
    public void alarmWithoutDownloadsCancelsItselfAndClearsDailyWall() throws Exception {
        AppTestSupport.prepare();
        // A missing folder and an empty one must both count as no downloads.
        for (boolean folderExists : new boolean[]{false, true}) {
            if (folderExists) {
                assertTrue(downloadFolder().mkdirs());
            }
            prefs.edit().putBoolean("DAILY_WALL", true).commit();
            Robolectric.buildService(AutoWallService.class).create().startCommand(0, 1);
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(REFUSAL, ShadowToast.getTextOfLatestToast());
            // The alarm cancels itself, and the setting is cleared with it.
            assertTrue(alarms().getScheduledAlarms().isEmpty());
            assertFalse(prefs.getBoolean("DAILY_WALL", true));
            assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }

    @Test
    public void alarmPickingAFileThatIsNoImageSetsNothingAndStaysOn() throws Exception {
        AppTestSupport.prepare();
        // As on a device, a file that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertTrue(downloadFolder().mkdirs());
        // The folder's only file is text, so whichever file the alarm picks fails to decode.
        Files.write(new File(downloadFolder(), "notes.txt").toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        prefs.edit().putBoolean("DAILY_WALL", true).commit();
        Robolectric.buildService(AutoWallService.class).create().startCommand(0, 1);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertDownloadSetOn(false, WallpaperManager.FLAG_SYSTEM);
        // A file that fails to decode is not treated as no downloads: the setting and the alarm
        // stay in place.
        assertTrue(prefs.getBoolean("DAILY_WALL", false));
        assertFalse(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyWallpaperDialogSchedulesTheAutoWorkWhichSetsAWallpaperAndTogglesOff() throws Exception {
        AppTestSupport.prepare();
        downloads(3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showDailyWallpaperDialog();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.wallpaper_timing)).setSelection(0);
        ((Spinner) dialog.findViewById(R.id.wallpaper_option)).setSelection(1);
        // Lets the spinner selections reach their listeners before the toggle is used.
        shadowOf(Looper.getMainLooper()).idle();
        TextView toggle = dialog.findViewById(R.id.text_view_auto_wall);
        assertEquals("Auto Wallpaper Disabled", toggle.getText().toString());

        toggle.performClick();
        assertEquals("Auto Wallpaper Enabled", toggle.getText().toString());
        assertTrue(prefs.getBoolean("DAILY_WALL", false));
        // The work is tagged "auto"; the future is read with a timeout so a stuck WorkManager
        // fails the test instead of hanging it.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag("auto").get(10, TimeUnit.SECONDS);
        assertEquals(1, work.size());
        String workId = work.get(0).getId().toString();
        // The WorkSpec is read on another thread through supplyAsync, as Room rejects queries on
        // the main thread unless they are allowed.
        assertEquals(TimeUnit.HOURS.toMillis(1), (long) CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app)
                .getWorkDatabase().workSpecDao().getWorkSpec(workId).intervalDuration).get());
        // WorkManager runs the periodic work's first period at once: a download becomes the home screen
        assertTrue(AppTestSupport.waitFor(() ->
                shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        // Option 1 sets the home screen and leaves the lock screen unset.
        assertDownloadSetOn(true, WallpaperManager.FLAG_SYSTEM);
        assertDownloadSetOn(false, WallpaperManager.FLAG_LOCK);

        toggle.performClick();
        assertEquals("Auto Wallpaper Disabled", toggle.getText().toString());
        assertFalse(prefs.getBoolean("DAILY_WALL", true));
        // Cancelling is asynchronous, so the states are polled until CANCELLED is the only one.
        assertTrue(AppTestSupport.waitFor(() -> workStates().equals(Set.of(WorkInfo.State.CANCELLED))));
    }

    @Test
    public void dailyWallpaperDialogRefusesWhenNothingIsDownloaded() throws Exception {
        AppTestSupport.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showDailyWallpaperDialog();
        TextView toggle = ShadowDialog.getLatestDialog().findViewById(R.id.text_view_auto_wall);
        toggle.performClick();

        assertEquals(REFUSAL, ShadowToast.getTextOfLatestToast());
        assertEquals("Auto Wallpaper Disabled", toggle.getText().toString());
        assertFalse(prefs.getBoolean("DAILY_WALL", true));
        // No work was ever enqueued under the "auto" tag.
        assertTrue(workStates().isEmpty());
    }

    /**
     * The distinct states of all "auto" work; checked exceptions become AssertionError so the
     * waitFor lambda can call this.
     */
    private Set<WorkInfo.State> workStates() {
        Set<WorkInfo.State> states = new HashSet<>();
        try {
            for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag("auto").get(10, TimeUnit.SECONDS)) {
                states.add(info.getState());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return states;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private File downloadFolder() {
        // The path is formed by plain string concatenation, so the DownloadFolder string must
        // start with a separator to name a subfolder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + app.getString(R.string.DownloadFolder));
    }

    /** Places the given number of PNGs in the download folder, as downloads: each is 60 high, and 40 + its number wide. */
    private void downloads(int count) throws Exception {
        File folder = downloadFolder();
        // mkdirs returns false when the folder exists, so this helper can run only once per test
        // and not after downloadFolder().mkdirs().
        assertTrue(folder.mkdirs());
        for (int i = 0; i < count; i++) {
            // For count 3 the widths are 40, 41 and 42, which is the range assertDownloadSetOn
            // accepts.
            BufferedImage image = new BufferedImage(40 + i, 60, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(image, "png", new File(folder, "wallpaper_" + i + ".png"));
        }
    }

    /** That one of the downloads (known by its size) is, or that no wallpaper is, set on the screen. */
    private void assertDownloadSetOn(boolean expected, int screen) {
        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(screen);
        if (!expected) {
            assertNull(set);
            return;
        }
        assertNotNull(set);
        assertEquals(60, set.getHeight());
        // The width range [40, 43) matches only the three downloads; a fourth, 43 wide, would fail
        // this check.
        assertTrue("set bitmap is one of the downloads", set.getWidth() >= 40 && set.getWidth() < 43);
    }
}

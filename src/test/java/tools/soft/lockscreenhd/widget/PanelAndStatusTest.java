/*
 * Drives the lock page through Robolectric: each test starts LockScreenService, takes the page
 * from EmptyLayout.getInstance() and the LockerView at its root, then clicks, presses keys or
 * sends broadcasts and checks system state, settings, icons and texts. Every action is followed by
 * idling the main looper, so work the app posts runs before the asserts. Robolectric shadows
 * supply Wi-Fi, Bluetooth, audio, telephony, connectivity and the camera, and their setters are
 * how each test feeds the app its inputs. freshSettings runs before every test so brightness
 * starts in manual mode at 20, which the brightness test reads back.
 */
package tools.soft.lockscreenhd.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.*;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.*;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.control.LockScreenOverlay;
import app.helper.AppSettings;
import app.helper.UiUtils;
import tools.soft.lockscreenhd.R;
import tools.soft.lockscreenhd.services.LockScreenService;

/** The lock page's slide-up panel, status bar, clock and music title. */
@RunWith(RobolectricTestRunner.class)
public class PanelAndStatusTest {
    /**
     * JUnit makes a fresh instance for every test, so these are looked up again in each test's own
     * Robolectric environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Both stay null until showLock runs; page is the instance EmptyLayout hands out and lock is
     * its root view, which text() reads from.
     */
    private EmptyLayout page;
    private LockerView lock;

    @Before
    public void freshSettings() {
        // Mode 0 is manual, so the brightness bar starts enabled at 20, the value
        // brightnessAndVolumeBarsAndTheAutoButton reads back from both the bar and the setting.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 20);
    }

    private void showLock() {
        // Starting the service is what shows the lock page, so EmptyLayout.getInstance() is only
        // read after create() and startCommand (flags 0, start id 1).
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        page = EmptyLayout.getInstance();
        lock = (LockerView) page.getRootView();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        // Idling runs whatever the click handler posted to the main thread before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private int icon(View root, int id) {
        // Compares by the resource id the drawable was created from, so the result can be matched
        // against an R.drawable constant.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int vis(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private int setting(String name) {
        // -1 marks a setting that was never written; none of the asserted values is -1.
        return Settings.System.getInt(cr, name, -1);
    }

    private String text(int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private void key(SeekBar bar, int code) {
        // Only the key-down is sent, which is enough for the SeekBar to move its progress by its
        // key increment.
        bar.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShadowLooper.idleMainLooper();
    }

    private void broadcast(Intent intent) {
        // Broadcasts are delivered on the main looper, so receivers have only run after idling.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void panelTogglesChangeTheSystemAndTheStatusIcons() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the first click must turn it on and the second off.
        wifi.setWifiEnabled(false);
        showLock();
        assertEquals(View.GONE, vis(page, R.id.cb_slideup_plane));
        click(R.id.cb_slideup_wifi);
        assertTrue(wifi.isWifiEnabled());
        click(R.id.cb_slideup_bluetooth);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(View.VISIBLE, vis(lock, R.id.im_stat_bluetooth));
        click(R.id.cb_slideup_orientation);
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(View.VISIBLE, vis(lock, R.id.im_stat_rotate));
        int[] icons = {R.drawable.ic_mode_mute, R.drawable.ic_mode_vibrate, R.drawable.ic_mode_ring};
        // The loop expects the ringer to start in normal, so clicks cycle to silent (0), vibrate
        // (1) and back to normal (2), and the loop index equals the expected RINGER_MODE constant;
        // only silent shows the status-bar silent icon.
        for (int mode = 0; mode < 3; mode++) { // silent, vibrate, normal
            click(R.id.ckb_layout_slideup_mute);
            assertEquals(mode, audio.getRingerMode());
            assertEquals(icons[mode], icon(page, R.id.ckb_layout_slideup_mute));
            assertEquals(mode == 0 ? View.VISIBLE : View.GONE, vis(lock, R.id.im_stat_silent));
        }
        // Clicking again turns each radio back off and hides the Bluetooth status icon.
        click(R.id.cb_slideup_wifi);
        assertFalse(wifi.isWifiEnabled());
        click(R.id.cb_slideup_bluetooth);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(View.GONE, vis(lock, R.id.im_stat_bluetooth));

        for (int i = 0; i < 2; i++) { // the airplane helpers, hidden from API 17 on
            // Running twice checks that switching on when already on still reads as on and still
            // sends, as the last broadcast, one whose state extra is true.
            UiUtils.SystemSettings.setAirplaneMode(app, true);
            assertTrue(UiUtils.SystemSettings.isAirplaneModeOn(app));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertTrue(sent.get(sent.size() - 1).getBooleanExtra("state", false));
        }
    }

    @Test
    public void brightnessAndVolumeBarsAndTheAutoButton() {
        showLock();
        SeekBar bar = page.findViewById(R.id.sb_slideup_brightness);
        assertEquals(20, bar.getProgress());
        key(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        // One right step writes the bar's progress to the system setting and sets the window
        // brightness as a fraction of 255; a progress of 51 would give 0.2.
        assertEquals(bar.getProgress(), setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(bar.getProgress() / 255f, LockScreenOverlay.getInstance().getLayoutParams().screenBrightness, 0.001f);
        key(bar, KeyEvent.KEYCODE_DPAD_LEFT);
        key(bar, KeyEvent.KEYCODE_DPAD_LEFT);
        // Two left steps take the bar to 10 or below, yet the saved brightness is expected to read
        // 20 rather than the bar's value.
        assertTrue(bar.getProgress() <= 10);
        assertEquals(20, setting(Settings.System.SCREEN_BRIGHTNESS));
        // imageView2 is the auto-brightness button: turning it on sets mode 1 (automatic),
        // disables the bar and shows the auto icon.
        click(R.id.imageView2);
        assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertFalse(bar.isEnabled());
        assertEquals(R.drawable.ic_auto_brightness, icon(page, R.id.imageView2));
        click(R.id.imageView2);
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Back in manual mode the bar is enabled and shows 20, the saved setting, not the low
        // value it was dragged to.
        assertTrue(bar.isEnabled());
        assertEquals(20, bar.getProgress());
        assertEquals(R.drawable.ic_brightness_plus, icon(page, R.id.imageView2));

        SeekBar volume = page.findViewById(R.id.sb_slideup_volumn);
        int start = volume.getProgress();
        key(volume, KeyEvent.KEYCODE_DPAD_RIGHT);
        // One right key on the volume bar must raise STREAM_MUSIC by exactly one step.
        assertEquals(start + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicButtonsSendMediaKeysAndPlayFollowsThePlayer() {
        showLock();
        click(R.id.btn_slide_music_prev);
        // This first play click comes while no music is active and must send PLAY; once
        // setIsMusicActive(true) is set, the same button must send PAUSE.
        click(R.id.tbtn_slide_music_play);
        shadowOf(audio).setIsMusicActive(true);
        click(R.id.tbtn_slide_music_play);
        click(R.id.btn_slide_music_next);
        StringBuilder sent = new StringBuilder(), expected = new StringBuilder();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The extra is read from every broadcast but only used for media-button ones, so other
            // intents add nothing.
            KeyEvent e = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())) sent.append(e.getKeyCode()).append('/').append(e.getAction()).append(' ');
        }
        // Each key is expected as a down (action 0) then an up (action 1); with PREVIOUS 88, PLAY
        // 126, PAUSE 127 and NEXT 87 the string starts "88/0 88/1 126/0 126/1".
        for (int code : new int[] {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT})
            expected.append(code).append("/0 ").append(code).append("/1 ");
        assertEquals(expected.toString(), sent.toString());
        View play = page.findViewById(R.id.tbtn_slide_music_play);
        assertFalse(play.isSelected());
        // The selected state does not follow the player at once: it must appear by 5 seconds of
        // looper time, and clear within 1 second after music stops.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(play.isSelected());
        shadowOf(audio).setIsMusicActive(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(play.isSelected());
    }

    @Test
    public void flashlightUsesTheTorchOrNotesThereIsNone() {
        showLock();
        // Without FEATURE_CAMERA_FLASH the click shows tv_no_flash in place of tvname and opens no
        // camera.
        click(R.id.im_slideup_flash);
        assertEquals(View.VISIBLE, vis(page, R.id.tv_no_flash));
        assertEquals(View.GONE, vis(page, R.id.tvname));
        // Within 3 seconds of looper time the note hides again and tvname returns.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, vis(page, R.id.tv_no_flash));
        assertEquals(View.VISIBLE, vis(page, R.id.tvname));
        assertNull(page.getCamera());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // With the feature declared, the same button lights the torch through the camera's flash
        // mode and preview.
        click(R.id.im_slideup_flash);
        assertEquals("torch", page.getCamera().getParameters().getFlashMode());
        assertTrue(shadowOf(page.getCamera()).isPreviewing());
        assertEquals(R.drawable.ic_slide_flash_selected, icon(page, R.id.im_slideup_flash));
        // Turning the torch off keeps the camera open with flash off and preview stopped; only the
        // camera button releases it, leaving getCamera() null.
        click(R.id.im_slideup_flash);
        assertEquals("off", page.getCamera().getParameters().getFlashMode());
        assertFalse(shadowOf(page.getCamera()).isPreviewing());
        click(R.id.im_slideup_camera);
        assertNull(page.getCamera());
    }

    @Test
    public void clockDateAndMusicTitleFollowTheSettingsAndBroadcasts() {
        // commit() writes at once, so the page sees these colours and formats when showLock builds
        // it; hour_format true is expected to give the 24-hour "H:mm" form.
        app.getSharedPreferences("lock_settings", Context.MODE_PRIVATE).edit().putInt("time_color", 0xff112233)
                .putInt("date_color", 0xff445566).putBoolean("hour_format", true).putString("date_format", "dd/MM/yyyy").commit();
        showLock();
        TextView clock = page.findViewById(R.id.tv_clock), date = page.findViewById(R.id.tv_date);
        assertEquals(0xff112233, clock.getCurrentTextColor());
        assertEquals(0xff445566, date.getCurrentTextColor());
        // Blanking the clock makes sure the text checked after the tick was written by the tick.
        clock.setText("");
        // The time is formatted before and after the broadcast and either is accepted, since the
        // minute can turn in between: 9:59 before and 10:00 after both pass.
        String before = new SimpleDateFormat("H:mm").format(new Date());
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        String shown = clock.getText().toString();
        assertTrue(shown.equals(before) || shown.equals(new SimpleDateFormat("H:mm").format(new Date())));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), date.getText().toString());

        // A player's metadata broadcast with a track extra is expected to set the song name.
        broadcast(new Intent("com.spotify.music.metadatachanged").putExtra("track", "Blue Song"));
        assertEquals("Blue Song", text(R.id.tv_music_name_song));
    }

    @Test
    public void batterySignalAndNetworkIconsByLevel() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Carrier");
        showLock();
        // Status 3 is discharging and 2 charging (BatteryManager constants): discharging picks one
        // of four icons by level, 10, 30, 60 and 90 giving icons 1 to 4, while charging at 40
        // shows the charging icon.
        int[][] battery = {{10, 3, R.drawable.ic_battery1}, {30, 3, R.drawable.ic_battery2}, {60, 3, R.drawable.ic_battery3},
                {90, 3, R.drawable.ic_battery4}, {40, 2, R.drawable.ic_battery_charging}}; // level, status, icon
        for (int[] b : battery) {
            broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", b[0]).putExtra("status", b[1]));
            assertEquals(b[2], icon(lock, R.id.im_stat_battery));
            // The text is the level with a percent sign, such as "40%".
            assertEquals(b[0] + "%", text(R.id.tv_stat_battery));
        }
        int[][] signal = {{-109, R.drawable.ic_stat_signal_1}, {-97, R.drawable.ic_stat_signal_2}, {-83, R.drawable.ic_stat_signal_3},
                {-71, R.drawable.ic_stat_signal_4}, {-51, R.drawable.ic_stat_signal_5}}; // GSM dBm: 6, 25, 48, 67, 100 %
        for (int[] s : signal) {
            // Only the GSM part carries a value; the other technologies keep their empty defaults,
            // so the expected icon follows the GSM dBm alone.
            shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(s[0], 0, 0),
                    new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
            // Idling delivers the new strength to any registered listener before the icon is
            // checked.
            ShadowLooper.idleMainLooper();
            assertEquals(s[1], icon(lock, R.id.im_stat_network));
            assertEquals("Carrier", text(R.id.tv_stat_network));
        }
        // With no SIM and an empty SignalStrength, the network icon is gone and the text becomes
        // no_service instead of the operator name.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setSignalStrength(new SignalStrength());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, vis(lock, R.id.im_stat_network));
        assertEquals(app.getString(R.string.no_service), text(R.id.tv_stat_network));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile disconnected, the internet icon is expected INVISIBLE, so it keeps its place
        // in the bar rather than being GONE.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.INVISIBLE, vis(lock, R.id.im_stat_inernet));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(R.drawable.ic_stat_wifi, icon(lock, R.id.im_stat_inernet));
        assertEquals(View.VISIBLE, vis(lock, R.id.im_stat_inernet));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.INVISIBLE, vis(lock, R.id.im_stat_inernet));
        // Wi-Fi must still show the icon when the mobile entry is null.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile network on this device
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.VISIBLE, vis(lock, R.id.im_stat_inernet));
    }
}

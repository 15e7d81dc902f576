/*
 * Tests the LockerView that LockScreenService adds as an overlay window. It covers swipe dismissal
 * with an unlock sound, the 30-second keep-screen-on timeout, double volume-key presses, and PIN
 * and pattern unlock with their 30-second lockouts. show() saves a security type, starts the
 * service and takes the newest window from the shadow WindowManager. assertShown checks the static
 * isShowing flag against whether the service stopped itself, so the two must always agree. The
 * looper clock is advanced in exact steps to cross each timing threshold.
 */
package tools.soft.lockscreenhd.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.helper.AppSettings;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView.Cell;
import tools.soft.lockscreenhd.R;
import tools.soft.lockscreenhd.services.LockScreenService;

/** The lock screen as LockScreenService shows it: swipe, volume keys, PIN and pattern unlock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tools.soft.lockscreenhd.widget") // their clock follows the looper's
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The most recently started service, set by show and read by assertShown.
     */
    private ServiceController<LockScreenService> service;

    @Before
    public void setUp() throws Exception {
        // Static, so it is reset before each test to start from a state where no lock is showing.
        LockScreenService.isShowing = false;
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private LockerView show(int securityType) {
        AppSettings.getInstance(app).setSecurityType(securityType);
        service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 0);
        ShadowLooper.idleMainLooper();
        // The last window is the one this start just added.
        return (LockerView) windows().get(windows().size() - 1);
    }

    private static ViewPager pager(View lock) {
        return lock.findViewById(R.id.viewpager);
    }

    private static String text(View lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private void assertShown(boolean shown) {
        assertEquals(shown, LockScreenService.isShowing);
        assertEquals(!shown, shadowOf(service.get()).isStoppedBySelf());
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static boolean keptOn(View lock) {
        return (((WindowManager.LayoutParams) lock.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void swipeWithoutSecurityClosesWithSoundAndScreenMayTimeOutAfter30s() {
        app.getSharedPreferences("lock_settings", 0).edit().putBoolean("sound", true)
                .putBoolean("keyguard_enabled", true).commit();
        int[] sounds = {0};
        ShadowMediaPlayer[] player = {null};
        // Counts created players and keeps the last shadow so its final state can be checked;
        // every source reports a 100 ms duration.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> { sounds[0]++; player[0] = shadow; });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        LockerView lock = show(-1);
        assertEquals(1, windows().size());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) lock.getLayoutParams()).type);
        // Without security the pager opens on page 1; the keep-on flag still holds at 29 s and
        // clears at 30 s.
        assertEquals(1, pager(lock).getCurrentItem());
        idle(29_000);
        assertTrue(keptOn(lock));
        idle(1_000);
        assertFalse(keptOn(lock));
        assertShown(true);

        // Page 2 unlocks: within 500 ms the window is gone after one sound, and 200 ms later the
        // 100 ms clip has run and the player has reached END.
        pager(lock).setCurrentItem(2);
        idle(500);
        assertTrue(windows().isEmpty());
        assertShown(false);
        assertEquals(1, sounds[0]);
        idle(200);
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    /**
     * Returns whether the lock consumed the volume key.
     */
    private static boolean pressVolume(View lock) {
        return lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    @Test
    public void volumeKeyTwiceWithinASecondClosesOrOpensTheCodePage() {
        LockerView lock = show(-1);
        // Presses 1.1 s apart do nothing; a press 0.9 s after the previous one closes a lock
        // without security.
        assertTrue(pressVolume(lock));
        idle(1_100);
        pressVolume(lock);
        assertShown(true);
        idle(900);
        pressVolume(lock);
        idle(0);
        assertShown(false);

        // With a PIN the same double press switches to the code page, 0, and the lock stays up.
        lock = show(0);
        pressVolume(lock);
        idle(900);
        pressVolume(lock);
        assertEquals(0, pager(lock).getCurrentItem());
        assertShown(true);
    }

    /**
     * With shuffle_keys the button ids no longer match digits, so the key is found by matching
     * each button's background resource against key_button<digit>, both ids read from R by
     * reflection.
     */
    private static View key(View lock, int digit) throws Exception {
        int face = R.drawable.class.getField("key_button" + digit).getInt(null);
        for (int i = 0; i < 10; i++) {
            View button = lock.findViewById(R.id.class.getField("btn_key_" + i).getInt(null));
            if (shadowOf(button.getBackground()).getCreatedFromResId() == face)
                return button;
        }
        throw new AssertionError("no key " + digit);
    }

    private static void type(View lock, String pin) throws Exception {
        for (char c : pin.toCharArray())
            key(lock, c - '0').performClick();
        // 500 ms after the last digit lets the entry be checked before the next assertion.
        idle(500);
    }

    @Test
    public void pinUnlocksAndTheSixthWrongLocksFor30Seconds() throws Exception {
        app.getSharedPreferences("lock_settings", 0).edit().putBoolean("shuffle_keys", true).commit();
        AppSettings.getInstance(app).savePin("2580");
        LockerView lock = show(0);
        // With a PIN set, page 2 is refused and the pager stays on 1; cancel on an empty keypad
        // returns from page 0 to 1.
        pager(lock).setCurrentItem(2);
        assertEquals(1, pager(lock).getCurrentItem());
        pager(lock).setCurrentItem(0);
        lock.findViewById(R.id.tv_keypad_cancel).performClick();
        assertEquals(1, pager(lock).getCurrentItem());

        // One digit lights the first dot, and cancel clears it again.
        key(lock, 2).performClick();
        assertTrue(lock.findViewById(R.id.keydot_1).isSelected());
        lock.findViewById(R.id.tv_keypad_cancel).performClick();
        assertFalse(lock.findViewById(R.id.keydot_1).isSelected());
        assertShown(true);

        // Five wrong PINs keep the prompt and the forget link hidden; the sixth starts the lockout
        // and shows forget.
        for (int i = 1; i <= 5; i++) {
            type(lock, "2581");
            assertEquals("Enter passcode", text(lock, R.id.keypad_title));
            assertEquals(View.GONE, lock.findViewById(R.id.forget).getVisibility());
        }
        type(lock, "2581");
        assertEquals("Too many attempts. Wait 30 seconds.", text(lock, R.id.keypad_title));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.forget).getVisibility());
        // The right PIN is ignored during the lockout, and after 30 s the prompt returns and it
        // unlocks.
        type(lock, "2580");
        assertShown(true);
        assertEquals("29 seconds left", text(lock, R.id.keypad_title));
        idle(30_000);
        assertEquals("Enter passcode", text(lock, R.id.keypad_title));
        assertEquals(View.GONE, lock.findViewById(R.id.forget).getVisibility());
        type(lock, "2580");
        assertShown(false);
    }

    private static void draw(View grid, List<Cell> cells) {
        int action = MotionEvent.ACTION_DOWN;
        for (Cell c : cells) {
            // Every event uses time 0; each cell centre is at an odd sixth of the grid, so Cell(1,
            // 1) is at half width and half height.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    grid.getWidth() * (2 * c.column + 1) / 6f, grid.getHeight() * (2 * c.row + 1) / 6f, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(0);
    }

    @Test
    public void patternUnlocksAndTheFifthWrongLocksFor30Seconds() {
        // Runs AsyncTask work inline so pattern checks complete before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // right and wrong share their first three cells and differ only in the last.
        List<Cell> right = Arrays.asList(new Cell(0, 0), new Cell(0, 1), new Cell(0, 2), new Cell(1, 1));
        List<Cell> wrong = Arrays.asList(new Cell(0, 0), new Cell(0, 1), new Cell(0, 2), new Cell(2, 2));
        AppSettings.getInstance(app).savePattern(LockPatternUtils.patternToSha1(right).toCharArray());
        LockerView lock = show(1);
        pager(lock).setCurrentItem(0);
        View grid = lock.findViewById(R.id.patternView);
        assertTrue(grid.getWidth() > 0);

        // Wrong draws must not shift the grid vertically, checked against its first top.
        int top = grid.getTop();
        for (int i = 1; i < 5; i++) {
            draw(grid, wrong);
            assertEquals("Try again", text(lock, R.id.keypad_title));
            assertEquals(top, grid.getTop());
            idle(1_000);
        }
        // The fifth miss starts the lockout; the right pattern one second later is refused, with
        // 28 s left at the two-second mark, and after 29 s more it unlocks.
        draw(grid, wrong);
        assertEquals("Too many attempts. Wait 30 seconds.", text(lock, R.id.keypad_title));
        idle(1_000);
        draw(grid, right);
        idle(1_000);
        assertShown(true);
        assertEquals("28 seconds left", text(lock, R.id.keypad_title));
        idle(29_000);
        draw(grid, right);
        idle(500);
        assertShown(false);
    }
}

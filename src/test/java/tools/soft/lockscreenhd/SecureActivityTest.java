/*
 * Drives SecureActivity under Robolectric through its three security modes. It covers the list
 * screen that picks None, Pattern or Passcode, the create flows for a four-digit PIN and a
 * pattern, and the verify flows that guard the list or an unlock request. Helpers type digits by
 * clicking keypad buttons and draw patterns by dispatching touch events over a 3x3 grid. They then
 * advance the paused main looper by set amounts so timed title resets and lockouts can be
 * observed. AppSettings carries the saved security type, passcode and pattern between test and
 * activity, and fragments are looked up by their CREATE, VERIFY and SECURITY tags.
 */
package tools.soft.lockscreenhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.helper.AppSettings;
import app.lockscreen.ui.PatternFragment;
import app.lockscreen.ui.PatternFragment2;
import app.lockscreen.ui.PinFragment;
import app.lockscreen.ui.PinFragment2;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

/** SecureActivity's security list, PIN and pattern set-up and verify. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.lockscreen.ui")
public class SecureActivityTest {

    /**
     * Keypad button ids indexed by digit value, so KEYS[c - '0'] finds the button for a character;
     * the order must stay 0 to 9.
     */
    private static final int[] KEYS = {R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3,
            R.id.btn_key_4, R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9};

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Runs any AsyncTask the screens start inline on the calling thread, so its result lands
        // before the next assertion instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private AppSettings settings() {
        return AppSettings.getInstance(context);
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so views
     * are laid out and fragments attached; a null intent starts it with no extras.
     */
    private static SecureActivity start(Intent intent) {
        return Robolectric.buildActivity(SecureActivity.class, intent).setup().get();
    }

    /**
     * Advances the paused main looper's clock by ms and runs everything that falls due, which is
     * how delayed title resets and lockout countdowns are stepped through.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.keypad_title)).getText().toString();
    }

    private static Object fragment(Activity a, String tag) {
        return a.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks one key per character; only '0' to '9' are valid, any other character indexes outside
     * KEYS. The final idle(0) runs posted work without moving the clock.
     */
    private static void type(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            a.findViewById(KEYS[c - '0']).performClick();
        }
        idle(0);
    }

    /** Drags a finger through the given cells (row * 3 + column) of the pattern view. */
    private static void draw(Activity a, int... cells) {
        View view = a.findViewById(R.id.patternView);
        // With zero width every touch would land at 0, so the view must already be laid out.
        assertTrue(view.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // The loop runs cells.length + 1 times: the first pass is ACTION_DOWN, the middle passes
        // ACTION_MOVE, and the extra last pass repeats the final cell as ACTION_UP.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            // Each cell centre sits at an odd sixth of the view; for cell 5, column 5 % 3 = 2
            // gives x = width * 5/6 and row 5 / 3 = 1 gives y = height * 3/6.
            float x = view.getWidth() * (cell % 3 * 2 + 1) / 6f, y = view.getHeight() * (cell / 3 * 2 + 1) / 6f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by one millisecond from a shared down time so the view sees one
            // continuous gesture.
            MotionEvent event = MotionEvent.obtain(t, t + i, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(0);
    }

    /**
     * Uses the same row * 3 + column numbering as draw, so 5 becomes Cell(1, 2) and a hash saved
     * from these cells matches what draw traces.
     */
    private static List<LockPatternView.Cell> cells(int... cells) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (int cell : cells) {
            list.add(new LockPatternView.Cell(cell / 3, cell % 3));
        }
        return list;
    }

    @Test
    public void listSetsPasscode_aMismatchStartsOver() {
        SecureActivity a = start(null);
        ViewGroup rows = a.findViewById(R.id.lin_passcode);
        assertEquals(3, rows.getChildCount());
        String[] names = {"None", "Pattern", "Passcode"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // Rows are found by view id; id 1 is expected to carry the visible tick while no security
        // is set, id 2 opens the passcode flow and id 4 the pattern flow.
        assertEquals(View.VISIBLE, a.findViewById(1).findViewById(R.id.img_item).getVisibility());

        a.findViewById(2).performClick();
        idle(0);
        assertTrue(fragment(a, "CREATE") instanceof PinFragment2);
        assertNull(fragment(a, "SECURITY"));
        // 1234 moves the title to confirm after the 2000 ms wait; the mismatched 5678 sends it
        // back to create, and 3000 ms later nothing is saved (-1) and the activity is still open.
        type(a, "1234");
        idle(2000);
        assertEquals(a.getString(R.string.confirm_pass), title(a));
        type(a, "5678");
        assertEquals(a.getString(R.string.create_pass), title(a));
        idle(3000);
        assertFalse(a.isFinishing());
        assertEquals(-1, settings().getSecurityType());
        // Only a matching pair saves type 0 with the passcode and finishes.
        type(a, "2580");
        idle(2000);
        type(a, "2580");
        assertTrue(a.isFinishing());
        assertEquals(0, settings().getSecurityType());
        assertEquals("2580", settings().getPasscode());
    }

    @Test
    public void listSetsPattern_fourDotsAndAMatchingRedraw() {
        SecureActivity a = start(null);
        a.findViewById(4).performClick();
        idle(0);
        assertTrue(fragment(a, "CREATE") instanceof PatternFragment2);
        TextView done = a.findViewById(R.id.done);

        // Three cells are below the four-dot minimum, so Done stays disabled and the hint reverts
        // after one second.
        draw(a, 0, 1, 2);
        assertEquals(a.getString(R.string.alp_42447968_msg_connect_4dots), title(a));
        assertFalse(done.isEnabled());
        idle(1000);
        assertEquals(a.getString(R.string.alp_42447968_msg_draw_an_unlock_pattern), title(a));

        draw(a, 0, 1, 2, 5);
        assertEquals(a.getString(R.string.alp_42447968_msg_pattern_recorded), title(a));
        assertTrue(done.isEnabled());
        // Done moves to the confirm stage, relabelled and disabled until a redraw.
        done.performClick();
        assertEquals(a.getString(R.string.alp_42447968_cmd_confirm), done.getText().toString());
        assertFalse(done.isEnabled());

        // A different redraw is rejected; the matching one enables Done, but type 1 and the
        // pattern are stored only when Done is pressed.
        draw(a, 0, 3, 6, 7);
        assertEquals(a.getString(R.string.alp_42447968_msg_redraw_pattern_to_confirm), title(a));
        assertFalse(done.isEnabled());
        idle(1000);
        draw(a, 0, 1, 2, 5);
        assertEquals(a.getString(R.string.alp_42447968_msg_your_new_unlock_pattern), title(a));
        assertEquals(-1, settings().getSecurityType());
        done.performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, settings().getSecurityType());
        assertNotNull(settings().getPatternPassword());
    }

    @Test
    public void pinVerify_sixthWrongLocks30s_rightOpensTheList() {
        // Writes the preferences directly so the activity starts in verify mode with passcode 2580
        // and type 0.
        context.getSharedPreferences("lock_settings", 0).edit()
                .putInt("security_type", 0).putString("passcode", "2580").commit();
        SecureActivity a = start(null);
        assertTrue(fragment(a, "VERIFY") instanceof PinFragment);
        String enter = a.getString(R.string.keypad_enter_passcode);
        for (int i = 0; i < 5; i++) {
            type(a, "1111");
            idle(1000);
            assertEquals(enter, title(a));
        }
        // The sixth miss starts a 30-second lockout, and one second later the title counts down
        // from 29.
        type(a, "1111");
        assertEquals(a.getString(R.string.wait_sec), title(a));
        idle(1000);
        assertEquals("29 " + a.getString(R.string.more_wait), title(a));
        // During the lockout, clearing and entering the right code does not open the list.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.tv_keypad_cancel).performClick();
        }
        type(a, "2580");
        idle(1000);
        assertNull(fragment(a, "SECURITY"));
        // That is 28 s after the sixth miss and the countdown still shows; by 31 s the prompt is
        // back, and the right code then opens the list within 600 ms.
        idle(26000);
        assertTrue(title(a).endsWith(a.getString(R.string.more_wait)));
        idle(3000);
        assertEquals(enter, title(a));
        type(a, "2580");
        idle(600);
        assertNull(fragment(a, "VERIFY"));
        assertNotNull(fragment(a, "SECURITY"));

        // Choosing None clears the security type at once and moves the tick from the passcode row
        // to None's row.
        a.findViewById(1).performClick();
        assertEquals(-1, settings().getSecurityType());
        assertEquals(View.VISIBLE, a.findViewById(1).findViewById(R.id.img_item).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(2).findViewById(R.id.img_item).getVisibility());
    }

    @Test
    public void pinVerify_rotationKeepsOneScreen_closingStopsTheCountdown() {
        context.getSharedPreferences("lock_settings", 0).edit()
                .putInt("security_type", 0).putString("passcode", "2580").commit();
        // recreate() destroys and rebuilds the activity as on rotation; frame_content must then
        // hold a single screen, not one per creation.
        ActivityController<SecureActivity> controller = Robolectric.buildActivity(SecureActivity.class).setup();
        controller.recreate();
        SecureActivity a = controller.get();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.frame_content)).getChildCount());
        for (int i = 0; i < 6; i++) {
            type(a, "1111");
            idle(1000);
        }
        assertEquals("29 " + a.getString(R.string.more_wait), title(a));
        // Tears the activity down mid-countdown and runs 2 s more; the test only requires that the
        // pending countdown steps do not throw after destroy.
        controller.pause().stop().destroy();
        idle(2000);
    }

    @Test
    public void patternVerify_unlockReturnsOk_fifthWrongCloses() {
        // Saves the hash of cells 4, 0, 1, 2, selects pattern mode, enables the lock, and starts
        // with the unlock extra.
        settings().savePattern(LockPatternUtils.patternToSha1(cells(4, 0, 1, 2)).toCharArray());
        settings().setSecurityType(1);
        settings().setLockEnabled(true);

        SecureActivity a = start(new Intent(context, SecureActivity.class).putExtra("unlock", true));
        assertTrue(fragment(a, "VERIFY") instanceof PatternFragment);
        // Cells 0, 1, 2, 4 are the same cells in a different order and count as wrong; four misses
        // keep the screen open.
        for (int i = 0; i < 4; i++) {
            draw(a, 0, 1, 2, 4);
            assertEquals(a.getString(R.string.alp_42447968_msg_try_again), title(a));
            idle(1000);
        }
        assertFalse(a.isFinishing());
        // The right pattern finishes with RESULT_OK, turns the lock off and sends com.lock.DISABLE
        // as the latest broadcast.
        draw(a, 4, 0, 1, 2);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertFalse(settings().isLockEnabled());
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        assertEquals("com.lock.DISABLE", sent.get(sent.size() - 1).getAction());

        // Without the unlock extra the same verify screen guards the list, and the fifth wrong
        // draw closes the activity without ever showing it.
        SecureActivity b = start(null);
        for (int i = 0; i < 4; i++) {
            draw(b, 3, 4, 5, 8);
            idle(1000);
        }
        assertFalse(b.isFinishing());
        draw(b, 3, 4, 5, 8);
        assertTrue(b.isFinishing());
        assertNull(fragment(b, "SECURITY"));
    }
}

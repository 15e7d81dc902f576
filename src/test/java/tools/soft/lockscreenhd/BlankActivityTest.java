/*
 * Checks BlankActivity, the screen that lock-screen tools open through. Starting it hides the lock
 * page, marks the lock as not showing and adds a blocker view to the window manager; when the user
 * comes back, it restores the page, shows the lock again, removes the blocker, finishes and clears
 * its instance. Each test starts LockScreenService to get the EmptyLayout page, opens a tool from
 * its button or directly by key, and checks what brings the lock back. That can be a result, Back,
 * a resume after time has passed, the home or recents key, or a missing app. The forget tool
 * instead stops the lock service.
 */
package tools.soft.lockscreenhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.provider.AlarmClock;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadow.api.Shadow;

import app.helper.AppSettings;
import tools.soft.lockscreenhd.services.LockScreenService;
import tools.soft.lockscreenhd.widget.EmptyLayout;

/** Tools open through BlankActivity, which hides the lock, blocks the status bar and brings the lock back. */
@RunWith(RobolectricTestRunner.class)
public class BlankActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EmptyLayout page;

    @Before
    public void showLock() {
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        // EmptyLayout keeps a single instance, created by the service start above.
        page = EmptyLayout.getInstance();
    }

    private View strip() {
        // The blocker is looked for among the views added through the window manager; null means
        // it was removed or never added.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v instanceof BlankActivity.BlockerView) return v;
        return null;
    }

    private ActivityController<BlankActivity> start(Intent intent) {
        return Robolectric.buildActivity(BlankActivity.class, intent).setup();
    }

    private ActivityController<BlankActivity> open(Intent intent) {
        ActivityController<BlankActivity> blank = start(intent);
        assertEquals(View.GONE, page.getRootView().getVisibility());
        assertFalse(LockScreenService.isShowing);
        assertNotNull(strip());
        return blank;
    }

    private Intent tool(View button, String key) {
        button.performClick();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(BlankActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(key, start.getStringExtra("key"));
        // The tool buttons start BlankActivity from outside an activity, which needs the new-task
        // flag.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return start;
    }

    private Intent key(String key) {
        return new Intent(app, BlankActivity.class).putExtra("key", key);
    }

    /**
     * Takes the next activity started for a result and checks its request code, which tells the
     * tool kinds apart.
     */
    private ShadowActivity.IntentForResult launched(ActivityController<BlankActivity> blank, int code) {
        ShadowActivity.IntentForResult next = shadowOf(blank.get()).getNextStartedActivityForResult();
        assertEquals(code, next.requestCode);
        return next;
    }

    private void assertLockBack(ActivityController<BlankActivity> blank) {
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.getRootView().getVisibility());
        assertTrue(LockScreenService.isShowing);
        assertNull(strip());
        assertTrue(blank.get().isFinishing());
        // The instance must be cleared, so that a later tool doesn't start with a stale reference.
        assertNull(BlankActivity.getInstance());
    }

    @Test
    public void calculatorComesBackWithItsResultOrAtOnceWhenMissing() {
        Intent missing = tool(page.calculatorButton, "open_calculator");
        // The button stays unclickable while a tool is open; it is clickable again at the end of
        // the test.
        assertFalse(page.calculatorButton.isClickable());
        // No calculator is installed, so the activity brings the lock back at once.
        assertLockBack(start(missing));

        ComponentName calc = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calc);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter makes the calculator resolvable as a launchable app.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calc, launcher);
        ActivityController<BlankActivity> blank = open(tool(page.calculatorButton, "open_calculator"));
        ShadowActivity.IntentForResult next = launched(blank, BlankActivity.CALCULATOR_CODE);
        assertEquals(calc, next.intent.getComponent());
        // Flags of 0 mean the calculator is launched without a new task, so its result comes back
        // to this activity.
        assertEquals(0, next.intent.getFlags());
        shadowOf(blank.get()).receiveResult(next.intent, Activity.RESULT_OK, null);
        // A result right after launch is ignored, and the lock stays hidden.
        assertEquals(View.GONE, page.getRootView().getVisibility());
        blank.get().launchTime -= 1000; // the user comes back later
        // With the launch moved 1000 ms into the past, the same result now counts as a return and
        // brings the lock back.
        shadowOf(blank.get()).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertLockBack(blank);
        assertTrue(page.calculatorButton.isClickable() && page.timerButton.isClickable());
    }

    @Test
    public void alarmComesBackWithBackOrOnReturn() {
        ActivityController<BlankActivity> blank = open(tool(page.timerButton, "open_alarm"));
        assertEquals(AlarmClock.ACTION_SET_ALARM, launched(blank, BlankActivity.ALARM_CODE).intent.getAction());
        blank.get().onBackPressed();
        assertLockBack(blank);

        blank = open(tool(page.timerButton, "open_alarm"));
        // A pause and resume right after launch don't count as coming back, so the blocker stays.
        blank.pause().resume();
        assertNotNull(strip());
        // Moving launchTime 2000 ms back makes the next resume count as the user's return.
        blank.get().launchTime -= 2000;
        blank.pause().resume();
        assertLockBack(blank);
    }

    @Test
    public void cameraAndEmergencyComeBackWithHomeOrRecents() {
        // With flash support, tapping the flash icon opens the camera the page holds.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        page.findViewById(R.id.im_slideup_flash).performClick();
        assertNotNull(page.getCamera());
        ActivityController<BlankActivity> blank = open(tool(page.cameraButton, "open_camera"));
        // Opening the camera tool releases the page's camera, so the camera app can use it.
        assertNull(page.getCamera());
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", launched(blank, BlankActivity.CAMERA_CODE).intent.getAction());
        // A close-system-dialogs broadcast with reason assist isn't treated as leaving, so the
        // blocker stays. The homekey and recentapps reasons bring the lock back.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "assist"));
        ShadowLooper.idleMainLooper();
        assertNotNull(strip());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertLockBack(blank);

        blank = open(key("open_emergency"));
        assertEquals("com.android.phone.EmergencyDialer.DIAL", launched(blank, BlankActivity.EMERGENCY_CODE).intent.getAction());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertLockBack(blank);
    }

    @Test
    public void forgetUnlocksOnlyWithConfirmedAccountCredentials() {
        // Without a Google account the forget tool gives up and brings the lock back, and it does
        // the same when the account has no authenticator.
        assertLockBack(start(key("open_forget")));
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("me@example.com", "com.google"));
        assertLockBack(start(key("open_forget")));

        // With an authenticator for the account type, the check goes through. The lock service is
        // stopped, the page stays hidden, the blocker is gone and the activity finishes.
        shadowOf(accounts).addAuthenticator("com.google");
        ActivityController<BlankActivity> blank = start(key("open_forget"));
        ShadowLooper.idleMainLooper();
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, page.getRootView().getVisibility());
        assertNull(strip());
        assertTrue(blank.get().isFinishing());
    }
}

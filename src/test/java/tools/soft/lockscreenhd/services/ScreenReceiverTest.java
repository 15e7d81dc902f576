/*
 * Checks ScreenRecieverService end to end. With the lock disabled it stops itself at once; once
 * enabled, a screen-off broadcast starts LockScreenService, whose overlay window is then
 * inspected. A second screen-off while the lock shows starts nothing, and screen-on returns the
 * pager to page 1 and keeps the screen on for 10 seconds. com.lock.DISABLE makes the receiver
 * service stop itself. LockScreenService.isShowing is static state shared with the services and is
 * cleared first.
 */
package tools.soft.lockscreenhd.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.helper.AppSettings;
import tools.soft.lockscreenhd.R;

/** ScreenRecieverService: screen off shows the lock, screen on restores it, com.lock.DISABLE stops it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends to the whole application and runs the looper so registered receivers handle it before
     * the next check.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads FLAG_KEEP_SCREEN_ON from the overlay window's layout parameters.
     */
    private static boolean keptOn(View lock) {
        return (((WindowManager.LayoutParams) lock.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void screenOffShowsTheLockScreenOnRestoresItAndDisableStops() throws Exception {
        // Static and so able to carry over between tests; false lets the first screen-off start
        // the lock service.
        LockScreenService.isShowing = false;
        // The lock is not enabled yet, so the started service stops itself.
        ScreenRecieverService off = Robolectric.buildService(ScreenRecieverService.class).create().startCommand(0, 0).get();
        assertTrue(shadowOf(off).isStoppedBySelf());

        AppSettings.getInstance(app).setLockEnabled(true);
        AppSettings.getInstance(app).setSecurityType(0);
        ScreenRecieverService receiver = Robolectric.buildService(ScreenRecieverService.class).create().startCommand(0, 0).get();
        broadcast(Intent.ACTION_SCREEN_OFF);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());

        // Robolectric records started services without running them, so the recorded intent is
        // used to build LockScreenService here.
        Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 0);
        ShadowLooper.idleMainLooper();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, windows.size());
        View lock = windows.get(0);
        ViewPager pager = lock.findViewById(R.id.viewpager);
        // Moves off page 1 and lets 30 s pass so the keep-on flag has lapsed before screen-on is
        // tested.
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(keptOn(lock));

        // With isShowing true, this screen-off starts no second lock service.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(LockScreenService.isShowing);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(keptOn(lock));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(keptOn(lock));

        assertFalse(shadowOf(receiver).isStoppedBySelf());
        broadcast("com.lock.DISABLE");
        assertTrue(shadowOf(receiver).isStoppedBySelf());
    }
}

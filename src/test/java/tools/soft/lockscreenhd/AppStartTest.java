/*
 * Follows the app from its launcher screen through the start screens to HomeActivity, building
 * each screen through setup and naming it on standard output. At every step the test takes the
 * intent the current screen started and builds the next screen from it, checking the class and
 * extras. Finally the second start screen's result is handed back to SplashActivity, which must
 * then finish.
 */
package tools.soft.lockscreenhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tools.soft.lockscreenhd.aaaaaaa.activities.FirstSpla_FB;
import tools.soft.lockscreenhd.aaaaaaa.activities.SplashActivity;
import tools.soft.lockscreenhd.aaaaaaa.activities.SplashActivity2;

/** Starts the app from its launcher and follows it to the settings screen (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen: " + type.getSimpleName());
        return activity;
    }

    @Test
    public void launcherLeadsThroughTheStartScreensToTheSettings() {
        FirstSpla_FB first = show(FirstSpla_FB.class, null);
        // Idling the main looper for three seconds runs the delayed switch to SplashActivity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSplash", false));
        assertTrue(first.isFinishing());

        SplashActivity splash = show(SplashActivity.class, next);
        // Each call takes one started intent off the queue. Looping until null clears them all, so
        // the next call returns the intent started by the start button.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the permission screens open first
        }
        splash.findViewById(R.id.llStart).performClick();
        Intent second = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity2.class.getName(), second.getComponent().getClassName());

        SplashActivity2 start = show(SplashActivity2.class, second);
        start.findViewById(R.id.llStart).performClick();
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        show(HomeActivity.class, home);

        // Returning RESULT_OK from SplashActivity2 to SplashActivity makes it finish.
        shadowOf(splash).receiveResult(second, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }
}

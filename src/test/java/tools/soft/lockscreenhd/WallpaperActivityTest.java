/*
 * Pages through WallpaperActivity's ViewPager of 16 wallpapers and checks the saved choice. The
 * arrows step one page from the saved index, a rightward swipe goes back a page and a leftward one
 * forward. Done writes the shown page to AppSettings, shows a toast and finishes with RESULT_OK.
 * Every interaction is followed by settle so page animations end before the current item is read.
 */
package tools.soft.lockscreenhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.helper.AppSettings;

/** Row 31's wallpaper screen: arrows and swipes page through the wallpapers, Done saves the choice. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    @Before
    public void setUp() throws Exception {
        // AppSettings keeps a static instance; clearing it by reflection makes getInstance build a
        // fresh one for this test instead of reusing one from an earlier test in the same process.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the looper in two one-second steps and draws the hierarchy onto a 1x1 bitmap after
     * each, since ViewPager advances its smooth scroll from computeScroll during drawing.
     */
    private static void settle(View root) {
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            root.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    private static void tap(View button) {
        button.performClick();
        settle(button.getRootView());
    }

    /**
     * Sends a down, five evenly spaced moves 20 ms apart and an up at 120 ms along y = 200; a drag
     * from 60 to 300 moves the content right and lands on the previous page.
     */
    private static void swipe(ViewPager pager, float from, float to) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        for (int i = 1; i <= 5; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 5, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, 200, 0));
        settle(pager.getRootView());
    }

    @Test
    public void arrowsAndSwipesPageThroughWallpapersAndDoneSavesTheOneShown() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setWallpaperIndex(14);
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(16, pager.getAdapter().getCount());
        assertEquals(14, pager.getCurrentItem());
        // Two taps on right from 14 stop at 15, the last of 16 pages, so the arrow does not wrap.
        tap(screen.findViewById(R.id.right));
        tap(screen.findViewById(R.id.right));
        assertEquals(15, pager.getCurrentItem());
        tap(screen.findViewById(R.id.left));
        assertEquals(14, pager.getCurrentItem());

        // Each rightward swipe goes back one page: 14 to 13, then 12, a left tap gives 11, and the
        // leftward swipe returns to 12.
        swipe(pager, 60, 300);
        assertEquals(13, pager.getCurrentItem());
        swipe(pager, 60, 300);
        tap(screen.findViewById(R.id.left));
        assertEquals(11, pager.getCurrentItem());
        swipe(pager, 300, 60);
        assertEquals(12, pager.getCurrentItem());

        ArrayList<View> done = new ArrayList<>();
        // Done is located by its text, not by an id.
        screen.getWindow().getDecorView().findViewsWithText(done, screen.getString(R.string.done),
                View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        assertEquals(12, AppSettings.getInstance(screen).getWallpaperIndex());
        assertEquals(screen.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}

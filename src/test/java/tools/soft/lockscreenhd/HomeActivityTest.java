/*
 * Drives HomeActivity, the settings screen, through its lock toggle, the numbered setting rows,
 * their dialogs and the drawer. It checks what is saved in AppSettings and what the lock screen
 * shows afterwards. Rows are found by their numeric view ids, and click taps one, idles the main
 * looper and returns the latest dialog. lockScreen takes the service intent a preview started,
 * runs LockScreenService with it and returns the newest view in the window manager, so it must
 * follow a preview tap.
 */
package tools.soft.lockscreenhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.helper.AppSettings;
import tools.soft.lockscreenhd.services.LockScreenService;
import tools.soft.lockscreenhd.services.ScreenRecieverService;

/** The settings screen: lock toggle, rows, dialogs and drawer, and what the lock screen then shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // isShowing is static and outlives a test, so it is reset before each one.
        LockScreenService.isShowing = false;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private AppSettings settings() {
        return AppSettings.getInstance(app);
    }

    private Dialog click(int row) {
        home.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        // This returns the most recent dialog even when the row opened none, so callers use it
        // only for rows that show one.
        return ShadowDialog.getLatestDialog();
    }

    private View lockScreen() {
        Intent preview = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LockScreenService.class, preview).create().startCommand(0, 0);
        ShadowLooper.idleMainLooper();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The lock view is the last one added to the window manager.
        return views.get(views.size() - 1);
    }

    private String subtitle(int row) {
        return ((TextView) home.findViewById(row).findViewById(R.id.subtitle)).getText().toString();
    }

    @Test
    public void lockToggleEnablesThenDisablesOrAsksForTheCode() {
        ImageView icon = home.findViewById(R.id.image_icon);
        // The first tap enables the lock. It starts ScreenRecieverService, sends com.lock.ENABLE
        // limited to this package, runs the icon's animation and shows a toast.
        icon.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings().isLockEnabled());
        assertEquals(ScreenRecieverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The enable broadcast is the first one sent since setup.
        Intent enable = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.lock.ENABLE", enable.getAction());
        assertEquals(app.getPackageName(), enable.getPackage());
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        assertEquals("Lock Enabled", ShadowToast.getTextOfLatestToast());

        // A second tap disables the lock and stops the service.
        icon.performClick();
        assertFalse(settings().isLockEnabled());
        assertEquals(ScreenRecieverService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The third tap enables the lock again. With security type 0 set, the next tap asks
        // SecureActivity for the code instead of disabling, so the lock stays enabled.
        icon.performClick();
        settings().setSecurityType(0);
        icon.performClick();
        assertTrue(settings().isLockEnabled());
        IntentForResult verify = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SecureActivity.class.getName(), verify.intent.getComponent().getClassName());
        assertTrue(verify.intent.getBooleanExtra("unlock", false));
        assertEquals(103, verify.requestCode);
        Object before = icon.getDrawable();
        // A RESULT_OK from the check replaces the icon's drawable with a new, running animation.
        shadowOf(home).receiveResult(verify.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertNotSame(before, icon.getDrawable());
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
    }

    @Test
    public void previewSystemLockAndSecurityRows() {
        // Row 1 starts LockScreenService with the preview extra; running that service puts a
        // LockerView in the window and marks the lock as showing.
        click(1);
        Intent preview = shadowOf(app).peekNextStartedService();
        assertEquals(LockScreenService.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("preview", false));
        assertTrue(lockScreen() instanceof tools.soft.lockscreenhd.widget.LockerView);
        assertTrue(LockScreenService.isShowing);

        click(4);
        // Row 4 opens the system security settings and tells the user so in a toast.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(home.getString(R.string.disable_lock_screen_summary), ShadowToast.getTextOfLatestToast());

        assertEquals("Off", subtitle(5));
        click(5);
        IntentForResult secure = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SecureActivity.class.getName(), secure.intent.getComponent().getClassName());
        settings().setSecurityType(1);
        // The subtitle is read again from the settings even on RESULT_CANCELED, so the type
        // changed meanwhile shows as On.
        shadowOf(home).receiveResult(secure.intent, Activity.RESULT_CANCELED, null);
        assertEquals("On", subtitle(5));

        // Row 31 opens WallpaperActivity for a result.
        click(31);
        IntentForResult wallpaper = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(WallpaperActivity.class.getName(), wallpaper.intent.getComponent().getClassName());
    }

    @Test
    public void clockAndStatusRowsAreSavedAndShownOnTheLockScreen() {
        // Row 11 switches the hour format on.
        click(11);
        assertTrue(settings().isHourFormatEnabled());
        Dialog dialog = click(13);
        // Rows 13 and 14 pick the time and date colours, one with the black button and one with
        // the colour picker. Each colour is saved when the positive button closes its dialog.
        dialog.findViewById(R.id.btn_black).performClick();
        dialog.findViewById(R.id.btn_pos).performClick();
        assertFalse(dialog.isShowing());
        dialog = click(14);
        ((ColorPicker) dialog.findViewById(R.id.color_picker)).setColor(0xff00ff00);
        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals(0xff000000, settings().getTimeColor());
        assertEquals(0xff00ff00, settings().getDateColor());

        TextView title42 = home.findViewById(42).findViewById(R.id.title);
        int enabledColor = title42.getCurrentTextColor();
        // Turning the status bar off with row 41 disables row 42 and changes its title colour.
        // Turning it back on restores both, the colour included.
        click(41);
        assertFalse(settings().isStatusBarShown());
        assertFalse(home.findViewById(42).isEnabled());
        assertNotEquals(enabledColor, title42.getCurrentTextColor());
        click(41);
        assertTrue(home.findViewById(42).isEnabled());
        assertEquals(enabledColor, title42.getCurrentTextColor());
        // Row 42 turns the custom status off, row 43 sets the status bar colour and row 21 turns
        // my status on.
        click(42);
        assertFalse(settings().isCustomStatusShown());
        dialog = click(43);
        dialog.findViewById(R.id.btn_black).performClick();
        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals(0xff000000, settings().getStatusBarColor());
        click(21);
        assertTrue(settings().isMyStatusShown());

        // The preview started by row 1 then reflects all of these settings. It shows the clock and
        // date colours, the lock name, a single tray child in the status bar colour and no battery
        // view.
        click(1);
        View lock = lockScreen();
        assertEquals(0xff000000, ((TextView) lock.findViewById(R.id.tv_clock)).getCurrentTextColor());
        assertEquals(0xff00ff00, ((TextView) lock.findViewById(R.id.tv_date)).getCurrentTextColor());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.tv_lockName).getVisibility());
        ViewGroup tray = lock.findViewById(R.id.notification_tray);
        assertEquals(1, tray.getChildCount());
        assertEquals(0xff000000, ((ColorDrawable) tray.getChildAt(0).getBackground()).getColor());
        assertNull(lock.findViewById(R.id.tv_stat_battery));
    }

    @Test
    public void slideTextDialogRefusesBlankAndSavesTrimmedText() {
        Dialog dialog = click(24);
        TextView field = dialog.findViewById(R.id.txt_msg);
        // The dialog starts from the saved text.
        assertEquals("slide to unlock", field.getText().toString());
        field.setText("   ");
        // Blank text is refused: the dialog stays open and the saved text is unchanged.
        dialog.findViewById(R.id.btn_pos).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("slide to unlock", settings().getSliderText());
        field.setText(" Swipe me ");
        // Valid text closes the dialog and is saved without its surrounding spaces.
        dialog.findViewById(R.id.btn_pos).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Swipe me", settings().getSliderText());
    }

    @Test
    public void settingsButtonOpensTheDrawer() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        ArrayList<View> button = new ArrayList<>();
        drawer.findViewsWithText(button, home.getString(R.string.settings), View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        // The drawer opens with an animation; a second of idling and a draw pass onto a 1 by 1
        // bitmap let it settle before it is asked whether it is open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(Gravity.END));
    }
}

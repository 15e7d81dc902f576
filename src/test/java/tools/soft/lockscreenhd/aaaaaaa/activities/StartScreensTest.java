/*
 * Tests the start and exit screens. It checks the permission requests on launch and the app grids
 * filled from a URL, from saved JSON when offline, or emptied when a fetch fails. It also checks
 * the exit confirmation and rate links. A local HttpServer answers by path from replies, counts
 * finished requests in hits, and holds unknown paths on gate until the test releases it. Fetch
 * URLs reach the activities through the system properties named by SPLASH and EXIT. Results are
 * read back from AppConfig's static lists, which are reset before each test; the properties and
 * server are cleared after it.
 */
package tools.soft.lockscreenhd.aaaaaaa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import app.token.AppConfig;
import tools.soft.lockscreenhd.R;

/** The start and exit screens and their app grids (server, saved JSON, failed fetch). */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * System property names whose values the tests set to the local server's splash and exit list
     * URLs.
     */
    private static final String SPLASH = "AB339EDE75F62C101BB3E0395C212BFB78AB9C1D562F63224993331EBCA508B2";
    private static final String EXIT = "F35CAB42A60896834C67E311BF4B83F19DD2D53AC0D5C36EDC2404BD25A9D163";

    private HttpServer server;
    /**
     * Response bodies keyed by request path; a path with no entry gets a 404 after waiting on
     * gate.
     */
    private final Map<String, String> replies = new HashMap<>();
    /**
     * Incremented only after the exchange is closed, so waiting on it means a response has been
     * fully sent.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Holds 404 replies until countDown, so a test can check state while a fetch is still
     * outstanding; each wait gives up after five seconds.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void reset() {
        AppConfig.splashApps = new ArrayList<>();
        AppConfig.exitApps = new ArrayList<>();
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
        System.clearProperty(SPLASH);
        System.clearProperty(EXIT);
    }

    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // returned base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = replies.get(ex.getRequestURI().getPath());
            try {
                if (body == null) gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // Length -1 sends the 404 with no body; otherwise the declared length is the UTF-8
            // byte count, not the character count.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.getBytes("UTF-8").length);
            if (body != null) ex.getResponseBody().write(body.getBytes("UTF-8"));
            ex.close();
            hits.incrementAndGet();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String list(String privacy, String... names) {
        StringBuilder sb = new StringBuilder("{\"ac_link\":\"\",\"privacy_link\":\"" + privacy + "\",\"data\":[");
        for (String n : names)
            sb.append(n.equals(names[0]) ? "" : ",").append("{\"name\":\"").append(n)
                    .append("\",\"icon\":\"\",\"link\":\"market://details?id=").append(n).append("\"}");
        return sb.append("]}").toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tools.soft.lockscreenhd", 0);
    }

    /**
     * Sets or clears the shadow active network, so the screens see a connected Wi-Fi network or
     * none.
     */
    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        // Drains activities started during setup, such as permission screens, so later
        // getNextStartedActivity calls see only what the test triggers.
        while (shadowOf(c.get()).getNextStartedActivity() != null) {
        }
        // Sends a connectivity broadcast and runs the looper so any connectivity receiver reacts
        // before the test reads the grid.
        c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        return c;
    }

    /**
     * Polls up to 100 times 50 ms apart, about five seconds, running the main looper each time so
     * work posted from the real HTTP thread is delivered, then asserts the condition held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static int items(Activity a) {
        RecyclerView grid = a.findViewById(R.id.rvAppList);
        // Also checks the grid uses three columns before returning the adapter's item count.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        return grid.getAdapter().getItemCount();
    }

    /**
     * Sets this app's WRITE_SETTINGS app-op mode, which the splash screen consults before asking
     * for the write-settings screen.
     */
    private static void writeSettings(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void permissionScreensOpenWhileMissing() {
        // With overlay, write-settings and notification-policy access all missing, launch opens
        // three settings screens in this order, the overlay one addressed to this package.
        ShadowSettings.setCanDrawOverlays(false);
        writeSettings(AppOpsManager.MODE_ERRORED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        Intent overlay = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + splash.getPackageName(), overlay.getDataString());

        // Once all three are granted, launching starts nothing.
        ShadowSettings.setCanDrawOverlays(true);
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf((NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        assertNull(shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void gridsComeFromTheServerAndACardOpensItsLink() throws Exception {
        String base = serve();
        replies.put("/s", list("", "A", "B", "C", "D"));
        replies.put("/e", list("", "E"));
        System.setProperty(SPLASH, base + "/s");
        System.setProperty(EXIT, base + "/e");
        ActivityController<SplashActivity> c = start(SplashActivity.class);
        SplashActivity splash = c.get();
        RecyclerView grid = splash.findViewById(R.id.rvAppList);
        // The exit list fills while only the splash screen is running, so the splash screen
        // fetches it too.
        await(() -> grid.getAdapter() != null && items(splash) == 4 && AppConfig.exitApps.size() == 1);
        // Laying out at 1080x1920 puts the fourth card on a second row of the three-column grid.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View card = grid.getChildAt(3);
        assertTrue(card.getTop() > grid.getChildAt(2).getTop());
        assertEquals("D", ((TextView) card.findViewById(R.id.txtName)).getText().toString());
        card.findViewById(R.id.card_view).performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=D", open.getDataString());
        // The fetched exit JSON is kept under exit_json; trim allows for trailing whitespace.
        assertEquals(list("", "E"), prefs().getString("exit_json", "").trim());

        c.pause();
        // The exit screen starts with the single already-fetched app.
        assertEquals(1, items(start(ExitActivity.class).get()));
        // Waits for four answered requests in all, then idles again so late responses are
        // delivered before the server stops.
        await(() -> hits.get() == 4);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void offlineUsesTheSavedSplashJsonAndPrivacyOpensWebActivity() {
        // Offline, the splash grid comes from splash_json, and its privacy_link is loaded by
        // WebActivity into the WebView that is its content view's first child.
        online(false);
        prefs().edit().putString("splash_json", list("file:///android_asset/privacy.html", "A", "B")).commit();
        SplashActivity splash = start(SplashActivity.class).get();
        assertEquals(2, items(splash));
        splash.findViewById(R.id.llPrivacyPolicy).performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/privacy.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void exitGridUsesSavedJsonOfflineAndAFailedFetchEmptiesIt() throws Exception {
        online(false);
        String saved = list("", "A");
        prefs().edit().putString("exit_json", saved).commit();
        ExitActivity exit = start(ExitActivity.class).get();
        assertEquals(1, items(exit));

        // The exit URL points at a path with no reply, so the fetch blocks on gate while the saved
        // item still shows.
        System.setProperty(EXIT, serve() + "/missing");
        online(true);
        exit.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, items(exit));
        // Releasing gate returns the 404; afterwards the grid and AppConfig.exitApps are empty,
        // while exit_json is left as saved.
        gate.countDown();
        await(() -> hits.get() == 1 && items(exit) == 0);
        assertTrue(AppConfig.exitApps.isEmpty());
        assertEquals(saved, prefs().getString("exit_json", ""));
    }

    @Test
    public void exitScreenYesConfirmsNoStaysRateUsOpensTheMarket() {
        SplashActivity2 second = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        // SplashActivity2 hides the privacy link, and back opens ExitActivity for a result instead
        // of closing.
        assertEquals(View.GONE, second.findViewById(R.id.llPrivacyPolicy).getVisibility());
        second.onBackPressed();
        Intent ask = shadowOf(second).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), ask.getComponent().getClassName());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, ask).setup().get();
        // Rate Us opens this app's own market page.
        exit.findViewById(R.id.llRateUs).performClick();
        Intent market = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + exit.getPackageName(), market.getDataString());
        // No finishes with RESULT_OK, and passing that result back leaves the caller open.
        exit.findViewById(R.id.txtNo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());
        shadowOf(second).receiveResult(ask, Activity.RESULT_OK, shadowOf(exit).getResultIntent());
        assertFalse(second.isFinishing());

        second.onBackPressed();
        ask = shadowOf(second).getNextStartedActivity();
        exit = Robolectric.buildActivity(ExitActivity.class, ask).setup().get();
        // Yes does not finish; it shows a fullscreen confirmation whose final_yes closes it and
        // returns isExit true, which makes the caller finish too.
        exit.findViewById(R.id.txtYes).performClick();
        assertFalse(exit.isFinishing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue((confirm.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        confirm.findViewById(R.id.final_yes).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(shadowOf(exit).getResultIntent().getBooleanExtra("isExit", false));
        assertTrue(exit.isFinishing());
        shadowOf(second).receiveResult(ask, Activity.RESULT_OK, shadowOf(exit).getResultIntent());
        assertTrue(second.isFinishing());
    }
}

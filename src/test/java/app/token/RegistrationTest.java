/*
 * Checks the one-time device registration SplashActivity makes on its first start with a
 * connection, and TokenFetchTask's rule for the server's reply. A local HTTP server on a free port
 * records each POST body in posts and answers with reply. The app is pointed at that server
 * through the system properties named by AppConfig's fields. The SharedPreferences entry "token"
 * records a registration the server accepted, and "gm" is set by the start itself.
 */
package app.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import tools.soft.lockscreenhd.R;
import tools.soft.lockscreenhd.aaaaaaa.activities.SplashActivity;

/** The one-time registration of the first online start, and TokenFetchTask's reply rule. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private HttpServer server;
    /**
     * The server handles requests on its own thread, so the list and the reply must be usable
     * across threads.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    private volatile String reply;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            posts.add(body.toString("UTF-8"));
            byte[] b = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        System.setProperty(AppConfig.encodedUrl, "http://127.0.0.1:" + server.getAddress().getPort() + "/token");
        System.setProperty(AppConfig.encodedAppId, "app7");
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(AppConfig.encodedUrl);
        System.clearProperty(AppConfig.encodedAppId);
    }

    private static ActivityController<SplashActivity> start() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // The connectivity broadcast makes the activity see that it is online, which sets off the
        // registration.
        c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        return c;
    }

    @Test
    public void firstOnlineStartRegistersOnce() throws Exception {
        reply = "{\"status\": true}";
        start().pause();
        assertEquals("1", prefs.getString("gm", ""));
        // The POST runs off the main thread, so this waits up to about five seconds (100 polls of
        // 50 ms). It idles the main looper on each poll, so the reply's result can reach the
        // preferences.
        for (int i = 0; i < 100 && !prefs.getBoolean("token", false); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(prefs.getBoolean("token", false));
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).contains("app_id=app7"));
        // The device token is the app name, URL-encoded as the form body encodes it.
        assertTrue(posts.get(0).contains("device_token=" + URLEncoder.encode(app.getString(R.string.app_name), "UTF-8")));

        // A second start with the token already set must not post again; the 300 ms wait gives any
        // stray request time to arrive.
        start();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, posts.size());
    }

    @Test
    public void falseStatusLeavesTheTokenUnset() throws Exception {
        reply = "{\"status\": false}";
        // get waits for the background request to finish, so the assertions see its outcome.
        new TokenFetchTask(app).execute("x").get(5, TimeUnit.SECONDS);
        assertEquals(1, posts.size());
        // A status of false leaves no token entry at all, not even a false one.
        assertFalse(prefs.contains("token"));
    }
}

/*
 * Downloads a JSON app list on a new background thread, parses its "data" array into AppItems and
 * saves the raw text, then posts back to the main thread. There the links are copied into
 * AppConfig and the host is told the result. The host must be both a Context and an
 * AdLoadListener. parseApps is public, so the saved JSON can be parsed by the same code.
 */
package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.token.AppConfig;
import model.AppItem;

/**
 * Loads the app list of the start ("splash") or exit screen. The JSON is
 * {"ac_link": "...", "privacy_link": "...", "data": [{"name": "...", "icon": "...", "link": "..."}]};
 * it is saved as "splash_json" or "exit_json" for the offline path, which reads it the same way.
 */
public class AdLoader {

    public interface AdLoadListener {
        void onAppsLoaded(ArrayList<AppItem> appItems, boolean isExit);
    }

    /**
     * Fetches url off the main thread, then on the main thread sets the links, and hands the list
     * to host; null when the fetch or the parse fails.
     */
    public <T extends Context & AdLoadListener> void loadApps(final T host, final String url, final boolean isExit) {
        // The worker uses only the application context for the preference write; host itself stays
        // referenced until the posted callback runs.
        final Context appContext = host.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                JSONObject jobj = null;
                ArrayList<AppItem> items = null;
                try {
                    // Any failure in fetch or parse, or a missing "data" array, skips the save and
                    // leaves items null.
                    json = fetch(url);
                    jobj = new JSONObject(json);
                    items = parseApps(jobj.getJSONArray("data"));
                    // Saved only after parsing succeeded, so an unreadable response never replaces
                    // the last good copy.
                    AppConfig.putString(appContext, isExit ? "exit_json" : "splash_json", json);
                } catch (Exception e) {
                    Log.e("AdLoader", "Failed to load the app list", e);
                }
                // The links are applied only when the list parsed.
                final JSONObject result = items != null ? jobj : null;
                final ArrayList<AppItem> appItems = items;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // Empty or missing links keep the previous values: {"ac_link": ""}
                            // leaves AppConfig.acLink unchanged, because optString gives "" for
                            // both cases.
                            if (!TextUtils.isEmpty(result.optString("ac_link")))
                                AppConfig.acLink = result.optString("ac_link");
                            if (!TextUtils.isEmpty(result.optString("privacy_link")))
                                AppConfig.privacyLink = result.optString("privacy_link");
                        }
                        // Called on both outcomes; appItems is null on failure, so listeners must
                        // check it.
                        host.onAppsLoaded(appItems, isExit);
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url) throws Exception {
        // getInputStream throws for HTTP status 400 and above, which ends up in the caller's
        // catch.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each one is put back as a newline.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } finally {
            // Runs even when reading throws.
            connection.disconnect();
        }
    }

    public ArrayList<AppItem> parseApps(JSONArray jArray) throws JSONException {
        ArrayList<AppItem> items = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            // getJSONObject throws if an element is not an object, which fails the whole list.
            JSONObject app = jArray.getJSONObject(i);
            // optString gives "" for a missing field, so an entry without name, icon or link still
            // becomes an item.
            items.add(new AppItem(app.optString("name"), app.optString("icon"), app.optString("link")));
        }
        return items;
    }
}

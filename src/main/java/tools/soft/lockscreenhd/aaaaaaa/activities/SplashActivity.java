/*
 * Runs the app's start screen. On create, it sends the user to the system settings pages for
 * overlay, write-settings and notification-policy access when any of these is not granted, then
 * shows a grid of promoted apps with Start and Privacy buttons. startApp loads the splash and exit
 * app lists through AdLoader when online, or the list cached under "splash_json" when offline, and
 * replies come back through onAppsLoaded. Start opens SplashActivity2 for a result and tries to
 * show an interstitial that each onResume loads anew. A RESULT_OK for request 1010 also finishes
 * this screen.
 */
package tools.soft.lockscreenhd.aaaaaaa.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.splash.AppListAdapter;
import crypto.StringCrypto;
import loader.AdLoader;
import model.AppItem;
import tools.soft.lockscreenhd.R;
import tools.soft.lockscreenhd.aaaaaaa.receiver.NetworkChangeReceiver;
import app.token.AppConfig;
import app.token.TokenFetchTask;

public class SplashActivity extends AppCompatActivity implements AdLoader.AdLoadListener, View.OnClickListener {


    private LinearLayout startLayout, privacyLayout;
    private RecyclerView appList;
    private GridLayoutManager layoutManager;
    private NetworkChangeReceiver networkReceiver;
    private AppListAdapter appAdapter;
    /**
     * Recreated in every onResume and set back to null when the ad closes or fails to load, so
     * showInterstitial only ever sees a current ad.
     */
    private InterstitialAd interstitialAd;
    private int launchCount;
    private AdLoader adLoader;
    /**
     * Remote-config state read from prefs: "" means never set, "0" means a fetch is due, and "1"
     * means the fetch has already been started.
     */
    String gmFlag;
    /**
     * Static, so these outlive this activity instance; fetchRemoteConfig reassigns prefs on every
     * call.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;



    /**
     * The ad unit id comes from a string resource. The listener clears interstitialAd when the ad
     * closes or fails to load, so a used or failed ad is not shown again before the next onResume
     * loads a new one.
     */
    private void loadInterstitial(final Context ctx) {
        interstitialAd = new InterstitialAd(ctx);
        interstitialAd.setAdUnitId(ctx.getResources().getString(R.string.admob_inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: "+i);

            }


            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");

            }

            // These two overrides only call the superclass.
            @Override
            public void d() {
                super.d();
            }

            @Override
            public void e() {
                super.e();
            }
        });

    }

    /**
     * The first call builds the adapter and attaches the grid layout; later calls only swap the
     * adapter's list.
     */
    private void showApps(ArrayList<AppItem> appItems) {
        appList.setVisibility(View.VISIBLE);
        if (appAdapter == null) {
            appAdapter = new AppListAdapter(this, appItems);
            appList.setLayoutManager(layoutManager);
            appList.setAdapter(appAdapter);
        } else
            appAdapter.setApps(appItems);
    }

    /**
     * isExit selects which of two encrypted endpoint strings is decrypted, and the flag is passed
     * to the loader together with this activity as listener.
     */
    private void loadAd(boolean isExit) {
        String url = isExit
                ? StringCrypto.decryptUrl("F35CAB42A60896834C67E311BF4B83F19DD2D53AC0D5C36EDC2404BD25A9D163")
                : StringCrypto.decryptUrl("AB339EDE75F62C101BB3E0395C212BFB78AB9C1D562F63224993331EBCA508B2");
        adLoader.loadApps(this, url, isExit);
    }


    /**
     * Starts a TokenFetchTask once, for as long as the saved flag survives. On the first run an
     * unset flag is written as "0", and after the task starts the flag becomes "1", so later calls
     * skip the fetch. Offline calls leave the flag at "0", so the fetch is tried again the next
     * time the device is online. An exception while starting the task is swallowed before the flag
     * is advanced.
     */
    private void fetchRemoteConfig(final String appName) {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        gmFlag = prefs.getString(
                "gm", "");

        if (launchCount == 0 && gmFlag.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(
                    "gm",
                    "0");
            // commit returns after the value is stored, so the read that follows gets "0".
            editor.commit();
            gmFlag = prefs.getString(
                    "gm", "");
        }

        // Run the fetch only once, then mark it as done
        if (AppConfig.isNetworkAvailable(SplashActivity.this))
            try {
                if (gmFlag.equals("0")) {
                    // The flag is set to "1" right after the task is started, not when it
                    // finishes, so a fetch that later fails is not retried.
                    new TokenFetchTask(getApplicationContext()).execute(appName);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString(
                            "gm",
                            "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }
    }

    /**
     * Binds Start and Privacy to this activity's onClick and starts both shimmer placeholders.
     */
    private void bindViews() {
        appList = (RecyclerView) findViewById(R.id.rvAppList);
        privacyLayout = (LinearLayout) findViewById(R.id.llPrivacyPolicy);
        privacyLayout.setOnClickListener(this);
        startLayout = (LinearLayout) findViewById(R.id.llStart);
        startLayout.setOnClickListener(this);
        ShimmerFrameLayout container =
                findViewById(R.id.shimmer_view_container);
        container.startShimmer();
        ShimmerFrameLayout container1 =
                findViewById(R.id.shimmer_view_container1);
        container1.startShimmer();
    }



    private void showInterstitial() {
        // Shows the ad only if one exists and is loaded; otherwise Start just opens the next
        // screen.
        if (interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }

    }


    /**
     * Offline fallback that parses like the exit screen but reads "splash_json" and replaces
     * splashApps. If nothing is cached, nothing happens. A missing data array throws
     * JSONException, which is only printed, after the link fields may already have been updated.
     */
    private void loadSplashJson() {
        String s = AppConfig.getSavedString(SplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(s))
            try {
                JSONObject jobj = new JSONObject(s);
                if (jobj.optString("ac_link") != null && !TextUtils.isEmpty(jobj.optString("ac_link")))
                    AppConfig.acLink = jobj.optString("ac_link");

                if (jobj.optString("privacy_link") != null && !TextUtils.isEmpty(jobj.optString("privacy_link")))
                    AppConfig.privacyLink = jobj.optString("privacy_link");
                JSONArray jArray = jobj.getJSONArray("data");

                if (jArray.length() != 0) {
                    AppConfig.splashApps = adLoader.parseApps(jArray);
                } else {
                    AppConfig.splashApps = new ArrayList<>();
                }
                showApps(AppConfig.splashApps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }



    @Override
    public void onAppsLoaded(ArrayList<AppItem> appItems, boolean isExit) {
        // Exit-list replies are only stored, so the exit screen can show them later; splash-list
        // replies are stored and also shown. A null list becomes an empty one so that the size()
        // checks in startApp do not fail.
        if (isExit)
            AppConfig.exitApps = appItems == null ? new ArrayList<>() : appItems;
        else {
            AppConfig.splashApps = appItems == null ? new ArrayList<>() : appItems;
            showApps(AppConfig.splashApps);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the Start request, so SplashActivity2 returning RESULT_OK closes this screen as
        // well. The settings requests use code 1 and are not acted on here.
        if (resultCode == RESULT_OK && requestCode == 1010) finish();
    }

    /**
     * The back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llPrivacyPolicy:
                startActivity(new Intent(SplashActivity.this, WebActivity.class));
                break;

            case R.id.llStart:
                Intent intent = new Intent(SplashActivity.this, SplashActivity2.class);
                // If an ad is loaded, it is started after SplashActivity2, so it appears above
                // that screen.
                startActivityForResult(intent, 1010);
                showInterstitial();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        adLoader = new AdLoader();

        // Each missing permission sends the user to the matching system settings page. The overlay
        // and write-settings pages are started for a result with code 1.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(SplashActivity.this)) {

                Intent intent = null;
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                }
                startActivityForResult(intent, 1);

            }
        }

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (!android.provider.Settings.System.canWrite(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1);
            }
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Ask for notification policy access if it has not been granted yet
        if(android.os.Build.VERSION.SDK_INT >= 23){
        // isNotificationPolicyAccessGranted needs API 23, hence the version check around it. This
        // settings page is opened without waiting for a result.
        if (!notificationManager.isNotificationPolicyAccessGranted()) {

            Intent intent = new Intent(
                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivity(intent);
        }
    }


        // This setup runs after the settings pages are launched but still inside onCreate, so the
        // views and layout manager exist before any showApps call.
        bindViews();
        layoutManager = new GridLayoutManager(SplashActivity.this, 3, GridLayoutManager.VERTICAL, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // A new interstitial is requested on every resume and replaces any earlier one.
        loadInterstitial(this);
    }

    /**
     * Online, it requests the splash list, may start the one-time remote-config fetch, shows
     * splashApps at once if that list is already filled, and requests the exit list while it is
     * still empty so ExitActivity can show it without waiting. Offline, only the cached splash
     * JSON is used. Nothing in this class calls it.
     */
    public void startApp() {
        if (AppConfig.isNetworkAvailable(SplashActivity.this)) {
            loadAd(false);
            fetchRemoteConfig(getResources().getString(R.string.app_name));
            if (AppConfig.splashApps.size() > 0) {
                showApps(AppConfig.splashApps);
            } else {
                loadAd(false);
            }


            if (AppConfig.exitApps.size() <= 0) {
                loadAd(true);
            }
        } else {
            loadSplashJson();
        }
    }
}

/*
 * Shows an exit screen with a three-column grid of promoted apps, a rate link and Yes/No choices,
 * and reports the user's choice to the caller through the activity result. The app list comes from
 * one of three places: the shared AppConfig.exitApps list, an AdLoader request whose reply arrives
 * in onAppsLoaded, or, when the network is down, JSON saved under "exit_json". All three paths end
 * in showApps, which creates the grid adapter once and afterwards only swaps its data. onCreate
 * must run bindViews and create the layout manager before any showApps call, because showApps uses
 * both.
 */
package tools.soft.lockscreenhd.aaaaaaa.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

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

public class ExitActivity extends AppCompatActivity implements AdLoader.AdLoadListener, View.OnClickListener {

    /**
     * Three-column vertical grid built in onCreate; it is attached to the list only when the first
     * adapter is created.
     */
    private GridLayoutManager layoutManager;
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause, so
     * each register/unregister pair uses the same instance.
     */
    private NetworkChangeReceiver networkReceiver;
    private RecyclerView appList;
    private TextView yesButton, noButton;
    private LinearLayout rateUsLayout;
    private AppListAdapter appAdapter;
    private Dialog exitDialog;
    private AdLoader adLoader;

    /**
     * The first call creates the adapter and attaches the layout manager and adapter; later calls
     * only pass the new list to the existing adapter, so the RecyclerView is not rebound. The grid
     * is made visible even for an empty list.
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
     * isExit selects which of two encrypted endpoint strings is decrypted, and the same flag is
     * passed to the loader with this activity as listener; onAppsLoaded only acts when its isExit
     * is true.
     */
    private void loadAd(boolean isExit) {
        String url = isExit
                ? StringCrypto.decryptUrl("F35CAB42A60896834C67E311BF4B83F19DD2D53AC0D5C36EDC2404BD25A9D163")
                : StringCrypto.decryptUrl("AB339EDE75F62C101BB3E0395C212BFB78AB9C1D562F63224993331EBCA508B2");
        adLoader.loadApps(this, url, isExit);
    }

    private void bindViews() {

        appList = (RecyclerView) findViewById(R.id.rvAppList);
        yesButton = (TextView) findViewById(R.id.txtYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.txtNo);
        noButton.setOnClickListener(this);
        rateUsLayout = (LinearLayout) findViewById(R.id.llRateUs);
        rateUsLayout.setOnClickListener(this);
        ShimmerFrameLayout container =
                findViewById(R.id.shimmer_view_container);
        container.startShimmer();
    }

    /**
     * Builds the full-screen confirmation dialog once, from onCreate; it is shown only when txtYes
     * is tapped. The window size is the display's pixel width and height, so a 1080x1920 display
     * gives a 1080x1920 window, because the 1.0 factor leaves both values unchanged.
     */
    private void setupExitDialog() {
        exitDialog = new Dialog(ExitActivity.this,
                android.R.style.Theme_Translucent);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double h = metrics.heightPixels;
        double w = metrics.widthPixels;
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        exitDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        exitDialog.setContentView(R.layout.alert_dialog);
        exitDialog.getWindow().setLayout((int) (w * 1.0), (int) (h * 1.0));

        // Touching outside the dialog still closes it, even though the key listener below blocks
        // the back key.
        exitDialog.setCanceledOnTouchOutside(true);

        // Swallow the back key while the dialog is shown
        exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every other key is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // This local shadows the activity field of the same name; it is the final_yes button
        // inside the dialog layout, not txtYes.
        TextView yesButton = (TextView) exitDialog
                .findViewById(R.id.final_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here the caller gets RESULT_OK with isExit=true, while the No button sends
                // RESULT_OK with no data, so a caller must read the extra to tell the two apart.
                Intent i = new Intent();
                i.putExtra("isExit", true);
                setResult(RESULT_OK, i);
                exitDialog.dismiss();
                finish();
            }
        });

    }

    /**
     * Offline fallback. It copies non-empty ac_link and privacy_link values into AppConfig, then
     * replaces exitApps with the parsed data array or, if the array is empty, with an empty list.
     * If nothing is cached, nothing happens. A missing data array throws JSONException, which is
     * only printed; the links may already be updated, but exitApps is unchanged and nothing is
     * shown.
     */
    private void loadExitJson() {
        String s = AppConfig.getSavedString(ExitActivity.this, "exit_json");
        if (!TextUtils.isEmpty(s))
            try {
                JSONObject jobj = new JSONObject(s);
                if (jobj.optString("ac_link") != null && !TextUtils.isEmpty(jobj.optString("ac_link")))
                    AppConfig.acLink = jobj.optString("ac_link");

                if (jobj.optString("privacy_link") != null && !TextUtils.isEmpty(jobj.optString("privacy_link")))
                    AppConfig.privacyLink = jobj.optString("privacy_link");
                JSONArray jArray = jobj.getJSONArray("data");
                if (jArray.length() != 0) {
                    AppConfig.exitApps = adLoader.parseApps(jArray);
                } else {
                    AppConfig.exitApps = new ArrayList<>();
                }
                showApps(AppConfig.exitApps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppItem> appItems, boolean isExit) {
        // Replies for the splash list are ignored here. A null list becomes an empty one so that
        // later size() checks on exitApps do not fail.
        if (isExit) {
            AppConfig.exitApps = appItems == null ? new ArrayList<>() : appItems;
            showApps(AppConfig.exitApps);
        }
    }

    /**
     * The empty body makes the back key do nothing, so this screen closes only through No or the
     * dialog's Yes.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtYes) {
            exitDialog.show();
        } else if (v.getId() == R.id.txtNo) {
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.llRateUs) {
            openPlayStore();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        // The loader must exist before any load call. bindViews must run before the dialog is set
        // up and before any click reaches onClick.
        adLoader = new AdLoader();
        bindViews();
        layoutManager = new GridLayoutManager(ExitActivity.this, 3, GridLayoutManager.VERTICAL, false);
        setupExitDialog();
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
    }

    public void openPlayStore() {

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Online, it requests a fresh exit list and also shows exitApps at once if that list already
     * has entries. Offline, it uses only the saved JSON. Nothing in this class calls it.
     */
    public void checkConnectionAndLoad() {

        if (AppConfig.isNetworkAvailable(ExitActivity.this)) {
            loadAd(true);
            if (AppConfig.exitApps.size() > 0) {
                showApps(AppConfig.exitApps);
            } else {
                loadAd(true);
            }
        } else {
            loadExitJson();
        }
    }

}

/*
 * Passes connectivity broadcasts to the screen that registered this receiver, which it holds: on
 * each broadcast it calls SplashActivity.startApp or ExitActivity.checkConnectionAndLoad. The
 * intent is not inspected, so losing the network triggers the same call as gaining it, and other
 * activity types are ignored.
 */
package tools.soft.lockscreenhd.aaaaaaa.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tools.soft.lockscreenhd.aaaaaaa.activities.ExitActivity;
import tools.soft.lockscreenhd.aaaaaaa.activities.SplashActivity;

/**
 * Registered for connectivity changes while the start or exit screen is resumed (the sticky
 * broadcast also arrives right at registration): each change (re)loads that screen's app list.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Holds the activity strongly, so the receiver has to be unregistered when that screen pauses.
     */
    private final Activity activity;

    public NetworkChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity instanceof SplashActivity) {
            ((SplashActivity) activity).startApp();
        } else if (activity instanceof ExitActivity) {
            ((ExitActivity) activity).checkConnectionAndLoad();
        }
    }
}

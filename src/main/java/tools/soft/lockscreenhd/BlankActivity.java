/*
 * A full-screen activity that briefly lifts the lock screen so the user can reach one tool:
 * calculator, alarm, camera, emergency dialer, or a password check on the device's account. It
 * hides the lock overlay, lays a touch-consuming strip over the status bar and listens for the
 * Home and Recent keys. Back, Home, Recent, a later resume or a tool result all bring the lock
 * back through restartLockService. Only a confirmed password unlocks, by way of the static
 * handler, which stops the lock service. The live activity sits in a static field so that handler
 * can reach it.
 */
package tools.soft.lockscreenhd;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.AlarmClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.control.LockScreenOverlay;
import app.helper.HomeKeyCallback;
import app.helper.HomeKeyListener;
import app.helper.UiUtils;

import tools.soft.lockscreenhd.services.LockScreenService;
import tools.soft.lockscreenhd.widget.EmptyLayout;

public class BlankActivity extends Activity
{

    /**
     * Set in handleIntent and cleared in finishBlank; outside that window getInstance returns null
     * and the handler ignores messages.
     */
    private static BlankActivity instance;
    /**
     * The moment a tool was launched. onResume and onActivityResult compare against it to skip the
     * callbacks that arrive straight after launch.
     */
    long launchTime = 0;
    private WindowManager windowManager;
    private BlockerView overlay;
    /**
     * Registered only when a tool opens, and unregistered and nulled in finishBlank.
     */
    private HomeKeyListener controller;

    public static BlankActivity getInstance()
    {
        return instance;
    }

    // 100: credentials were not confirmed, show the lock again; otherwise unlock
    private static Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (instance != null)
            {
                if (msg.what == 100)
                {
                    instance.restartLockService();
                }
                else
                {
                    instance.removeOverlay();
                    instance.stopService(new Intent(instance, LockScreenService.class));
                    instance.finishBlank();
                }
            }
        }
    };

    /**
     * Reuses the existing lock overlay if there is one, otherwise starts the lock service. The
     * status-bar strip is removed first because finishBlank does not remove it.
     */
    private void restartLockService()
    {
        removeOverlay();
        if (LockScreenOverlay.getInstance() != null)
        {
            LockScreenOverlay.getInstance().show();
        }
        else
        {
            instance.startService(new Intent(instance, LockScreenService.class));
        }
        finishBlank();
    }

    private void removeOverlay()
    {
        try
        {
            // After a successful removal overlay is nulled, so a repeat call skips removal. Any
            // exception from the window manager is swallowed.
            if (windowManager != null && overlay != null)
                windowManager.removeViewImmediate(overlay);
            overlay = null;
        }
        catch (Exception e)
        {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Passing zero for both animations lets the activity appear over the lock screen without a
        // transition.
        overridePendingTransition(0, 0);

        controller = new HomeKeyListener(this);
        // Home or Recent pressed while a tool is open restores the lock instead of leaving the
        // device open.
        controller.setListener(new HomeKeyCallback()
        {
            @Override
            public void onHomePressed()
            {
                restartLockService();
            }

            @Override
            public void onRecentAppsPressed()
            {
                restartLockService();
            }
        });

        handleIntent();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // For example, with a launch at 10000 ms, the resume during startup at 10400 ms is only
        // 400 ms later and does nothing. A resume at 15000 ms, after the tool closes, restores the
        // lock.
        try
        {
            // Coming back from the launched app brings the lock screen back
            if (System.currentTimeMillis() - launchTime > 1000)
                restartLockService();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }


    private void handleIntent()
    {
        // Published before any tool starts, so the account callback can find the activity.
        instance = this;
        if (getIntent().hasExtra("key"))
        {
            // Taken before launching anything, so elapsed time is measured from the launch itself.
            launchTime = System.currentTimeMillis();
            String key = getIntent().getStringExtra("key");
            if (key != null)
            {
                // Keys are compared ignoring case. A null or unknown key opens nothing, but the
                // lock is still hidden and the strip added below.
                if (key.equalsIgnoreCase("open_calculator"))
                    openCalculator();
                else if (key.equalsIgnoreCase("open_alarm"))
                    openAlarm();
                else if (key.equalsIgnoreCase("open_camera"))
                    openCamera();
                else if (key.equalsIgnoreCase("open_emergency"))
                    openEmergency();
                else if (key.equalsIgnoreCase("open_forget"))
                    confirmAccount();
            }
            // A launch that failed has already shown the lock again and finished.
            if (isFinishing())
                return;
            try
            {
                // If there is no lock overlay, this throws NullPointerException, which is caught,
                // and the strip is then not added.
                LockScreenOverlay.getInstance().setVisible(false);
                addOverlay();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Without a key there is nothing to open, so the activity closes at once.
            instance.finishBlank();
        }
    }


    // Covers the status bar so it can't be pulled down while another app is shown
    private void addOverlay()
    {
        try
        {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            overlay = new BlockerView(this);
            int height = UiUtils.ScreenUtil.getStatusBarHeight(this);

            // The strip spans the full width, is as tall as the status bar, and is pinned to the
            // top by the gravity below. The NOT_FOCUSABLE and NOT_TOUCH_MODAL flags pass key input
            // and touches outside the strip to the window beneath. Touches on the strip go to
            // BlockerView.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.TOP;
            this.windowManager.addView(overlay, params);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * An empty view group; its onInterceptTouchEvent returns true, so touches on the strip are
     * claimed by this group.
     */
    public static class BlockerView extends ViewGroup
    {
        // Constructor just has to call super
        public BlockerView(Context ctx)
        {
            super(ctx);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {

        }

        // Code just has to override and return true
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            return true;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back restores the lock rather than leaving through the activity stack.
        restartLockService();
    }

    public void confirmAccount()
    {
        try
        {
            controller.register();
            AccountManager am = AccountManager.get(BlankActivity.this);
            // Only the first account of type com.google is checked. With no such account,
            // accounts[0] throws and the outer catch restores the lock.
            Account[] accounts = am.getAccountsByType("com.google");
            Account account = accounts[0];
            if (account == null)
            {
                restartLockService();
                return;
            }
            // The password prompt is shown from this activity. The callback sends 0 to unlock or
            // 100 to relock through the handler, and an error while reading the result also sends
            // 100.
            am.confirmCredentials(account, null, BlankActivity.this, new AccountManagerCallback<Bundle>()
            {
                @Override
                public void run(AccountManagerFuture<Bundle> future)
                {
                    Boolean confirmed;
                    try
                    {
                        Bundle result = future.getResult();
                        confirmed = result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                        // confirmed will be true if the user entered the correct account password
                        handler.sendEmptyMessage(confirmed ? 0 : 100);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.sendEmptyMessage(100);
                    }
                }
            }, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            restartLockService();
        }
    }


    /**
     * Ends the session by unregistering the key listener, finishing without animation and clearing
     * the static instance, so later handler messages are dropped. The strip is left alone, so
     * callers remove it first.
     */
    public void finishBlank()
    {
        try
        {
            if (controller != null)
            {
                controller.unregister();
                controller = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        finish();
        overridePendingTransition(0, 0);
        instance = null;
    }


    /**
     * Request codes 200 to 203 only label the launches; onActivityResult treats all of them the
     * same way.
     */
    public static final int ALARM_CODE = 202;

    @SuppressLint("WrongConstant")
    public void openAlarm()
    {
        try
        {
            controller.register();
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            // SINGLE_TOP reuses the target screen if it is already at the top of the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, ALARM_CODE);
        }
        catch (Exception e)
        {
            restartLockService();
        }
    }

    public static final int CALCULATOR_CODE = 201;

    public void openCalculator()
    {
        try
        {
            controller.register();
            // Collects every installed package whose lowercased name contains "calcul"; for
            // example, a package ending in .Calculator2 matches. The first one with a launch
            // intent is started, and if none has one the lock returns.
            List<String> pkgList = new ArrayList<>();
            PackageManager packageManager = getPackageManager();
            List<PackageInfo> installed = packageManager.getInstalledPackages(0);
            for (PackageInfo p : installed)
                if (p.packageName.toString().toLowerCase(Locale.ENGLISH).contains("calcul"))
                    pkgList.add(p.packageName);

            if (pkgList.size() > 0)
            {
                Intent intent = null;
                for (int i = 0; i < pkgList.size(); i++)
                {
                    intent = packageManager.getLaunchIntentForPackage(pkgList.get(i));
                    if (intent != null)
                        break;
                }

                if (intent == null)
                {
                    restartLockService();
                    return;
                }
                // Clears FLAG_ACTIVITY_NEW_TASK, which a launch intent carries and which would
                // make startActivityForResult report a cancel immediately.
                intent.setFlags(0);
                startActivityForResult(intent, CALCULATOR_CODE);
            }
            else
            {
                restartLockService();
            }
        }
        catch (Exception e)
        {
            restartLockService();
        }
    }

    public static final int CAMERA_CODE = 200;

    @SuppressLint("WrongConstant")
    public void openCamera()
    {
        try
        {
            controller.register();
            // A camera held by EmptyLayout is released before another app is started.
            if (EmptyLayout.getInstance() != null && EmptyLayout.getInstance().getCamera() != null)
                EmptyLayout.getInstance().releaseCamera();

            Intent sourceIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            sourceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            sourceIntent.addCategory(Intent.CATEGORY_DEFAULT);
            PackageManager pm = getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(sourceIntent, 0);
            if (list.size() > 0)
            {
                // Prefer the first camera app that is a system app
                List<Intent> cameraIntents = new ArrayList<>();
                Intent intent;
                for (ResolveInfo info : list)
                {
                    String packageName = info.activityInfo.packageName;
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    // Only apps flagged FLAG_SYSTEM qualify, and the loop stops at the first one;
                    // a system camera listed after a third-party one is still chosen. With none,
                    // the generic intent is started, and if nothing handles it the catch restores
                    // the lock.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                        continue;
                    intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setPackage(packageName);
                    cameraIntents.add(intent);
                    break;
                }
                if (cameraIntents.size() > 0)
                {
                    startActivityForResult(cameraIntents.get(0), CAMERA_CODE);
                    return;
                }
            }
            startActivityForResult(sourceIntent, CAMERA_CODE);
        }
        catch (Exception e)
        {
            restartLockService();
        }
    }

    public static final int EMERGENCY_CODE = 203;

    @SuppressLint("WrongConstant")
    public void openEmergency()
    {

        try
        {
            controller.register();
            // Addressed only by its action string; if no activity handles it, the catch restores
            // the lock.
            Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, EMERGENCY_CODE);
        }
        catch (Exception e)
        {
            restartLockService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // A result within 200 ms of launch, such as an immediate cancel, is ignored. A later
            // result means the tool has closed, and the lock returns.
            if (System.currentTimeMillis() - launchTime > 200)
                restartLockService();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}

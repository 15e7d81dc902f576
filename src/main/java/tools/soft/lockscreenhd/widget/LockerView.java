/*
 * A full-screen lock view that stacks a three-page pager over a wallpaper and an optional custom
 * status bar. initialize() must run first: it reads settings from the LockScreenOverlay singleton,
 * builds the pages, registers a SignalMonitor and then binds the status views. The monitor reports
 * battery, signal, connectivity and time changes back through the Callback methods, which redraw
 * the status icons or forward to the EmptyLayout singleton. Key dispatch can turn two quick volume
 * presses into an unlock, and page selection either closes the overlay or snaps back to the centre
 * page, depending on the lock type.
 */
package tools.soft.lockscreenhd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import tools.soft.lockscreenhd.R;
import tools.soft.lockscreenhd.views.TouchViewPager;

import com.nineoldandroids.view.ViewHelper;

import app.helper.AppSettings;
import app.helper.UiUtils;
import app.helper.WallpaperLoader;

import app.control.LockPagerAdapter;
import app.control.LockScreenOverlay;
import app.control.SignalMonitor;

/**
 * Status icon fields stay null unless the custom status bar is inflated, so every updater checks
 * them or isNetworkMonitored() first. The config field stays null until initialize() runs.
 */
public class LockerView extends RelativeLayout implements SignalMonitor.Callback {
    private ImageView backgroundView;
    private ImageView batteryIcon;
    private TextView batteryText;
    private ImageView bluetoothIcon;
    private AppSettings config;
    private Context context;
    /**
     * Gates the signal debug logs in onSignalChanged.
     */
    private boolean debugEnabled = false;
    private ImageView internetIcon;
    private String logTag = "MainLockView";
    /**
     * Volume-unlock counters. Only handleVolumeKey reads or writes them, so they hold no meaning
     * outside it.
     */
    private long lastTapTime = 0L;
    private int tapCount = 0;

    private ImageView networkIcon;
    private TextView networkNameText;
    private TouchViewPager pager;
    private ImageView rotateIcon;
    private ImageView silentIcon;
    private SignalMonitor statusMonitor;
    private TelephonyManager telephonyManager;

    public LockerView(Context context) {
        super(context);
    }

    public LockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"NewApi"})
    public LockerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The root of layout_lockerview must be a LockerView for this cast to succeed. initialize()
     * still has to be called on the result.
     */
    public static LockerView create(Context context) {
        return (LockerView) View.inflate(context, R.layout.layout_lockerview, null);
    }

    /**
     * Looks up the icons in the inflated status bar and seeds them from current system state. It
     * depends on context, config and telephonyManager already being set, because
     * onConnectivityChanged reaches updateNetworkName, which reads telephonyManager.
     */
    private void bindStatusViews(View statusBar) {
        this.batteryText = (TextView) statusBar.findViewById(R.id.tv_stat_battery);
        this.internetIcon = (ImageView) statusBar.findViewById(R.id.im_stat_inernet);
        this.bluetoothIcon = (ImageView) statusBar.findViewById(R.id.im_stat_bluetooth);
        this.rotateIcon = (ImageView) statusBar.findViewById(R.id.im_stat_rotate);
        this.silentIcon = (ImageView) statusBar.findViewById(R.id.im_stat_silent);
        this.networkIcon = (ImageView) statusBar.findViewById(R.id.im_stat_network);
        this.networkNameText = (TextView) statusBar.findViewById(R.id.tv_stat_network);
        this.batteryIcon = (ImageView) statusBar.findViewById(R.id.im_stat_battery);
        // A failure while reading the Bluetooth state is swallowed, and the icon keeps whatever
        // visibility the layout gave it.
        try {
            setBluetoothVisible(UiUtils.SystemSettings.isBluetoothOn());
        } catch (Exception e) {
        }
        setRotateVisible(UiUtils.SystemSettings.isAutoRotation(this.context));
        setSilentVisible(UiUtils.SystemSettings.isSilentMode(this.context));
        // Fills in the network type icon and operator name straight away, without waiting for the
        // first broadcast from the monitor.
        onConnectivityChanged();
    }

    @SuppressLint({"NewApi", "WrongViewCast"})
    private void addStatusBar() {
        // With the status bar turned off, nothing is added and the icon fields stay null.
        if (this.config.isStatusBarShown()) {
            int color = this.config.getStatusBarColor();
            View statusBar = new View(this.context);
            // In custom mode the full icon layout is used. Otherwise the tray is covered by a
            // plain half-transparent strip in the chosen colour.
            if(isNetworkMonitored()) {
                statusBar = View.inflate(this.context, R.layout.layout_stat, null);
                bindStatusViews(statusBar);
                statusBar.setBackgroundColor(color);
            } else {
                statusBar.setBackgroundColor(color);
                ViewHelper.setAlpha(statusBar, 0.5F);
            }
            ((RelativeLayout) findViewById(R.id.notification_tray)).addView(statusBar, new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.ScreenUtil.getStatusBarHeight(this.context)));
        }
    }

    // Two volume key presses within a second close the lock screen,
    // or bring up the passcode/pattern page when one is configured
    private boolean handleVolumeKey() {
        if (System.currentTimeMillis() - lastTapTime < 1000L) {
            tapCount++;
            lastTapTime = System.currentTimeMillis();
            if ((tapCount > 1) && (LockScreenOverlay.getInstance() != null)) {
                int lockType = (config != null) ? config.getSecurityType() : -1;
                if (lockType >= 0) {
                    if ((lockType == 0 || lockType == 1) && (pager != null)) {
                        pager.setCurrentItem(0);
                    }
                } else {
                    LockScreenOverlay.getInstance().close(true);
                }
            }
        } else {
            tapCount = 1;
            lastTapTime = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * The wallpaper arrives asynchronously through Glide. A null bitmap leaves the view showing
     * its previous image.
     */
    private void loadBackground() {
        this.backgroundView = (ImageView) findViewById(R.id.lock_bg);
        (WallpaperLoader.buildWallpaperRequest(this.context, this.config)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (bitmap != null) {
                    backgroundView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void setBatteryLifeResource(int resId) {
        this.batteryIcon.setImageResource(resId);
    }

    private void setNetworkImage(int resId) {
        if (this.networkIcon != null) {
            this.networkIcon.setImageResource(resId);
        }
    }

    /**
     * Static, so it can be applied to any ImageView. The view is made visible first so that each
     * later branch only has to choose the image or hide it.
     */
    public static void setResourceForNetwork(ImageView view) {
        if (view != null) {
            try {
                ConnectivityManager connMgr = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                TelephonyManager telephonyManager = (TelephonyManager) view.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Wi-Fi takes precedence over mobile. A device without mobile networks counts as
                // not connected; if getNetworkInfo returns null for Wi-Fi, the exception is
                // swallowed and the image is left as it was.
                NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                boolean mobileConnected = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
                view.setVisibility(View.VISIBLE);
                if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
                    view.setImageResource(R.drawable.ic_stat_wifi);
                    return;
                }
                if (!mobileConnected) {
                    view.setVisibility(View.INVISIBLE);
                    return;
                }
                // Only HSDPA, GPRS and EDGE change the image; any other connected mobile type
                // leaves it unchanged.
                if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA) {
                    Log.d("Type", "3g");
                    view.setImageResource(R.drawable.ic_stat_three_g);
                    return;
                }
                if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
                    Log.d("Type", "GPRS");
                    view.setImageResource(R.drawable.ic_edge);
                    return;
                }
                if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
                    Log.d("Type", "EDGE 2g");
                    view.setImageResource(R.drawable.ic_edge);
                    return;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onTimeChanged() {
        // EmptyLayout is reached through its singleton, so the call is skipped whenever no
        // instance exists.
        if (EmptyLayout.getInstance() != null) {
            EmptyLayout.getInstance().updateDateTime();
        }
    }

    /**
     * A positive drag offset locks the pager while something is being dragged. Zero or a negative
     * offset unlocks it again.
     */
    public void onDragOffset(float off) {
        if (off > 0) {
            pager.setPagingEnabled(false);
        } else {
            pager.setPagingEnabled(true);
        }
    }

    @Override
    public void onBatteryChanged(int status, int level) {
        // The battery text is only bound in custom status mode, and its null check also guards
        // batteryIcon, since both are set in bindStatusViews. For example, level 60 while
        // discharging shows ic_battery3, and level 0 while not charging matches no branch and
        // keeps the old icon.
        if (batteryText != null) {
            batteryText.setText(level + "%");
            // Charging overrides the level icon.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                setBatteryLifeResource(R.drawable.ic_battery_charging);
            } else if (((level > 0) && (level <= 25)) || ((level > 10) && (level <= 25))) {
                setBatteryLifeResource(R.drawable.ic_battery1);
            } else if ((level > 25) && (level <= 50)) {
                setBatteryLifeResource(R.drawable.ic_battery2);
            } else if ((level > 50) && (level <= 75)) {
                setBatteryLifeResource(R.drawable.ic_battery3);
            } else if (level > 75) {
                setBatteryLifeResource(R.drawable.ic_battery4);
            }
        }
    }

    public void setBluetoothVisible(boolean visible) {
        // Both callers and the monitor may call this before the icons exist, so it is gated by
        // mode and by a null check.
        if(isNetworkMonitored()) {
            int visi = visible ? View.VISIBLE : View.GONE;
            if (bluetoothIcon != null) {
                bluetoothIcon.setVisibility(visi);
            }
        }
    }

    @Override
    public void onConnectivityChanged() {
        // The wireless toggle in EmptyLayout is synced even when the custom status bar is hidden.
        if (EmptyLayout.getInstance() != null) {
            EmptyLayout.getInstance().syncWirelessButton();
        }
        if(isNetworkMonitored()) {
            setResourceForNetwork(this.internetIcon);
            updateNetworkName();
        }
    }

    @Override
    public void onSignalChanged(int signal, int simState) {
        if (debugEnabled)
            Log.e(logTag, " state" + simState + signal);
        if(isNetworkMonitored()) {
            if ((this.networkNameText != null) && (this.networkNameText != null)) {
                // An absent SIM or a non-positive signal means no service. In that case the bar
                // icon is hidden rather than showing an empty bucket.
                if ((simState == TelephonyManager.SIM_STATE_ABSENT) || (signal <= 0)) {
                    this.networkIcon.setVisibility(View.GONE);
                    this.networkNameText.setText(R.string.no_service);
                    return;
                }
                this.networkIcon.setVisibility(View.VISIBLE);
                // The network operator name is preferred, with the SIM operator name used only
                // when it is null.
                String operatorName = this.telephonyManager.getNetworkOperatorName();
                if (operatorName == null) {
                    operatorName = this.telephonyManager.getSimOperatorName();
                }
                if (operatorName != null) {
                    this.networkNameText.setText(operatorName);
                }
                if (this.debugEnabled) {
                    Log.e(this.logTag + " network", String.valueOf(signal));
                }
                // Signals map to bars in steps of 20; for example, signal 45 shows ic_stat_signal_3
                // and signal 80 or above shows five bars.
                if ((signal > 0) && (signal < 20)) {
                    setNetworkImage(R.drawable.ic_stat_signal_1);
                    return;
                }
                if ((signal >= 20) && (signal < 40)) {
                    setNetworkImage(R.drawable.ic_stat_signal_2);
                    return;
                }
                if ((signal >= 40) && (signal < 60)) {
                    setNetworkImage(R.drawable.ic_stat_signal_3);
                    return;
                }
                if ((signal >= 60) && (signal < 80)) {
                    setNetworkImage(R.drawable.ic_stat_signal_4);
                    return;
                }
                if (signal >= 80) {
                    setNetworkImage(R.drawable.ic_stat_signal_5);
                    return;
                }
            }
        }
    }

    /**
     * Same gating as setBluetoothVisible: hidden icons use GONE, so the remaining status icons
     * close up the gap.
     */
    public void setRotateVisible(boolean visible) {
        if(isNetworkMonitored()) {
            int visi = visible ? View.VISIBLE : View.GONE;
            if (rotateIcon != null) {
                rotateIcon.setVisibility(visi);
            }
        }
    }

    public void setSilentVisible(boolean visible) {
        if(isNetworkMonitored()) {
            int visi = visible ? View.VISIBLE : View.GONE;
            if (silentIcon != null) {
                silentIcon.setVisibility(visi);
            }
        }
    }

    /**
     * Before initialize() sets config, this reports true, so the status setters and callbacks
     * still run, but the null checks keep them from acting on unbound icons.
     */
    @Override
    public boolean isNetworkMonitored(){
        if(this.config == null){
            return true;
        }else{
            return this.config.isStatusBarShown() && this.config.isCustomStatusShown();
        }
    }

    /**
     * LockScreenOverlay.getInstance() must be non-null here, because config is read from it
     * without a check. Security type 0 puts a passcode page on the left and type 1 a pattern page,
     * while any other value gives a blank page.
     */
    public void initialize() {
        context = getContext();
        config = LockScreenOverlay.getInstance().getSettings();
        WallpaperLoader.loadWallpaper(context, config);
        EmptyLayout layEmpty = EmptyLayout.create(context, null);
        pager = (TouchViewPager) findViewById(R.id.viewpager);
        int passcodeMode = config.getSecurityType();
        // Any configured lock type forces the user back to the centre page instead of letting a
        // swipe unlock.
        boolean forceCenter = passcodeMode >= 0;
        View left;
        if (passcodeMode == 0) {
            left = PasscodeView.create(context, null);
        } else if (passcodeMode == 1) {
            left = PatternLocker.create(context, pager);
        } else {
            left = new View(context);
        }
        // Page order is fixed: 0 holds the lock or a blank page, 1 holds EmptyLayout, and 2 is
        // blank. The setCurrentItem calls below rely on these indexes.
        View[] views = {
                left,
                layEmpty,
                new View(context)
        };
        // The monitor and telephonyManager must exist before addStatusBar, because binding the
        // status views queries telephony straight away.
        statusMonitor = new SignalMonitor(context, this);
        statusMonitor.register();
        telephonyManager = statusMonitor.getTelephony();
        loadBackground();
        addStatusBar();
        pager.setAdapter(new LockPagerAdapter(views));
        // A limit of 3 keeps all three pages attached, so the passcode or pattern page keeps its
        // state while off screen.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This only runs when a lock type is set. Then position 2 snaps the pager back to
                // page 1, so the blank right page cannot bypass the lock.
                if (forceCenter) {
                    if (position == 2) {
                        pager.setCurrentItem(1);
                    }
                } else if ((position == 0) || (position == 2)) {
                    // Without a lock, swiping to either side page unlocks. The 500 ms delay lets
                    // the page animation settle before the overlay closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LockScreenOverlay.getInstance().close(true);
                        }
                    }, 500L);
                }
            }
        });

        // The style and reset are applied only after the pager is set up, so EmptyLayout starts in
        // its default panel state.
        if(EmptyLayout.getInstance() != null){
            EmptyLayout.getInstance ().applyStyle(LockScreenOverlay.getInstance());
        }
        if(EmptyLayout.getInstance() != null){
            EmptyLayout.getInstance ().onPanelReset();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        Log.e("dispatchKeyEvent", action + " " + keyCode);
        // With volume unlock enabled, both volume keys are consumed for down and up events alike,
        // so the system volume never changes. Only ACTION_DOWN counts as a tap.
        if (LockScreenOverlay.getInstance() != null && LockScreenOverlay.getInstance().getSettings().isVolumeUnlockEnabled()) {
            switch (keyCode) {
                default:
                    return super.dispatchKeyEvent(event);
                // Home is only logged and then dispatched normally.
                case KeyEvent.KEYCODE_HOME:
                    Log.e("dispatchKeyEvent", action + " " + "HOME");
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_DOWN) {
                        handleVolumeKey();
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        handleVolumeKey();
                    }
                    return true;
            }
        } else {
            // Without volume unlock, the key is dispatched normally, after EmptyLayout syncs its
            // volume display.
            if (EmptyLayout.getInstance() != null) {
                EmptyLayout.getInstance().syncVolume();
                return super.dispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Used to return to the centre page when the lock screen is shown again, and to refresh
     * network status that may have changed while hidden.
     */
    public void resetPage() {
        if (pager != null) {
            pager.setCurrentItem(1);
        }
        onConnectivityChanged();
    }

    public void onScreenOff() {
        if (EmptyLayout.getInstance() != null) {
            EmptyLayout.getInstance().hidePanel();
        }
    }


    public void onScreenOn() {
    }

    /**
     * Clearing the field makes a second call a no-op, and it also means initialize() must run
     * again to get callbacks back.
     */
    public void release() {
        if (statusMonitor != null) {
            statusMonitor.unregister();
            statusMonitor = null;
        }
    }

    /**
     * When the SIM is ready and an operator name is known, a fixed four-bar icon is shown until
     * the next onSignalChanged replaces it with the measured level. A ready SIM with no name shows
     * no service.
     */
    protected void updateNetworkName() {
        if ((this.networkNameText != null) && (this.networkNameText != null)) {
            // For any SIM state but ready, the text and icon are left untouched.
            if (this.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String operatorName = this.telephonyManager.getNetworkOperatorName();
                if (operatorName == null) {
                    operatorName = this.telephonyManager.getSimOperatorName();
                }
                if (operatorName != null) {
                    this.networkNameText.setText(operatorName);
                    this.networkIcon.setVisibility(View.VISIBLE);
                    this.networkIcon.setImageResource(R.drawable.ic_stat_signal_4);
                    return;
                }
                this.networkIcon.setVisibility(View.GONE);
                this.networkNameText.setText(R.string.no_service);
                return;
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.e("onConfigurationChanged", newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Safe to call before initialize(), because it does nothing until the pager has been looked
     * up.
     */
    public void setPagingEnabled(boolean paging) {
        if (pager != null) {
            pager.setPagingEnabled(paging);
        }
    }
}

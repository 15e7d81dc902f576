/*
 * Builds a lock-screen view whose sliding panel controls system settings, tool launchers, a torch,
 * music commands and brightness and volume bars. The static create sets the shared context before
 * inflating, because onFinishInflate uses it to find child views, wire listeners and register the
 * title listener. By then every constructor has already built the tool click listener and the
 * music poller. applyStyle must run next: it calls setupControls, which gets the AudioManager that
 * the music poller and the play button read. Panel slides fade the clock block, and resetState,
 * which also runs on detach, releases the camera and unregisters the title listener.
 */
package tools.soft.lockscreenhd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tools.soft.lockscreenhd.BlankActivity;
import tools.soft.lockscreenhd.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import tools.soft.lockscreenhd.views.SlideTextView;
import tools.soft.lockscreenhd.views.ThreeStateButton;
import tools.soft.lockscreenhd.views.ThreeStateImageButton;

import app.helper.FontLoader;
import app.helper.UiUtils;

import app.control.LockController;
import app.control.LockScreenOverlay;
import app.control.TitleListener;
import app.control.MusicControl;

/**
 * Lock-screen view with a slide-up panel of system toggles, tool shortcuts, music controls and
 * brightness and volume bars. One static instance and context are shared, both set by create.
 */
public class EmptyLayout extends RelativeLayout implements ThreeStateImageButton.CheckedChangeListener {
    /**
     * Set only by create and returned by getInstance, so it stays null until create has run.
     */
    private static EmptyLayout instance;
    /**
     * Context used for every system call and intent here; create sets it before inflation so
     * onFinishInflate can already use it.
     */
    private static Context sContext;
    private ThreeStateButton ringerButton;
    private FrameLayout centerView;
    private ImageView slideUpImage;
    private ImageButton flashButton;
    private ImageView arrowImage;
    private ThreeStateImageButton playButton;
    private SlideTextView slideText;
    /**
     * Default SimpleDateFormat pattern, replaced by the settings' date format in applyStyle.
     */
    private String datePattern = "EEEE, MMMM dd ";
    /**
     * Passed to the time formatter in updateDateTime; applyStyle sets it from the settings.
     */
    private boolean use24HourFormat;
    private ThreeStateImageButton bluetoothButton;
    private ThreeStateImageButton airplaneButton;
    private ThreeStateImageButton rotationButton;
    private ThreeStateImageButton wifiButton;
    /**
     * setTorch opens it lazily and releaseCamera clears it, so null means no camera is held.
     */
    public Camera camera;
    private LinearLayout slideBottomLayout;
    private FrameLayout cameraHeightFrame;
    private ImageView prevButton;
    /**
     * Holds the torch state last requested by toggleFlash or the camera button; it is not read
     * back from the camera.
     */
    private boolean flashOn;
    private OnClickListener toolClickListener;
    /**
     * The panel state listener writes this and the root touch listener reads it to decide whether
     * a touch collapses the panel.
     */
    private boolean panelExpanded = false;
    /**
     * Created on the thread that constructs the view; all music checks are posted to it.
     */
    private Handler handler = new Handler();
    /**
     * Null until setupControls runs.
     */
    private AudioManager audioManager;
    /**
     * Built in initListeners, started by scheduleMusicCheck, and it reposts itself while music is
     * playing.
     */
    private Runnable musicStateChecker;
    public SlidingUpPanelLayout panelLayout;
    private RelativeLayout rootLayout;
    private SeekBar brightnessBar;
    private TextView clockText;
    private TextView dateText;
    private TextView songNameText;
    private TextView lockNameText;
    /**
     * Created and registered in onFinishInflate and null before that, which is why callers check
     * it.
     */
    private TitleListener titleListener = null;
    private SeekBar volumeBar;
    private ImageView nextButton;
    public ImageButton calculatorButton;
    public ImageButton timerButton;
    public ImageButton cameraButton;
    /**
     * Each music button sends one media command and then restarts the delayed music check so the
     * play button catches up with the new playback state; clicks from any other view return before
     * that check.
     */
    public OnClickListener musicClickListener = new OnClickListener() {
        public void onClick(final View view) {
            if (view.getId() == R.id.btn_slide_music_prev) {
                MusicControl.sendMediaCommand(EmptyLayout.sContext, "previous");
            } else if (view.getId() == R.id.tbtn_slide_music_play) {
                // Play and pause share one button, so current playback picks the command: if music
                // is active it sends pause, otherwise play.
                MusicControl.sendMediaCommand(EmptyLayout.sContext, EmptyLayout.this.audioManager.isMusicActive() ? "pause" : "play");
            } else if (view.getId() == R.id.btn_slide_music_next) {
                MusicControl.sendMediaCommand(EmptyLayout.sContext, "next");
            } else {
                return;
            }
            EmptyLayout.this.scheduleMusicCheck();
        }
    };

    /**
     * Called on every collapse and expansion of the panel and does nothing here.
     */
    public void onPanelReset() {
    }

    /**
     * Every constructor calls initListeners, so the tool click listener and the music poller exist
     * before onFinishInflate attaches them to the buttons.
     */
    public EmptyLayout(Context context) {
        super(context);
        initListeners();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    /**
     * The four-argument View constructor exists only from API 21, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
    public EmptyLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initListeners();
    }

    /**
     * The context is stored before inflating because onFinishInflate runs inside inflate and
     * already needs it. The view is not attached to the parent, so the caller must add it, and
     * each call replaces the previous instance.
     */
    public static EmptyLayout create(Context context, ViewGroup parent) {
        sContext = context;
        instance = (EmptyLayout) LayoutInflater.from(context).inflate(R.layout.layout_lockerempty, parent, false);
        return instance;
    }

    @SuppressLint({"WrongConstant"})
    private void launchBlankActivity(String key) {
        // All three tool buttons are disabled to block repeated taps, but only the camera button
        // is re-enabled below, so timer and calculator stay unclickable until enableButtons runs.
        timerButton.setClickable(false);
        calculatorButton.setClickable(false);
        cameraButton.setClickable(false);
        // Any blank activity that is already open is finished before a new one starts.
        if (BlankActivity.getInstance() != null) {
            BlankActivity.getInstance().finishBlank();
        }
        Intent intent = new Intent(sContext, BlankActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Carries the tool key from the click listener: open_calculator, open_alarm or
        // open_camera.
        intent.putExtra("key", key);

        sContext.startActivity(intent);

        cameraButton.setClickable(true);
        // Music polling stops while the tool activity is open; enableButtons restarts it.
        handler.removeCallbacks(musicStateChecker);
    }

    public static EmptyLayout getInstance() {
        return instance;
    }

    /**
     * With a flash, this flips the torch, the button icon and flashOn together; without one, it
     * shows the no-flash message in place of the name label for 3000 ms.
     */
    private void toggleFlash() {
        if (UiUtils.SystemSettings.hasFlash(sContext.getPackageManager())) {
            if (flashOn) {
                new Handler().post(new Runnable() {
                    public void run() {
                        new Thread(new Runnable() {
                            public void run() {
                                flashButton.setImageResource(R.drawable.ic_slide_flash_normal);
                            }
                        }).run();
                    }
                });
                setTorch(false);
                flashOn = false;
                return;
            }
            new Handler().post(new Runnable() {
                public void run() {
                    new Thread(new Runnable() {
                        public void run() {
                            flashButton.setImageResource(R.drawable.ic_slide_flash_selected);
                        }
                    }).run();
                }
            });
            setTorch(true);
            flashOn = true;
            return;
        }
        findViewById(R.id.tv_no_flash).setVisibility(View.VISIBLE);
        findViewById(R.id.tvname).setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.tv_no_flash).setVisibility(View.GONE);
                findViewById(R.id.tvname).setVisibility(View.VISIBLE);
            }
        }, 3000);
    }

    /**
     * Releases the camera, then unregisters the title listener. An exception from the camera
     * release skips the unregister, but it is printed and clearFocus still runs.
     */
    public void resetState() {
        try {
            releaseCamera();
            TitleListener listener = titleListener;
            if (listener != null) {
                listener.unregister(sContext);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        clearFocus();
    }

    @SuppressLint({"NewApi"})
    void setFadeAlpha(float alpha) {
        // View.setAlpha exists only from API 11, so older versions keep full opacity. onPanelSlide
        // passes 1 minus the offset: offset 0.25 gives alpha 0.75, and a fully open panel gives 0.
        if (UiUtils.sdkVersion >= 11) {
            centerView.setAlpha(alpha);
            clockText.setAlpha(alpha);
            lockNameText.setAlpha(alpha);
            dateText.setAlpha(alpha);
        }
    }

    @Override
    public void onCheckedChanged(ThreeStateImageButton toggleButton, boolean isChecked) {
        if (toggleButton.getId() == R.id.cb_slideup_bluetooth) {
            UiUtils.SystemSettings.setBluetoothEnabled(isChecked);
            if (LockScreenOverlay.getInstance() != null) {
                LockScreenOverlay.getInstance().setBluetoothVisible(isChecked);
            }
        } else if (toggleButton.getId() == R.id.cb_slideup_plane) {
            UiUtils.SystemSettings.setAirplaneMode(sContext, isChecked);
            // After airplane mode changes, the wifi button is read again from the system so it
            // shows the wifi state that results.
            syncWirelessButton();
        } else if (toggleButton.getId() == R.id.cb_slideup_orientation) {
            UiUtils.SystemSettings.setAutoRotation(sContext, isChecked);
            if (LockScreenOverlay.getInstance() != null) {
                LockScreenOverlay.getInstance().setRotateVisible(isChecked);
            }
        } else if (toggleButton.getId() == R.id.cb_slideup_wifi) {
            UiUtils.SystemSettings.setWifiEnabled(sContext, isChecked);
        }
    }

    /**
     * Calls setupControls first, then applies colors, fonts, status label and slider text from the
     * controller's settings, and finally stores the hour and date formats and draws the time once.
     */
    public void applyStyle(LockController controller) {
        setupControls();
        clockText.setTextColor(controller.getSettings().getTimeColor());
        dateText.setTextColor(controller.getSettings().getDateColor());
        if (controller.getSettings().isMyStatusShown()) {
            lockNameText.setVisibility(View.VISIBLE);
            lockNameText.setTextColor(controller.getSettings().getStatusColor());
            lockNameText.setText(controller.getSettings().getLockName());
        } else {
            lockNameText.setVisibility(View.GONE);
        }
        // From API 12 on, the slide text is started with setStart; older versions get a ">" prefix
        // instead.
        if (UiUtils.sdkVersion > 11) {
            slideText.setText(controller.getSettings().getSliderText());
            slideText.setStart(true);
        } else {
            slideText.setText(">" + controller.getSettings().getSliderText());
        }
        clockText.setTypeface(FontLoader.getTypeface(sContext, "time_font.ttf"));
        dateText.setTypeface(FontLoader.getTypeface(sContext, "date_font.ttf"));
        // Both formats must be stored before updateDateTime, which reads them.
        use24HourFormat = controller.getSettings().isHourFormatEnabled();
        datePattern = controller.getSettings().getDateFormat();
        updateDateTime();
    }

    /**
     * Shows or hides the clock block. Hiding also reads every toggle again from system state, so
     * the buttons are current each time the panel expands.
     */
    void showCenterViews(boolean show) {
        int i;
        if (show) {
            i = View.VISIBLE;
        } else {
            wifiButton.setChecked(UiUtils.SystemSettings.isWifiEnabled(sContext));
            // Airplane mode is read only below API 17, matching onFinishInflate, which hides that
            // button from API 17 on.
            if (Build.VERSION.SDK_INT < 17) {
                airplaneButton.setChecked(UiUtils.SystemSettings.isAirplaneModeOn(sContext));
            }
            ringerButton.setState(UiUtils.SystemSettings.getRingerMode(sContext));
            bluetoothButton.setChecked(UiUtils.SystemSettings.isBluetoothOn());
            rotationButton.setChecked(UiUtils.SystemSettings.isAutoRotation(sContext));
            i = View.INVISIBLE;
        }
        centerView.setVisibility(i);
        clockText.setVisibility(i);
        lockNameText.setVisibility(i);
        dateText.setVisibility(i);
    }

    /**
     * Releases the camera and the title listener, then collapses the panel; it does nothing when
     * the panel view was not found.
     */
    public void collapsePanel() {
        if (panelLayout != null) {
            TitleListener listener = titleListener;
            if (listener != null) {
                listener.unregister(sContext);
            }
            resetState();
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @SuppressLint({"NewApi"})
    public void setTorch(boolean on) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            Camera.Parameters parameters = camera.getParameters();
            if (on) {
                Log.i("info", "torch is turn on!");
                parameters.setFlashMode("torch");
                camera.setParameters(parameters);
                if (UiUtils.sdkVersion >= 11) {
                    // The preview needs a target, and a SurfaceTexture with texture name 0 serves
                    // as one; SurfaceTexture exists only from API 11.
                    camera.setPreviewTexture(new SurfaceTexture(0));
                }
                camera.startPreview();
                return;
            }
            Log.i("info", "torch is turn off!");
            parameters.setFlashMode("off");
            camera.setParameters(parameters);
            camera.stopPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores the tool buttons that launchBlankActivity disabled and restarts the music check.
     */
    public void enableButtons() {
        scheduleMusicCheck();
        calculatorButton.setClickable(true);
        timerButton.setClickable(true);
        cameraButton.setClickable(true);
    }

    /**
     * Runs from every constructor, before any child view is looked up, so these bodies touch child
     * views only when they later run.
     */
    public void initListeners() {
        // Polls playback state to keep the play button in sync while music is active
        musicStateChecker = new Runnable() {
            public void run() {
                // While music plays, the play button is forced to checked and the check repeats
                // every 500 ms. Once playback stops, pending checks and message 0 are cleared, the
                // button is unchecked, and polling ends until scheduleMusicCheck runs again.
                if (EmptyLayout.this.audioManager.isMusicActive()) {
                    if (!EmptyLayout.this.playButton.isChecked()) {
                        EmptyLayout.this.playButton.setChecked(true);
                    }
                    EmptyLayout.this.handler.postDelayed(EmptyLayout.this.musicStateChecker, 500);
                } else {
                    EmptyLayout.this.handler.removeCallbacks(EmptyLayout.this.musicStateChecker);
                    EmptyLayout.this.handler.removeMessages(0);
                    if (EmptyLayout.this.playButton.isChecked()) {
                        EmptyLayout.this.playButton.setChecked(false);
                    }
                }
                Log.d("TestAudio", String.valueOf(EmptyLayout.this.audioManager.isMusicActive()));
            }
        };
        this.panelExpanded = false;
        toolClickListener = new OnClickListener() {
            public void onClick(View view) {
                // Flash toggles the torch; calculator, timer and camera each open BlankActivity
                // with their own key.
                if (view.getId() == R.id.im_slideup_flash) {
                    toggleFlash();
                } else if (view.getId() == R.id.im_slideup_calculator) {
                    launchBlankActivity("open_calculator");
                } else if (view.getId() == R.id.im_slideup_timmer) {
                    launchBlankActivity("open_alarm");
                } else if (view.getId() == R.id.im_slideup_camera) {
                    // The torch is switched off and the camera released before the camera app is
                    // launched, so this view no longer holds the camera, also after the torch was
                    // turned off with the flash button.
                    if (flashOn) {
                        flashButton.setImageResource(R.drawable.ic_slide_flash_normal);
                        setTorch(false);
                        flashOn = false;
                    }
                    releaseCamera();
                    launchBlankActivity("open_camera");
                }
            }
        };
        flashOn = false;
    }

    /**
     * Sets the clock and date text once; they change only when this is called again. The date
     * always uses US English day and month names, whatever the device locale.
     */
    public void updateDateTime() {
        clockText.setText(UiUtils.TimeFormatter.formatTime(use24HourFormat));
        dateText.setText(new SimpleDateFormat(datePattern, Locale.US).format(new Date()));
    }

    /**
     * Gets the AudioManager, adjusts margins for a navigation bar, syncs the toggles and the
     * brightness and volume bars with system state, and starts music checking. LockScreenOverlay's
     * instance must exist, because its window manager is read without a null check.
     */
    public void setupControls() {
        audioManager = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
        // With a navigation bar, the hint image, slide text, camera frame and bottom row get fixed
        // dp margins or height, and the panel height becomes 60 dp.
        if (UiUtils.NavigationBarCheck.hasNavigationBar(sContext,
                LockScreenOverlay.getInstance().getWindowManager())) {
            LayoutParams lp = (LayoutParams) slideUpImage.getLayoutParams();
            lp.bottomMargin = (int) UiUtils.DensityUtil.dpToPx(sContext, 15);
            slideUpImage.setLayoutParams(lp);
            lp = (LayoutParams) slideText.getLayoutParams();
            lp.bottomMargin = (int) UiUtils.DensityUtil.dpToPx(sContext, 70);
            slideText.setLayoutParams(lp);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) cameraHeightFrame.getLayoutParams();
            lp1.height = (int) UiUtils.DensityUtil.dpToPx(sContext, 70);
            cameraHeightFrame.setLayoutParams(lp1);
            lp1 = (LinearLayout.LayoutParams) slideBottomLayout.getLayoutParams();
            lp1.bottomMargin = (int) UiUtils.DensityUtil.dpToPx(sContext, 10);
            slideBottomLayout.setLayoutParams(lp1);
            // Posted so the new panel height is applied on a later pass of the view's message
            // queue rather than during this setup.
            panelLayout.post(new Runnable() {
                public void run() {
                    if (panelLayout != null) {
                        panelLayout.setPanelHeight((int) UiUtils.DensityUtil.dpToPx(sContext, 60));
                    }
                }
            });
        }
        // These checks only turn buttons on; a setting that is off leaves its button in whatever
        // state it was inflated with.
        if (UiUtils.SystemSettings.isWifiEnabled(sContext)) {
            wifiButton.setChecked(true);
        }
        if (Build.VERSION.SDK_INT < 17 && UiUtils.SystemSettings.isAirplaneModeOn(sContext)) {
            airplaneButton.setChecked(true);
        }
        if (UiUtils.SystemSettings.isBluetoothOn()) {
            bluetoothButton.setChecked(true);
        }
        if (UiUtils.SystemSettings.isAutoRotation(sContext)) {
            rotationButton.setChecked(true);
        }
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags above 10 are written. Dragging to 5 leaves the brightness
                // unchanged, while dragging to 128 posts 128. Values set from code never reach the
                // system.
                if (progress > 10 && fromUser) {
                    UiUtils.SystemSettings.postScreenBrightness(getContext(), progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Tapping the brightness icon flips auto brightness. Turning it off enables the bar at the
        // current brightness; turning it on disables the bar.
        final ImageView imageView = (ImageView) findViewById(R.id.imageView2);
        imageView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (UiUtils.SystemSettings.isAutoBrightness(sContext)) {
                    UiUtils.SystemSettings.setAutoBrightness(sContext, false);
                    brightnessBar.setEnabled(true);
                    brightnessBar.setProgress(UiUtils.SystemSettings.getScreenBrightness(sContext));
                    imageView.setImageResource(R.drawable.ic_brightness_plus);
                    return;
                }
                imageView.setImageResource(R.drawable.ic_auto_brightness);
                UiUtils.SystemSettings.setAutoBrightness(sContext, true);
                brightnessBar.setEnabled(false);
            }
        });
        // The bar's starting state mirrors the auto brightness setting.
        if (UiUtils.SystemSettings.isAutoBrightness(sContext)) {
            brightnessBar.setEnabled(false);
            imageView.setImageResource(R.drawable.ic_auto_brightness);
        } else {
            brightnessBar.setProgress(UiUtils.SystemSettings.getScreenBrightness(sContext));
        }
        requestFocus();
        requestLayout();
        // The bar's range is the music stream's maximum, so progress maps directly to a volume
        // index.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change is written, including values set from code such as in
                // syncVolume. Flags 0 change the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The song label is replaced only while it still reads "Music" and music is playing, so a
        // title already set by the title listener is kept.
        if (audioManager.isMusicActive() && songNameText != null && songNameText.getText().equals("Music")) {
            songNameText.setText(R.string.now_playing);
        }
        scheduleMusicCheck();
    }

    /**
     * Does nothing when no camera is held; clearing the field makes the next setTorch open the
     * camera again.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Collapses the panel, registers the title listener again and restarts music polling.
     */
    public void hidePanel() {
        if (panelLayout != null) {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            if (titleListener != null) {
                titleListener.register(sContext);
            }
            scheduleMusicCheck();
        }
    }

    /**
     * Cancels any pending music check and message 0, then schedules a single check 5000 ms later.
     */
    public void scheduleMusicCheck() {
        // If either the handler or the poller is null, this does nothing.
        if (!(handler == null || musicStateChecker == null)) {
            handler.removeCallbacks(musicStateChecker);
            handler.removeMessages(0);
            handler.postDelayed(musicStateChecker, 5000);
        }
    }

    /**
     * Reads audioManager, so setupControls must have run before this is called.
     */
    public void syncVolume() {
        if (volumeBar != null) {
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    public void syncWirelessButton() {
        if (wifiButton != null) {
            wifiButton.setChecked(UiUtils.SystemSettings.isWifiEnabled(sContext));
        }
    }

    /**
     * Detaching from the window releases the camera and the title listener.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetState();
    }

    @Override
    protected void onFinishInflate() {
        // Finds every child view and wires listeners. The listeners attached here were built by
        // initListeners in the constructor, and create has already set sContext.
        super.onFinishInflate();
        rootLayout = this.findViewById(R.id.rl_root_unlock_rootview);
        clockText = this.findViewById(R.id.tv_clock);
        dateText = this.findViewById(R.id.tv_date);
        slideText = this.findViewById(R.id.tv_slide_text);
        lockNameText = this.findViewById(R.id.tv_lockName);
        panelLayout = this.findViewById(R.id.sp_unlock);
        songNameText = this.findViewById(R.id.tv_music_name_song);
        airplaneButton = this.findViewById(R.id.cb_slideup_plane);
        wifiButton = this.findViewById(R.id.cb_slideup_wifi);
        bluetoothButton = this.findViewById(R.id.cb_slideup_bluetooth);
        rotationButton = this.findViewById(R.id.cb_slideup_orientation);
        slideBottomLayout = this.findViewById(R.id.lin_slide_bottom);
        // The airplane toggle is hidden from API 17 on; elsewhere its state is read only below 17.
        if (UiUtils.sdkVersion >= 17) {
            airplaneButton.setVisibility(View.GONE);
        }
        ringerButton = this.findViewById(R.id.ckb_layout_slideup_mute);
        brightnessBar = this.findViewById(R.id.sb_slideup_brightness);
        arrowImage = this.findViewById(R.id.img_layout_slideup_arrow);
        flashButton = this.findViewById(R.id.im_slideup_flash);
        slideUpImage = this.findViewById(R.id.img_layout_unlock_slideup);
        timerButton = this.findViewById(R.id.im_slideup_timmer);
        calculatorButton = this.findViewById(R.id.im_slideup_calculator);
        cameraButton = this.findViewById(R.id.im_slideup_camera);
        cameraHeightFrame = this.findViewById(R.id.frl_layout_slideup_cameraheight);
        volumeBar = this.findViewById(R.id.sb_slideup_volumn);
        centerView = this.findViewById(R.id.frl_layout_unlock__center_view);
        prevButton = this.findViewById(R.id.btn_slide_music_prev);
        playButton = this.findViewById(R.id.tbtn_slide_music_play);
        nextButton = this.findViewById(R.id.btn_slide_music_next);
        prevButton.setOnClickListener(musicClickListener);
        playButton.setOnClickListener(musicClickListener);
        nextButton.setOnClickListener(musicClickListener);
        flashButton.setOnClickListener(toolClickListener);
        timerButton.setOnClickListener(toolClickListener);
        calculatorButton.setOnClickListener(toolClickListener);
        cameraButton.setOnClickListener(toolClickListener);
        airplaneButton.setOnCheckedChangeListener(this);
        wifiButton.setOnCheckedChangeListener(this);
        bluetoothButton.setOnCheckedChangeListener(this);
        rotationButton.setOnCheckedChangeListener(this);
        // Brightness uses a scale from 0 to 255.
        brightnessBar.setMax(255);
        // Each ringer state change updates the icon and tells the overlay whether to show the
        // silent indicator. The setState call after this shows the current system mode right away.
        ringerButton.setOnRingStateChangeListener(new ThreeStateButton.RingStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Any mode but silent or vibrate shows the ring icon.
                int stateDrawable;
                switch (state) {
                    case AudioManager.RINGER_MODE_SILENT:
                        stateDrawable = R.drawable.ic_mode_mute;
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        stateDrawable = R.drawable.ic_mode_vibrate;
                        break;
                    default:
                        stateDrawable = R.drawable.ic_mode_ring;
                        break;
                }
                if (stateDrawable != 0) {
                    ringerButton.setImageResource(stateDrawable);
                }
                if (LockScreenOverlay.getInstance() != null) {
                    LockScreenOverlay.getInstance().setSilentVisible(state == AudioManager.RINGER_MODE_SILENT);
                }
            }
        });
        ringerButton.setState(UiUtils.SystemSettings.getRingerMode(sContext));
        // While the panel is expanded, any touch on the root collapses it and is consumed;
        // otherwise the touch passes through.
        rootLayout.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!panelExpanded) {
                    return false;
                }
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return true;
            }
        });
        // Slides fade the clock block and hide the hint image, and state changes record whether
        // the panel is expanded.
        panelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                setFadeAlpha(1.0f - slideOffset);
                showCenterViews(true);
                arrowImage.setImageResource(R.drawable.ic_slide_arrow_scroll);
                slideUpImage.setVisibility(View.GONE);
                // The slide text hides past half open and shows below that; an offset of exactly
                // 0.5 leaves it unchanged.
                if (slideOffset > 0.5f) {
                    slideText.setVisibility(View.GONE);
                }
                if (slideOffset < 0.5f) {
                    slideText.setVisibility(View.VISIBLE);
                }
                // There is no null check, so the overlay instance must exist while the panel can
                // be dragged.
                LockScreenOverlay.getInstance().setDragOffset(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    panelExpanded = false;
                    onPanelReset();
                    slideUpImage.setVisibility(View.VISIBLE);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    panelExpanded = true;
                    arrowImage.setImageResource(R.drawable.ic_slide_arrow);
                    onPanelReset();
                    // Expanding hides the clock block and reads the toggles again from system
                    // state.
                    showCenterViews(false);
                }
            }
        });
        // Each reported title updates the song label and marks it selected; a null title keeps the
        // previous text.
        titleListener = new TitleListener() {
            @Override
            public void onTitleChanged(String title) {
                songNameText.setSelected(true);
                if (title != null) {
                    songNameText.setText(title);
                }
            }
        };
        titleListener.register(sContext);
    }
}

/*
 * Lock screen view that checks a drawn pattern against the one saved in AppSettings and unlocks
 * through the LockController from LockScreenOverlay. create() must run first: it stores the
 * context and ViewPager in static fields and then inflates the layout, whose onFinishInflate binds
 * the child views and listeners. Each detected pattern is checked in a ProgressTask; a match
 * closes the controller after 500 ms, and a miss shows the wrong state and then resets. The fifth
 * wrong pattern starts a 30-second lockout, driven by runnables posted each second, which then
 * restores input.
 */
package tools.soft.lockscreenhd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

import util.ProgressTask;
import util.PatternHasher;

import tools.soft.lockscreenhd.BlankActivity;
import tools.soft.lockscreenhd.R;

import app.control.LockController;
import app.control.LockScreenOverlay;
import app.helper.AppSettings;
import app.helper.UiUtils;

public class PatternLocker extends LinearLayout {

    private static PatternLocker instance = null;

    /**
     * Static so that create() can set it before inflation; bindViews, the click listener and the
     * countdown all read it, so a later create() replaces it for every instance.
     */
    private static Context appContext;
    private static ViewPager viewPager;

    private LockController lockManager;

    private TextView titleText;
    private TextView cancelButton;
    private TextView emergencyButton;
    private TextView forgetButton;

    private View progressBar;
    private LockPatternView patternView;

    private PatternHasher patternHasher;

    /**
     * Click listener for the emergency, forget and cancel buttons
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemId = v.getId();
            // The tv_forget view is the one bound as emergencyButton, so it opens the emergency
            // screen, while the forget id opens the forget screen.
            if (itemId == R.id.tv_forget) {
                openEmergencyScreen(appContext);
            } else if (itemId == R.id.forget) {
                openForgetScreen(appContext);
            } else {
                // While a lockout runs, the cancel button does nothing, so the lock cannot be
                // dismissed until the countdown ends.
                if (lockoutStartTime > 0) {
                    return;

                }
                if (itemId == R.id.tv_keypad_cancel) {
                    lockManager.dismiss();
                }
            }
        }
    };

    private Handler handler = new Handler();

    private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Drops a reset still pending from a wrong attempt, so it cannot clear the new pattern
            // while it is being drawn.
            patternView.removeCallbacks(resetRunnable);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            titleText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(resetRunnable);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            titleText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            verifyPattern(pattern);        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }
    };

    /**
     * Posted one second after a wrong pattern; it clears the pattern and restores the prompt
     * through the same path as a user clearing it.
     */
    private final Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {
            patternView.clearPattern();
            patternListener.onPatternCleared();
        }
    };

    /**
     * Wrong patterns since the last lockout ended; only the countdown resets it to zero.
     */
    private int failedAttempts = 0;

    /**
     * Runs one second into a lockout, clears the pattern and starts the countdown one second
     * later.
     */
    private final Runnable waitRunnable = new Runnable() {

        @Override
        public void run() {
            patternView.clearPattern();

            handler.postDelayed(countdownRunnable, 1000);
        }

    };

    /**
     * Shows the remaining lockout seconds and re-enables input after 30 seconds
     */
    private Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: 12,400 ms after the lockout starts, integer division gives 12, so the title
            // shows 18 followed by the wait text; once 30,000 ms have passed, the counter is
            // cleared and input is enabled again.
            long elapsedTime = System.currentTimeMillis() - lockoutStartTime;
            if (elapsedTime < 30000L) {
                titleText.setText(30L - (System.currentTimeMillis() - lockoutStartTime) / 1000L + " " + appContext.getString(R.string.more_wait));

                handler.postDelayed(countdownRunnable, 1000);
            } else {
                failedAttempts = 0;
                lockoutStartTime = 0L;
                titleText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                patternView.enableInput();
                patternView.clearPattern();
                patternListener.onPatternCleared();
            }

        }
    };

    /**
     * Time in ms when the lockout began, or 0 when none is active; any positive value makes the
     * click listener and verifyPattern treat the view as locked out.
     */
    private long lockoutStartTime = 0L;

    public PatternLocker(Context context) {
        super(context);
    }

    public PatternLocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public PatternLocker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public PatternLocker(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * The static fields must be set before inflation, because inflation calls onFinishInflate,
     * whose bindViews reads viewPager. With attachToRoot false, parent only supplies layout
     * params.
     */
    public static PatternLocker create(Context context, ViewPager parent) {
        appContext = context;
        viewPager = parent;
        LayoutInflater li = LayoutInflater.from(context);
        instance = (PatternLocker) li.inflate(R.layout.layout_patternlocker, parent, false);
        return instance;
    }

    /**
     * Finishes any existing BlankActivity so that a new one starts with the open_emergency extra;
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context.
     */
    private void openEmergencyScreen(Context context){
        try{
            if (BlankActivity.getInstance() != null) {
                BlankActivity.getInstance().finishBlank();
            }
            Intent intent = new Intent(context, BlankActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key", "open_emergency");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * A null pattern is ignored and does not count as a failure.
     */
    private void verifyPattern(final List<LockPatternView.Cell> pattern) {
        if (pattern != null) {
            new ProgressTask<Void, Void, Boolean>(appContext, progressBar) {

                @Override
                protected Boolean doInBackground(Void... params) {
                    char[] saved = AppSettings.getInstance(appContext).getPatternPassword();
                    // With no saved pattern every attempt fails and counts toward the lockout.
                    if (saved == null) {
                        return false;
                    }

                    // With a hasher, the saved chars are decoded back to cells and compared as
                    // lists; otherwise the drawn pattern is hashed to a SHA-1 string and compared
                    // char by char with the saved value.
                    if (patternHasher != null) {
                        return pattern.equals(patternHasher.decode(appContext, saved));

                    } else {
                        return Arrays.equals(saved, LockPatternUtils.patternToSha1(pattern).toCharArray());
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    if (result) {
                        // The controller is closed 500 ms after a correct pattern rather than at
                        // once.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                lockManager.close(true);
                            }

                        }, 500);
                    } else {
                        failedAttempts += 1;
                        // Failures 1 to 4 show the wrong state and clear after one second; the
                        // fifth reaches the lockout branch.
                        if (failedAttempts < 5) {
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            titleText.setText(R.string.alp_42447968_msg_try_again);

                            patternView.postDelayed(resetRunnable, 1000);
                        } else {
                            // Prevents a second lockout, which would move the start time and post
                            // another countdown chain.
                            if (lockoutStartTime > 0) {
                                return;
                            }
                            // For the lockout, the forget option takes the place of the emergency
                            // option.
                            forgetButton.setVisibility(View.VISIBLE);
                            emergencyButton.setVisibility(View.GONE);

                            lockoutStartTime = System.currentTimeMillis();
                            patternView.disableInput();
                            titleText.setText(R.string.wait_sec);
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

                            patternView.postDelayed(waitRunnable, 1000);

                        }

                    }
                }
            }.execute();
        }
    }
    /**
     * Same launch steps as openEmergencyScreen, but with the open_forget extra.
     */
    private void openForgetScreen(Context context){
        try {
            if (BlankActivity.getInstance() != null) {
                BlankActivity.getInstance().finishBlank();
            }
            Intent intent = new Intent(context, BlankActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key", "open_forget");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews(this);
    }

    private void bindViews(PatternLocker keypadLock) {
        // Returns early in edit mode, so the layout editor renders only the inflated views.
        if (isInEditMode()) {
            return;
        }

        lockManager = LockScreenOverlay.getInstance();

        titleText = (TextView) keypadLock.findViewById(R.id.keypad_title);
        cancelButton = (TextView) keypadLock.findViewById(R.id.tv_keypad_cancel);
        emergencyButton = (TextView) keypadLock.findViewById(R.id.tv_forget);
        forgetButton = (TextView) keypadLock.findViewById(R.id.forget);
        emergencyButton.setVisibility(VISIBLE);
        forgetButton.setVisibility(GONE);

        progressBar = keypadLock.findViewById(R.id.progress_bar);

        patternView = (LockPatternView) keypadLock.findViewById(R.id.patternView);
        patternView.setViewPager(viewPager);

        // Reads any title, mode and pattern already present before the listener is attached and
        // reapplies them afterwards, so existing state survives binding.
        CharSequence title = titleText != null ? titleText.getText() : null;
        LockPatternView.DisplayMode displayMode = patternView != null ? patternView.getDisplayMode() : null;
        List<LockPatternView.Cell> pattern = patternView != null ? patternView.getPattern() : null;

        patternView.setTactileFeedbackEnabled(lockManager.getSettings().isTactileFeedbackEnabled());
        patternView.setInStealthMode(lockManager.getSettings().isStealthMode());
        patternView.setOnPatternListener(patternListener);
        if (pattern != null && displayMode != null) {
            patternView.setPattern(displayMode, pattern);
        }

        // Falls back to the default prompt when the layout leaves the title empty.
        if (TextUtils.isEmpty(title)) {
            titleText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
        } else {
            titleText.setText(title);
        }

        UiUtils.setClickListenerSafe(emergencyButton, clickListener);
        UiUtils.setClickListenerSafe(forgetButton, clickListener);
        UiUtils.setClickListenerSafe(cancelButton, clickListener);
    }
}

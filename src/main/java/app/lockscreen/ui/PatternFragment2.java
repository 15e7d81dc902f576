/*
 * Runs a two-step pattern setup. The user draws an unlock pattern, taps continue, redraws it to
 * confirm, then taps confirm to store it. Drawings from LockPatternView go to handlePattern, which
 * rejects patterns shorter than minPatternSize and otherwise runs a ProgressTask. With no saved
 * pattern that task records a hashed form in savedPattern; with one, it compares the new drawing
 * against it. The stage field, shared by the pattern listener and the done button, decides whether
 * starting a new drawing drops savedPattern (CONTINUE) or keeps it for comparison (DONE). A
 * rejected drawing posts clearTask so the view resets after one second.
 */
package app.lockscreen.ui;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.helper.AppSettings;
import util.PatternHasher;
import util.ProgressTask;
import util.WindowUtils;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

import tools.soft.lockscreenhd.R;
import tools.soft.lockscreenhd.SecureActivity;

public class PatternFragment2 extends Fragment {

    /**
     * Steps of the setup flow: CONTINUE while the first pattern is being recorded, DONE while it
     * is redrawn for confirmation.
     */
    private enum PatternStage {
        CONTINUE, FORGOT_PATTERN, DONE
    }

    /**
     * When null, both branches of handlePattern use LockPatternUtils.patternToSha1(cells) as chars
     * instead of hash or decode.
     */
    private PatternHasher patternHelper;

    /**
     * When true at onViewCreated, the grid plays an animated hint pattern.
     */
    private boolean pendingRedraw = false;

    private SecureActivity activity;
    private View cancelButton;
    private TextView doneButton;
    private TextView titleView;
    private LockPatternView patternView;
    private View progressBar;

    /**
     * Moves on to the confirm step, or saves the confirmed pattern.
     */
    private final View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // The first tap moves to DONE and clears the grid, but keeps savedPattern so the next
            // drawing is compared against it. Done stays disabled until handlePattern reports a
            // match.
            if (stage == PatternStage.CONTINUE) {
                stage = PatternStage.DONE;
                patternView.clearPattern();
                titleView.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                doneButton.setText(R.string.alp_42447968_cmd_confirm);
                doneButton.setEnabled(false);
            } else {
                // Saving is skipped when nothing was recorded.
                if (savedPattern != null) {
                    AppSettings.getInstance(activity).savePattern(savedPattern);
                    // Result code 1 is passed here, while the PIN setup passes 0.
                    activity.saveAndFinish(1);
                }
            }
        }
    };

    /**
     * The bodies of onPatternCleared() and onPatternStart() cancel a pending clearTask, show
     * Correct, and disable done. In CONTINUE they drop the recorded pattern. In DONE they keep it
     * for comparison.
     */
    private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(clearTask);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            doneButton.setEnabled(false);
            // In CONTINUE, clearing discards the first recording so the user can draw a fresh one.
            if (stage == PatternStage.CONTINUE) {
                savedPattern = null;
                titleView.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
            } else {
                titleView.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            }
        }

        @Override
        public void onPatternStart() {
            // Removing clearTask stops a pending one-second reset from wiping a pattern the user
            // has just started again.
            patternView.removeCallbacks(clearTask);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            titleView.setText(R.string.alp_42447968_msg_release_finger_when_done);
            doneButton.setEnabled(false);

            // Starting a new drawing in CONTINUE discards any earlier recording, so handlePattern
            // will record rather than compare.
            if (stage == PatternStage.CONTINUE) {
                savedPattern = null;
            }
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> cells) {
            // The cell list goes to handlePattern. onPatternCellAdded(cells) ignores it.
            handlePattern(cells);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> cells) {

        }
    };

    /**
     * Null until setupViews sets it; read by both listeners to choose between recording and
     * confirming.
     */
    private PatternStage stage;

    /**
     * Posted one second after a short or mismatched pattern. It runs the listener's
     * onPatternCleared() body to restore the title and the display mode.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
            patternListener.onPatternCleared();
        }
    };

    /**
     * The pattern recorded in the first step.
     */
    private char[] savedPattern = null;

    /**
     * The minimum of nodes count have to connect for a pattern.
     */
    private int minPatternSize = 4;

    /**
     * Looks up the views, sizes the grid on large screens, wires the listeners, and sets the done
     * label from the current stage.
     */
    private void setupViews(View viewRoot) {
        WindowUtils.setSecure(activity.getWindow());

        progressBar = viewRoot.findViewById(R.id.progress_bar);
        titleView = (TextView) viewRoot.findViewById(R.id.keypad_title);
        patternView = (LockPatternView) viewRoot.findViewById(R.id.patternView);

        doneButton = (TextView) viewRoot.findViewById(R.id.done);

        // The title, display mode and drawn cells are read from the views before they are
        // reconfigured, so they can be written back below.
        CharSequence titleText = titleView != null ? titleView.getText() : null;
        LockPatternView.DisplayMode patternViewDisplayMode = (patternView != null) ? patternView.getDisplayMode() : null;
        List<LockPatternView.Cell> patternViewPattern = (patternView != null) ? patternView.getPattern() : null;

        int screenLayout = getResources().getConfiguration().screenLayout;
        // Masking keeps only the size bits of screenLayout, so the comparison ignores the other
        // flags packed into the same int.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int lockPatternViewSize = getResources().getDimensionPixelSize(R.dimen.alp_42447968_lockpatternview_size);
            // Only large and extra-large screens get a square grid sized from a dimension
            // resource; other screens keep the layout's own parameters.
            final ViewGroup.LayoutParams lockPatternViewLayoutParams = patternView.getLayoutParams();
            lockPatternViewLayoutParams.width = lockPatternViewSize;
            lockPatternViewLayoutParams.height = lockPatternViewSize;
            patternView.setLayoutParams(lockPatternViewLayoutParams);
        }

        // Settings: choose to enable tactile feedback
        patternView.setTactileFeedbackEnabled(AppSettings.getInstance(activity).isTactileFeedbackEnabled());

        patternView.setInStealthMode(false);
        patternView.setOnPatternListener(patternListener);

        // The captured drawing is reapplied only when both the cells and their display mode were
        // read.
        if (patternViewPattern != null && patternViewDisplayMode != null)
            patternView.setPattern(patternViewDisplayMode, patternViewPattern);

        doneButton.setOnClickListener(doneListener);

        cancelButton = viewRoot.findViewById(R.id.tv_keypad_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.close();
            }
        });
        cancelButton.setVisibility(View.VISIBLE);

        if (titleText != null) {
            titleView.setText(titleText);
        } else {
            titleView.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
        }
        // An existing stage is kept, so a rebuilt view shows the right label; the first setup
        // starts in CONTINUE.
        stage = stage != null ? stage : PatternStage.CONTINUE;
        switch (stage) {
            case CONTINUE:
                doneButton.setText(R.string.alp_42447968_cmd_continue);
                break;
            case DONE:
                doneButton.setText(R.string.alp_42447968_cmd_confirm);
                break;
        }
        Boolean doneButtonEnabled = doneButton != null ? doneButton.isEnabled() : null;
        if (doneButtonEnabled != null) doneButton.setEnabled(doneButtonEnabled);
    }

    /**
     * Example: a three-cell drawing with minPatternSize 4 switches the grid to Wrong mode, shows
     * the connect-dots message and posts clearTask for 1000 ms, and no task runs.
     */
    private void handlePattern(final List<LockPatternView.Cell> cells) {

        // Check the pattern size
        if (cells.size() < minPatternSize) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            titleView.setText(R.string.alp_42447968_msg_connect_4dots);
            patternView.postDelayed(clearTask, 1000);
            return;
        }
        // Whether savedPattern exists picks the branch: compare while confirming, record
        // otherwise.
        if (savedPattern != null) {
            new ProgressTask<Void, Void, Boolean>(activity, progressBar) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // With patternHelper set, the stored chars are decoded back to cells and
                    // compared with List.equals. Otherwise the SHA-1 text of the new drawing is
                    // compared, char by char, with the stored array.
                    return patternHelper != null ?
                            cells.equals(patternHelper.decode(activity, savedPattern)) :
                            Arrays.equals(savedPattern,
                                    LockPatternUtils.patternToSha1(cells).toCharArray());
                }

                @Override
                protected void onPostExecute(Boolean patternMatched) {
                    super.onPostExecute(patternMatched);
                    // A match enables confirm. A mismatch marks the grid Wrong and resets it after
                    // a second, while savedPattern stays for the next attempt.
                    if (patternMatched) {
                        titleView.setText(R.string.alp_42447968_msg_your_new_unlock_pattern);
                        doneButton.setEnabled(true);
                    } else {
                        titleView.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                        doneButton.setEnabled(false);
                        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        patternView.postDelayed(clearTask, 1000);
                    }
                }
            }.execute();
        } else {
            new ProgressTask<Void, Void, char[]>(activity, progressBar) {
                @Override
                protected void onPostExecute(char[] result) {
                    super.onPostExecute(result);
                    // The recording is stored and done is enabled only after the background work
                    // returns, so continue cannot be pressed before a recording exists.
                    savedPattern = result;
                    titleView.setText(R.string.alp_42447968_msg_pattern_recorded);
                    doneButton.setEnabled(true);
                }

                @Override
                protected char[] doInBackground(Void... params) {
                    return patternHelper != null ?
                            patternHelper.hash(activity, cells) :
                            LockPatternUtils.patternToSha1(cells).toCharArray();
                }
            }.execute();
        }
    }

    /**
     * Plays an animated four-cell pattern from genCaptchaPattern as a hint.
     */
    protected void animateHint() {
        patternView.setPattern(LockPatternView.DisplayMode.Animate,
                LockPatternUtils.genCaptchaPattern(4));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cast before setupViews, which reads it for the window and the settings.
        activity = (SecureActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_pattern, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (pendingRedraw) {
            animateHint();
        }
    }
}

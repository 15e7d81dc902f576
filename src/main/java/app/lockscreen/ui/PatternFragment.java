/*
 * Shows a lock pattern grid, checks the drawn pattern against the one stored in AppSettings and
 * reports the outcome to the hosting SecureActivity. A finished drawing goes from the pattern
 * listener to verifyPattern. verifyPattern compares the pattern inside a ProgressTask. On a match
 * it calls handleResult(true); otherwise it marks the pattern wrong and schedules
 * resetPatternRunnable. The listener, the reset runnable and the failure count all use patternView
 * and titleView, so setupViews must run in onCreateView before any callback fires.
 */
package app.lockscreen.ui;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.helper.AppSettings;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;
import haibison.android.lockpattern.widget.LockPatternView.Cell;
import haibison.android.lockpattern.widget.LockPatternView.DisplayMode;

import java.util.Arrays;
import java.util.List;

import util.PatternHasher;
import util.ProgressTask;
import util.WindowUtils;

import tools.soft.lockscreenhd.R;
import tools.soft.lockscreenhd.SecureActivity;

public class PatternFragment extends Fragment {

	private LockPatternView patternView;
	private TextView titleView;
	private SecureActivity activity;
	private PatternHasher patternHasher;
	private View progressBar;
	/**
	 * Starting or clearing a drawing cancels any queued reset and restores the normal mode and
	 * prompt. Adding a cell does nothing, and a finished pattern is handed to verifyPattern.
	 */
	private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
		@Override
		public void onPatternCleared() {
			patternView.removeCallbacks(resetPatternRunnable);
			patternView.setDisplayMode(DisplayMode.Correct);
			titleView.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
		}

		@Override
		public void onPatternDetected(List<Cell> pattern) {
			verifyPattern(pattern);
		}

		@Override
		public void onPatternCellAdded(List<Cell> pattern) {
		}

		@Override
		public void onPatternStart() {
			// Removing the pending reset here keeps a wrong-pattern timer from wiping a new
			// drawing the user has just begun.
			patternView.removeCallbacks(resetPatternRunnable);
			patternView.setDisplayMode(DisplayMode.Correct);
			titleView.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be a SecureActivity, because close, handleResult and
		// getWindow are later called on this field.
		activity = (SecureActivity) getActivity();
		View rootView = inflater.inflate(R.layout.fragment_pattern, container,
				false);
		setupViews(rootView);
		return rootView;
	}

	/**
	 * Runs 1000 ms after a wrong pattern. It empties the grid and then calls onPatternCleared
	 * itself, so the mode and prompt go back to normal.
	 */
	private final Runnable resetPatternRunnable = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
			patternListener.onPatternCleared();
		}
	};

	private void setupViews(View view) {
		WindowUtils.adjustWindow(activity.getWindow());
		progressBar = view.findViewById(R.id.progress_bar);
		titleView = (TextView) view.findViewById(R.id.keypad_title);
		patternView = (LockPatternView) view
				.findViewById(R.id.patternView);
		view.findViewById(R.id.tv_keypad_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.close();
					}
				});
		view.findViewById(R.id.done).setVisibility(View.GONE);
		// Reads the title, mode and pattern the views hold before the listener and settings are
		// applied, and puts them back afterwards. A null view gives null here, which skips the
		// restore below.
		final CharSequence currTitle = titleView != null ? titleView.getText()
				: null;
		final DisplayMode currDisplayMode = patternView != null ? patternView
				.getDisplayMode() : null;
		final List<Cell> currPattern = patternView != null ? patternView
				.getPattern() : null;
		// Only large and extra-large screens resize the grid, to a square whose side is the
		// lockpatternview size dimension. Other sizes keep the layout's own params.
		switch (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			final int lockPatternSize = getResources()
					.getDimensionPixelSize(
							R.dimen.alp_42447968_lockpatternview_size);
			final ViewGroup.LayoutParams lp = patternView.getLayoutParams();
			lp.width = lockPatternSize;
			lp.height = lockPatternSize;
			patternView.setLayoutParams(lp);
			break;
		}
		// Tactile feedback and stealth mode follow the stored app settings each time the views are
		// set up.
		patternView
				.setTactileFeedbackEnabled(AppSettings.getInstance(activity).isTactileFeedbackEnabled());
		patternView.setInStealthMode(AppSettings.getInstance(activity).isStealthMode());
		patternView.setOnPatternListener(patternListener);
		if (currPattern != null && currDisplayMode != null)
			patternView.setPattern(currDisplayMode, currPattern);
		// A null or empty title falls back to the draw-an-unlock-pattern message.
		if (TextUtils.isEmpty(currTitle))
			titleView.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
		else
			titleView.setText(currTitle);
	}

	/**
	 * Counts wrong patterns for this fragment instance. It is only ever incremented, never reset.
	 */
	private int failedAttempts = 0;

	/**
	 * A null pattern is ignored and does not count as a failure.
	 */
	private void verifyPattern(final List<Cell> pattern) {
		if (pattern != null) {
			new ProgressTask<Void, Void, Boolean>(activity,
					progressBar) {
				@Override
				protected Boolean doInBackground(Void... params) {
					// When no pattern password is stored the result is false, so it counts as a
					// wrong attempt. With patternHasher null, the stored chars must equal the
					// SHA-1 string of the drawn cells; otherwise the stored value is decoded and
					// compared cell by cell with the drawn list.
					final char[] privatePassword = AppSettings.getInstance(activity).getPatternPassword();
					if (privatePassword == null)
						return false;
					else
						return patternHasher == null ? Arrays.equals(
								privatePassword, LockPatternUtils.patternToSha1(pattern)
										.toCharArray()) : pattern
								.equals(patternHasher.decode(activity,
										privatePassword));
				}

				@Override
				protected void onPostExecute(Boolean matched) {
					super.onPostExecute(matched);
					if (matched) {
						activity.handleResult(true);
					} else {
						// The fifth wrong pattern closes the activity. For example, counts 1 to 4
						// show the wrong mode and the try-again message, and count 5 reaches the
						// limit of 5.
						++failedAttempts;
						if (failedAttempts >= 5) {
							activity.close();
						} else {
							patternView.setDisplayMode(DisplayMode.Wrong);
							titleView.setText(R.string.alp_42447968_msg_try_again);
							// The grid stays in Wrong mode for 1000 ms before resetPatternRunnable
							// clears it, unless a new drawing starts first and removes the
							// callback.
							patternView.postDelayed(resetPatternRunnable, 1000);
						}
					}
				}
			}.execute();
		}
	}
}

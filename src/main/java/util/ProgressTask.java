/*
 * Base AsyncTask that makes the given view visible before the background work starts and INVISIBLE
 * once a result is delivered; subclasses supply doInBackground.
 */
package util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

/**
 * An AsyncTask that shows the progress bar while it runs.
 */
public abstract class ProgressTask<P, Q, R> extends AsyncTask<P, Q, R> {

	private final View progressBar;

	public ProgressTask(Context context, View progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPostExecute(R result) {
		super.onPostExecute(result);
		// onPostExecute runs only for tasks that were not cancelled; a cancelled task goes to
		// onCancelled, which is not overridden here.
		progressBar.setVisibility(View.INVISIBLE);
	}
}

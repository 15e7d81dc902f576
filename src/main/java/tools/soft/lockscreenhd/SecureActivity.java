/*
 * Hosts the passcode and pattern screens in one frame, swapping fragments by tag: VERIFY checks
 * the current secret, SECURITY shows the security settings and CREATE sets a new one. onCreate
 * adds VERIFY when security is on and SECURITY otherwise. The public methods switch fragments or
 * save the type. When started with the unlock extra, a successful check turns the lock off and
 * returns RESULT_OK instead of opening the settings.
 */
package tools.soft.lockscreenhd;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.helper.AppSettings;

import app.lockscreen.ui.PatternFragment;
import app.lockscreen.ui.PatternFragment2;
import app.lockscreen.ui.PinFragment;
import app.lockscreen.ui.PinFragment2;
import app.lockscreen.ui.SecuritySettingsFragment;

public class SecureActivity extends Activity {

	private AppSettings settings;
	private boolean unlockMode = false;

	public AppSettings getSettings() {
		return settings;
	}

	/**
	 * Stores the chosen security type and closes; HomeActivity then refreshes its settings for
	 * request 101.
	 */
	public void saveAndFinish(int type) {
		settings.setSecurityType(type);
		finish();
	}

	private void resetState() {

	}

	/**
	 * false, which onCreate passes when no security is set, only adds the SECURITY fragment. true
	 * first removes VERIFY. In unlock mode, true instead disables the lock, broadcasts
	 * com.lock.DISABLE to this package and finishes without a transition animation.
	 */
	public void handleResult(boolean success) {
		if (success) {
			if (unlockMode) {
				sendBroadcast(new Intent("com.lock.DISABLE").setPackage(getPackageName()));
				settings.setLockEnabled(false);
				setResult(Activity.RESULT_OK);
				overridePendingTransition(0, 0);
				finish();
				return;
			}
			Fragment verifyFragment = getFragmentManager().findFragmentByTag("VERIFY");
			if (verifyFragment != null) {
				getFragmentManager().beginTransaction().remove(verifyFragment).commit();
			}
		}
		resetState();
		getFragmentManager().beginTransaction().add(R.id.frame_content, new SecuritySettingsFragment(), "SECURITY").commit();
	}

	public void close() {
		finish();
	}

	public void disableLock() {
		settings.setSecurityType(-1);
	}

	/**
	 * Removes VERIFY and SECURITY before adding the pattern creation fragment, so the new fragment
	 * is not stacked over them.
	 */
	public void showCreatePasswordFragment() {
		Fragment fragment = getFragmentManager().findFragmentByTag("VERIFY");
		if (fragment != null) {
			getFragmentManager().beginTransaction().remove(fragment).commit();
		}
		fragment = getFragmentManager().findFragmentByTag("SECURITY");
		if (fragment != null) {
			getFragmentManager().beginTransaction().remove(fragment).commit();
		}
		getFragmentManager().beginTransaction().add(R.id.frame_content, new PatternFragment2(), "CREATE").commit();
	}

	/**
	 * Same as showCreatePasswordFragment, but adds PinFragment2.
	 */
	public void showRecreateFragment() {
		clearFragments();
		Fragment fragment = getFragmentManager().findFragmentByTag("VERIFY");
		if (fragment != null) {
			getFragmentManager().beginTransaction().remove(fragment).commit();
		}
		fragment = getFragmentManager().findFragmentByTag("SECURITY");
		if (fragment != null) {
			getFragmentManager().beginTransaction().remove(fragment).commit();
		}
		getFragmentManager().beginTransaction().add(R.id.frame_content, new PinFragment2(), "CREATE").commit();
	}

	private void clearFragments() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		settings = AppSettings.getInstance(this);
		settings.refresh();
		unlockMode = getIntent().getBooleanExtra("unlock", false);
		// After a recreation the fragments come back from the saved state.
		if (savedInstanceState != null) {
			return;
		}
		if (settings.isSecurityEnabled()) {
			Fragment fragment = new PatternFragment();
			// PinFragment is used only for type 0 with a 4-character passcode. Every other case,
			// including a type 0 passcode of another length, keeps PatternFragment.
			if (settings.getSecurityType() == 0) {// pin
				if (settings.getPasscode().length() == 4) {
					fragment = new PinFragment();
				}
			}
			clearFragments();
			getFragmentManager().beginTransaction().add(R.id.frame_content, fragment, "VERIFY").commit();
		} else {
			handleResult(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}

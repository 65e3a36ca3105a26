/*
 * Locks the app behind the device lock screen when the "preference_security" setting is "device".
 * On every resume, it either shows the cancelled dialog or, if not yet authenticated, launches the
 * system's credential confirmation screen. onActivityResult records the outcome, and Android
 * delivers it before the following onResume. Both flags are static, so they are shared by every
 * instance of every subclass: one successful check unlocks the whole app until back navigation
 * clears it.
 */
package at.selvarex.tuwien.activity;

import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import at.selvarex.tuwien.R;

public abstract class AuthenticateActivity extends LanguageActivity {

	private static final int SECURITY_DEVICE_REQUEST_CODE = 123;

	/**
	 * Set when the credential screen returns anything other than RESULT_OK; securityCancelled
	 * consumes it and resets it.
	 */
	private static boolean cancelled;
	public static boolean authenticated;

	private MainActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	/**
	 * Lets the cancelled dialog log out through MainActivity; if this is never set, the logout
	 * button only finishes the activity.
	 */
	void setActivityForAuthenticate(MainActivity main) {
		activity = main;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cancelled) {
			securityCancelled();
		} else if (!authenticated) securityCheck();
	}

	@Override
	public void onBackPressed() {
		// Clearing the flag makes the next resume ask for the lock screen again.
		authenticated = false;
		super.onBackPressed();
	}

	private void securityCheck() {
		String security = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("preference_security", "");
		if (security == null) return;
		// Only "device" starts a check; any other value, such as the "none" written at logout,
		// leaves the app unlocked.
		switch (security) {
			case "device":
				Log.i("BaseActivity", "Locked with device");
				checkDevice();
				break;
		}
	}


	private void checkDevice() {
		// Below API 21 nothing is launched, so authenticated stays false and this method runs
		// again, with no effect, on each resume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			KeyguardManager manager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			Intent intent = manager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.authenticate_title), getResources().getString(R.string.authenticate_description));
			try {
				startActivityForResult(intent, SECURITY_DEVICE_REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//noinspection SwitchStatementWithoutDefaultBranch
		switch (requestCode) {
			case SECURITY_DEVICE_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					authenticated = true;
				} else cancelled = true;
				break;
		}
	}

	private void securityCancelled() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.authenticate_dialog_security_cancelled_title);
		dialog.setMessage(R.string.authenticate_dialog_security_cancelled_description);
		dialog.setNegativeButton(R.string.authenticate_dialog_security_cancelled_button_logout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (activity != null) {
					dialog.dismiss();
					activity.logout();
				} else finish();
			}
		});
		dialog.setPositiveButton(R.string.authenticate_dialog_security_cancelled_button_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
		// Resetting here means the dialog appears once per failed check rather than on every later
		// resume.
		cancelled = false;
	}
}

package at.selvarex.tuwien.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.fragment.SettingsFragment;

/**
 * Shows the SettingsFragment under a toolbar. Being an AuthenticateActivity, it asks for the
 * device credential on resume like the main screen.
 */
public class SettingsActivity extends AuthenticateActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		//noinspection ConstantConditions
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}

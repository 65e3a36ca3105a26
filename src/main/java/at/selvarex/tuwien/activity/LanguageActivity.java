package at.selvarex.tuwien.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;

import at.selvarex.tuwien.fragment.SettingsFragment;

import java.util.Locale;

/**
 * Applies the language chosen in the settings to the resources. language ("de" or "en") is the
 * locale the TISS URLs carry.
 */
@SuppressLint("Registered")
public abstract class LanguageActivity extends AppCompatActivity {

	public String language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a stored choice the device language is used when it is German, else English.
		String fallback = "de".equals(Locale.getDefault().getLanguage()) ? "de" : "en";
		language = PreferenceManager.getDefaultSharedPreferences(this).getString(SettingsFragment.KEY_PREFERENCE_LANGUAGE, fallback);
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		getApplicationContext().getResources().updateConfiguration(configuration, resources.getDisplayMetrics());
		super.onCreate(savedInstanceState);
	}
}

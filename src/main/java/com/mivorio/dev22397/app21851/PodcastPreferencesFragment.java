/*
 * Builds the settings screen from the podcast_preferences XML and keeps each list preference's
 * summary showing its chosen entry. It listens to the default shared preferences only between
 * onResume and onPause, so changes made while paused do not update summaries until the next
 * resume.
 */
package com.mivorio.dev22397.app21851;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

public class PodcastPreferencesFragment extends PreferenceFragmentCompat
		implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference playModePreference;

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.podcast_preferences);

		// Kept so onResume can set the play-mode summary, which the change listener covers only
		// for later changes.
		playModePreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		playModePreference.setSummary((CharSequence)playModePreference.getEntry().toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(prefs != null) prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// A key with no preference on this screen gives null, which fails the instanceof test, so
		// nothing happens.
		Preference preference = findPreference(key);
		if(preference instanceof ListPreference) {
			ListPreference listPref = (ListPreference)preference;
			CharSequence text = listPref.getEntry();
			listPref.setSummary(text);
		}
	}

}

package com.mivorio.dev22397.app21851;

import android.content.SharedPreferences;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

/**
 * Keeps each ListPreference's summary showing its selected entry. It is refreshed on resume and on
 * every change while resumed.
 */
public class PodcastPreferencesFragment extends PreferenceFragmentCompat
		implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference playModePreference;

	@Override
	public final void a() {
		if(a == null) {
			// Requires the preference manager, which exists only after super.onCreate.
			throw new RuntimeException("This should be called after super.onCreate.");
		}
		PreferenceScreen prefs = a.a(d_3, b());
		PreferenceManager preferenceManager = a;
		boolean changed = false;
		if (prefs != preferenceManager.c) {
			if (preferenceManager.c != null) {
				preferenceManager.c.l();
			}
			preferenceManager.c = prefs;
			changed = true;
		}
		if(changed && prefs != null) {
			b = true;
			if (c && !e.hasMessages(1)) {
				e.obtainMessage(1).sendToTarget();
			}
		}

		// Non-null only if the screen defines a ListPreference keyed DEFAULT_PLAY_MODE; onResume
		// uses it without a check.
		playModePreference = (ListPreference)b().c("DEFAULT_PLAY_MODE");
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is registered only while resumed. Changes made while paused are caught up
		// by the refresh in onResume.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		playModePreference.a((CharSequence)playModePreference.f().toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(prefs != null) prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		Preference preference = a(key);
		// Only ListPreference keys update a summary; other keys are ignored.
		if(preference instanceof ListPreference) {
			ListPreference listPref = (ListPreference)preference;
			CharSequence text = listPref.f();
			listPref.a(text);
		}
	}

}

/*
 * Activity that hosts PodcastPreferencesFragment in podcast_pref_content and sets up the toolbar
 * as an action bar with Up navigation. Its static getDefaultPlayMode reads the DEFAULT_PLAY_MODE
 * setting from the default shared preferences and falls back to STREAM. onStop reports the stop to
 * ActivityHooks.
 */
package com.mivorio.dev22397.app21851;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity {

	protected Toolbar toolbar;

	public static PlayerType getDefaultPlayMode(Context context) {
		PlayerType result = PlayerType.STREAM;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored string must be the name of a PlayerType constant, or valueOf throws
		// IllegalArgumentException.
		if(prefs != null) result = PlayerType.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_preferences_layout);
		getSupportFragmentManager().beginTransaction().replace(R.id.podcast_pref_content, new PodcastPreferencesFragment()).commit();

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		// The toolbar becomes the action bar only when the layout provides it; otherwise the null
		// check below guards the action bar setup.
		if(toolbar != null) setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(R.string.options_menu_preferences);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			// The home (Up) button closes this screen rather than navigating to a parent; the
			// super result is still returned.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityHooks.onActivityStopped(this);
	}

}

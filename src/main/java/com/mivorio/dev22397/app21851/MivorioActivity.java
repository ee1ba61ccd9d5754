/*
 * Shares the setup every screen runs. onCreate lets the subclass set its layout and installs the
 * toolbar as the action bar. It then gives detail screens Up and navigation screens a drawer built
 * from getParentClassNamesArray. Menu selection hands clicks to the drawer toggle before Up, and
 * onStart and onStop report the screen to the analytics and activity hooks.
 */
package com.mivorio.dev22397.app21851;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * Base of every screen. onCreate sets the subclass's layout through the setContentView() hook, the
 * toolbar, and either the navigation drawer (top-level screens) or Up (detail screens).
 */
public abstract class MivorioActivity extends AppCompatActivity {

	protected Toolbar toolbar;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;

	protected abstract boolean isToolbarEnabled();

	/** Sets the screen's layout; called by onCreate before it returns. */
	protected abstract void setContentView();

	/** Class names of the screens of the app's navigation. */
	public abstract String[] getParentClassNamesArray();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	/** Whether this screen offers the navigation drawer. */
	protected abstract boolean isParentReachable();

	protected abstract boolean getHandleCustomWindowColor();

	/** Detail screens get Up, back to the screen they came from, instead of the drawer. */
	protected abstract boolean isDetailActivity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because the toolbar and drawer views are looked up in the layout it
		// sets.
		setContentView();
		if (isToolbarEnabled()) {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			// Without a toolbar, the action bar comes from the theme and may be null.
			if (toolbar != null) setSupportActionBar(toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		// A detail screen never gets the drawer, even when isParentReachable is true.
		if (isDetailActivity()) {
			if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
		} else if (isParentReachable()) {
			setUpNavigationDrawer();
		}
		AdManager.scheduleDelayedAdLoad(this);
	}

	private void setUpNavigationDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView list = (ListView) findViewById(R.id.navigation_list);
		// Without both views no drawer is built, and drawerToggle stays null.
		if (drawerLayout == null || list == null) return;
		final String[] classNames = getParentClassNamesArray();
		String[] titles = new String[classNames.length];
		PackageManager pm = getPackageManager();
		for (int i = 0; i < classNames.length; i++) {
			try {
				// Each entry shows the activity's manifest label; a name not found in the manifest
				// shows the class name itself.
				titles[i] = pm.getActivityInfo(new ComponentName(this, classNames[i]), 0).loadLabel(pm).toString();
			} catch (PackageManager.NameNotFoundException e) {
				titles[i] = classNames[i];
			}
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawer(GravityCompat.START);
				// position indexes classNames because titles was filled in the same order.
				startActivity(new Intent().setClassName(MivorioActivity.this, classNames[position]));
			}
		});
		if (toolbar != null) {
			// The toggle needs the toolbar for its drawer button, and syncState shows the icon
			// that matches the drawer's current open or closed state.
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
			drawerLayout.addDrawerListener(drawerToggle);
			drawerToggle.syncState();
		}
	}

	protected void setToolbarTitle(int resId) {
		ActionBar actionBar = getSupportActionBar();
		// Falls back to the window title when no action bar exists.
		if (actionBar != null) actionBar.setTitle(resId);
		else setTitle(resId);
	}

	/** Called with the toolbar's colours when the screen handles a custom window colour; -1 means none. */
	protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
	}

	/** Runs once after start, when the ad service has had its delay; the stand-in shows no ad. */
	public void onDelayedAdLoad() {
	}

	/**
	 * Not a framework callback: it runs the base menu creation and returns the caller's handled
	 * flag unchanged.
	 */
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean handled) {
		super.onCreateOptionsMenu(menu);
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Checked first, so the home button opens and closes the drawer on navigation screens.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) return true;
		if (item.getItemId() == android.R.id.home && isDetailActivity()) {
			// Up only finishes this screen, returning to whatever screen started it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen reports it again.
		AnalyticsTracker.trackScreen(getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityHooks.onActivityStopped(this);
	}

	/**
	 * Tells whether a screen offers the drawer: it does when it is one of the screens of the app's
	 * navigation. The template name names the navigation layout.
	 */
	public static class ParentChecker {
		public boolean isReachable(Context context, String templateName) {
			// Compares full class names, so the names array must hold fully qualified names for a
			// screen to match.
			return context instanceof MivorioActivity
					&& Arrays.asList(((MivorioActivity) context).getParentClassNamesArray()).contains(context.getClass().getName());
		}
	}
}

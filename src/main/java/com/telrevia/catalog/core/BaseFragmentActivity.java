/*
 * Abstract base for the app's fragment screens. onCreate sets the orientation from a tablet
 * resource flag, sets up the action bar and opens the database. The options menu comes from
 * R.menu.home, is trimmed by login state and gets a search action that reports back to this
 * activity as its SearchListener. Each menu choice swaps a fragment into R.id.container and pushes
 * a back stack entry whose breadcrumb title is that screen's string. Later choices read those
 * titles to decide whether to pop the current screen first. onSearch opens a results screen the
 * same way; subclasses supply the ListClickedCallback methods.
 */
package com.telrevia.catalog.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;

import com.telrevia.catalog.AboutFragment;
import com.telrevia.catalog.FavoriteListFragment;
import com.telrevia.catalog.LoginFragment;
import com.telrevia.catalog.R;
import com.telrevia.catalog.RegisterFragment;
import com.telrevia.catalog.ShoppingCartFragment;
import com.telrevia.catalog.TermsAndConditionsFragment;
import com.telrevia.common.Util;
import com.telrevia.entry.MyAblileneDB;

/**
 * Super of Activity that using Fragment,this activity will handle search event
 * and all menu items
 * 
 */
public abstract class BaseFragmentActivity extends ActionBarActivity implements ListClickedCallback, SearchListener {
	/**
	 * Ids for items added in code; onOptionsItemSelected matches the About, Favorites, Terms and
	 * Search ids alongside the XML ids, and ShoppingCartFragment removes MENU_SEARCH_ID.
	 */
	public static final int MENU_SHARE_ID = 0;
	public static final String MENU_SHARE = "Share";
	public static final int MENU_FAVORITES_ID = 1;
	public static final String MENU_FAVORITES = "Favorites";
	public static final int MENU_SEARCH_ID = 2;
	public static final String MENU_SEARCH = "Search";
	public static final int MENU_ABOUT_ID = 3;
	public static final String MENU_ABOUT = "About";
	public static final int MENU_CLEAR_ID = 4;
	public static final String MENU_CLEAR = "Clear All";
	public static final int MENU_TOS_ID = 5;
	public static final String MENU_TOS = "Terms And Conditions";
	public static final int MENU_LOGIN_ID = 6;
	public static final String MENU_LOGIN = "Login";
	public static final int MENU_SHOPPING_CART_ID = 7;
	public static final String MENU_SHOPPING_CART = "Shopping Cart";
	public static final int MENU_PROFILE_DETAILS_ID = 8;
	public static final String MENU_PROFILE_DETAILS = "Profile Details";
	public static final int MENU_LOGOUT_ID = 9;
	public static final String MENU_LOGOUT = "Logout";

	/**
	 * Opened with the application context in onCreate.
	 */
	MyAblileneDB db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		enableTablet(isTabletDevice(this));
		super.onCreate(savedInstanceState);
		super.getSupportActionBar().setIcon(R.drawable.ic_action_icon);
		super.getSupportActionBar().setDisplayShowHomeEnabled(true);
		super.getSupportActionBar().setTitle(Html.fromHtml(Config.TITLE));
		db = new MyAblileneDB(getApplicationContext());
	}
	
	/**
	 * Sets the requested orientation to fit the
	 * device form factor: sensor landscape on tablets,
	 * user choice on phones.
	 * Called before super.onCreate(Bundle).
	 *
	 * @param tabletSize Whether the device is a tablet
	 */
	protected void enableTablet(boolean tabletSize) {
		Log.i(Config.TAG, "enableTablet() = " + tabletSize);
		Log.i(Config.TAG, "Current Configuration = " + getScreenOrientation());

		if (tabletSize) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private int getScreenOrientation() {
		// Maps the display rotation to an ActivityInfo orientation constant by first working out
		// the natural orientation. A rotation of 0 or 180 with height greater than width, or of 90
		// or 270 with width greater than height, means the natural orientation is portrait. For
		// example, a 1080x1920 phone at ROTATION_90 reports 1920x1080, so it is natural portrait
		// and the result is LANDSCAPE. A 1920x1200 tablet at ROTATION_0 falls to the else branch
		// and gives LANDSCAPE.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
			(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					Log.e(Config.TAG,"Unknown screen orientation. Defaulting to " +
							"portrait.");
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				default:
					Log.e(Config.TAG,"Unknown screen orientation. Defaulting to " +
							"landscape.");
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
			}
		}
		return orientation;
	}


	/**
	 * Method used to determine if this activity is running on a tablet
	 * form factor device.
	 *
	 * @param activityContext Used to read the is_tablet resource
	 * @return Whether or not the current activity is running on a tablet
	 * device.
	 */
	private boolean isTabletDevice(Context activityContext) {
		// R.bool.is_tablet can take different values for different resource qualifiers, so one
		// build can set the flag per device class.
		return activityContext.getResources().getBoolean(R.bool.is_tablet);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Logged in, only Login is removed; logged out, the cart, profile details and logout items
		// are removed.
		getMenuInflater().inflate(R.menu.home, menu);
		if (Util.isLogin(getApplicationContext())) {
			menu.removeItem(R.id.menu_login);
		} else {
			menu.removeItem(R.id.menu_shopping_cart);
			menu.removeItem(R.id.menu_profile_details);
			menu.removeItem(R.id.menu_logout);
		}
		// The search action gets the menu and this activity as its SearchListener.
		new MenuItemSearchAction(super.getApplicationContext(), menu, this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager fm = super.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		// For top-level destinations, the back stack is cleared first. popBackStack only queues a
		// pop, so the count does not drop during the loop; with 3 entries, exactly 3 pops are
		// queued.
		if (item.getItemId() == R.id.menu_favorites ||
				item.getItemId() == R.id.menu_TAC ||
				item.getItemId() == MENU_SEARCH_ID ||
				item.getItemId() == R.id.menu_about ||
				item.getItemId() == R.id.menu_login) {
			for (int x = 0; x < fm.getBackStackEntryCount(); x++) {
				fm.popBackStack();
			}

		}

		// The action bar home item pops one screen and returns true without calling super.
		if (item.getItemId() == android.R.id.home) {
			fm.popBackStack();
		} else {

			int selected = item.getItemId();

			// Any pops queued above have not run yet, so this count still reflects the old stack.
			int topBackStack = fm.getBackStackEntryCount();
			FragmentManager.BackStackEntry be;
			String title;
			switch (selected) {
				case R.id.menu_login:
					// Login is created with its no-argument constructor, unlike the cart's
					// LoginFragment.newInstance(TAG).
					Fragment loginFragment = new LoginFragment();
					String loginTag = getString(R.string.menu_login);
					transaction.replace(R.id.container, loginFragment, loginTag);
					transaction.addToBackStack(null);
					transaction.setBreadCrumbTitle(Html.fromHtml(loginTag));
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.commit();
					break;
				case R.id.menu_shopping_cart:
					// If the top entry is profile details, about, terms or favorites, that screen
					// is popped so the cart replaces it rather than stacking on it; for example, a
					// stack of [Favorites] ends as [Shopping Cart].
					if (topBackStack > 0) {
						be = fm.getBackStackEntryAt(topBackStack - 1);
						if (be != null) {
							title = be.getBreadCrumbTitle().toString();
							if (title.equalsIgnoreCase(getString(R.string.profile_details)) ||
									title.equalsIgnoreCase(getString(R.string.menu_about)) ||
									title.equalsIgnoreCase(getString(R.string.menu_TAC)) ||
									title.equalsIgnoreCase(getString(R.string.menu_favorites))) {
								fm.popBackStack();
							}
						}
					}
					// Created without arguments, so from stays "" and the cart fills from the
					// database without sending anything first.
					Fragment fragment = new ShoppingCartFragment();
					String tag = getString(R.string.menu_shopping_cart);
					// Nothing is pushed when a fragment tagged with the cart title already exists,
					// so choosing the cart twice does not stack a second copy.
					if (fm.findFragmentByTag(tag) == null) {
						transaction.replace(R.id.container, fragment, tag);
						transaction.addToBackStack(null);
						transaction.setBreadCrumbTitle(Html.fromHtml(tag));
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						transaction.commit();
					}
					break;
				case R.id.menu_profile_details:
					// Same popping rule as the cart, except that an open cart is left in place
					// under profile details.
					if (topBackStack > 0) {
						be = fm.getBackStackEntryAt(topBackStack - 1);
						if (be != null) {
							title = be.getBreadCrumbTitle().toString();
							if (title.equalsIgnoreCase(getString(R.string.menu_about)) ||
									title.equalsIgnoreCase(getString(R.string.menu_TAC)) ||
									title.equalsIgnoreCase(getString(R.string.menu_favorites))) {
								fm.popBackStack();
							}
						}
					}
					Fragment research = RegisterFragment.newInstance(1, "");
					String researchTag = getString(R.string.menu_profile_details);
					if (fm.findFragmentByTag(researchTag) == null) {
						transaction.replace(R.id.container, research, researchTag);
						transaction.addToBackStack(null);
						transaction.setBreadCrumbTitle(Html.fromHtml(researchTag));
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						transaction.commit();
					}
					break;
				// Both the code id and the XML id lead to the same screen.
				case MENU_ABOUT_ID:
				case R.id.menu_about:
					Fragment aboutFragment = new AboutFragment();
					String aboutTag = getString(R.string.menu_about);
					transaction.replace(R.id.container, aboutFragment, aboutTag);
					transaction.addToBackStack(null);
					transaction.setBreadCrumbTitle(Html.fromHtml(aboutTag));
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.commit();
					break;
				case MENU_FAVORITES_ID:
				case R.id.menu_favorites:
					Fragment favoriteListFragment = new FavoriteListFragment();
					String favoriteTag = getString(R.string.menu_favorites);
					transaction.replace(R.id.container, favoriteListFragment, favoriteTag);
					transaction.addToBackStack(null);
					transaction.setBreadCrumbTitle(Html.fromHtml(favoriteTag));
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.commit();
					break;
				case MENU_TOS_ID:
				case R.id.menu_TAC:
					Fragment termsFragment = new TermsAndConditionsFragment();
					String termsTag = getString(R.string.menu_TAC);
					transaction.replace(R.id.container, termsFragment, termsTag);
					transaction.addToBackStack(null);
					transaction.setBreadCrumbTitle(Html.fromHtml(termsTag));
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.commit();
					break;
			}
			// Every item except home also goes to the superclass handler, and its result is
			// returned.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onSearch(String query) {
		FragmentManager fm = super.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The results fragment comes from WildCardFragmentUtil for this query, and its breadcrumb
		// is "Search: " followed by the query.
		Fragment fragment = WildCardFragmentUtil.getSearchFragment(query);
		String tag = "SearchFragment";
		fm.findFragmentByTag(tag);

		transaction.replace(R.id.container, fragment, tag);
		transaction.addToBackStack(null);
		transaction.setBreadCrumbTitle(Html.fromHtml("Search: " + query));
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}
}

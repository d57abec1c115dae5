/*
 * Robolectric tests for the About and Terms screens, each reached from the menu, with checks on
 * the breadcrumb and on which menu item is hidden. About rows are tapped through tap, which
 * returns the activity each row starts. The map row needs a geocoder, so geocoderFinds first
 * installs a fake location service that answers every forward geocode with one fixed point.
 */
package com.telrevia.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.ILocationManager;
import android.location.provider.IGeocodeCallback;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * About, Terms and conditions.
 */
public class InfoScreensTest extends AppTestCase {

	/**
	 * The device's geocoder finds every address at this point. Geocoder.getFromLocationName(String,
	 * int) asks the location service, which ShadowGeocoder does not stand in for on SDK 35.
	 */
	private void geocoderFinds(double latitude, double longitude) {
		Address found = new Address(Locale.US);
		found.setLatitude(latitude);
		found.setLongitude(longitude);
		ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class,
				(ILocationManager) Proxy.newProxyInstance(ILocationManager.class.getClassLoader(),
						new Class<?>[] {ILocationManager.class}, (proxy, method, args) -> {
							// Only forwardGeocode is answered; every other call on the proxy
							// returns null. args[1] is the callback, and the results are delivered
							// before the call returns.
							if (method.getName().equals("forwardGeocode")) {
								((IGeocodeCallback) args[1]).onResults(Collections.singletonList(found));
							}
							return null;
						}));
	}

	private Intent tap(int row) {
		view(row).performClick();
		// Null when the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Each contact row starts its own intent: a dialer for the phone, a mail chooser, a geo map
	 * and a browser. The fax row starts nothing.
	 */
	@Test
	public void aboutRowsOpenDialerMailMapAndBrowser() {
		launch();
		selectMenu(R.id.menu_about);
		waitForScreen(AboutFragment.class);
		assertEquals("Categories > About", breadcrumbs());
		// The menu hides the entry for the screen being shown and keeps the other one.
		assertNull(menu().findItem(R.id.menu_about));
		assertNotNull(menu().findItem(R.id.menu_TAC));

		Intent dial = tap(R.id.phone_kansas);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:316-555-0130", dial.getData().toString());

		Intent chooser = tap(R.id.email_kern);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"kern@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Installed before the address row is tapped; the map URI is built from the point the
		// geocoder returns.
		geocoderFinds(44.7749, -117.8344);
		Intent map = tap(R.id.address_baker);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:44.7749,-117.8344", map.getData().toString());

		Intent web = tap(R.id.website_kansas);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://kansas.example.com", web.getData().toString());

		assertNull(tap(R.id.fax_iowa));
		assertTrue(screen() instanceof AboutFragment);
	}

	@Test
	public void termsShowBundledHtmlInWebView() {
		launch();
		selectMenu(R.id.menu_TAC);
		waitForScreen(TermsAndConditionsFragment.class);
		assertEquals("Categories > Terms And Conditions", breadcrumbs());
		// The fragment's root view is the WebView, and the page is loaded as data with a base URL
		// rather than from a URL.
		String html = shadowOf((WebView) screen().getView()).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h2>Terms and Conditions</h2>"));
		assertNull(menu().findItem(R.id.menu_TAC));
		assertNotNull(menu().findItem(R.id.menu_about));
	}
}

/*
 * Collects stateless helpers used across the app: a per-install id, price parsing and formatting,
 * a login check, email validation and the bundled country list.
 */
package com.telrevia.common;

import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import com.telrevia.entry.CountryEntry;
import com.telrevia.entry.MyAblileneDB;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;

public class Util {
	private static final String TAG = "Util";

	private static final String DEVICE_ID = "DEVICE_ID";

	private static final String COUNTRY_ASSET = "countries.json";

	/**
	 * The session id the server sees: a random UUID made on first use and kept in the preferences,
	 * so it is stable for the install and never null.
	 */
	public static synchronized String getDeviceID(Context context) {
		// The method is synchronized, so two threads asking at once cannot each create and store a
		// different id. A missing or an empty stored value both count as unset.
		String id = ReferenceController.getStringValue(context, DEVICE_ID);
		if (id == null || id.equals("")) {
			id = UUID.randomUUID().toString();
			ReferenceController.putStringValue(context, DEVICE_ID, id);
		}
		return id;
	}

	/**
	 * Reads prices like "12.50" or "$1,012.50": dollar signs, commas and surrounding spaces are
	 * dropped. Text that is no price throws NumberFormatException.
	 */
	public static double convertCurrencyFromString(String price) {
		// For example, " $1,012.50 " becomes "1012.50" and then 1012.5. A null price throws
		// NullPointerException.
		return Double.parseDouble(price.replace("$", "").replace(",", "").trim());
	}

	/**
	 * US dollars, e.g. 37.5 gives "$37.50".
	 */
	public static String formatCurrency(double value) {
		// Pairs with convertCurrencyFromString: 1012.5 formats as "$1,012.50".
		return NumberFormat.getCurrencyInstance(Locale.US).format(value);
	}

	/**
	 * True when a user is stored, which is what MyAblileneDB.isEmptyUser answers.
	 */
	public static boolean isLogin(Context context) {
		return new MyAblileneDB(context).isEmptyUser();
	}

	public static boolean isCheckEmail(String email) {
		// Null gives false instead of reaching the matcher.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The bundled country list (assets/countries.json, an array of {country_code, country_name,
	 * states:[{state_code, state_name}]}). Never null: a missing or broken asset gives an empty
	 * list.
	 */
	public static ArrayList<CountryEntry> getCountryCodeFromAssest(Context context) {
		JSONArray jArray = null;
		InputStream in = null;
		try {
			in = context.getAssets().open(COUNTRY_ASSET);
			// Collects the whole asset before decoding, so a multi-byte UTF-8 character split
			// across two reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			jArray = new JSONArray(out.toString("UTF-8"));
		} catch (Exception e) {
			// Any failure, from a missing asset to malformed JSON, is logged and leaves jArray
			// null.
			Log.e(TAG, "getCountryCodeFromAssest", e);
		} finally {
			if (in != null) {
				// A failure to close is ignored, because the content has already been read.
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return JsonParser.parseCountry(jArray);
	}
}

/*
 * Wraps one private SharedPreferences file for reading, writing and removing single int and string
 * values, and keeps a carrier list as raw JSON text under one fixed key. Writers use commit, which
 * saves synchronously before it returns. getCarrier rebuilds fresh CarrierEntry objects from the
 * stored text on each call.
 */
package com.telrevia.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrevia.entry.CarrierEntry;

import java.util.ArrayList;

import org.json.JSONArray;

public class ReferenceController {

	private static final String CARRIER_STRING="CARRIER_STRING";
	
	private static final String SHARE_NAME="SHARE_NAME";

	/**
	 * With nothing stored, getStringValue returns an empty string, which JSONArray rejects, so the
	 * result is an empty list. If parsing fails partway, the entries built before the failure are
	 * returned.
	 */
	public static ArrayList<CarrierEntry> getCarrier(Context context) {
		String carrierStr=getStringValue(context, CARRIER_STRING);
		ArrayList<CarrierEntry> arrayList=new ArrayList<CarrierEntry>();
		try {
			JSONArray arrJson=new JSONArray(carrierStr);
			for (int i = 0; i < arrJson.length(); i++) {
				CarrierEntry entry=new CarrierEntry(arrJson.getJSONObject(i));
				arrayList.add(entry);
			}
		} catch (Exception e) {
		}
		return arrayList;
	}

	public static void putCarrierString(Context context, String value) {
		putStringValue(context, CARRIER_STRING, value);
	}
	
	public static void removeCarrierString(Context context){
		removeValue(context, CARRIER_STRING);
	}
	
	/**
	 * Returns 0 for a missing key, so a stored 0 cannot be told apart from no value; the parameter
	 * named list is the preference key.
	 */
	public static int getIntValue(Context context, String list) {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		return mySharedPreferences.getInt(list, 0);
	}

	public static String getStringValue(Context context, String list) {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		// A missing key reads as an empty string rather than null.
		return mySharedPreferences.getString(list, "");
	}

	public static void putIntValue(Context context, String list, int value) {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(list, value);
		// The boolean that commit returns is ignored, so the caller never learns of a failed
		// write.
		editor.commit();
	}

	public static void putStringValue(Context context, String list, String value) {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(list, value);
		editor.commit();
	}

	public static void removeValue(Context context, String name) {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.remove(name);
		editor.commit();
	}
}

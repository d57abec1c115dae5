/*
 * Shows the terms text from the raw resource tos in a WebView built in code, with JavaScript
 * enabled, and logs a screen view each time the fragment starts. loadHtmlFromAssets reads the
 * resource line by line as UTF-8 and adds back each newline that readLine strips. If the read
 * fails with an IOException, it returns an empty string and the page comes up blank. While this
 * screen shows, its own Terms entry is removed from the menu.
 */
package com.telrevia.catalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TermsAndConditionsFragment extends Fragment {
	private WebView mView;
	
	/**
	 * Event record
	 */
	@Override
	public void onStart() {
		super.onStart();
		HomeActivity.getGaTracker().send(MapBuilder
			    .createAppView()
			    .set("&cd", "TermsAndConditions")
			    .build());
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		super.setHasOptionsMenu(true);
		mView = new WebView(super.getActivity());
		mView.getSettings().setJavaScriptEnabled(true);
		// The HTML is passed as a string with no base or history URL, using the text/html type and
		// UTF-8 encoding.
		mView.loadDataWithBaseURL(null, loadHtmlFromAssets(R.raw.tos).toString(), "text/html", "utf-8", null);
		return mView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.findItem(R.id.menu_TAC);
		// The Terms entry is removed only when the menu has it, because the inflated menu may not
		// include that item.
		if (item != null)
			menu.removeItem(item.getItemId());
	}

	private CharSequence loadHtmlFromAssets(int id) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(id), "utf-8"));
			StringBuilder buf = new StringBuilder();
			String str;
			while ((str = reader.readLine()) != null) {
				buf.append(str).append('\n');
			}
			return buf;
		} catch (IOException e) {
			return "";
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}
}

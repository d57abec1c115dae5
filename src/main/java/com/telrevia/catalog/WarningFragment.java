/*
 * Displays a refused order's server message in a fragment whose view is built without a layout
 * file. newInstance stores the text in the arguments, and onCreateView reads it back each time the
 * view is built.
 */
package com.telrevia.catalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the server's message when an order is refused. The view is built in code: a scrolling
 * TextView holding the message.
 */
public class WarningFragment extends Fragment {
	private static final String MESSAGE = "MESSAGE";

	/**
	 * The message goes in the arguments so it survives fragment recreation.
	 */
	public static WarningFragment newInstance(String message) {
		WarningFragment f = new WarningFragment();
		Bundle b = new Bundle();
		b.putString(MESSAGE, message);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String message = null;
		// Arguments are null when the fragment was created without newInstance. The message then
		// stays null and an empty text is shown.
		if (getArguments() != null) {
			message = getArguments().getString(MESSAGE);
		}
		// Converts 16 dp to pixels, for example 32 px at density 2.0; the cast drops any fraction.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);

		TextView text = new TextView(getActivity());
		text.setPadding(padding, padding, padding, padding);
		// setTextSize with no unit takes scaled pixels.
		text.setTextSize(18);
		text.setText(message == null ? "" : message);

		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(text);
		return scroll;
	}
}

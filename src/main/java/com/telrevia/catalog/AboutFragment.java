/*
 * Shows a contact page and turns taps on its rows into actions. Each registered row is a ViewGroup
 * whose first child is a label and whose second child holds the value. onClick maps the label to a
 * ButtonType and opens a dialer, an email chooser, a map or a browser with the value. Listeners
 * are attached in onActivityCreated, after onCreateView has inflated the layout.
 */
package com.telrevia.catalog;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.Serializable;
import java.util.List;

public class AboutFragment extends Fragment implements OnClickListener {

	/**
	 * The constant names must match the row labels once they are trimmed, stripped of colons and
	 * uppercased.
	 */
	public enum ButtonType implements Serializable{
		PHONE,FAX,EMAIL,WEBSITE,ADDRESS
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends an app-view hit for the About screen each time the fragment starts, so returning
		// to it is counted again.
		HomeActivity.getGaTracker().send(MapBuilder.createAppView().set("&cd", "About").build());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Needed so that onCreateOptionsMenu is called for this fragment.
		super.setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_about,null,false);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops the About entry from the menu while this page is shown.
		menu.removeItem(R.id.menu_about);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = super.getView();		
		// Each of these ids must be a ViewGroup row with the label TextView first and the value
		// TextView second, because onClick casts the view and reads children 0 and 1.
		v.findViewById(R.id.phone_baker).setOnClickListener(this);
		v.findViewById(R.id.email_baker).setOnClickListener(this);
		v.findViewById(R.id.fax_baker).setOnClickListener(this);	
		v.findViewById(R.id.address_baker).setOnClickListener(this);
		v.findViewById(R.id.website_baker).setOnClickListener(this);		
		v.findViewById(R.id.phone_iowa).setOnClickListener(this);
		v.findViewById(R.id.fax_iowa).setOnClickListener(this);	
		v.findViewById(R.id.address_iowa).setOnClickListener(this);
		v.findViewById(R.id.phone_kansas).setOnClickListener(this);
		v.findViewById(R.id.email_kansas).setOnClickListener(this);
		v.findViewById(R.id.fax_kansas).setOnClickListener(this);
		v.findViewById(R.id.address_kansas).setOnClickListener(this);
		v.findViewById(R.id.website_kansas).setOnClickListener(this);
		v.findViewById(R.id.phone_kern).setOnClickListener(this);
		v.findViewById(R.id.email_kern).setOnClickListener(this);
		v.findViewById(R.id.fax_kern).setOnClickListener(this);
		v.findViewById(R.id.address_kern).setOnClickListener(this);
		v.findViewById(R.id.website_kern).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ViewGroup vg = (ViewGroup)v;
		// For example, a label of " Email: " becomes "EMAIL". A label that matches no constant
		// makes valueOf throw IllegalArgumentException, which this method does not catch.
		String row_header = ((TextView)vg.getChildAt(0)).getText().toString().trim().replaceAll(":", "").toUpperCase();
		ButtonType type = ButtonType.valueOf(row_header);
		String text = ((TextView)vg.getChildAt(1)).getText().toString().trim();
		Intent intent = null;
		
		switch (type) {
			case PHONE:
				try {
					// Opens the dialer with the number filled in; any failure to start it is
					// swallowed.
					intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + text));
					super.startActivity(intent);
				} catch (Exception e) {}
				break;
			// Fax rows accept the tap but do nothing.
			case FAX:
				//don't support yet
				break;
			case EMAIL:
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// EXTRA_EMAIL takes an array of recipients, here just the row value; the chooser
				// lets the user pick the mail app.
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { text });
				super.startActivity(Intent.createChooser(intent,"Email Us!"));
				break;
			case ADDRESS:
				try {
					Geocoder coder = new Geocoder(getActivity());
					// Asks for up to three matches and uses only the first. An empty list is not
					// null, so get(0) throws; that exception and any geocoder failure are caught
					// below, and nothing opens.
					List<Address> address = coder.getFromLocationName(text,3);
					if(address != null) {
						Address location = address.get(0);
						// Builds a URI such as geo:41.6,-93.6 from the first match's coordinates.
						intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude()));
						super.startActivity(intent);
					}
				} catch (Exception e) {
				}
				break;
			case WEBSITE:
				// The row text is used as the URI itself, so it needs a scheme such as http to
				// resolve to a browser.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
				startActivity(intent);
				break;
			default:
				System.out.println("Default");
		}
	}
}

/*
 * Shows the invoice for a finished order. It fills in the order details, prices the cart rows into
 * a subtotal and total, and shows the user's billing and shipping address and the seller's contact
 * block. newInstance packs the order response and shipping cost into arguments. onCreate builds an
 * OrderEntryResponse from them and, on recreation, restores the saved cart rows; onActivityCreated
 * then calls setupData, which fills the views and calls buildTableItems for the product table. On
 * the first build the fragment also sends analytics event, item and transaction hits through
 * HomeActivity's static tracker. onStop empties the stored cart, so the saved rows are what a
 * later rebuild shows.
 */
package com.telrevia.catalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.common.Util;
import com.telrevia.entry.MyAblileneDB;
import com.telrevia.entry.OrderEntryResponse;
import com.telrevia.entry.UserInfo;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

/**
 * Fragment Invoice
 */
public class InvoiceFragment extends Fragment implements OnClickListener {

	public static final String TAG = "InvoiceFragment";

	/**
	 * Argument key for the order response string given to newInstance.
	 */
	public static final String ORDER_RESPONSE = "ORDER_RESPONSE";
	
	/**
	 * Argument key for the shipping cost string; onCreate uses "$0.00" when it is missing.
	 */
	public static final String SHIPPING_COST = "SHIPPING_COST";

	/**
	 * Saved-state key under which onSaveInstanceState stores the cart rows and onCreate reads them
	 * back.
	 */
	public static final String PRODUCTS = "PRODUCTS";

	TextView date;
	TextView order_id;
	TextView order_status;
	TextView payment_method;
	TextView deliver_method;
	TableLayout tbl_product;
	
	TextView sub_total;
	TextView shipping_cost;
	TextView total;
	Button continue_shopping;
	
	TextView first_name;
	TextView last_name;
	TextView company;
	TextView phone;
	TextView fax;
	TextView email;
	TextView website;

	TextView address;
	TextView city;
	TextView state;
	TextView country;
	TextView zipCode;
	
	TextView address_s;
	TextView city_s;
	TextView state_s;
	TextView country_s;
	TextView zipCode_s;
	
	EditText card_holder_name;
	EditText credit_card_number;
	EditText cvv2;
	EditText customer_note;
	
	TextView your_company_name;
	TextView your_company_data;
	TextView note;
	
	Spinner spn_creditType;
	Spinner spn_month;
	Spinner spn_year;
	
	MyAblileneDB db;	
	/**
	 * Assigned on every onCreate, even from an empty string, so setupData can read it without
	 * parsing again.
	 */
	OrderEntryResponse orderResponse;
	// The cart rows as first read. onStop empties the cart, so a rebuilt view shows these.
	ArrayList<ProductNodeShoppingCart> products;
	// Only the first build sends the order's analytics hits, not a view rebuilt from these rows.
	boolean sendHits;

	String orderResponseStr = "";
	String shippingCostStr = "";

	/**
	 * Set by buildTableItems and read afterwards by the transaction hit in setupData, so the two
	 * calls must keep that order. It stays at its previous value, 0 on a first build, when there
	 * are no cart rows.
	 */
	double totalPrice;

	public static InvoiceFragment newInstance( String orderResponseStr, String shippingCost) {
		InvoiceFragment f = new InvoiceFragment();

		Bundle b = new Bundle();
		b.putString(ORDER_RESPONSE, orderResponseStr);
		b.putString(SHIPPING_COST, shippingCost);
		f.setArguments(b);
		
		return f;
	}
	@Override	
	public void onStart() {		
	    super.onStart();		
	    // Sends a screen view on every start, including rebuilds, unlike the hits gated by
	    // sendHits. The tracker comes from a static set in HomeActivity.onCreate, so that activity
	    // must have been created earlier in the process.
	    HomeActivity.getGaTracker().send(MapBuilder	   
	    		.createAppView()		   
	    		.set(Fields.SCREEN_NAME, "Invoice")		   	    
	    		.build());	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			orderResponseStr = getArguments().getString(ORDER_RESPONSE);
			shippingCostStr = getArguments().getString(SHIPPING_COST);
		}
		if (savedInstanceState != null) {
			// Only non-null when the fragment is being recreated, which later makes setupData skip
			// the analytics hits.
			products = (ArrayList<ProductNodeShoppingCart>) savedInstanceState.getSerializable(PRODUCTS);
		}

		// A missing order response becomes an empty string, so OrderEntryResponse is never built
		// from null.
		if( orderResponseStr == null ){
			orderResponseStr = "";
		}
		
		if( shippingCostStr == null ){
			shippingCostStr = "$0.00";
		}
		
		orderResponse = new OrderEntryResponse( orderResponseStr );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// --add options menu--
		super.setHasOptionsMenu(true);

		View v = inflater.inflate(R.layout.fragment_invoice, null, false);

		date = (TextView) v.findViewById(R.id.date);
		order_id = (TextView) v.findViewById(R.id.order_id);
		order_status = (TextView) v.findViewById(R.id.order_status);
		payment_method = (TextView) v.findViewById(R.id.payment_method);
		deliver_method = (TextView) v.findViewById(R.id.deliver_method);
		tbl_product = (TableLayout) v.findViewById(R.id.tbl_product);
		sub_total = (TextView) v.findViewById(R.id.sub_total);
		shipping_cost = (TextView) v.findViewById(R.id.shipping_cost);
		total = (TextView) v.findViewById(R.id.total);
		continue_shopping = (Button) v.findViewById(R.id.btn_continue_shopping);
		
		first_name = (TextView) v.findViewById(R.id.first_name);
		last_name = (TextView) v.findViewById(R.id.last_name);
		company = (TextView) v.findViewById(R.id.company);
		phone = (TextView) v.findViewById(R.id.phone);
		fax = (TextView) v.findViewById(R.id.fax);
		email = (TextView) v.findViewById(R.id.email);
		website = (TextView) v.findViewById(R.id.website);
		
		address = (TextView) v.findViewById(R.id.address);
		city = (TextView) v.findViewById(R.id.city);
		state = (TextView) v.findViewById(R.id.state);
		country = (TextView) v.findViewById(R.id.country);
		zipCode = (TextView) v.findViewById(R.id.zipcode);
		
		address_s = (TextView) v.findViewById(R.id.address_s);
		city_s = (TextView) v.findViewById(R.id.city_s);
		state_s = (TextView) v.findViewById(R.id.state_s);
		country_s = (TextView) v.findViewById(R.id.country_s);
		zipCode_s = (TextView) v.findViewById(R.id.zipcode_s);
		
		your_company_name = (TextView)v.findViewById(R.id.company_name);
		your_company_data = (TextView)v.findViewById(R.id.company_data);
		note = (TextView)v.findViewById(R.id.edt_note);

		continue_shopping.setOnClickListener(this);

		return v;
	}

	public void buildTableItems(){
		if( db == null ){
			// Created lazily here; setupData and onStop both use db afterwards, so this method
			// must run before them.
			db = new MyAblileneDB(getActivity());
		}
		
		if( products == null ){
			// Reads the cart only when no saved rows were restored, because onStop may already
			// have emptied it.
			products = db.getProductShoppingCart();
		}
		
		double shippingCost = Util.convertCurrencyFromString(shippingCostStr);

		if( products != null && !products.isEmpty() ){
			double subTotal = 0;
			totalPrice = 0;
			
			for(ProductNodeShoppingCart product : products){
				TableRow row_product = (TableRow) View.inflate(getActivity(), R.layout.table_row_product, null);
				
				TableLayout.LayoutParams tableRowParams= new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);

				// Leaves a 1-pixel gap above each row.
				tableRowParams.setMargins(0, 1, 0, 0);

				row_product.setLayoutParams(tableRowParams);

				TextView product_code = (TextView)row_product.findViewById(R.id.product_code);
				TextView product_title = (TextView)row_product.findViewById(R.id.product_title);
				TextView product_price = (TextView)row_product.findViewById(R.id.product_price);
				TextView product_quantity = (TextView)row_product.findViewById(R.id.product_quantity);
				TextView product_total = (TextView)row_product.findViewById(R.id.product_total);
				
				product_code.setText(product.getProductCode());
				product_title.setText(product.getTitle());
				// The raw price stays on screen if parsing or formatting below throws; only a
				// successful parse replaces it with the formatted value.
				product_price.setText(product.getProductPrice());				
				try {
					product_price.setText(Util.formatCurrency(Double.parseDouble((product.getProductPrice()))));
				} catch (Exception e) {
					Log.d("InvoiceFragment", e.toString());
				}	
	
				product_quantity.setText(String.valueOf(product.getQuantity()));
				// Example: quantity 2 with a price that converts to 10.0 gives a line amount of
				// 20.0, which is added to subTotal.
				double amout = product.getQuantity() * Util.convertCurrencyFromString(product.getProductPrice());
				product_total.setText(Util.formatCurrency(amout));

				tbl_product.addView(row_product);
				
				subTotal = subTotal + amout;
				
				// The category sent is whatever CategoryCurrent holds when the table is built, not
				// a value stored with the cart row.
				String currentCategory	= CategoryCurrent.getCurrentCategory();
			    // Each item hit uses the order id as its transaction id, which ties it to the
			    // transaction hit sent at the end of setupData.
			    if (sendHits) HomeActivity.getGaTracker().send(MapBuilder		   
			    	    .createItem(orderResponse.getOrderId(),// Transaction ID item is associated with.		   			   
			    	    		product.getTitle(),    // product name		   	    
			    	    		product.getProductCode(),    // SKU/code.		   			
			    	    		currentCategory,    // Category or variation(category of item).		   		   
			    	    		Util.convertCurrencyFromString(product.getProductPrice()),     // unit price		   
			    	    		(long) product.getQuantity(),  // quantity		   	    	
			    	    		"USD")// Currency code.		   
			    	    		.build()
			    	   );
			}
			
			// Example: one row of 20.0 and a shipping cost converting to 5.0 give a subtotal of
			// 20.0 and a total of 25.0.
			totalPrice = subTotal + shippingCost;
			
			sub_total.setText(Util.formatCurrency(subTotal));
			shipping_cost.setText(Util.formatCurrency(shippingCost));
			total.setText(Util.formatCurrency(totalPrice));
		}
	}

	public void setupData(){
		// Must be computed before buildTableItems, which fills products; at this point products is
		// non-null only if it was restored from saved state.
		sendHits = products == null;
		if( orderResponse != null ){
			date.setText(orderResponse.getDate());
			order_id.setText(orderResponse.getOrderId());
			order_status.setText(orderResponse.getOrderStatus());
			payment_method.setText(orderResponse.getPaymentMethod());
			deliver_method.setText(orderResponse.getDeliverMethod());
			if (sendHits) HomeActivity.getGaTracker().send(MapBuilder	   
 	    		   .createEvent("invoice",     // Event category (required)		   
 	    				   "order_id",  // Event action (required)		   		   	    
 	    				   orderResponse.getOrderId(),   // Event label		   			 	    
 	    				   null)            // Event value		   
 	    		   .build()
 	    );	

			your_company_name.setText(orderResponse.getName());
			
			StringBuilder sb = new StringBuilder();

			sb.append(orderResponse.getAddress());

			// Example: address "12 Main", city "Springfield", zip "12345", state "IL" build "12
			// Main, Springfield\n12345, IL\n"; with no address or city, the same zip and state
			// give "12345, IL\n".
			if (sb.length() > 0) {
				if (orderResponse.getCity().length() > 0)
					sb.append(", " + orderResponse.getCity()+"\n");
				else
					sb.append("\n");
			} else {
				if (orderResponse.getCity().length() > 0)
					sb.append(orderResponse.getCity()+"\n");
			}

			if (orderResponse.getZipcode().length() > 0) {
				sb.append(orderResponse.getZipcode());
			}

			if (sb.length() > 0) {
				if (orderResponse.getState().length() > 0)
					sb.append(", " + orderResponse.getState()+"\n");
				else
					sb.append("\n");
			} else {
				if (orderResponse.getState().length() > 0)
					sb.append(orderResponse.getState()+"\n");
			}
			
			if (orderResponse.getCountry().length() > 0) {				
				sb.append(orderResponse.getCountry()+"\n");
			} 

			if (orderResponse.getPhone().length() > 0) {				
				sb.append("CALL US: "+orderResponse.getPhone()+"\n");
			} 

			if (orderResponse.getPhone2().length() > 0) {				
				sb.append("International: "+orderResponse.getPhone2()+"\n");
			} 

			if (orderResponse.getFax().length() > 0) {				
				sb.append("Fax: "+orderResponse.getFax()+"\n");
			} 

			if (orderResponse.getEmail().length() > 0) {				
				sb.append("Email: "+orderResponse.getEmail()+"\n");
			} 

			your_company_data.setText(sb.toString());
			note.setText(orderResponse.getNotes());
		}
		
		buildTableItems();

		// db is non-null here because buildTableItems, called just above, creates it.
		UserInfo userInfo = db.getUserInfos();

		if( userInfo != null ){
			first_name.setText(userInfo.getFirstName());
			last_name.setText(userInfo.getLastName());	
			company.setText(userInfo.getCompany());
			phone.setText(userInfo.getPhone());
			fax.setText(userInfo.getFax());
			email.setText(userInfo.getEmail());
			website.setText(userInfo.getWebsite());

			/* Shipping: Address, City, State, Country, Zip Code */
			String address_sStr = userInfo.getAddress_s();
			String city_sStr = userInfo.getCity_s();
			String state_sStr = userInfo.getState_s_name();
			String country_sStr = userInfo.getCountry_s_name();
			String zipcode_sStr = userInfo.getZipCode_s();

			/* Address, Country, City, State, Zip Code */
			String addressStr = userInfo.getAddress();
			String cityStr = userInfo.getCity();
			String stateStr = userInfo.getState_name();
			String countryStr = userInfo.getCountry_name();
			String zipcodeStr = userInfo.getZipCode();

			/* Address, Country, City, State, Zip Code */

			if( addressStr != null && !addressStr.isEmpty() ){
				// Billing values also fill the shipping labels, so shipping repeats billing unless
				// the user's shipping differs.
				address.setText(addressStr);
				address_s.setText(addressStr);
			}else{
				address_s.setVisibility(View.GONE);
				address.setVisibility(View.GONE);
			}

			if( cityStr != null && !cityStr.isEmpty() ){
				city_s.setText(cityStr);
				city.setText(cityStr);				
			} else {
				city_s.setVisibility(View.GONE);
				city.setVisibility(View.GONE);
			}

			if( stateStr != null && !stateStr.isEmpty() ){
				state_s.setText(stateStr);
				state.setText(stateStr);

			} else {
				state_s.setVisibility(View.GONE);
				state.setVisibility(View.GONE);
			}

			if( countryStr != null && !countryStr.isEmpty() ){
				country_s.setText(countryStr);
				country.setText(countryStr);
			}else{
				country_s.setVisibility(View.GONE);
				country.setVisibility(View.GONE);
			}

			if( zipcodeStr != null && !zipcodeStr.isEmpty() ){
				zipCode_s.setText(zipcodeStr);
				zipCode.setText(zipcodeStr);
			}else{
				zipCode_s.setVisibility(View.GONE);
				zipCode.setVisibility(View.GONE);
			}

			// Overwrites the copied billing values. It also sets each label back to VISIBLE, since
			// the billing pass above may have hidden it.
			if (userInfo.isShippingDifferent() ) {
				
				// Setup Shipping
				if( address_sStr != null && !address_sStr.isEmpty() ){
					address_s.setText(address_sStr);
					address_s.setVisibility(View.VISIBLE);
				}else{
					address_s.setVisibility(View.GONE);
				}					

				if( city_sStr != null && !city_sStr.isEmpty() ){
					city_s.setText(city_sStr);
					city_s.setVisibility(View.VISIBLE);
				} else {
					city_s.setVisibility(View.GONE);
				}

				if( state_sStr != null && !state_sStr.isEmpty() ){
					state_s.setText(state_sStr);
					state_s.setVisibility(View.VISIBLE);
				} else {
					state_s.setVisibility(View.GONE);
				}

				if( country_sStr != null && !country_sStr.isEmpty() ){
					country_s.setText(country_sStr);
					country_s.setVisibility(View.VISIBLE);
				}else{
					country_s.setVisibility(View.GONE);
				}

				if( zipcode_sStr != null && !zipcode_sStr.isEmpty() ){
					zipCode_s.setText(zipcode_sStr);
					zipCode_s.setVisibility(View.VISIBLE);
				}else{
					zipCode_s.setVisibility(View.GONE);
				}				
			}
		}
		// The affiliation is null when there is no user record. The revenue is the totalPrice left
		// by buildTableItems, and shipping is converted again from the same string.
		if (sendHits) HomeActivity.getGaTracker().send(MapBuilder		    
 	    	   .createTransaction(orderResponse.getOrderId(),          // (String) Transaction ID, required		   
 	    			   userInfo != null ? userInfo.getState_name() : null,  // (String) Affiliation
 	    			   totalPrice,   // (Double) Order revenue (including tax and shipping)		   
 	    			                         // tax is not available	   	    	   
 	    			   null,                  // (Double) Total tax		   
 	    			   Util.convertCurrencyFromString(shippingCostStr),                  // (Double) Total shipping		   
 	    			   "USD")        // (String) Currency code		   
 	    			   .build()	    
 	     ); 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupData();
	}

	// Remove the menu items not used on the invoice
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Runs because onCreateView calls setHasOptionsMenu(true). It removes the entries after
		// the activity has added them.
		menu.removeItem(R.id.menu_login);
		menu.removeItem(R.id.menu_shopping_cart);
		menu.removeItem(R.id.menu_profile_details);
		menu.removeItem(R.id.menu_logout);
		menu.removeItem(BaseFragmentActivity.MENU_SEARCH_ID);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = getActivity();
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		switch (v.getId()) {
		case R.id.btn_continue_shopping: {
			// Popping returns to the previous screen; the committed transaction itself holds no
			// operations.
			fm.popBackStack();
			ft.commit();
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Storing the rows here lets a recreated fragment show the invoice and skip the analytics
		// hits after onStop has cleared the cart.
		outState.putSerializable(PRODUCTS, products);
	}

	@Override
	public void onStop() {
		// The cart is cleared each time the fragment stops, so it keeps only the copy in products
		// and the saved state.
		db.removeAllShoppingCartItems();

		super.onStop();
	}
}

/*
 * Shows the order review screen and submits the order. onCreate reads the shipping choice and
 * payment type from the arguments. onCreateView binds the views, and onActivityCreated opens the
 * local database that setupData and doOrder both read. setupData then fills the product table,
 * totals, addresses and card fields. Submitting runs checkValid (credit card only), then doOrder
 * sends an OrderEntryRequest through ServerDataController. The reply comes back to handler, which
 * shows an invoice, a warning or a toast. A reply that arrives while the screen is not resumed is
 * held in pendingReply and re-sent from onResume.
 */
package com.telrevia.catalog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.common.Def;
import com.telrevia.common.DefMessage;
import com.telrevia.common.ResponseEntry;
import com.telrevia.common.ToastUtil;
import com.telrevia.common.Util;
import com.telrevia.common.WebserviceMess;
import com.telrevia.control.ServerDataController;
import com.telrevia.entry.MyAblileneDB;
import com.telrevia.entry.OrderEntryRequest;
import com.telrevia.entry.ShippingEntry;
import com.telrevia.entry.UserInfo;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One listener serves the four clickable views bound in onCreateView, and onClick tells them apart
 * by view id.
 */
public class PlaceOrderFragment extends Fragment implements View.OnClickListener {
	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	public static final String TAG = "PlaceOrderFragment";
	public static final String IS_CREDIT_CARD = "IS_CREDIT_CARD";
	public static final String SHIPPING_COST = "SHIPPING_COST";
	public static final String SHIPPING_ID = "SHIPPING_ID";
	public static final String SHIPPING_NAME = "SHIPPING_NAME";

	/**
	 * These defaults apply when no arguments are set: credit card payment, zero shipping cost and
	 * an empty shipping name.
	 */
	private boolean isCreditCard = true;
	private double shippingCost = 0;
	/**
	 * Stays 0 when the arguments lack SHIPPING_ID, because Bundle.getInt returns 0 for a missing
	 * key.
	 */
	private int shippingId;
	private String shippingName = "";

	/**
	 * Only the selected positions of these spinners are read; doOrder maps them to card type,
	 * month and year.
	 */
	Spinner spn_creditType, spn_month, spn_year;
	EditText card_holder_name, credit_card_number, cvv2, customer_note;
	TableLayout tbl_product;
	Button btnChangePaymentMethod, btnSubmitOrder, btnMofify;
	LinearLayout lin_credit_card_type;
	TextView cvv2_question, deliver_value;
	// Product data display
	TextView sub_total, total, shipping_cost;
	TextView payment_method;
	/**
	 * Snapshot of the cart taken in onActivityCreated and used only to build the product table.
	 * doOrder reads the cart from db again.
	 */
	ArrayList<ProductNodeShoppingCart> data;
	/**
	 * Created in onActivityCreated, so setupData and doOrder must not run before that callback.
	 */
	MyAblileneDB db;
	// A reply that came while this screen was not resumed, handled again by onResume.
	Message pendingReply;

	TextView first_name, last_name, company;
	TextView phone, fax, email, website;
	TextView address, city, state, country, zipCode;
	/**
	 * Shipping-address copies of the billing fields above. setupData fills them from the billing
	 * values unless the user's shipping address differs.
	 */
	TextView address_s, city_s, state_s, country_s, zipCode_s;

	@Override
	public void onStart() {
		super.onStart();
		// Send a screen view.
		HomeActivity.getGaTracker().send(MapBuilder.createAppView().set("&cd", "Place Order").build());
	}

	/**
	 * The held reply goes back through handler, which now sees isResumed() true and acts on it.
	 * The field is cleared so the same reply is not replayed on a later resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (pendingReply != null) {
			handler.sendMessage(pendingReply);
			pendingReply = null;
		}
	}

	/**
	 * Packs the four values into the fragment arguments so they outlive recreation. For example,
	 * newInstance(false, 3, "Ground", 7.5) gives a phone-in order with shipping id 3 and cost 7.5.
	 */
	public static PlaceOrderFragment newInstance(boolean isCreditCard, int shippingId, String shippingName,
			double shippingCost) {
		PlaceOrderFragment f = new PlaceOrderFragment();
		Bundle b = new Bundle();
		b.putBoolean(IS_CREDIT_CARD, isCreditCard);
		b.putInt(SHIPPING_ID, shippingId);
		b.putString(SHIPPING_NAME, shippingName);
		b.putDouble(SHIPPING_COST, shippingCost);
		f.setArguments(b);
		return f;
	}

	/**
	 * The arguments are read before super.onCreate. Missing keys give true, 0.0 and 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (this.getArguments() != null) {
			isCreditCard = this.getArguments().getBoolean(IS_CREDIT_CARD, true);
			shippingCost = this.getArguments().getDouble(SHIPPING_COST);
			shippingId = this.getArguments().getInt(SHIPPING_ID);
			shippingName = this.getArguments().getString(SHIPPING_NAME);
		}
		// Bundle.getString returns null for a missing key, so the name becomes empty for
		// ShippingEntry and the delivery label.
		if (shippingName == null)
			shippingName = "";

		super.onCreate(savedInstanceState);
	}

	/**
	 * Handles the reply to the request built in doOrder; only MESS_ID_ORDER is acted on, matching
	 * the id set there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is expected to be the WebserviceMess that doOrder passed to
			// ServerDataController.
			WebserviceMess mess = (WebserviceMess) msg.obj;
			// The transactions below throw once the state is saved, and a detached fragment has no
			// manager, so a reply that comes while this screen is not resumed waits for onResume. A
			// detached fragment never resumes, so its reply is dropped.
			if (!isResumed()) {
				// A copy is kept because the original Message belongs to the looper once
				// handleMessage returns.
				pendingReply = Message.obtain(msg);
				return;
			}
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment fragment = null;
			String title = "";

			switch (mess.getMessId()) {

			case DefMessage.MESS_ID_ORDER:
				// A null activity means the fragment is gone, so the reply is ignored.
				if (getActivity() != null) {
					if (mess.getErrorCode() == Def.ERROR_CODE_OK) {
						// parse order response
						ResponseEntry resEntry = (ResponseEntry) mess.getData();

						// Any letter case of "ok" counts as success.
						if (resEntry.getStatus().equalsIgnoreCase("ok")) {
							// show invoice screen
							title = PlaceOrderFragment.this.getString(R.string.invoice);
							// Three back-stack entries are popped before the invoice is pushed, so
							// Back from the invoice skips them. The pops are queued and run in
							// order ahead of the commit below.
							fm.popBackStack();
							fm.popBackStack();
							fm.popBackStack();

							// The invoice gets the response data as a String and the shipping cost
							// as text, for example "7.5".
							fragment = InvoiceFragment.newInstance((String) resEntry.getData(),
									String.valueOf(shippingCost));

							ft.addToBackStack(null);
							ft.setBreadCrumbTitle(Html.fromHtml(title));
							ft.replace(R.id.container, fragment, title);

							ft.commit();
						} else {
							// With an empty message nothing is shown, and the user stays on this
							// screen.
							if (!resEntry.getMessage().equals("")) {
								// show warning screen
								title = PlaceOrderFragment.this.getString(R.string.warning);
								fragment = WarningFragment.newInstance(resEntry.getMessage());

								ft.addToBackStack(null);
								ft.setBreadCrumbTitle(Html.fromHtml(title));
								ft.replace(R.id.container, fragment, title);

								ft.commit();
							}
						}
					} else {
						// Reached whenever the reply's error code is not OK, including the
						// ERROR_CODE_FAIL preset in doOrder.
						ToastUtil.showMessage("Connection fail", getActivity());
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the request from the shipping values in the arguments, the cart read fresh from db,
	 * the payment fields and the note. It then runs it asynchronously, and the reply arrives in
	 * handler.
	 */
	public void doOrder() {
		OrderEntryRequest order = new OrderEntryRequest();
		ShippingEntry shipping = new ShippingEntry();
		shipping.setShippingId(String.valueOf(shippingId));
		shipping.setShippingName(shippingName);
		shipping.setShippingCost(String.valueOf(shippingCost));

		order.setShippingEntry(shipping);

		ArrayList<ProductNodeShoppingCart> listOrder = db.getProductShoppingCart();
		order.setListOrder(listOrder);

		if (isCreditCard) {
			// The credit card path sends payment method "23" together with the card fields. The
			// other path sends "4" and no card data.
			order.setPaymentMethod("23");
			// get credit_card_type
			int selectCardIndex = spn_creditType.getSelectedItemPosition();
			// Spinner position 0 maps to "VISA", 1 to "MC" and any other position to "DINO". The
			// spinner's entry order must match this mapping.
			if (selectCardIndex == 0) {
				order.setCreditCartType("VISA");
			} else if (selectCardIndex == 1) {
				order.setCreditCartType("MC");
			} else {
				order.setCreditCartType("DINO");
			}

			order.setCartHolderName(card_holder_name.getText().toString().trim());
			order.setCreditCardNumber(credit_card_number.getText().toString().trim());
			// Positions are 0-based, so the first entry sends "1" and position 11 sends "12".
			order.setMonth(String.valueOf(spn_month.getSelectedItemPosition() + 1));
			// This relies on createYearSpinner listing years from the current year upward.
			// Position 2 in year Y sends Y+2.
			order.setYear(String.valueOf(spn_year.getSelectedItemPosition() + Calendar.getInstance().get(Calendar.YEAR)));
			order.setCvv2(cvv2.getText().toString().trim());
		} else {
			order.setPaymentMethod("4");
		}

		// Unlike the card fields, the note is sent untrimmed.
		order.setNote(customer_note.getText().toString());

		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setData(order);
		// Failure is preset, so the handler treats the reply as failed unless the controller
		// replaces the code.
		reqMessage.setErrorCode(Def.ERROR_CODE_FAIL);
		reqMessage.setMessId(DefMessage.MESS_ID_ORDER);

		// The controller shows a "Please wait" progress dialog while it works and posts its reply
		// to handler.
		ServerDataController task = new ServerDataController(getActivity(), handler, reqMessage);
		task.setProgressBar("", "Please wait");
		task.execute();
	}

	/**
	 * Also enables the options menu, so onCreateOptionsMenu runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		super.setHasOptionsMenu(true);
		// Inflated with no parent; the returned view is attached by the fragment manager.
		View v = inflater.inflate(R.layout.fragment_place_order, null, false);

		tbl_product = (TableLayout) v.findViewById(R.id.tbl_product);
		sub_total = (TextView) v.findViewById(R.id.sub_total);
		shipping_cost = (TextView) v.findViewById(R.id.shipping_cost);
		total = (TextView) v.findViewById(R.id.total);

		btnMofify = (Button) v.findViewById(R.id.btn_billing_address_modify);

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

		payment_method = (TextView) v.findViewById(R.id.payment_method);
		lin_credit_card_type = (LinearLayout) v.findViewById(R.id.lin_credit_card_type);
		btnChangePaymentMethod = (Button) v.findViewById(R.id.btn_change_payment_method);

		spn_creditType = (Spinner) v.findViewById(R.id.spn_credit_card_type);
		card_holder_name = (EditText) v.findViewById(R.id.edt_card_holder_name);
		credit_card_number = (EditText) v.findViewById(R.id.edt_card_number);
		cvv2 = (EditText) v.findViewById(R.id.edt_cvv2);
		customer_note = (EditText) v.findViewById(R.id.edt_note);

		deliver_value = (TextView) v.findViewById(R.id.deliver_value);
		// OR-ing in the flag keeps the existing paint flags and adds underlining.
		deliver_value.setPaintFlags(deliver_value.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		cvv2_question = (TextView) v.findViewById(R.id.cvv2_question);
		spn_month = (Spinner) v.findViewById(R.id.month);
		spn_year = (Spinner) v.findViewById(R.id.year);
		btnSubmitOrder = (Button) v.findViewById(R.id.btn_submit_order);

		btnChangePaymentMethod.setOnClickListener(this);
		btnMofify.setOnClickListener(this);
		btnSubmitOrder.setOnClickListener(this);
		cvv2_question.setOnClickListener(this);
		return v;
	}

	/**
	 * db is created only once, even if this callback runs again. The cart is loaded before
	 * setupData because buildTableItems reads data.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (db == null)
			db = new MyAblileneDB(getActivity());
		data = db.getProductShoppingCart();

		setupData();
	}

	/**
	 * The product table is always built. The contact, address, delivery, payment and year views
	 * are filled only when the database holds user info; otherwise they keep their layout
	 * defaults.
	 */
	public void setupData() {
		buildTableItems();

		// set customer information
		UserInfo userInfo = db.getUserInfos();
		if (userInfo != null) {
			// info
			first_name.setText(userInfo.getFirstName());
			last_name.setText(userInfo.getLastName());
			company.setText(userInfo.getCompany());
			phone.setText(userInfo.getPhone());
			fax.setText(userInfo.getFax());
			email.setText(userInfo.getEmail());
			website.setText(userInfo.getWebsite());

			// shipping and billing address
			String address_sStr = userInfo.getAddress_s();
			String city_sStr = userInfo.getCity_s();
			String state_sStr = userInfo.getState_s_name();
			String country_sStr = userInfo.getCountry_s_name();
			String zipcode_sStr = userInfo.getZipCode_s();

			String addressStr = userInfo.getAddress();
			String cityStr = userInfo.getCity();
			String stateStr = userInfo.getState_name();
			String countryStr = userInfo.getCountry_name();
			String zipcodeStr = userInfo.getZipCode();

			// billing address, also shown as shipping address unless it differs
			if (addressStr != null && !addressStr.isEmpty()) {
				address.setText(addressStr);
				address_s.setText(addressStr);
			} else {
				address_s.setVisibility(View.GONE);
				address.setVisibility(View.GONE);
			}
			if (cityStr != null && !cityStr.isEmpty()) {
				city_s.setText(cityStr);
				city.setText(cityStr);
			} else {
				city_s.setVisibility(View.GONE);
				city.setVisibility(View.GONE);
			}
			if (stateStr != null && !stateStr.isEmpty()) {
				state_s.setText(stateStr);
				state.setText(stateStr);
			} else {
				state_s.setVisibility(View.GONE);
				state.setVisibility(View.GONE);
			}
			if (countryStr != null && !countryStr.isEmpty()) {
				country_s.setText(countryStr);
				country.setText(countryStr);
			} else {
				country_s.setVisibility(View.GONE);
				country.setVisibility(View.GONE);
			}
			if (zipcodeStr != null && !zipcodeStr.isEmpty()) {
				zipCode_s.setText(zipcodeStr);
				zipCode.setText(zipcodeStr);
			} else {
				zipCode_s.setVisibility(View.GONE);
				zipCode.setVisibility(View.GONE);
			}
			// Each shipping value replaces the billing copy or hides the view. VISIBLE is set
			// because the billing step above may have hidden the same view.
			if (userInfo.isShippingDifferent()) {

				if (address_sStr != null && !address_sStr.isEmpty()) {
					address_s.setText(address_sStr);
					address_s.setVisibility(View.VISIBLE);
				} else {
					address_s.setVisibility(View.GONE);
				}
				if (city_sStr != null && !city_sStr.isEmpty()) {
					city_s.setText(city_sStr);
					city_s.setVisibility(View.VISIBLE);
				} else {
					city_s.setVisibility(View.GONE);
				}
				if (state_sStr != null && !state_sStr.isEmpty()) {
					state_s.setText(state_sStr);
					state_s.setVisibility(View.VISIBLE);
				} else {
					state_s.setVisibility(View.GONE);
				}
				if (country_sStr != null && !country_sStr.isEmpty()) {
					country_s.setText(country_sStr);
					country_s.setVisibility(View.VISIBLE);
				} else {
					country_s.setVisibility(View.GONE);
				}
				if (zipcode_sStr != null && !zipcode_sStr.isEmpty()) {
					zipCode_s.setText(zipcode_sStr);
					zipCode_s.setVisibility(View.VISIBLE);
				} else {
					zipCode_s.setVisibility(View.GONE);
				}
			}

			// delivery information
			deliver_value.setText(shippingName);
			// payment method
			if (isCreditCard) {
				// The text is built as "<payment method>: <choice>", and the card input block is
				// shown only for credit card orders.
				payment_method.setText(getString(R.string.payment_method) + ": "
						+ getString(R.string.credit_card));

				lin_credit_card_type.setVisibility(View.VISIBLE);
			} else {
				payment_method.setText(getString(R.string.payment_method) + ": "
						+ getString(R.string.phone_in_credit_card_infomation));

				lin_credit_card_type.setVisibility(View.GONE);
			}

			// Prefills the holder name as first name, a space, then last name.
			card_holder_name.setText(userInfo.getFirstName() + " " + userInfo.getLastName());

			// The year spinner is built here, so it is filled only when user info exists.
			createYearSpinner();
		}
	}

	/**
	 * Trims the three card fields and adds one line per empty field, then shows all of them in a
	 * single toast. For example, an empty name and CVV2 give two lines and false.
	 */
	private boolean checkValid() {
		boolean result = true;

		String cardHolderNameStr = card_holder_name.getText().toString().trim();
		String cardNumberStr = credit_card_number.getText().toString().trim();
		String cvv2Str = cvv2.getText().toString().trim();

		StringBuilder sb = new StringBuilder();

		if (cardHolderNameStr.equals("")) {
			sb.append(getString(R.string.validate_empty, getString(R.string.card_holder_name)) + "\n");
			result = false;
		}

		if (cardNumberStr.equals("")) {
			sb.append(getString(R.string.validate_empty, "Credit card number") + "\n");
			result = false;
		}

		if (cvv2Str.equals("")) {
			sb.append(getString(R.string.validate_empty, getString(R.string.cvv2)) + "\n");
			result = false;
		}

		if (!result) {
			ToastUtil.showMessage("Warning", sb.toString(), getActivity());
		}

		return result;
	}

	private void createYearSpinner() {

		// Eleven entries run from the current year to ten years ahead; doOrder adds the selected
		// position back to the current year.
		String[] years = new String[11];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + i);
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, years);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn_year.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Appends one row per cart item to tbl_product without clearing it first. The subtotal,
	 * shipping and total labels are set only for a non-empty cart.
	 */
	public void buildTableItems() {
		if (data != null && !data.isEmpty()) {
			double subTotal = 0;

			for (ProductNodeShoppingCart product : data) {
				TableRow row_product = (TableRow) View.inflate(getActivity(), R.layout.table_row_product, null);

				TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

				// Margins are in pixels; each row gets a 1-pixel top gap.
				tableRowParams.setMargins(0, 1, 0, 0);

				row_product.setLayoutParams(tableRowParams);
				((TextView) row_product.findViewById(R.id.product_code)).setText(product.getProductCode());

				// Build event
				HomeActivity.getGaTracker().send(
						MapBuilder.createEvent("place_order", "part_number", product.getProductCode(), null).build());

				((TextView) row_product.findViewById(R.id.product_title)).setText(product.getTitle());
				((TextView) row_product.findViewById(R.id.product_price)).setText(product.getProductPrice());

				// The raw price set just above stays in place when parsing fails, and only the
				// exception is logged.
				try {
					((TextView) row_product.findViewById(R.id.product_price)).setText(Util.formatCurrency(Double
							.parseDouble(product.getProductPrice())));
				} catch (Exception ex) {
					Log.d(TAG, ex.toString());
				}

				((TextView) row_product.findViewById(R.id.product_quantity))
						.setText(String.valueOf(product.getQuantity()));

				// Line amount is quantity times the converted price; quantity 2 at 12.5 gives
				// 25.0.
				double amout = product.getQuantity() * Util.convertCurrencyFromString(product.getProductPrice());
				((TextView) row_product.findViewById(R.id.product_total)).setText(Util.formatCurrency(amout));

				tbl_product.addView(row_product);

				subTotal += amout;
			}
			// For example, a 25.0 subtotal plus 7.5 shipping gives a total of 32.5.
			double total = subTotal + shippingCost;
			sub_total.setText(Util.formatCurrency(subTotal));
			shipping_cost.setText(Util.formatCurrency(shippingCost));
			this.total.setText(Util.formatCurrency(total));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes login, profile, cart and search from the menu on this screen.
		menu.removeItem(R.id.menu_login);
		menu.removeItem(R.id.menu_profile_details);
		menu.removeItem(R.id.menu_shopping_cart);
		menu.removeItem(BaseFragmentActivity.MENU_SEARCH_ID);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View v) {
		// The transaction is begun before the switch, so every case shares it.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment;
		String title;

		switch (v.getId()) {
		case R.id.btn_change_payment_method:
			// Returns to the previous screen. The transaction committed right after has no
			// operations.
			fm.popBackStack();
			ft.commit();
			break;
		case R.id.btn_billing_address_modify:
			fragment = RegisterFragment.newInstance(1, getString(R.string.place_order));

			title = getString(R.string.profile_details);

			// Checking the tag avoids stacking a second profile screen on a repeated tap.
			if (fm.findFragmentByTag(title) == null) {
				ft.replace(R.id.container, fragment, title);
				ft.addToBackStack(null);
				ft.setBreadCrumbTitle(Html.fromHtml(title));
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

				ft.commit();
			}

			break;
		case R.id.cvv2_question:
			// show popup
			showCVV2Popup();
			break;

		case R.id.btn_submit_order:
			// Credit card orders are sent only when checkValid passes; phone-in orders are sent
			// without validation.
			if (isCreditCard && checkValid()) {// check valid
				doOrder();
			} else if (!isCreditCard) {
				doOrder();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the CVV2 help layout in a dialog whose single OK button dismisses it.
	 */
	private void showCVV2Popup() {
		AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());

		LayoutInflater factory = LayoutInflater.from(getActivity());

		final View view = factory.inflate(R.layout.cvv2_question_popup, null);

		alertadd.setView(view);
		alertadd.setTitle(getString(R.string.what_is_CVV2));

		alertadd.setNeutralButton(getString(R.string.btnOK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				dlg.dismiss();
			}
		});

		alertadd.show();
	}
}

/*
 * Parses an order confirmation into fixed text fields once, in the constructor. There are no
 * setters, so an instance never changes after it is built.
 */
package com.telrevia.entry;

import org.json.JSONObject;

/**
 * The saveOrder reply's "results" text, a JSON object:
 * {order_id, date, order_status, payment_method, delivery_method, notes, company_name, company_address,
 * company_city, company_zipcode, company_state, company_country, company_phone, company_phone_2,
 * company_fax, company_email}. Every getter returns "" for a key that is missing, or when the text
 * is not a JSON object, never null. Numbers come back as their text, e.g. "1042".
 */
public class OrderEntryResponse {
	/**
	 * Each field starts as "", so an early return from the constructor still leaves every getter
	 * non-null.
	 */
	String orderId = "";
	String date = "";
	String orderStatus = "";
	String paymentMethod = "";
	String deliverMethod = "";
	String notes = "";
	String name = "";
	String address = "";
	String city = "";
	String zipcode = "";
	String state = "";
	String country = "";
	String phone = "";
	String phone2 = "";
	String fax = "";
	String email = "";

	public OrderEntryResponse(String json) {
		JSONObject obj;
		// Any parse failure, including null text, ends the constructor early with the defaults in
		// place instead of throwing.
		try {
			obj = new JSONObject(json);
		} catch (Exception e) {
			return;
		}
		// JSON keys and field names differ in places. delivery_method fills deliverMethod, and the
		// company_ keys fill unprefixed fields, for example company_phone_2 into phone2 and
		// company_name into name.
		orderId = obj.optString("order_id");
		date = obj.optString("date");
		orderStatus = obj.optString("order_status");
		paymentMethod = obj.optString("payment_method");
		deliverMethod = obj.optString("delivery_method");
		notes = obj.optString("notes");
		name = obj.optString("company_name");
		address = obj.optString("company_address");
		city = obj.optString("company_city");
		zipcode = obj.optString("company_zipcode");
		state = obj.optString("company_state");
		country = obj.optString("company_country");
		phone = obj.optString("company_phone");
		phone2 = obj.optString("company_phone_2");
		fax = obj.optString("company_fax");
		email = obj.optString("company_email");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDate() {
		return date;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getDeliverMethod() {
		return deliverMethod;
	}

	public String getNotes() {
		return notes;
	}

	/**
	 * The store's company name, shown at the top of the invoice's company block.
	 */
	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhone2() {
		return phone2;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}
}

package com.telrevia.entry;

import org.json.JSONObject;

/**
 * The saveOrder reply's "results" text, a JSON object:
 * {order_id, date, order_status, payment_method, delivery_method, notes, company_name, company_address,
 * company_city, company_zipcode, company_state, company_country, company_phone, company_phone_2,
 * company_fax, company_email}. Every getter returns "" for a key that is missing or null, or when
 * the text is not a JSON object, never null. Numbers come back as their text, e.g. "1042".
 */
public class OrderEntryResponse {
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
		try {
			obj = new JSONObject(json);
		} catch (Exception e) {
			return;
		}
		orderId = text(obj, "order_id");
		date = text(obj, "date");
		orderStatus = text(obj, "order_status");
		paymentMethod = text(obj, "payment_method");
		deliverMethod = text(obj, "delivery_method");
		notes = text(obj, "notes");
		name = text(obj, "company_name");
		address = text(obj, "company_address");
		city = text(obj, "company_city");
		zipcode = text(obj, "company_zipcode");
		state = text(obj, "company_state");
		country = text(obj, "company_country");
		phone = text(obj, "company_phone");
		phone2 = text(obj, "company_phone_2");
		fax = text(obj, "company_fax");
		email = text(obj, "company_email");
	}

	private static String text(JSONObject obj, String key) {
		Object value = obj.opt(key);
		if (value == null || value == JSONObject.NULL) {
			return "";
		}
		return String.valueOf(value);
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

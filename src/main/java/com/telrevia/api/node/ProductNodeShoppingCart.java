/*
 * Builds a cart line on top of ProductNode, adding a quantity and two text fields, time and
 * product data, which only their setters fill.
 */
package com.telrevia.api.node;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product in the shopping cart: the product with its quantity, when it was added, and the
 * encoded product it came from.
 */
public class ProductNodeShoppingCart extends ProductNode {
	private static final long serialVersionUID = 1L;

	private int mQuantity;
	private String mTimeDate;
	private String mProductData;

	public ProductNodeShoppingCart() {
	}

	/** A cart entry with all of the product's fields. */
	public ProductNodeShoppingCart(ProductNode node) {
		// Copies the product by writing it to JSON text and reading it back. Every product field
		// comes along, but the quantity starts at 0 because the product text has no quantity key.
		this(toJSONObject(node));
	}

	/** A cart entry as the server's cart lists it: a product with its "quantity". */
	public ProductNodeShoppingCart(JSONObject obj) {
		super(obj);
		// optInt gives 0 when quantity is missing or not a number.
		mQuantity = obj.optInt("quantity");
	}

	private static JSONObject toJSONObject(ProductNode node) {
		try {
			return new JSONObject(node.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getQuantity() {
		return mQuantity;
	}

	public void setQuantity(int quantity) {
		mQuantity = quantity;
	}

	public String getTimeDate() {
		return mTimeDate;
	}

	public void setTimeDate(String timeDate) {
		mTimeDate = timeDate;
	}

	public void setProductData(String productData) {
		mProductData = productData;
	}
}

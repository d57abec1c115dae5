/*
 * Extends BaseNode with three product-row strings. They are read from the productcode, description
 * and price keys, and toJSON writes them back under the same keys after the base fields.
 */
package com.telrevia.api.node;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as a row of a product list: part number, short description and price.
 */
public class ProductListNode extends BaseNode {
	private static final long serialVersionUID = 1L;

	private String mProductCode;
	private String mProductDescription;
	private String mProductPrice;

	/**
	 * Leaves the three product fields null, unlike the JSON constructor.
	 */
	public ProductListNode() {
	}

	public ProductListNode(JSONObject obj) {
		super(obj);
		// optString gives "" for a missing key and a number's text otherwise, so a price of 12.5
		// becomes "12.5". These fields are never null after this constructor.
		mProductCode = obj.optString("productcode");
		mProductDescription = obj.optString("description");
		mProductPrice = obj.optString("price");
	}

	@Override
	protected void toJSON(JSONObject obj) throws JSONException {
		super.toJSON(obj);
		obj.put("productcode", mProductCode);
		obj.put("description", mProductDescription);
		obj.put("price", mProductPrice);
	}

	public String getProductCode() {
		return mProductCode;
	}

	public void setProductCode(String productCode) {
		mProductCode = productCode;
	}

	public String getProductDescription() {
		return mProductDescription;
	}

	public void setProductDescription(String productDescription) {
		mProductDescription = productDescription;
	}

	public String getProductPrice() {
		return mProductPrice;
	}

	public void setProductPrice(String productPrice) {
		mProductPrice = productPrice;
	}
}

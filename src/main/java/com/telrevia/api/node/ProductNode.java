/*
 * Holds a full product record from a catalog reply, adding twelve text fields and a list of
 * large-image URLs to ProductListNode. The JSON constructor reads these keys after the parent
 * chain has read its own, and toJSON writes them after super.toJSON. As a result, toString
 * produces one JSON text containing every key the constructor accepts. ProductNodeShoppingCart
 * relies on this round trip to copy a product.
 */
package com.telrevia.api.node;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A whole product: its list fields, full description, weight, the other catalog fields, and the
 * URLs of its large images.
 * Serializable, so favorites and saved state can keep it.
 */
public class ProductNode extends ProductListNode {
	private static final long serialVersionUID = 1L;

	private String mProductWeight;
	private String mProductListPrice;
	private String mProductFullDescription;
	private String mProductAvail;
	private String mProductRating;
	private String mProductSmallItem;
	private String mDiscount;
	private String mProductFreeTax;
	private String mProductHeight;
	private String mProductWidth;
	private String mProductLength;
	private String mFreeShiping;
	/**
	 * Starts empty rather than null, so getImageLarge and getImageLargeCount work on a node
	 * without images, including one made by the no-arg constructor.
	 */
	private String[] mImageLarge = new String[0];

	/**
	 * Leaves every text field null; only mImageLarge has a value.
	 */
	public ProductNode() {
	}

	public ProductNode(JSONObject obj) {
		super(obj);
		// Each optString falls back to "" when its key is missing, so a product read from JSON
		// never has a null text field. Key names differ from field names, for example fulldescr
		// and discount_avail.
		mProductWeight = obj.optString("weight");
		mProductListPrice = obj.optString("list_price");
		mProductFullDescription = obj.optString("fulldescr");
		mProductAvail = obj.optString("avail");
		mProductRating = obj.optString("rating");
		mProductSmallItem = obj.optString("small_item");
		mDiscount = obj.optString("discount_avail");
		mProductFreeTax = obj.optString("free_tax");
		mProductHeight = obj.optString("height");
		mProductWidth = obj.optString("width");
		mProductLength = obj.optString("length");
		mFreeShiping = obj.optString("free_shipping");
		// optJSONArray is null when the key is missing or not an array, and then the empty default
		// stays. Otherwise the array is sized to the reply, so three URLs give length 3.
		JSONArray images = obj.optJSONArray("images_large");
		if (images != null) {
			mImageLarge = new String[images.length()];
			for (int x = 0; x < images.length(); x++) {
				mImageLarge[x] = images.optString(x);
			}
		}
	}

	@Override
	protected void toJSON(JSONObject obj) throws JSONException {
		super.toJSON(obj);
		obj.put("weight", mProductWeight);
		obj.put("list_price", mProductListPrice);
		obj.put("fulldescr", mProductFullDescription);
		obj.put("avail", mProductAvail);
		obj.put("rating", mProductRating);
		obj.put("small_item", mProductSmallItem);
		obj.put("discount_avail", mDiscount);
		obj.put("free_tax", mProductFreeTax);
		obj.put("height", mProductHeight);
		obj.put("width", mProductWidth);
		obj.put("length", mProductLength);
		obj.put("free_shipping", mFreeShiping);
		// Written even when empty, as [], so images_large is always present in toString's text.
		obj.put("images_large", new JSONArray(Arrays.asList(mImageLarge)));
	}

	/**
	 * Returns the field itself, not a copy, so changes to the returned array show in this node.
	 */
	public String[] getImageLarge() {
		return mImageLarge;
	}

	public int getImageLargeCount() {
		return mImageLarge.length;
	}

	public String getProductWeight() {
		return mProductWeight;
	}

	public void setProductWeight(String value) {
		mProductWeight = value;
	}

	public String getProductListPrice() {
		return mProductListPrice;
	}

	public void setProductListPrice(String value) {
		mProductListPrice = value;
	}

	public String getProductFullDescription() {
		return mProductFullDescription;
	}

	public void setProductFullDescription(String value) {
		mProductFullDescription = value;
	}

	public String getProductAvail() {
		return mProductAvail;
	}

	public void setProductAvail(String value) {
		mProductAvail = value;
	}

	public String getProductRatting() {
		return mProductRating;
	}

	public void setProductRating(String value) {
		mProductRating = value;
	}

	public String getProductSmallItem() {
		return mProductSmallItem;
	}

	public void setProductSmallItem(String value) {
		mProductSmallItem = value;
	}

	public String getDiscount() {
		return mDiscount;
	}

	public void setDiscount(String value) {
		mDiscount = value;
	}

	public String getProductFreeTax() {
		return mProductFreeTax;
	}

	public void setProductFreeTax(String value) {
		mProductFreeTax = value;
	}

	public String getProductHeight() {
		return mProductHeight;
	}

	public void setProductHeight(String value) {
		mProductHeight = value;
	}

	public String getProductWidth() {
		return mProductWidth;
	}

	public void setProductWidth(String value) {
		mProductWidth = value;
	}

	public String getProductLength() {
		return mProductLength;
	}

	public void setProductLength(String value) {
		mProductLength = value;
	}

	public String getFreeShiping() {
		return mFreeShiping;
	}

	public void setFreeShiping(String value) {
		mFreeShiping = value;
	}
}

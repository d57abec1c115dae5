/*
 * Holds one shipping option as three text fields that start as "". A cost of "$7.95" reads as 7.95
 * through Util.convertCurrencyFromString, while an empty cost throws NumberFormatException there.
 */
package com.telrevia.entry;

/**
 * One shipping option of a carrier. The cost is price text for Util.convertCurrencyFromString and
 * the id must parse as an integer.
 */
public class ShippingEntry {
	String shippingId = "";
	String shippingName = "";
	String shippingCost = "";

	public String getShippingId() {
		return shippingId;
	}

	public void setShippingId(String shippingId) {
		this.shippingId = shippingId;
	}

	public String getShippingName() {
		return shippingName;
	}

	public void setShippingName(String shippingName) {
		this.shippingName = shippingName;
	}

	public String getShippingCost() {
		return shippingCost;
	}

	public void setShippingCost(String shippingCost) {
		this.shippingCost = shippingCost;
	}
}

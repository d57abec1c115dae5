/*
 * Collects an order in one mutable object: the chosen shipping option, the cart lines, the payment
 * method code, the card fields and a note. The text fields start as "", so a phone-in order that
 * sets no card fields still has no null text. shippingEntry and listOrder stay null until they are
 * set.
 */
package com.telrevia.entry;

import com.telrevia.api.node.ProductNodeShoppingCart;

import java.util.ArrayList;

/**
 * What PlaceOrderFragment sends to saveOrder. Payment method "23" is credit card, which carries
 * the card fields; "4" is phone-in.
 */
public class OrderEntryRequest {
	ShippingEntry shippingEntry;
	ArrayList<ProductNodeShoppingCart> listOrder;
	String paymentMethod = "";
	String creditCartType = "";
	String cartHolderName = "";
	String creditCardNumber = "";
	String month = "";
	String year = "";
	String cvv2 = "";
	String note = "";

	public ShippingEntry getShippingEntry() {
		return shippingEntry;
	}

	public void setShippingEntry(ShippingEntry shippingEntry) {
		this.shippingEntry = shippingEntry;
	}

	/**
	 * Stores the caller's list itself, not a copy. Only a setter is declared; code in this package
	 * reads the field directly.
	 */
	public void setListOrder(ArrayList<ProductNodeShoppingCart> listOrder) {
		this.listOrder = listOrder;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getCreditCartType() {
		return creditCartType;
	}

	public void setCreditCartType(String creditCartType) {
		this.creditCartType = creditCartType;
	}

	public String getCartHolderName() {
		return cartHolderName;
	}

	public void setCartHolderName(String cartHolderName) {
		this.cartHolderName = cartHolderName;
	}

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public void setCreditCardNumber(String creditCardNumber) {
		this.creditCardNumber = creditCardNumber;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getCvv2() {
		return cvv2;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}

/*
 * Holds one country from the bundled list together with its states. A fresh entry already has an
 * empty code, name and state list.
 */
package com.telrevia.entry;

import java.util.ArrayList;

/**
 * Code and name start as "". getStates is never null: a country without states has an empty list.
 */
public class CountryEntry {
	String countryCode = "";
	String countryName = "";
	ArrayList<StateEntry> states = new ArrayList<StateEntry>();

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public ArrayList<StateEntry> getStates() {
		return states;
	}

	/**
	 * Pass a non-null list to keep getStates never null.
	 */
	public void setStates(ArrayList<StateEntry> states) {
		this.states = states;
	}
}

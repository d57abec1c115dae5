/*
 * Holds one state's code and display name as two strings behind plain getters and setters that
 * store any value given, null included.
 */
package com.telrevia.entry;

/**
 * Code and name start as "", so a state missing either still compares without a null check.
 */
public class StateEntry {
	String stateCode = "";
	String stateName = "";

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
}

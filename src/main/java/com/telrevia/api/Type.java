/*
 * Maps the API's "type" strings to constants and back. getType matches case-insensitively, so
 * "Product" gives PRODUCT, and toString returns the lowercase name that getType accepts again.
 */
package com.telrevia.api;

/**
 * The kinds of catalog reply and node, as the API names them in its "type" key.
 */
public enum Type {
	DEFAULT_STATE("default_state"),
	DEFAULT_CATEGORIES("default_categories"),
	PROMOTION("promotion"),
	PRODUCT_LIST("product_list"),
	PRODUCT("product"),
	SEARCH("search"),
	NONE("none");

	private final String mName;

	private Type(String name) {
		mName = name;
	}

	/**
	 * The type the API calls name; an unknown or missing name is NONE.
	 */
	public static Type getType(String name) {
		for (Type type : values()) {
			if (type.mName.equalsIgnoreCase(name)) {
				return type;
			}
		}
		return NONE;
	}

	@Override
	public String toString() {
		return mName;
	}
}

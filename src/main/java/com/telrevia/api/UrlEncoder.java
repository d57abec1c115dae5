/*
 * Assembles an API URL by chaining calls. The constructor fixes the base and one path word, and
 * each add call appends one key=value pair. For example, new
 * UrlEncoder(UrlType.MOBILE_API).addId(5).addProduct(7) ends in .../api/mobile?id=5&product=7.
 */
package com.telrevia.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the catalog API's URLs: the mobile catalog (categories, product lists, products), the
 * promotions and the search.
 */
public class UrlEncoder {
	private static final String BASE_URL = "http://www.catalog.example/api/";

	public enum UrlType {
		MOBILE_API("mobile"), PROMOTION("promotion"), SEARCH("search");

		private final String mPath;

		private UrlType(String path) {
			mPath = path;
		}
	}

	private final StringBuilder mUrl;
	/**
	 * Starts as '?' for the first pair; add switches it to '&' for every later pair.
	 */
	private char mSeparator = '?';

	public UrlEncoder(UrlType type) {
		mUrl = new StringBuilder(BASE_URL).append(type.mPath);
	}

	/** The catalog node (a category) with this id. */
	public UrlEncoder addId(int id) {
		return add("id", String.valueOf(id));
	}

	/** The product with this id. */
	public UrlEncoder addProduct(int id) {
		return add("product", String.valueOf(id));
	}

	public UrlEncoder addSearchQuery(String query) {
		try {
			// Encodes in UTF-8, so "red shoes" becomes query=red+shoes. UTF-8 is always supported,
			// so the catch only rethrows unchecked.
			return add("query", URLEncoder.encode(query, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private UrlEncoder add(String key, String value) {
		mUrl.append(mSeparator).append(key).append('=').append(value);
		mSeparator = '&';
		return this;
	}

	@Override
	public String toString() {
		return mUrl.toString();
	}
}

// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served by any registry.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a hit's parameters with the v3 parameter names ("&t" hit type, "&cd" screen name, ...).
 * Null values are left out.
 */
public class MapBuilder {
	private final Map<String, String> mMap = new LinkedHashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder()
				.set("&t", "event")
				.set("&ec", category)
				.set("&ea", action)
				.set("&el", label)
				.set("&ev", value == null ? null : value.toString());
	}

	public static MapBuilder createItem(String transactionId, String name, String sku, String category,
			Double price, Long quantity, String currencyCode) {
		return new MapBuilder()
				.set("&t", "item")
				.set("&ti", transactionId)
				.set("&in", name)
				.set("&ic", sku)
				.set("&iv", category)
				.set("&ip", price == null ? null : price.toString())
				.set("&iq", quantity == null ? null : quantity.toString())
				.set("&cu", currencyCode);
	}

	public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
			Double tax, Double shipping, String currencyCode) {
		return new MapBuilder()
				.set("&t", "transaction")
				.set("&ti", transactionId)
				.set("&ta", affiliation)
				.set("&tr", revenue == null ? null : revenue.toString())
				.set("&tt", tax == null ? null : tax.toString())
				.set("&ts", shipping == null ? null : shipping.toString())
				.set("&cu", currencyCode);
	}

	public MapBuilder set(String paramName, String paramValue) {
		if (paramValue != null) {
			mMap.put(paramName, paramValue);
		}
		return this;
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(mMap);
	}
}

/*
 * Parses a SEARCH response whose results entries are themselves complete responses. Each entry is
 * turned back into a string and handed to a new ProductListParser. That parser needs its own type,
 * count and results keys.
 */
package com.telrevia.api.parser;

import com.telrevia.api.Type;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search Listing Parser For Displaying By Category
 * Type ID 
 * Product Name
 * Price 
 * Image URL
 * Favorite
 * Sale
 * Sale Percentage
 */

public class SearchListParser extends BaseParser {

	private static final long serialVersionUID = 1L;
	
	private final ArrayList<ProductListParser> mArrayData;

	public SearchListParser(String data) throws Exception {
		super(data);
		
		if(super.getType() != Type.SEARCH) {
			mArrayData = null;
			throw new Exception("You Are Using The Wrong Parser!" +
					" Current Parser: SearchListParser" +
					" - Expected Parser: " + super.getType().toString());
		}
		
		JSONArray array = super.getResults();
		mArrayData = new ArrayList<ProductListParser>();
		
		for(int x = 0; x < array.length(); x++) {
			JSONObject obj = array.getJSONObject(x);
			String results_str = obj.toString();
			System.out.println("Results: " + results_str);
			// Each nested entry must have type PRODUCT_LIST, or its parser throws and the whole
			// search parse fails.
			ProductListParser p = new ProductListParser(results_str);
			mArrayData.add(p);
		}
	}
	
	/**
	 * Returns the nested parsers, one for each results entry, in array order.
	 */
	public ArrayList<ProductListParser> getNodeList() {
		return mArrayData;
	}
}

/*
 * Turns a raw response into a list of DefaultCategoriesNode objects. BaseParser's constructor has
 * already parsed the JSON and read its type, count and results array. This constructor then
 * rejects any type other than DEFAULT_CATEGORIES and wraps each results entry in a node, keeping
 * array order.
 */
package com.telrevia.api.parser;

import com.telrevia.api.Type;
import com.telrevia.api.node.DefaultCategoriesNode;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Default Categories Parser For Main Listing
 * 
 * Cat 1, Cat 2, Cat 3, .......
 */

public class DefaultCategoriesParser extends BaseParser implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final ArrayList<DefaultCategoriesNode> mArraydata;
	
	public DefaultCategoriesParser(String data) throws Exception {
		super(data);
		
		if(super.getType() != Type.DEFAULT_CATEGORIES) {
			mArraydata = null;
			throw new Exception("You Are Using The Wrong Parser!" +
					" Current Parser: DefaultCategoriesParser" +
					" - Expected Parser: " + super.getType().toString());
		}
		
		JSONArray array = super.getResults();
		mArraydata = new ArrayList<DefaultCategoriesNode>();
		
		// Every results entry must be a JSON object, or getJSONObject throws and the whole
		// constructor fails.
		for (int x = 0; x < array.length(); x++) {
			mArraydata.add(new DefaultCategoriesNode(array.getJSONObject(x)));
		}		
	}
	
	/**
	 * Returns the list built in the constructor itself, so a caller's changes to it persist.
	 */
	public ArrayList<DefaultCategoriesNode> getNodeList() {
		return mArraydata;
	}
	
}

/*
 * Builds a single ProductNode from a response whose type must be PRODUCT. BaseParser's constructor
 * has already read the results array, and only its first entry becomes the node.
 */
package com.telrevia.api.parser;

import com.telrevia.api.Type;
import com.telrevia.api.node.ProductNode;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POJO Representation Parser Of Entire Product Listing
 * 
 * In other words, textual description, images, notes, and so
 * on.
 */

public class ProductParser extends BaseParser implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final ProductNode mData;
	
	public ProductParser(String data) throws Exception {
		super(data);
		
		if(super.getType() != Type.PRODUCT) {
			mData = null;
			throw new Exception("You Are Using The Wrong Parser!" +
					" Current Parser: PRODUCT" +
					" - Expected Parser: " + super.getType().toString());
		}

		JSONArray array = super.getResults();
		// An empty results array makes getJSONObject(0) throw, so the constructor fails; any
		// entries after the first are ignored.
		JSONObject obj = array.getJSONObject(0);
		mData = new ProductNode(obj);
	}
	
	/**
	 * Returns the node built in the constructor.
	 */
	public ProductNode getNode() {
		return mData;
	}
}

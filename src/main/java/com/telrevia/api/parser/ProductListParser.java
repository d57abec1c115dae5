/*
 * Turns a raw response into a list of ProductListNode objects. BaseParser's constructor has
 * already read the type, count and results array. This constructor accepts only PRODUCT_LIST and
 * wraps each results entry in a node, keeping array order.
 */
package com.telrevia.api.parser;

import com.telrevia.api.Type;
import com.telrevia.api.node.ProductListNode;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Product List Parser For Main Listing
 * 
 * Cat 1, Cat 2, Cat 3, .......
 */

public class ProductListParser extends BaseParser implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private final ArrayList<ProductListNode> mArrayData;
	
	public ProductListParser(String data) throws Exception {
		super(data);
		
		if(super.getType() != Type.PRODUCT_LIST) {
			mArrayData = null;
			throw new Exception("You Are Using The Wrong Parser!" +
					" Current Parser: ProductListParser" +
					" - Expected Parser: " + super.getType().toString());
		}
		
		JSONArray array = super.getResults();
		mArrayData = new ArrayList<ProductListNode>();
		
		// Any entry that is not a JSON object makes the constructor throw.
		for(int x = 0; x < array.length(); x++) {
			mArrayData.add(new ProductListNode(array.getJSONObject(x)));
		}
		
	}
	
	/**
	 * Returns the list built in the constructor itself, not a copy.
	 */
	public ArrayList<ProductListNode> getNodeList() {
		return mArrayData;
	}

}

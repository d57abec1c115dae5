/*
 * Turns a raw response of type PROMOTION into a list of PromotionListNode objects, one per results
 * entry, keeping array order. It is Serializable through BaseParser.
 */
package com.telrevia.api.parser;

import com.telrevia.api.Type;
import com.telrevia.api.node.PromotionListNode;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Parser for the list of promotions.
 */

public class PromotionListParser extends BaseParser {

	private static final long serialVersionUID = 1L;
	
	private final ArrayList<PromotionListNode> mData;

	public PromotionListParser(String data) throws Exception {
		super(data);
		
		if(super.getType() != Type.PROMOTION) {
			mData = null;
			throw new Exception("You Are Using The Wrong Parser!" +
					" Current Parser: PROMOTION" +
					" - Expected Parser: " + super.getType().toString());
		}

		JSONArray array = super.getResults();
		mData = new ArrayList<PromotionListNode>();
		
		// A results entry that is not a JSON object makes the constructor throw.
		for(int x = 0; x < array.length(); x++) {
			mData.add(new PromotionListNode(array.getJSONObject(x)));
		}
	}
	
	/**
	 * Returns the list built in the constructor itself, not a copy.
	 */
	public ArrayList<PromotionListNode> getNodeList() {
		return mData;
	}
}

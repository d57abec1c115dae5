/*
 * Turns a raw response into a list of DefaultStateNode objects. BaseParser's constructor has
 * already read the type, count and results array. This constructor accepts only DEFAULT_STATE and
 * wraps each results entry in a node, keeping array order.
 */
package com.telrevia.api.parser;

import com.telrevia.api.Type;
import com.telrevia.api.node.DefaultStateNode;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Default State Parser For Main Listing
 * 
 * Cat 1, Cat 2, Cat 3, .......
 */
public class DefaultStateParser extends BaseParser implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private final ArrayList<DefaultStateNode> mArraydata;
	
	public DefaultStateParser(String data) throws Exception {
		super(data);
		
		if(super.getType() != Type.DEFAULT_STATE) {
			mArraydata = null;
			throw new Exception("You Are Using The Wrong Parser!" +
					" Current Parser: DefaultStateParser" +
					" - Expected Parser: " + super.getType().toString());
		}
		
		JSONArray array = super.getResults();
		mArraydata = new ArrayList<DefaultStateNode>();
		
		// A results entry that is not a JSON object makes getJSONObject throw, so no parser is
		// built.
		for (int x = 0; x < array.length(); x++) {
			mArraydata.add(new DefaultStateNode(array.getJSONObject(x)));
		}		
		
	}
	
	/**
	 * Returns the list built in the constructor itself, not a copy.
	 */
	public ArrayList<DefaultStateNode> getNodeList() {
		return mArraydata;
	}
		
}

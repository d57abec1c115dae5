/*
 * Holds one shared DefaultStateNode, built at class load from an empty JSON object, so it has id
 * -1 and no URL. It is then given its title and type, and every caller gets that same instance.
 */
package com.telrevia.api.node;

import com.telrevia.api.Type;

import org.json.JSONObject;

/**
 * The "Promotions" entry that heads the category list and opens the promotion list.
 */
public class PromotionsNode {
	private static final DefaultStateNode PROMOTIONS = new DefaultStateNode(new JSONObject());

	static {
		PROMOTIONS.setTitle("Promotions");
		PROMOTIONS.setType(Type.PROMOTION);
	}

	public static DefaultStateNode getPromotionsNode() {
		return PROMOTIONS;
	}
}

/*
 * Reads the same fields as BaseNode; the id or URL read there is what a promotion opens.
 */
package com.telrevia.api.node;

import org.json.JSONObject;

/**
 * A promotion: it opens its catalog node, or its URL when it has no node.
 */
public class PromotionListNode extends BaseNode {
	private static final long serialVersionUID = 1L;

	public PromotionListNode(JSONObject obj) {
		super(obj);
	}
}

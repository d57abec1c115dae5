/*
 * Reads the same fields as BaseNode; its own class marks a top-level category entry.
 */
package com.telrevia.api.node;

import org.json.JSONObject;

/**
 * A top-level entry of the category list.
 */
public class DefaultStateNode extends BaseNode {
	private static final long serialVersionUID = 1L;

	public DefaultStateNode(JSONObject obj) {
		super(obj);
	}
}

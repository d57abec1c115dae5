/*
 * Adds nothing to BaseNode; the class itself marks a node as a sub-category grid entry.
 */
package com.telrevia.api.node;

import org.json.JSONObject;

/**
 * A category shown in a category's sub-category grid.
 */
public class DefaultCategoriesNode extends BaseNode {
	private static final long serialVersionUID = 1L;

	public DefaultCategoriesNode(JSONObject obj) {
		super(obj);
	}
}

package com.telrevia.catalog.core;

import com.telrevia.api.node.BaseNode;

/**
 * Callback interface for child Fragment when user click interface items is notify to Parent Activity implementation
 * 
 */
public interface ListClickedCallback {
	/**
	 * Do something when item is selected
	 * 
	 * @param node
	 *            proper node the notify this event
	 * @param isHotList
	 * 			  if true this item is hotlist node otherwise is not hotlist
	 */
	void onItemSelected(BaseNode node, boolean isHotList);

	/**
	 * Do something when item is click from add to card button
	 */
	void onAddToCardClick();

}

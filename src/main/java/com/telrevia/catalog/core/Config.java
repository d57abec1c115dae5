package com.telrevia.catalog.core;

/**
 * 
 * Constants collections (contains all constants variables)
 * 
 */
public class Config {

	/**
	 * Log tag used across the activity.
	 */
	public static final String	TAG							= "Abilene Machine";
	/**
	 * HTML run through Html.fromHtml for the action bar title; it shows two differently colored
	 * words.
	 */
	public static final String	TITLE						= "<b><font color=\"#831d22\">Abilene</font><font color=\"#000000\">Machine</font></b>";

	/**
	 * tag string pass to a ProductDetailsFragment holding information of a ProductNode object go to this fragment
	 */
	public static final String	BUNDLE_TAG_INFO_NODE		= "node_info";
	public static final String	ASSETS_IMAGE_CACHE_FOLDER	= "image_cache";

}

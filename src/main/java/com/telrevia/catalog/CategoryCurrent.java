/*
 * Holds the most recently chosen category name in a single static field, shared across the app.
 */
package com.telrevia.catalog;

public class CategoryCurrent {
	public static String currentCategory;
		
	public static String getCurrentCategory() {
		return currentCategory;
	}
	public static void setCurrentCategory(String current) {
		currentCategory = current;
	}
}

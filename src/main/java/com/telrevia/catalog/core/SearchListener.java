package com.telrevia.catalog.core;

/**
 * Receives a submitted search query.
 */
public interface SearchListener {
    /**
     * MenuItemSearchAction calls this with a trimmed, non-empty query after the field has
     * collapsed.
     */
    public void onSearch(String query);
}

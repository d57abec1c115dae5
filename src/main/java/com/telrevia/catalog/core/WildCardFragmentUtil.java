/*
 * Turns a BaseNode's type into a new catalog fragment, and a search string into a SearchFragment.
 * Fragments that need data get a Bundle whose "node_info" string is node.toString(). The search
 * fragment gets the raw query under the same key, so receivers read one key either way. A null
 * node yields null, and NONE or any unlisted type yields a plain empty Fragment.
 */
package com.telrevia.catalog.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.telrevia.api.node.BaseNode;
import com.telrevia.catalog.CategoryListFragment;
import com.telrevia.catalog.DefaultCategoriesFragment;
import com.telrevia.catalog.ProductFragment;
import com.telrevia.catalog.ProductListFragment;
import com.telrevia.catalog.PromotionsFragment;
import com.telrevia.catalog.SearchFragment;

/**
 * A simple Utility class use to generate a fragment/bundle based on what type of node has been received.
 */
public class WildCardFragmentUtil {

    public static Fragment getNextFragment(BaseNode node) {
        Fragment fragment = null;

        // A null node only logs and returns null, so callers must handle a null fragment.
        if (node == null) {
            Log.i("Example Catalog", "getNextFragment(BaseNode node) - Node = null");
        } else {
            switch (node.getType()) {
                // CategoryListFragment and PromotionsFragment are created with no arguments.
                case DEFAULT_STATE:
                    fragment = new CategoryListFragment();
                    break;
                case DEFAULT_CATEGORIES:
                    fragment = new DefaultCategoriesFragment();
                    fragment.setArguments(getBundle(node));
                    break;
                case PROMOTION:
                    fragment = new PromotionsFragment();
                    break;
                case PRODUCT_LIST:
                    fragment = new ProductListFragment();
                    fragment.setArguments(getBundle(node));
                    break;
                case PRODUCT:
                    fragment = new ProductFragment();
                    fragment.setArguments(getBundle(node));
                    break;
                case NONE:
                    fragment = new Fragment();
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }
        }

        return fragment;
    }

    public static Fragment getSearchFragment(String query) {
        Fragment fragment = new SearchFragment();
        fragment.setArguments(getBundle(query));
        return fragment;
    }

    /**
     * Both overloads write the same "node_info" key, differing only in where the string comes
     * from.
     */
    private static Bundle getBundle(BaseNode node) {
        Bundle bundle = new Bundle();
        bundle.putString("node_info", node.toString());
        return bundle;
    }

    private static Bundle getBundle(String string) {
        Bundle bundle = new Bundle();
        bundle.putString("node_info", string);
        return bundle;
    }
}

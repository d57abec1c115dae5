/*
 * Shows search results in three tabs, each a list of product rows. The base async fragment gets
 * its request address from onGetAbsoluteUrl. onComplete turns its result into text, splits it into
 * three product lists and binds each one to a tab's list view through an AdapterWrapper. On pause,
 * the selected tab and each list's first visible row go into static fields, shared by every
 * instance of this class, and onResume puts them back.
 */
package com.telrevia.catalog;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telrevia.api.UrlEncoder;
import com.telrevia.api.node.ProductListNode;
import com.telrevia.api.parser.ProductListParser;
import com.telrevia.api.parser.SearchListParser;
import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.catalog.core.ListClickedCallback;
import com.telrevia.catalog.support.async.fragment.Adapter;
import com.telrevia.catalog.support.async.fragment.AdapterListener;
import com.telrevia.catalog.support.async.fragment.AsyncFragment;
import com.google.analytics.tracking.android.MapBuilder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class SearchFragment extends AsyncFragment {

    private static final String TAG = "SearchFragment";

    /**
     * First visible row of each list, in the order of mAdapterWrapper (Product #, Product,
     * Description); onResume reads it back by the same index.
     */
    private static ArrayList<Integer> mTabPositions;
    /**
     * Index of the saved tab; -1 means none has been saved yet, and onResume then leaves the tab
     * alone.
     */
    private static int mCurrentTab = -1;

    private ArrayList<ProductListParser> mData;
    private ArrayList<AdapterWrapper> mAdapterWrapper;
    private TabHost mTabs;

    public static final String SEARCH_FRAGMENT_TAG = "SearchFragment";

    /**
     * Built on the first call to onGetAbsoluteUrl and reused after that.
     */
    private String mUrl;

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view named "Search" each time the fragment starts.
        HomeActivity.getGaTracker().send(MapBuilder.createAppView().set("&cd", "Search").build());
    }

    @Override
    public View onCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        // Without this, onCreateOptionsMenu below would not be called for this fragment.
        super.setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.menu_login);
        menu.removeItem(R.id.menu_shopping_cart);
        menu.removeItem(R.id.menu_profile_details);
        menu.removeItem(R.id.menu_logout);
        menu.removeItem(BaseFragmentActivity.MENU_SEARCH_ID);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String onGetAbsoluteUrl() {
        // The query comes from the "node_info" argument, so the fragment must be created with
        // arguments holding that key.
        if (mUrl != null) {
            return mUrl;
        }
        else {
            mUrl = new UrlEncoder(UrlEncoder.UrlType.SEARCH)
                    .addSearchQuery(super.getArguments().getString("node_info")).toString();

            return mUrl;
        }
    }

    @Override
    public Object onDoInBackground(Bundle savedInstanceState) {
        // Returns the base class's STATE_DO_WORK marker; nothing is computed here.
        return STATE_DO_WORK;
    }

    @Override
    public boolean onComplete(Object results) {
        try {
            // A null result, or any exception while building the tabs, returns true; a full build
            // returns false.
            if (results == null) {
                return true;
            }
            mTabs = (TabHost) super.findViewById(android.R.id.tabhost);
            // setup() has to run before addTab on a TabHost found by id.
            mTabs.setup();
    
            SearchListParser parser = new SearchListParser(results.toString());
            mData = parser.getNodeList();
    
            mAdapterWrapper = new ArrayList<AdapterWrapper>();
    
            // The wrappers are added in tab order, so wrapper 0 shows list 2 ("Product #"),
            // wrapper 1 shows list 0 and wrapper 2 shows list 1. If the parser yields fewer than
            // three lists, get throws and the catch returns true.
            mAdapterWrapper.add(new AdapterWrapper(super.findViewById(R.id.tab3), mData.get(2)));
            mTabs.addTab(makeTab(mTabs, "Product #", R.id.tab3));
    
            mAdapterWrapper.add(new AdapterWrapper(super.findViewById(R.id.tab1), mData.get(0)));
            mTabs.addTab(makeTab(mTabs, "Product", R.id.tab1));
    
            mAdapterWrapper.add(new AdapterWrapper(super.findViewById(R.id.tab2), mData.get(1)));
            mTabs.addTab(makeTab(mTabs, "Description", R.id.tab2));
    
            return false;
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before onComplete has run, mTabs and mAdapterWrapper are null and both restores are
        // skipped.
        if (mCurrentTab != -1 && mTabs != null) {
            mTabs.setCurrentTab(mCurrentTab);
        }

        if (mTabPositions != null && mAdapterWrapper != null) {
            // Saved position x goes to wrapper x, so the positions must have been saved from a
            // list of wrappers at least as long.
            for (int x = 0; x < mTabPositions.size(); x++) {
                mAdapterWrapper.get(x).mListView.setSelection(mTabPositions.get(x));
            }
        }
    }

    @Override
    public void onPause() {
        if (mTabs != null) {
            mCurrentTab = mTabs.getCurrentTab();
        }

        if (mAdapterWrapper != null) {
            // Replaces the whole saved list on each pause, one entry per wrapper.
            mTabPositions = new ArrayList<Integer>(mAdapterWrapper.size());
            for (int x = 0; x < mAdapterWrapper.size(); x++) {
                mTabPositions.add(mAdapterWrapper.get(x).mListView.getFirstVisiblePosition());
            }
        }

        super.onPause();
    }

    /**
     * Builds a tab whose indicator is an inflated tab_item view showing name. name is also the
     * tab's tag, and id points at a content view already in the layout.
     */
    public TabHost.TabSpec makeTab(TabHost tabs, String name, int id) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_item, null, false);
        TextView text = (TextView) view.findViewById(R.id.tab_text);
        text.setText(name);

        TabHost.TabSpec spec = tabs.newTabSpec(name);
        spec.setContent(id);
        spec.setIndicator(view);
        return spec;
    }

    /**
     * Binds one parsed product list to the ListView and no_results view inside a tab container,
     * serving as the row builder for Adapter and as the click handler for the list.
     */
    public class AdapterWrapper implements AdapterListener, AdapterView.OnItemClickListener {

        private final View mView;
        private final ListView mListView;
        private final View mErrorView;
        private final ListClickedCallback mListener;
        private final ProductListParser mDataParser;
        private final ArrayList<ProductListNode> mData;
        private final Adapter mAdapter;

        public AdapterWrapper(View view, ProductListParser nodes) {
            System.out.println("AdapterWrapper onCreate");
            System.out.println("AdapterWrapper onCreate: " + nodes.getCount());
            System.out.println("AdapterWrapper onCreate: " + nodes.getType().toString());

            mView = view;
            mListView = (ListView) mView.findViewById(R.id.list);
            mErrorView = mView.findViewById(R.id.no_results);
            // The host activity must implement ListClickedCallback, otherwise this cast throws
            // ClassCastException.
            mListener = (ListClickedCallback) SearchFragment.this.getActivity();
            mDataParser = nodes;

            mData = mDataParser.getNodeList();
            mAdapter = new Adapter(this, SearchFragment.this.getActivity(), mData);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);

            // A null or empty list hides the ListView and shows the no_results view in its place.
            if (mData == null || mData.size() <= 0) {
                mErrorView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            else {
                mErrorView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null) {
                // The clicked position indexes mData directly and is passed on with false as the
                // second argument.
                mListener.onItemSelected(mData.get(position), false);
            }
        }

        /**
         * Holds a row's subviews so they are looked up only when the row is first inflated.
         */
        private class ViewHolder {
            TextView mTitle;
            ImageView mImage;
            TextView mPartNumber;
            TextView mDescription;
            TextView mPrice;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent,
                LayoutInflater inflater) {

            ViewHolder holder;

            // A recycled row already carries its holder in its tag; only a new row is inflated and
            // looked up.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.row_product_list, null, false);
                holder.mTitle = (TextView) convertView.findViewById(R.id.title);
                holder.mImage = (ImageView) convertView.findViewById(R.id.image);
                holder.mPartNumber = (TextView) convertView.findViewById(R.id.part_number);
                holder.mDescription = (TextView) convertView.findViewById(R.id.description);
                holder.mPrice = (TextView) convertView.findViewById(R.id.price);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            ProductListNode node = mData.get(position);
            // Shows ic_loading until the image at the node's address has loaded.
            UrlImageViewHelper.setUrlDrawable(holder.mImage, node.getImage(), R.drawable.ic_loading);
            // Title and description are parsed as HTML, while part number and price are set as
            // plain text.
            holder.mTitle.setText(Html.fromHtml(node.getTitle()));
            holder.mPartNumber.setText(node.getProductCode());
            holder.mDescription.setText(Html.fromHtml(node.getProductDescription()));
            holder.mPrice.setText(node.getProductPrice());

            return convertView;
        }
    }
}

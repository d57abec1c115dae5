/*
 * Shows a product's large images full screen in a swipeable pager with a dot indicator. onCreate
 * reads the product from the intent through getNode and closes when there is no product or it has
 * no large images. Otherwise it makes one FullScreenImageFragment per image URL through
 * getFragment and pushes each into the PagerAdapter.
 */
package com.telrevia.catalog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.telrevia.api.node.ProductNode;
import com.telrevia.catalog.core.PagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONObject;

public class FullScreenImageActivity extends ActionBarActivity {

	private ProductNode mNode;
	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private String[] mImageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_image_full_screen);

		getSupportActionBar().hide();

		mNode = getNode();
		if (mNode != null && mNode.getImageLargeCount() > 0) {
			mImageList = mNode.getImageLarge();

			mViewPager = (ViewPager) super.findViewById(R.id.pager);

			mAdapter = new PagerAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mAdapter);

			CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mViewPager);

			// Indicator sizes are given in dp and scaled to pixels; at density 2.0 the radius is
			// 10 px and the stroke is 4 px.
			final float density = getResources().getDisplayMetrics().density;
			mIndicator.setRadius(5 * density);
			mIndicator.setBackgroundColor(Color.WHITE);
			mIndicator.setPageColor(Color.BLACK);
			mIndicator.setFillColor(Color.BLACK);
			mIndicator.setStrokeColor(Color.WHITE);
			mIndicator.setStrokeWidth(2 * density);
			mIndicator.setSnap(true);

			for(int x = 0; x < mImageList.length; x++){
				Fragment frag = getFragment(mImageList[x]);
				mAdapter.pushFragment(frag);
			}
			
		} else {
			// Also reached when the intent lacks node_info, because getNode then returns null.
			super.finish();
		}
	}

	/**
	 * Passes the URL in the argument bundle under KEY_IMAGE_URL, where FullScreenImageFragment
	 * reads it.
	 */
	public FullScreenImageFragment getFragment(String imageUrl) {
		FullScreenImageFragment frag = new FullScreenImageFragment();
		Bundle args = new Bundle();
		args.putString(FullScreenImageFragment.KEY_IMAGE_URL, imageUrl);
		frag.setArguments(args);
		return frag;
	}

	public ProductNode getNode() {
		ProductNode node = null;
		// Any failure, such as missing extras or malformed JSON, is swallowed and leaves node
		// null.
		try {
			// Create a JSONObject from the BundleExtra
			Bundle mBundle = super.getIntent().getExtras();
			JSONObject obj = new JSONObject(mBundle.getString("node_info"));
			node = new ProductNode(obj);
		} catch (Exception e) {
		}
		return node;
	}
}

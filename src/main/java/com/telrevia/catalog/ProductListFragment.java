/*
 * Shows the products of one catalog node as a list, each row with its own add-to-cart button.
 * onGetAbsoluteUrl builds the list address from the "node_info" argument and sends a browse event.
 * onComplete fills mCategoryList either from a restored Cache, together with its scroll position,
 * or by parsing a fetched text result, and hands it to the base adapter. onSaveInstanceState
 * stores the loaded list and first visible row for onDoInBackground to return. Row taps and cart
 * adds are reported to the host activity through ListClickedCallback, replaced after detach by a
 * default that only logs.
 */
package com.telrevia.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.api.UrlEncoder;
import com.telrevia.api.node.BaseNode;
import com.telrevia.api.node.ProductListNode;
import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.api.parser.ProductListParser;
import com.telrevia.catalog.core.ListClickedCallback;
import com.telrevia.catalog.support.async.fragment.AsyncListFragment;
import com.telrevia.entry.MyAblileneDB;
import com.google.analytics.tracking.android.MapBuilder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ProductListFragment extends AsyncListFragment {
	private final String TAG = "ProductListFragment";
	private final String TAG_CACHE = TAG + "_cache";
	/**
	 * Loaded products; getView and onItemClick index into this list by row position.
	 */
	private ArrayList<ProductListNode> mCategoryList;
	/**
	 * The host activity while attached, mDummy after detach.
	 */
	private ListClickedCallback mListener;
	
	@Override
	public String onGetAbsoluteUrl() {
		String url = null;
		try {
			JSONObject json = new JSONObject(super.getArguments().getString("node_info"));
			BaseNode node = new BaseNode(json);
			Log.i(TAG, "Node Id: " + node.getId());
			Log.i(TAG, "Node Title: " + node.getTitle());
			Log.i(TAG, "Node Type: " + node.getType().toString());
			
			// Unlike in ProductFragment, the id is added with addId; any failure in this block
			// returns a null address.
			url = new UrlEncoder(UrlEncoder.UrlType.MOBILE_API)
							.addId(node.getId()).toString();
			
			
		HomeActivity.getGaTracker().send(MapBuilder
				.createEvent("browse_part", "product", 
						node.getTitle(), null)
				.build());
							
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return url;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ListClickedCallback, or this cast throws.
		mListener = (ListClickedCallback) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, callbacks reach mDummy instead of the detached activity.
		mListener = mDummy;
	}
	
	// call back to interface
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mListener.onItemSelected(mCategoryList.get(position), false);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent, LayoutInflater inflater) {
		ViewHolder holder;
		
		// New rows keep a ViewHolder in their tag, and recycled rows reuse it to skip the view
		// lookups.
		if(view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_product_list, null, false);
			
			holder.mTitle = (TextView)view.findViewById(R.id.title);
			holder.mImage = (ImageView)view.findViewById(R.id.image);
			holder.mPartNumber = (TextView)view.findViewById(R.id.part_number);
			holder.mDescription = (TextView)view.findViewById(R.id.description);
			holder.mPrice = (TextView)view.findViewById(R.id.price);
			holder.btnAddToCard=(TextView)view.findViewById(R.id.btn_add_to_cart);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag(); 
		}
		
		ProductListNode node = mCategoryList.get(position);
		UrlImageViewHelper.setUrlDrawable(holder.mImage, node.getImage(), R.drawable.ic_loading);
		holder.mTitle.setText(Html.fromHtml(node.getTitle()));
		holder.mPartNumber.setText(node.getProductCode());
		holder.mDescription.setText(Html.fromHtml(node.getProductDescription()));
		holder.mPrice.setText(node.getProductPrice());
		// A new listener is set on every bind, so a recycled row's button adds the product now
		// shown at this position.
		holder.btnAddToCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyAblileneDB db = new MyAblileneDB(
						ProductListFragment.this.getActivity());
				 ProductListNode productList = mCategoryList.get(position);
				// The cart entry is built only from the list fields, with quantity 1 and free
				// shipping "Y".
				ProductNodeShoppingCart product=new ProductNodeShoppingCart();
				product.setId(productList.getId());
				product.setProductCode(productList.getProductCode());
				product.setTitle(productList.getTitle());
				product.setImage(productList.getImage());
				product.setProductDescription(productList.getProductDescription());
				product.setProductPrice(productList.getProductPrice());
				product.setQuantity(1);
				product.setFreeShiping("Y");
				db.addOrUpdateShoppingProduct(product);
			
				if(mListener != null)
					mListener.onAddToCardClick();
			}
		});
		
		return view;
	}
	
	@Override
	public boolean onComplete(Object results) {
		// Starts as failure, so a null result or an exception while parsing returns true.
		boolean error = true;
		try {
			if(results == null) {
				
			} else if(results instanceof Cache) {
				Cache cache = (Cache)results;
				mCategoryList = (ArrayList<ProductListNode>) cache.cache;
				super.setAdapterData(mCategoryList);
				// The restored list also scrolls back to the first visible row saved with it.
				super.setListPosition(cache.position);
				error = false;
			} else {
				String val = results.toString();
				mCategoryList = new ProductListParser(val).getNodeList();
				super.setAdapterData(mCategoryList);
				error = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return error;
	}

	@Override
	public Object onDoInBackground(Bundle savedInstanceState) {
		Log.d(TAG, "onDoInBackground(Bundle savedInstanceState)");
		if(savedInstanceState != null && savedInstanceState.containsKey(TAG_CACHE)) {
			// The saved Cache is returned as it is, and onComplete recognises it by its type.
			return savedInstanceState.getSerializable(TAG_CACHE);
		}
		return STATE_DO_WORK;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState(Bundle outState)");
		try {
			// Only a loaded list is saved, with the first visible position, so a failed load is
			// fetched again.
			Cache cache = new Cache(mCategoryList, super.getListView().getFirstVisiblePosition());
			if(mCategoryList != null) {
				outState.putSerializable(TAG_CACHE, cache);
			}
		} catch (Exception e) {
			// Any failure, including from getListView, is only logged and leaves the Bundle
			// without a cache.
			Log.e(TAG, "", e);
		}
	}
	
	// listener default
	private ListClickedCallback mDummy = new ListClickedCallback() {
		@Override
		public void onItemSelected(BaseNode node, boolean isHotList) {
			// Only logs, so a row tap after detach never reaches the detached activity.
			Log.d(TAG, "ERROR With Listener");
		}
		
		@Override
		public void onAddToCardClick() {
			Log.d(TAG, "ERROR With Listener");
			
		}
	};
	
	private class ViewHolder {
		TextView mTitle;
		TextView mDescription;
		TextView mPartNumber;
		TextView mPrice;
		ImageView mImage;
		TextView btnAddToCard;
	}
	/**
	 * Serializable holder for a loaded list and its first visible row; the list is untyped and is
	 * cast back in onComplete.
	 */
	public static class Cache implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<?> cache = null;
		public int position = 0;
		
		public Cache(ArrayList<?> data, int pos) {
			cache = data;
			position = pos;
		}
	}
}

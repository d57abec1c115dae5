/*
 * Lists promotions fetched from the promotion address, which needs no arguments. onComplete fills
 * mPromotionsList either from a restored Cache or by parsing the fetched text, and getView shows
 * each promotion's title and image. A tap either reports the promotion to the host activity
 * through ListClickedCallback or opens its URL with a view intent. Each start of the fragment
 * sends a screen view named "Promotions".
 */
package com.telrevia.catalog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.api.Type;
import com.telrevia.api.UrlEncoder;
import com.telrevia.api.node.BaseNode;
import com.telrevia.api.node.PromotionListNode;
import com.telrevia.api.parser.PromotionListParser;
import com.telrevia.catalog.core.ListClickedCallback;
import com.telrevia.catalog.support.async.fragment.AsyncListFragment;
import com.google.analytics.tracking.android.MapBuilder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class PromotionsFragment extends AsyncListFragment {
	private final String TAG = "PromotionsFragment";
	private final String TAG_CACHE = TAG + "_cache";
	/**
	 * Loaded promotions, indexed by row position in getView and onItemClick.
	 */
	private ArrayList<PromotionListNode> mPromotionsList;
	private ListClickedCallback mListener;
	
	@Override
	public boolean useCache() {
		return false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// "&cd" sets the screen name for this app view hit.
		HomeActivity.getGaTracker().send(MapBuilder.createAppView()
				.set("&cd", "Promotions").build());
	}
	
	// call back to interface
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PromotionListNode node = mPromotionsList.get(position);
		
		if(node != null) {
			// A promotion with a real id and a type goes to the host; otherwise its URL is opened.
			// For example, id -1 with a URL, or a valid id with type NONE and a URL, opens the
			// URL; with no URL nothing happens.
			if(node.getId() != -1 && node.getType() != Type.NONE) {
				if(mListener != null) {
					mListener.onItemSelected(node, false);
				}
			} else if(node.getUrl() != null) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(node.getUrl()));
				startActivity(i);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ListClickedCallback, or this cast throws.
		mListener = (ListClickedCallback)activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Detach installs mDummy, whose methods do nothing.
		mListener = mDummy;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent, LayoutInflater inflater) {
		ViewHolder holder;
		
		if(view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_promotion, null, false);
			
			holder.mTextView = (TextView)view.findViewById(R.id.promo_title);
			holder.mImageView = (ImageView)view.findViewById(R.id.promo_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag(); 
		}
		
		PromotionListNode node = mPromotionsList.get(position);
		holder.mTextView.setText(Html.fromHtml(node.getTitle()));
		// Unlike the product list, no loading placeholder is passed here.
		UrlImageViewHelper.setUrlDrawable(holder.mImageView, node.getImage());
		return view;
	}

	@Override
	public String onGetAbsoluteUrl() {
		// The address is the same every time, and the fragment arguments are not read.
		return new UrlEncoder(UrlEncoder.UrlType.PROMOTION).toString();
	}

	@Override
	public Object onDoInBackground(Bundle savedInstanceState) {
		Log.d(TAG, "onDoInBackground(Bundle savedInstanceState)");
		if(savedInstanceState != null && savedInstanceState.containsKey(TAG_CACHE)) {
			// The saved Cache is returned as it is and is recognised by its type in onComplete.
			return savedInstanceState.getSerializable(TAG_CACHE);
		}
		return STATE_DO_WORK;
	}
	
	@Override
	public boolean onComplete(Object results) {
		// A null result or a parse failure leaves this true, and it is returned as the error flag.
		boolean error = true;
		try {
			if(results == null) {
				
			} else if(results instanceof Cache) {
				Cache cache = (Cache)results;
				mPromotionsList = (ArrayList<PromotionListNode>) cache.cache;
				super.setAdapterData(mPromotionsList);
				// A restored list also scrolls back to its saved first visible row.
				super.setListPosition(cache.position);
				error = false;
			} else {
				String val = results.toString();
				mPromotionsList = new PromotionListParser(val).getNodeList();
				super.setAdapterData(mPromotionsList);
				error = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return error;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState(Bundle outState)");
		try {
			// Only a loaded list is saved, with the first visible position.
			Cache cache = new Cache(mPromotionsList, super.getListView().getFirstVisiblePosition());
			if(mPromotionsList != null) {
				outState.putSerializable(TAG_CACHE, cache);
			}
		} catch (Exception e) {
			// Any failure, including from getListView, is only logged, and the Bundle then holds
			// no cache.
			Log.e(TAG, "" ,e);
		}
	}
	
	// listener default
	private ListClickedCallback mDummy = new ListClickedCallback() {
		@Override
		public void onItemSelected(BaseNode node, boolean isHotList) {
			
		}
		
		@Override
		public void onAddToCardClick() {
			
		}
	};
	
	private class ViewHolder {
		TextView mTextView;
		ImageView mImageView;
	}
	
	/**
	 * Serializable list and scroll position; the untyped list is cast back unchecked in
	 * onComplete.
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

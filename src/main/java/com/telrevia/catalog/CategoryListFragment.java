/*
 * Shows the category list from the mobile API with a promotions entry kept first, and hands taps
 * to the host activity. AsyncListFragment drives loading: onDoInBackground returns either a saved
 * Cache or STATE_DO_WORK, and onComplete gets either that Cache or the downloaded response. The
 * response is parsed with DefaultStateParser. onSaveInstanceState stores the list and scroll
 * position, so a recreated fragment can rebuild from them.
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
import android.widget.TextView;

import com.telrevia.api.Type;
import com.telrevia.api.UrlEncoder;
import com.telrevia.api.node.BaseNode;
import com.telrevia.api.node.DefaultStateNode;
import com.telrevia.api.node.PromotionsNode;
import com.telrevia.api.parser.DefaultStateParser;
import com.telrevia.catalog.core.ListClickedCallback;
import com.telrevia.catalog.support.async.fragment.AsyncListFragment;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryListFragment extends AsyncListFragment   {
	
	private final String TAG = "CategoryListFragment";
	/**
	 * The Bundle key under which the Cache is saved and looked up.
	 */
	private final String TAG_CACHE = "CategoryListFragment_cache";	
	private ArrayList<DefaultStateNode> mCategoryList;
	private ListClickedCallback mListener;
	
	/**
	 * Kept in each row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		ViewGroup mViewGroup;
		TextView mTextView;
	}
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Falls back to mDummy, so mListener is never null while attached.
		mListener = activity instanceof ListClickedCallback
				? (ListClickedCallback)activity
						:mDummy;
	}
	
	@Override
	public void onDetach () {
		super.onDetach();
		// After detaching, clicks reach mDummy and are only logged.
		mListener = mDummy;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Positions index mCategoryList as addNode left it, so position 0 is the promotions
			// node.
			BaseNode node = mCategoryList.get(position);
			// The last "&#174;" entity is replaced by a space when something other than a period
			// precedes it. For example, "Bolts&#174;" becomes "Bolts ". The result is used for
			// analytics and for CategoryCurrent.
			String catOut = node.getTitle().replaceAll("(.+)(?<!\\.)&#174;(?!\\\\d)", "$1 ");
			HomeActivity.getGaTracker().send(MapBuilder.createEvent("browse_part", "category", catOut, null).build());
			CategoryCurrent.setCurrentCategory(catOut);
			// Any failure here is logged, and onTaskStart is called with null.
			if(node.toString() == null) {
				throw new Exception("Null Node toString()");
			}
			mListener.onItemSelected(node,true);
		} catch (Exception e) {
			Log.e(TAG,"",e);
			super.onTaskStart(null);
		}
	}
	
	/**
	 * Initialised when the fragment is constructed, so it exists before onAttach picks a listener.
	 */
	private ListClickedCallback mDummy = new ListClickedCallback() {		
		@Override
		public void onItemSelected(BaseNode node, boolean isHotList) {
			Log.d(TAG,"ERROR With Listener");
		}

		@Override
		public void onAddToCardClick() {
			Log.d(TAG,"ERROR With Listener");			
		}
	};
	
	@Override
	public String onGetAbsoluteUrl() {		
		return new UrlEncoder(UrlEncoder.UrlType.MOBILE_API).toString();
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent, LayoutInflater inflater) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_new, null,false);
				holder.mViewGroup = (ViewGroup)convertView.findViewById(R.id.list_item_container);
				holder.mTextView = (TextView)convertView.findViewById(R.id.list_item_text);
				convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Alternating row shading: even positions are transparent, and odd ones such as position 3
		// get the opaque light grey 0xfff9f9f9.
		if(position % 2 == 0){
			holder.mViewGroup.setBackgroundColor(0x00000000);
		} else {
			holder.mViewGroup.setBackgroundColor(0xfff9f9f9);
		}
		
		DefaultStateNode  node = mCategoryList.get(position);
		// Titles are rendered as HTML, so entities such as &#174; show as symbols.
		holder.mTextView.setText(Html.fromHtml(node.getTitle()));			
		return convertView;
	}

	@Override
	public boolean onComplete(Object results) {
		// true signals a failure, false a successful load
		boolean success = true;
		
		try {
			// A null result is reported as a failure.
			if(results == null) {
				success = true;
			} else {
				if(results instanceof Cache) {
					Cache cache = (Cache)results;
					// The restored list was saved after addNode, so it already starts with the
					// promotions node, and addNode does not add a second one.
					mCategoryList = (ArrayList<DefaultStateNode>)cache.cache;
					mCategoryList = addNode(mCategoryList);
					super.setAdapterData(mCategoryList);
					// Restores the first visible row saved in onSaveInstanceState.
					super.setListPosition(cache.position);
					success = false;					
				} else {
					String data = results.toString();
					// Throws if the response type is not DEFAULT_STATE; the catch below then
					// reports failure.
					DefaultStateParser parser = new DefaultStateParser(data);
					mCategoryList = parser.getNodeList();
					mCategoryList = addNode(mCategoryList);
					super.setAdapterData(mCategoryList);
					success = false;
				}
			} 
		} catch (Exception e) {
			Log.e(TAG,"",e);
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Puts the promotions entry at the top of the list unless it is already there.
	 * @param nodeList
	 * @return
	 * @throws Exception 
	 */
	public ArrayList<DefaultStateNode> addNode(ArrayList<DefaultStateNode> nodeList) throws Exception {
		// A null list is returned unchanged. An empty list makes get(0) throw
		// IndexOutOfBoundsException. Otherwise the promotions node goes to index 0 unless the
		// first node's type is already PROMOTION, so repeated calls insert it only once.
		if(nodeList == null) {
			nodeList = null;
		} 
		
		else if(nodeList.get(0).getType() != Type.PROMOTION) {
			nodeList.add(0, PromotionsNode.getPromotionsNode());
		} 
						
		return nodeList;
	}
	
	@Override
	public Object onDoInBackground(Bundle savedInstanceState) {
		Log.d(TAG,"onDoInBackground(Bundle savedInstanceState)");
		// With a saved Cache the background step just hands it back, and onComplete rebuilds from
		// it instead of parsing a response.
		return savedInstanceState != null
				&& savedInstanceState.containsKey(TAG_CACHE)
				? savedInstanceState.getSerializable(TAG_CACHE)
				: STATE_DO_WORK;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG,"onSaveInstanceState(Bundle outState)");
		try {
			// A loaded list and the first visible position are saved together. Any exception, such
			// as one from getListView, is logged, and nothing is saved.
			Cache cache = new Cache(mCategoryList,super.getListView().getFirstVisiblePosition());
			// With no list loaded, nothing is stored, and the next onDoInBackground returns
			// STATE_DO_WORK.
			if(mCategoryList != null) {
				outState.putSerializable(TAG_CACHE, cache);
			}
		} catch(Exception e) {
			Log.e(TAG,"",e);
		}
	}
	
	/**
	 * Goes into a Bundle through putSerializable, so the nodes held in cache must be Serializable
	 * as well.
	 */
	public static class Cache implements Serializable {
		public Cache(ArrayList<?> data, int pos) {
			cache = data;
			this.position = pos;
		}

		private static final long serialVersionUID = 1L;
		
		public ArrayList<?> cache = null;
		
		public int position = 0;
	}

}

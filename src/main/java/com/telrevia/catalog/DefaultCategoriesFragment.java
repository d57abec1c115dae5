/*
 * Shows the subcategories of one catalog node as an image grid built on the async grid base class.
 * The base class gets the request address from onGetAbsoluteUrl and passes the response to
 * onComplete, which fills mCategoryList and the adapter. It then calls getView for each cell, and
 * a tap hands the chosen node to the host activity through mListener. Loading and cell drawing
 * share mCategoryList and columntCount.
 */
package com.telrevia.catalog;

import android.app.Activity;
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
import com.telrevia.api.node.DefaultCategoriesNode;
import com.telrevia.api.parser.DefaultCategoriesParser;
import com.telrevia.catalog.core.ListClickedCallback;
import com.telrevia.catalog.support.async.fragment.AsyncGridFragment;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class DefaultCategoriesFragment extends AsyncGridFragment {

	private final String TAG = "CategoryDetailFragment";

	/**
	 * Installed on detach, so a click that arrives later only logs a message and never reaches a
	 * detached activity.
	 */
	private ListClickedCallback mDummy = new ListClickedCallback() {
		@Override
		public void onItemSelected(BaseNode node, boolean isHotList) {
			Log.d(TAG, "ERROR With Listener");
		}

		@Override
		public void onAddToCardClick() {
			Log.d(TAG, "ERROR With Listener");
		}
	};
	private ListClickedCallback mListener;

	private ArrayList<DefaultCategoriesNode> mCategoryList;

	/**
	 * Starts at 1 and is read from the column_count resource only when the response arrives as a
	 * raw string to parse.
	 */
	private int columntCount = 1;

	@Override
	public String onGetAbsoluteUrl() {
		// Stays null when the node_info argument is missing or is not valid JSON, because the
		// exception is only logged.
		String url = null;
		try {
			// Create a JSONObject from the fragment arguments
			JSONObject obj = new JSONObject(getArguments().getString("node_info"));
			BaseNode node = new BaseNode(obj);
			url = new UrlEncoder(UrlEncoder.UrlType.MOBILE_API).addId(node.getId()).toString();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return url;
	}

	@Override
	public boolean onComplete(Object results) {
		try {
			// An already parsed list is used as it is, and the column count is left unchanged on
			// this path.
			if (results instanceof ArrayList) {
				mCategoryList = (ArrayList<DefaultCategoriesNode>) results;
				setAdapterData(mCategoryList);
			}
			else {
				String data = results.toString();
				mCategoryList = new DefaultCategoriesParser(data).getNodeList();
				setAdapterData(mCategoryList);
				columntCount = getResources().getInteger(R.integer.column_count);
				setNumColumns(columntCount);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			// Returns true only when parsing or filling the adapter throws; a successful load
			// returns false.
			return true;
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements
		// ListClickedCallback.
		mListener = (ListClickedCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = mDummy;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mListener.onItemSelected(mCategoryList.get(position), false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_grid_image, null, false);

			mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.text);
			mViewHolder.mImage = (ImageView) convertView.findViewById(R.id.image);
			mViewHolder.mDivider = (TextView) convertView.findViewById(R.id.grid_divider);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Finds where the last grid row begins, at totalRows * columntCount. With 7 items and 3
		// columns, totalRows is 2 and the remainder is 1, so positions 6 and up lose the divider.
		// With 6 items the remainder is 0, totalRows drops to 1, and positions 3 to 5 lose it.
		int totalRows = mCategoryList.size() / columntCount;
		int lastRowCount = mCategoryList.size() % columntCount;
		if (lastRowCount == 0){
			totalRows--;
		}
		
		// Hide the divider on the last row of the grid
		if (position >= totalRows * columntCount)
			mViewHolder.mDivider.setVisibility(View.GONE);
		else 
			mViewHolder.mDivider.setVisibility(View.VISIBLE);

		DefaultCategoriesNode node = mCategoryList.get(position);


		mViewHolder.mTextView.setText(Html.fromHtml(node.getTitle()));
		UrlImageViewHelper.setUrlDrawable(mViewHolder.mImage, node.getImage(), R.drawable.ic_loading);

		return convertView;
	}

	/**
	 * Keeps the child views on the recycled cell through setTag, so findViewById runs once for
	 * each inflated cell.
	 */
	private class ViewHolder {
		TextView mTextView;
		ImageView mImage;
		TextView mDivider;
	}
}

/*
 * Adapts a list to a ListView by delegating row creation to an AdapterListener, along with one
 * inflater made from the constructor's context. Count, item and id come from the list itself.
 */
package com.telrevia.catalog.support.async.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter whose rows are built by its AdapterListener. A null list counts as empty. The list
 * is kept, not copied, so changes to it show after notifyDataSetChanged.
 */
public class Adapter extends BaseAdapter {
	private final AdapterListener mListener;
	private final LayoutInflater mInflater;
	private final ArrayList<?> mData;

	public Adapter(AdapterListener listener, Context context, ArrayList<?> data) {
		mListener = listener;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	/**
	 * The list given to the constructor, possibly null.
	 */
	public ArrayList<?> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// The position must be below getCount(), which is 0 for a null list.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mListener.getView(position, convertView, parent, mInflater);
	}
}

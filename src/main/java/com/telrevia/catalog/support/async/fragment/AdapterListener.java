/*
 * Supplies the view for one list position, given a convert view, its parent and an inflater.
 */
package com.telrevia.catalog.support.async.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface AdapterListener {
	View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
}

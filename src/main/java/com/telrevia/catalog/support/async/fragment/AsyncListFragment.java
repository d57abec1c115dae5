package com.telrevia.catalog.support.async.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrevia.catalog.R;

import java.util.ArrayList;

/**
 * An Asynchronous Fragment with View Switcher Capability to enable easy data loading<p>
 * 1. Override "onCreate": Creates your layout that you are using
 * 2. Override "onDoInBackground": Return data saved earlier or null to start loading<br>
 * 3. Override "onComplete": Do any work while a view is visible (AlphaAnimation or Asynchronous...ect ect) DO NOT USE findViewByIds, use getView().findViewById<br>
 * 4. (optional) Override "useCache": Deciding on using a cache or not
 */

public abstract class AsyncListFragment extends AsyncFragment implements AdapterView.OnItemClickListener, AdapterListener {
	/**
	 * Null until setAdapter runs.
	 */
	private ListView mListView; // List View Component
	
	@Override
	public View onCreate(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view__list, container, false);
	}

	@SuppressWarnings("unchecked")
	public void setAdapterData(final ArrayList<?> data) {
		// The cast changes only the static type; no copy is made here.
		setAdapter(new Adapter(this, super.getActivity(), (ArrayList<Object>) data));
	}
	
	public void setListPosition(final int i) {
		// A negative index becomes 0; this throws if no adapter was set yet.
		getListView().setSelection((i<0)?0:i);
	}
	
	/**
	 * Sets the adapter of the list and attaches the list view of the layout.
	 * 
	 * @return: void.
	 * 
	 * @param: adapter (Adapter)
	 */
	public void setAdapter(final Adapter adapter) {
		// Found inside the main view, so this needs onCreateView to have run and a layout with id
		// list.
		mListView = (ListView) super.findViewById(R.id.list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Grabs the current ListView of the Fragment<p>
	 * WARNING: <b>NULL IS RETURNED IF NO ADAPTER WAS SET</b>
	 * 
	 * @return	ListView	the current list view of the Fragment
	 */
	public ListView getListView() { return mListView; }
	
	public Adapter getAdapter() { return (mListView != null)?((Adapter)mListView.getAdapter()):(null); }
}

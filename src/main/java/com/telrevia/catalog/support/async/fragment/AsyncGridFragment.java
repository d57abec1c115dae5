package com.telrevia.catalog.support.async.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telrevia.catalog.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An Asynchronous Fragment with View Switcher Capability to enable easy data loading<p>
 * 1. Override "onCreate": Creates your layout that you are using
 * 2. Override "onDoInBackground": Return data saved earlier or null to start loading<br>
 * 3. Override "onComplete": Do any work while a view is visible (AlphaAnimation or Asynchronous...ect ect) DO NOT USE findViewByIds, use getView().findViewById<br>
 * 4. (optional) Override "useCache": Deciding on using a cache or not
 */

public abstract class AsyncGridFragment extends AsyncFragment implements AdapterView.OnItemClickListener, AdapterListener {
	private final String TAG = "CategoryDetailFragment";
	
	/**
	 * Built from TAG, so changing TAG means state saved under the old key is not found and a
	 * download starts.
	 */
	private final String KEY_CACHE = TAG + "_cache";
	
	private GridView mGridView;
	private int mNumCulumns = 1;
	
	/**
	 * Saved-state snapshot of adapter data, selected position and column count; the list contents
	 * must also be serializable.
	 */
	public static class Cache implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<?> cache = null;
		public int position = 0, numColumn = 0;
		
		public Cache(final ArrayList<?> data, final int pos, final int c) {
			cache		= data;
			position	= pos;
			numColumn	= c;
		}
	}
	
	@Override
	public View onCreate(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view__grid, container, false);
	}
	
	@Override
	public Object onDoInBackground(final Bundle savedInstanceState) {
		Log.d(TAG, "onDoInBackground(Bundle savedInstanceState)");
		// Restores only the column count and data here; setAdapter applies the count once the grid
		// exists.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CACHE)) {
			Log.d(TAG, "onDoInBackground(Bundle savedInstanceState) Cache Found!");
			final Cache c = (Cache) savedInstanceState.get(KEY_CACHE);
			
			mNumCulumns = c.numColumn;
			return c.cache;
		} else {
			Log.d(TAG, "onDoInBackground(Bundle savedInstanceState) Cache Not Found!");
			return STATE_DO_WORK; // Do some more work
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Before setAdapter, getAdapter() is null; the exception is logged, nothing is saved, and
		// the next start downloads again.
		try {
			outState.putSerializable(KEY_CACHE,
					new Cache(
							getAdapter().getData(),
							getGridView().getSelectedItemPosition(),
							mNumCulumns));
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void setAdapterData(final ArrayList<?> data) {
		// The cast changes only the static type; no copy is made here.
		setAdapter(new Adapter(this, super.getActivity(), (ArrayList<Object>) data));
	}
	
	public void setListPosition(final int i) {
		// A negative index becomes 0; this throws if no adapter was set yet.
		getGridView().setSelection((i<0)?0:i);
	}
	
	/**
	 * Stored so a later setAdapter applies it even when the grid does not exist yet.
	 */
	public void setNumColumns(final int i) {
		mNumCulumns = i;
		if (getGridView() != null) {
			getGridView().setNumColumns(i);
		}
	}
	
	/**
	 * Sets the adapter of the grid and attaches the grid view of the layout.
	 * 
	 * @return: void.
	 * 
	 * @param: adapter (Adapter)
	 */
	public void setAdapter(final Adapter adapter) {
		// Found inside the main view, so this needs onCreateView to have run and a layout with id
		// grid.
		mGridView = (GridView) super.findViewById(R.id.grid);
		mGridView.setAdapter(adapter);
		mGridView.setNumColumns(mNumCulumns);
		mGridView.setOnItemClickListener(this);
	}
	
	/**
	 * Grabs the current GridView of the Fragment<p>
	 * WARNING: <b>NULL IS RETURNED IF NO ADAPTER WAS SET</b>
	 * 
	 * @return	GridView	the current grid view of the Fragment
	 */
	public GridView getGridView() { return mGridView; }
	
	/**
	 * Null until setAdapter runs.
	 */
	public Adapter getAdapter() { return (mGridView != null)?((Adapter)mGridView.getAdapter()):(null); }
}

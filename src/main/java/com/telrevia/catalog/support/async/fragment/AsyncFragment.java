package com.telrevia.catalog.support.async.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrevia.catalog.R;
import com.telrevia.catalog.core.cache.CacheManager;

/**
 * Wraps the subclass layout in an AsyncFragmentView and fills it from the SQL cache, then saved
 * state, then a download.
 */
public abstract class AsyncFragment extends Fragment implements AsyncFragmentListener {
	private final String TAG = "\t" + getClass().getSimpleName() + ": ";
	
	// Task States
	protected final Object STATE_DO_WORK			= null;
	/**
	 * Return values for onComplete: false shows the main view and caches the response, true shows
	 * the error view and skips the cache.
	 */
	protected final boolean STATE_TASK_COMPLETE		= false;
	protected final boolean STATE_TASK_COMPLETE_ERROR	= true;
	
	// Activity Components
	private AsyncFragmentHandler mAsyncFragmentHandler;
	private AsyncFragmentView mAsyncFragmentView;
	
	/**
	 * Allows you to enable or disable the SQL Cache, by default it is on as true.
	 * @return: return true or false
	 */
	public boolean useCache() { return true; }
	
	/**
	 * Override the onCreate method similar to a normal Fragment in Android (ONLY ONCE) found in the onCreateView method
	 * @param 	inflater:	(LayoutInflater)
	 * @param	container:	(ViewGroup)
	 * @param	bundle:		(Bundle)
	 * @return	your view:	(View)
	 */
	public abstract View onCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		Log.i(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");

		// The subclass view becomes the switcher's main view; the switcher, not this view, is
		// handed to the framework.
		View v = onCreate(inflater, container, savedInstanceState);
		
		mAsyncFragmentView = new AsyncFragmentView(getActivity(), this);
		mAsyncFragmentView.setErrorView(R.layout.view__loading_error);
		mAsyncFragmentView.setLoadingView(R.layout.view__loading_progress);
		mAsyncFragmentView.setView(v);
		
		return mAsyncFragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		boolean result = false;
		String url = onGetAbsoluteUrl();
		// A fresh cache hit returns early, so onDoInBackground and any saved state are not
		// consulted.
		if (useCache()) {
			Log.i(TAG, "Checking SQL Cache");
			
			if (url != null) {
				CacheManager manager = new CacheManager(super.getActivity());
				Log.i(TAG, "Checking SQL Cache Now!");
				if (!manager.isExpired(url)) {
					String data = manager.popCache(url);
					manager.close();
					
					result = (data != null);
					Log.i(TAG, "Was SQL Cache Found: " + result);
					if (result) {
						// Cached text arrives as a String, just like a network body; a
						// successful onComplete leaves the fresh entry as it is.
						onTaskComplete(null, data);
						return;
					}
				}
				manager.close();
			}
		}
		
		Log.i(TAG, "Checking Bundled Cache!");
		Object obj = onDoInBackground(savedInstanceState);
		
		result = (obj != null);
		Log.i(TAG, "Was Bundled Cache Found: " + result);
		if (result) {
			onTaskComplete(null, obj);
		} else {
			onTaskStart(url);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop()");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach()");
		
		// Avoid a null pointer when no task was started
		if (mAsyncFragmentHandler == null) {
			mAsyncFragmentHandler = new AsyncFragmentHandler(this);
		}
		mAsyncFragmentHandler.cancel(super.getActivity());
		
		mAsyncFragmentHandler = null;
	}
	
	@Override
	public void onTaskStart(String url) {
		if (url == null) { // Check to see if you want to do a task but no URL was given
			url = onGetAbsoluteUrl();
		}
		
		// The handler sends the request from its constructor, so creating it starts the download.
		mAsyncFragmentHandler = new AsyncFragmentHandler(this, super.getActivity(), url);
	}

	@Override
	public void onTaskCreated() {
		// Loading view appears once the HTTP client reports the request has started.
		mAsyncFragmentView.setCurrentState(AsyncFragmentView.State.PENDING);
	}

	@Override
	public void onTaskComplete(Throwable e, Object response) {
		// A null response takes the error branch even when no exception was given.
		if (e == null && response != null) {
			boolean state = onComplete(response);
			mAsyncFragmentView.setCurrentState((state==STATE_TASK_COMPLETE_ERROR)?AsyncFragmentView.State.ERROR:AsyncFragmentView.State.COMPLETE);
			
			if (state == STATE_TASK_COMPLETE) {
				String url = onGetAbsoluteUrl();
				if (url != null && response instanceof String) {
					CacheManager manager = new CacheManager(super.getActivity());
					// Only a successful onComplete stores a String response (a download or a cache
					// hit, not an object restored from saved state) under the URL, replacing an
					// expired entry; a fresh one is kept as it is.
					boolean insert = manager.insert(url, response.toString(), manager.isExpired(url));
					manager.close();
					
					Log.i(TAG, "Data Cached: " + insert);
				}
			}
		} else {
			Log.e(TAG, "", e);
			mAsyncFragmentView.setCurrentState(AsyncFragmentView.State.ERROR);
		}
	}
	
	/**
	 * Returns an absolute URL to be used for task 
	 * @return: (String) absolute URL
	 */
	public abstract String onGetAbsoluteUrl();
	
	/**
	 * Called when the activity is created, before any download is started.
	 * 	- To work properly if "savedInstanceState" is null then return a null object, else preform your data processing here.
	 *  - A non null object returned will be sent to the "onComplete" method and no download is started
	 * 
	 * @param	savedInstanceState:	(Bundle) a bundle of data that was given by the Activity
	 * @return	Object:				return null or an object that will be passed to the "onComplete" method
	 */
	public abstract Object onDoInBackground(final Bundle savedInstanceState);

	/**
	 * Called with the loaded data.  If you want to hold these object use
	 * 	getView().findViewById(INT_ID) and NOT findViewById(INT_ID)
	 * 
	 * @param: response: (Object) the loaded data
	 * @return: boolean:<p>
	 * <ul>
	 * 		<li>If: true, the error view is shown and the SQL Cache will not be called</li>  
	 * 		<li>If: false, the SQL Cache will be called automatically</li>
	 * 	<ul>
	 */
	public abstract boolean onComplete(Object response);
	
	/**
	 * Returns the view saved by onCreate
	 */
	@Override
	public View getView() {
		// Returns the subclass view, not the switcher; null before onCreateView.
		return (mAsyncFragmentView == null)?null:mAsyncFragmentView.get();
	}
	
	/**
	 * Finds a view inside the view saved by onCreate
	 * @param id: (INT) of the current object
	 * @return the found view, or null
	 */
	public View findViewById(int id) {
		return (mAsyncFragmentView == null)?null:mAsyncFragmentView.get().findViewById(id);
	}
}

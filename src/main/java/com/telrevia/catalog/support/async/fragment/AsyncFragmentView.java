package com.telrevia.catalog.support.async.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.telrevia.catalog.R;

/**
 * Holds exactly one child at a time: the loading, error or main view.
 */
public class AsyncFragmentView extends ViewSwitcher implements View.OnClickListener {
	// View Components
	private View mErrorView, mLoadingView, mMainView;
	private Button mButton;
	
	// Class Components
	private AsyncFragmentListener mAsyncFragmentListener;
	private State mCurrentState;
	
	private final LayoutInflater mInflater;
	
	public AsyncFragmentView(Context context, AsyncFragmentListener listener) {
		super(context);
		
		mAsyncFragmentListener = listener;
		mInflater = LayoutInflater.from(context);
		
		// Set default params
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		super.setLayoutParams(params);
	}
	
	/**
	 * Sets the error view. This is the view inflated when the task has failed.
	 * 
	 * @return: void.
	 * 
	 * @param: res (INT) R.layout.FILENAME
	 */
	public void setErrorView(final int res) {
		// Inflated without a parent so it can be attached later; it must be set before
		// setCurrentState(ERROR).
		mErrorView = mInflater.inflate(res, null, false);
	}
	
	/**
	 * Sets the loading view. This is the view inflated when the task has started.
	 * 
	 * @return: void.
	 * 
	 * @param: res (INT) R.layout.FILENAME
	 */
	public void setLoadingView(final int res) {
		mLoadingView = mInflater.inflate(res, null, false);
	}
	
	/**
	 * Sets the view. This is the view inflated when the task has completed.
	 * 
	 * @return: void.
	 * 
	 * @param: res (INT) R.layout.FILENAME
	 */
	public void setView(final int res) {
		mMainView = mInflater.inflate(res, null, false);
	}
	
	/**
	 * Sets the view. This is the view when the task has completed.
	 * 
	 * @return: void.
	 * 
	 * @param: view (View) view object
	 */
	public void setView(final View view) {
		mMainView = view;
	}
	
	public State getState() {
		return mCurrentState;
	}
	
	/**
	 * Grabs the current main View which could be used for any custom views
	 * 
	 * @return	View	the current view of the Fragment
	 */
	public View get() { return mMainView;
	}
	
	public void setCurrentState(final State state) {
		// State must not be null; a switch on null throws.
		mCurrentState = state;
		// Each branch removes all children first: ViewSwitcher takes at most two children, and
		// adding an already attached view throws.
		switch (state) {
			case PENDING:
				super.removeAllViews();
				super.addView(mLoadingView);
				break;
			case ERROR:
				super.removeAllViews();
				super.addView(mErrorView);
				
				// The error layout must contain loading_view_error_retry, or the cast or the
				// listener call fails.
				mButton = (Button) mErrorView.findViewById(R.id.loading_view_error_retry);
				mButton.setOnClickListener(this);
				break;
			case COMPLETE:
				super.removeAllViews();
				super.addView(mMainView);
				break;
		}
	}
	
	@Override
	public void onClick(final View v) {
		// A null URL makes the listener look the URL up again.
		if (v == mButton) {
			mAsyncFragmentListener.onTaskStart(null);
		}
	}
	
	/**
	 * Enums called for State machine when callbacks are invoked
	 */
	public enum State {
		PENDING, ERROR, COMPLETE 
	};
}

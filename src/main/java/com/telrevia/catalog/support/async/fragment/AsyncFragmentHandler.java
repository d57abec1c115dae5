/*
 * Runs an HTTP GET through its own AsyncHttpClient and forwards the client's callbacks to an
 * AsyncFragmentListener: start becomes onTaskCreated, and both success and failure become
 * onTaskComplete, with the Throwable null on success. Only the three-argument constructor sends a
 * request. The one-argument form sends nothing, so its cancel call only reaches requests made
 * through that new client.
 */
package com.telrevia.catalog.support.async.fragment;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class AsyncFragmentHandler extends AsyncHttpResponseHandler {
	private final String TAG = "AsyncFragmentHandler";
	
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private final AsyncFragmentListener mListener;
	
	public AsyncFragmentHandler(final AsyncFragmentListener listener) {
		mListener = listener;
	}
	
	public AsyncFragmentHandler(final AsyncFragmentListener listener, final Context context, final String absoluteUrl) {
		mListener = listener;
		// The request is sent from inside the constructor, after mListener is set, so any callback
		// that follows can use the listener.
		mClient.get(context, absoluteUrl, this);	
		Log.d(TAG, "Loading Url: " + absoluteUrl);
	}
	
	public void cancel(final Context context) {
		mClient.cancelRequests(context, true);
	}
	
	public AsyncHttpClient getClient() { return mClient; }
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
		mListener.onTaskCreated();
	}
	
	@Override
	public void onSuccess(final String response) {
		super.onSuccess(response);
		Log.d(TAG, "onSuccess(String response)");
		mListener.onTaskComplete(null, response);
	}

	@Override
	public void onFailure(final Throwable e, final String response) {
		super.onFailure(e, response);
		Log.d(TAG, "onFailure(Throwable e, String response)");
		// Because the Throwable is passed on, AsyncFragment shows its error view even when a
		// response body arrived.
		mListener.onTaskComplete(e, response);
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "onFinish()");
	}
	
}

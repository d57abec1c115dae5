package com.telrevia.catalog.support.async.fragment;

/**
 * One load: start a request, show loading, report the result.
 */
public interface AsyncFragmentListener {
	public void onTaskStart(String url); // Start the Task Creation
	public void onTaskCreated(); // Set the Task to create
	public void onTaskComplete(Throwable e, Object response); // Complete the Task
}

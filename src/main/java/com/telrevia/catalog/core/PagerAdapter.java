/*
 * Backs a pager with an in-memory list that only grows. pushFragment appends and notifies,
 * getCount is the list size, and getItem returns the stored fragment for a position, which must be
 * below getCount.
 */
package com.telrevia.catalog.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per pushed fragment, in push order.
 */
public class PagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Adds a page at the end and tells the pager.
	 */
	public void pushFragment(Fragment fragment) {
		mFragments.add(fragment);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}

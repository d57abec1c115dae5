/*
 * Keeps a one-line breadcrumb trail up to date by rebuilding it from scratch whenever the title is
 * set, an activity is attached, or that activity's back stack changes. updateCrumbs is the only
 * place that builds the text, so all three paths produce the same result.
 */
package android.support.v4.app;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's own breadcrumb view (no support library has one): a TextView whose text is the trail
 * "Root > Entry1 > Entry2", the root title from setTitle, then each back-stack entry's breadcrumb
 * title, oldest first. Entries without a breadcrumb title are skipped. It follows the back stack of
 * the activity given to setActivity.
 */
public class FragmentBreadCrumbs extends TextView implements FragmentManager.OnBackStackChangedListener {
	private static final String SEPARATOR = " > ";

	private FragmentActivity mActivity;
	private CharSequence mTitle;

	public FragmentBreadCrumbs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Follows this activity's support back stack from now on.
	 */
	public void setActivity(FragmentActivity activity) {
		mActivity = activity;
		mActivity.getSupportFragmentManager().addOnBackStackChangedListener(this);
		// Rebuilds at once, so entries already on the stack show without waiting for a change.
		updateCrumbs();
	}

	/**
	 * Sets the root crumb. The short title is not shown.
	 */
	public void setTitle(CharSequence title, CharSequence shortTitle) {
		mTitle = title;
		updateCrumbs();
	}

	@Override
	public void onBackStackChanged() {
		updateCrumbs();
	}

	private void updateCrumbs() {
		SpannableStringBuilder trail = new SpannableStringBuilder();
		if (mTitle != null) {
			trail.append(mTitle);
		}
		if (mActivity != null) {
			FragmentManager fm = mActivity.getSupportFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
				CharSequence crumb = fm.getBackStackEntryAt(i).getBreadCrumbTitle();
				if (crumb == null) {
					continue;
				}
				// A separator goes only between parts. With title "Home" and crumbs "Tools", none
				// and "Drills", the text is "Home > Tools > Drills". With no title, it starts at
				// "Tools".
				if (trail.length() > 0) {
					trail.append(SEPARATOR);
				}
				trail.append(crumb);
			}
		}
		setText(trail);
	}
}

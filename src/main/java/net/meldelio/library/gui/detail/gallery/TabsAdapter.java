/*
 * Keeps an action bar's tabs and a view pager in step. addTab appends a tab together with the
 * fragment class and arguments for its page, and getItem creates that fragment on demand. A
 * selected tab moves the pager, and the page the pager settles on selects its tab. The three lists
 * are parallel, so index i of each belongs to the same tab.
 */
package net.meldelio.library.gui.detail.gallery;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One pager page per action bar tab: a selected tab shows its page, a shown page selects its tab.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener {
	private FragmentActivity mActivity;
	private ActionBar mActionBar;
	private ViewPager mPager;
	private ArrayList<ActionBar.Tab> mTabs = new ArrayList<ActionBar.Tab>();
	private ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
	private ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

	public TabsAdapter(FragmentActivity activity, ActionBar actionBar, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
		mActionBar = actionBar;
		mPager = pager;
		// The adapter installs itself on the pager, so the pager asks it for pages from the start.
		mPager.setAdapter(this);
	}

	public void addTab(ActionBar.Tab tab, Class<?> fragmentClass, Bundle args) {
		// The listener and the list entries are set before the tab reaches the action bar, because
		// adding a tab can select it at once, and onTabSelected then looks it up in mTabs.
		tab.setTabListener(this);
		mTabs.add(tab);
		mClasses.add(fragmentClass);
		mArgs.add(args);
		mActionBar.addTab(tab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Each call builds a new fragment from the stored class name and arguments bundle.
		return Fragment.instantiate(mActivity, mClasses.get(position).getName(), mArgs.get(position));
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The tab is selected only when it is not already selected, so a tab click that moved the
		// pager does not select the tab a second time.
		super.setPrimaryItem(container, position, object);
		// object is null while the pager has no pages
		if (object != null && mActionBar.getSelectedTab() != mTabs.get(position))
			mTabs.get(position).select();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mPager.setCurrentItem(mTabs.indexOf(tab));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}

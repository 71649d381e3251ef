/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each page is added to the pager when
 * it is created and removed when it is destroyed, and the view itself is the key for the page.
 */
package com.veltedor.diapersapp.act;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PageViewAdapter extends PagerAdapter {

	private List<View> views = new ArrayList<View>();

	public PageViewAdapter(List<View> views) {
		// Keeps the caller's list object rather than a copy, so getCount reflects whatever that
		// list holds.
		this.views = views;
	}
	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * 重要是这里instantiateItem方法
	 * 作为换页 
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		// Returning the view itself as the page key is what lets isViewFromObject match by
		// identity.
		return views.get(position);

	}

	/**
	 * 销毁页面时
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView(views.get(position));

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}

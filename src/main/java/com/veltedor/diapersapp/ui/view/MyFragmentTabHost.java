/*
 * A FragmentTabHost whose addTab does the normal tab setup and then calls getTabContentView,
 * ignoring the returned container; everything else is inherited.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.widget.TabHost;

public class MyFragmentTabHost extends FragmentTabHost {

	public MyFragmentTabHost(Context context) {
		super(context);
	}

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTab(TabHost.TabSpec tabSpec) {
		super.addTab(tabSpec);

		getTabContentView();
	}

}

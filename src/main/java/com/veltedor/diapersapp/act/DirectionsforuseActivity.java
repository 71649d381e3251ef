/*
 * Shows a swipeable guide of full-page images with a row of dots marking the current page.
 * onCreate sets the context and the image list, then calls initViews, which needs both. initViews
 * builds one ImageView page and one dot per image, highlights the first dot, and hands the pages
 * to the adapter. Page changes reach onPageSelected, which moves the highlight to the new page's
 * dot.
 */
package com.veltedor.diapersapp.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.util.ArrayList;

public class DirectionsforuseActivity extends BleBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ArrayList<View> pageViews;
    private int[] guideImageIds;
    private PagerAdapter pagerAdapter;
    private ImageView[] dotViews = null;
    private Context context;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator);

        pageViews = new ArrayList<View>();
        // dotViews and pageViews share indexes with guideImageIds, so page i's dot is dotViews[i].
        dotViews = new ImageView[guideImageIds.length];
        // 加载guide页面
        for (int i = 0; i < guideImageIds.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setBackgroundResource(guideImageIds[i]);
            pageViews.add(iv);

            dotViews[i] = new ImageView(context);
            dotViews[i].setBackgroundResource(R.drawable.dot);
            if (i == 0)
                dotViews[0].setBackgroundResource(R.drawable.dot_f);
            indicatorLayout.addView(dotViews[i]);
        }
        pagerAdapter = new PageViewAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // The activity is its own listener, and of the three callbacks only onPageSelected does
        // anything.
        viewPager.setOnPageChangeListener(this);
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The selected dot gets the focused drawable and every other dot gets the plain one;
        // position must be less than dotViews.length.
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[position].setBackgroundResource(R.drawable.dot_f);
            if (position != i) {
                dotViews[i].setBackgroundResource(R.drawable.dot);
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_directionsforuse);
        // context must be set before initViews, which creates the page and dot views with it.
        context=this;
        setTitle(R.string.use_instruction);
        // Three guide images, so three pages and three dots.
        guideImageIds = new int[] { R.drawable.use_the_help_01, R.drawable.use_the_help_02, R.drawable.use_the_help_03 };
        initViews();
    }
}

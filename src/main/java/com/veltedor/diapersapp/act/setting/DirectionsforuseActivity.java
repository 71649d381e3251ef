/*
 * Shows the help images as swipeable pages with a row of dots marking the current page. initViews
 * builds one ImageView and one dot for each id in imageIds, so the pages and dots always match in
 * number. The activity listens to page changes and moves the highlighted dot. onClick and the
 * scroll callbacks do nothing.
 */
package com.veltedor.diapersapp.act.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.PageViewAdapter;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.util.ArrayList;

public class DirectionsforuseActivity extends BleBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;
    private Context context;
    private ImageView[] dots = null;
    private int[] imageIds;
    private LinearLayout indicatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_directionsforuse);
        context = DirectionsforuseActivity.this;
        setTitle(R.string.use_instruction);
        // Adding an id here adds both a page and a dot.
        imageIds = new int[]{R.drawable.use_the_help_01, R.drawable.use_the_help_02, R.drawable.use_the_help_03};
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
        pageViews = new ArrayList<View>();
        dots = new ImageView[imageIds.length];
        // Page i and dots[i] are created together, so a page index can be used directly as a dot
        // index.
        for (int i = 0; i < imageIds.length; i++) {
            ImageView imageView = new ImageView(context);
            //ImageView图像显示控件
            imageView.setBackgroundResource(imageIds[i]);
            //加载图像到控件中
            pageViews.add(imageView);
            dots[i] = new ImageView(context);
            dots[i].setBackgroundResource(R.drawable.dot);
            // Page 0 is shown first, so its dot starts highlighted.
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.dot_f);
            }
            indicatorLayout.addView(dots[i]);
        }
        pagerAdapter = new PageViewAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The dot at position is highlighted and every other dot is reset. For example, moving to
        // page 2 of 3 sets dots[2] to dot_f and dots[0] and dots[1] to dot.
        for (int i = 0; i < dots.length; i++) {
            dots[position].setBackgroundResource(R.drawable.dot_f);
            if (position != i) {
                dots[i].setBackgroundResource(R.drawable.dot);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}

/*
 * Introductory pager shown before login. It builds the page views and one indicator dot per page,
 * then wires the pager to a PageViewAdapter. On each page change the matching dot is highlighted
 * and the start button is shown only past the first page. Pressing the button stores the welcome
 * flag in the shared preferences file, opens LoginActivity and finishes this screen.
 */
package com.veltedor.diapersapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.user.LoginActivity;

import java.util.ArrayList;

public class WelcomeActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private Context context;
	private PagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private Button startButton;
	private LinearLayout  indicatorLayout;//包含了页面数量的小圆点布局
	private ImageView[] dots = null;	// 表示向导的小圆点数组
	private ArrayList<View> pageViews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_welcome);
		context = this;
		pageViews = new ArrayList<View>();
		View view1,view2;
		View.inflate(this, R.layout.xuxu_welcome1, null);
		view1 = View.inflate(this, R.layout.xuxu_welcome2, null);
		view2 = View.inflate(this, R.layout.xuxu_welcome3, null);
		pageViews.add(view1);
		pageViews.add(view2);
		initViews();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		startButton = (Button) findViewById(R.id.start_Button);
		startButton.setOnClickListener(this);
		indicatorLayout = (LinearLayout)findViewById(R.id.indicator);

		int length = pageViews.size();

		//添加小圆点的图片
		dots = new ImageView[length];
		// dots gets exactly one entry per page, which onPageSelected relies on when it indexes
		// dots by position. The first dot starts highlighted because the pager opens on page 0.
		for (int i = 0; i < length; i++) {
			dots[i] = new ImageView(context);
			dots[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dots[i].setBackgroundResource(R.drawable.dot);
			if(i == 0){
				dots[i].setBackgroundResource(R.drawable.dot_f);
			}
			indicatorLayout.addView(dots[i]);
		}

		pagerAdapter = new PageViewAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageSelected(int position) {
		// pageViews holds two pages, so position 1 is the last page and the only one that shows
		// the start button.
		if(position > 0){
			startButton.setVisibility(View.VISIBLE);
		}else{
			startButton.setVisibility(View.GONE);
		}
		// The selected dot is set to dot_f on every pass and every other dot is reset to dot, so
		// exactly one dot stays highlighted.
		for (int i = 0; i < dots.length; i++) {
			dots[position].setBackgroundResource(R.drawable.dot_f);
			if(position != i){
				dots[i].setBackgroundResource(R.drawable.dot);
			}
		}
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onClick(View v) {
		// commit() writes synchronously before the next activity starts; SplashActivity opens the
		// same preferences file name.
		SharedPreferences.Editor mEdit = getSharedPreferences("xuxukou_config.pref", Context.MODE_PRIVATE).edit();
		mEdit.putBoolean("welcome", true);
		mEdit.commit();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}

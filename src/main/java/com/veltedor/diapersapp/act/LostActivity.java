/*
 * Anti-lost screen. While the toggle is on and AppUtils.isSyncing is set, the alarm icon sits at
 * RingView's babyX and babyY and pulses; otherwise the warning text shows. onResume restores the
 * toggle from the stored flag each time the screen returns. The receiver, registered in initViews
 * and removed in onDestroy, updates the text on connection broadcasts.
 */
package com.veltedor.diapersapp.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ui.view.RingView;

/**
 * Anti-lost screen. The toggle is stored as "lostchecked" (1 on, 0 off) in "xuxukou_config.pref",
 * and connection broadcasts switch the status text.
 */
public class LostActivity extends BleBaseActivity {
    private SharedPreferences prefs;
    private RingView ringView;
    private ToggleButton toggle;
    AnimationSet pulseAnimation;
    ImageView alarmIcon; 
    TextView descText;

	private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reads the flag afresh on each broadcast, so a toggle change applies at once. A
			// failure only warns when the flag is 1, while a success always shows the safe text.
			final SharedPreferences prefs = LostActivity.this.getSharedPreferences("xuxukou_config.pref", MODE_PRIVATE);
			int lostChecked = prefs.getInt("lostchecked", 0);
		 
			if ((action.equals("XUXUKOU.ACTION_CONNECT_FAIL1"))&&(lostChecked==1)){
				alarmIcon.setVisibility(View.GONE); 
				descText.setText(R.string.warning_desc);
			} 
			else if (action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS1")) {
				   descText.setText(R.string.baby_safe);
			}
		}
	};
	
	/**
	 * Scales the icon from 1 to toScale around its centre while fading it out over 3 s. The end
	 * listener restarts the same set while the toggle is checked, so it loops until unchecked.
	 * fillAfter holds the last frame.
	 */
	private void startPulse(float toScale){
		pulseAnimation = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, toScale, 1,
				toScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(3000);
		pulseAnimation.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(3000);
		pulseAnimation.addAnimation(alphaAnimation);
		pulseAnimation.setFillAfter(true);
		pulseAnimation.setInterpolator(new AccelerateInterpolator());
		pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (toggle.isChecked()){ 
					alarmIcon.startAnimation(pulseAnimation);
				}
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			} 
		});
		alarmIcon.startAnimation(pulseAnimation);
	}
	
	/**
	 * Gives the view new RelativeLayout params with the given left and top margins, keeping its
	 * width and height. If either value is 0 or less, the view is left as it is.
	 */
	public void moveView(View view, int leftMargin, int topMargin) {
		if (leftMargin>0 && topMargin>0){ 
	        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
	                view.getLayoutParams());
	        margin.setMargins(leftMargin, topMargin, leftMargin + margin.width,
	                topMargin + margin.height);
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	                margin);
	        view.setLayoutParams(layoutParams);
		}
    }
	
	public void initViews() {
		prefs =  getSharedPreferences("xuxukou_config.pref", MODE_PRIVATE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("XUXUKOU.ACTION_CONNECT_FAIL1");
		intentFilter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS1");  
		LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, intentFilter); 
		ringView = (RingView) findViewById(R.id.ringview);
		alarmIcon = (ImageView) findViewById(R.id.imageview_01);
		descText = (TextView) findViewById(R.id.lost_desc);
		toggle = (ToggleButton) findViewById(R.id.lost_mTogBtn);
		// setChecked in onResume also fires this listener, but only when the state actually
		// changes.
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("lostchecked", 1);
					editor.commit();
					if (AppUtils.isSyncing) {
						//先隐藏图标，延时后再显示并启动动画
						alarmIcon.setVisibility(View.GONE); 
						// ringView.babyX/babyY are read after the 100 ms delay, not at click
						// time.
						new Handler().postDelayed(new Runnable() {
								public void run() {
									alarmIcon.setVisibility(View.VISIBLE);
									 moveView(alarmIcon, (int)ringView.babyX, (int)ringView.babyY);
									 startPulse(43); 
									//开启后立即取消报警动画
									 pulseAnimation.cancel();
									 pulseAnimation.reset();
								} 
						  }, 100);
						descText.setText(R.string.baby_safe);
					} else {
						alarmIcon.setVisibility(View.GONE); 
						descText.setText(R.string.warning_desc);
					}
				} else { 
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("lostchecked", 0);
					// pulseAnimation stays null until startPulse first runs.
					if (pulseAnimation!=null){
						pulseAnimation.cancel();
					}
					editor.commit(); 
					descText.setText("");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_lost);
		setTitle(R.string.antilost);
		initViews();
	}
	
	public void onDestroy() {
		AppUtils.logMessage("onDestroy");
		super.onDestroy();
		// Pairs with the registration in initViews.
		if (connectionReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
	}
	
	public void onResume() {
		super.onResume();		
		// The icon starts hidden and only the delayed task below shows it.
		alarmIcon.setVisibility(View.GONE);
	    if (prefs.getInt("lostchecked", 0) == 1) {
	    	// On a resume where this changes the state, the listener runs first and queues its own
	    	// task. Both fire after 100 ms, and this later one leaves the pulse running.
	    	toggle.setChecked(true);
	    	if (AppUtils.isSyncing) {
	    		alarmIcon.setVisibility(View.GONE);
				// Unlike the listener's task, this one does not cancel the pulse, so it loops
				// while the toggle stays on.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						alarmIcon.setVisibility(View.VISIBLE);
						  moveView(alarmIcon, (int)ringView.babyX, (int)ringView.babyY);
						  startPulse(43); 
					}
				}, 100);
				descText.setText(R.string.baby_safe);
			} else {
			    	alarmIcon.setVisibility(View.GONE); 
					descText.setText(R.string.warning_desc);
			}
	    }else{
	    	toggle.setChecked(false);
	    	descText.setText("");
	    }
	 }
}

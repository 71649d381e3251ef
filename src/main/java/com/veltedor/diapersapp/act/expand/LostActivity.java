/*
 * Controls an anti-lost screen. A toggle stored as "lostchecked" (1 on, 0 off) in the
 * "xuxukou_config.pref" preferences decides whether the screen reacts to connection loss.
 * initViews loads the preferences, registers a local broadcast receiver for the connect-fail and
 * connect-success actions and wires the toggle. onResume and the toggle listener set the text and,
 * when AppUtils.isSyncing is true, place lostImage over the ring view's baby position and pulse
 * it. The receiver updates the text as broadcasts arrive, and onDestroy unregisters it.
 */
package com.veltedor.diapersapp.act.expand;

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

public class LostActivity extends BleBaseActivity {

    private ToggleButton toggleButton;
    private RingView ringView;
    TextView descText;
    /**
     * Rebuilt on every startPulse call and null until the first one, which the toggle's off branch
     * checks for.
     */
    AnimationSet pulseAnimation;
    ImageView lostImage;
    private SharedPreferences prefs;

    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Reads the flag fresh from the same preferences file on every broadcast, so a change
            // made by the toggle is seen at once.
            int lostChecked = getSharedPreferences("xuxukou_config.pref", MODE_PRIVATE).getInt("lostchecked", 0);
            if (action.equals("XUXUKOU.ACTION_CONNECT_FAIL1")) {

                // A connection failure changes the screen only when anti-lost is on: the image is
                // hidden and the warning text shown.
                if (lostChecked == 1) {
                    lostImage.setVisibility(View.GONE);
                    descText.setText(R.string.warning_desc);

                }
            } else if (action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS1")) {

                // Success sets the safe text whether or not anti-lost is on.
                descText.setText(R.string.baby_safe);

            }
        }
    };

    /**
     * Scales the image from its own size to pulseScale times that size around its centre while
     * fading it to transparent, both over 3000 ms on an accelerating curve. fillAfter keeps the
     * last, fully transparent frame. With the value 43 used on this screen the image grows to 43
     * times its size.
     */
    private void startPulse(float pulseScale) {

        pulseAnimation = new AnimationSet(true);
        ScaleAnimation scaleAnimation =

                new ScaleAnimation(1.0f, pulseScale, 1.0f, pulseScale,
                        Animation.RELATIVE_TO_SELF, 0.5f,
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
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Restarts the same set when it ends, so the pulse loops for as long as the toggle
                // stays on.
                if (toggleButton.isChecked()) {
                    lostImage.startAnimation(pulseAnimation);
                }

            }
        });
        lostImage.startAnimation(pulseAnimation);

    }

    /**
     * Does nothing unless both left and top are positive, so 0 on either axis leaves the view
     * where it is. Otherwise the view's current params are copied and given margins left, top,
     * left + width and top + height, then wrapped in RelativeLayout params. For left 120, top 80
     * and a width of 40 the margins are 120, 80, 160 and 80 + height.
     */
    public void setViewMargin(View v, int left, int top) {
        if (left > 0 && top > 0) {
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                    v.getLayoutParams());
            // 根据xy坐标和view的高度，宽度，初始化view的摆放位置
            marginParams.setMargins(left, top, left + marginParams.width, top
                    + marginParams.height);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    marginParams);
            v.setLayoutParams(layoutParams);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_lost);
        setTitle(R.string.antilost);
        initViews();

    }

    @Override
    public void onDestroy() {
        AppUtils.logMessage("onDestroy");
        super.onDestroy();

        // Pairs with the registration in initViews.
        if (connectReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(connectReceiver);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Hidden first, so it reappears only through the delayed branch below.
        lostImage.setVisibility(View.GONE);
        // Restores the toggle from the stored flag. setChecked also fires the toggle listener when
        // the state actually changes.
        int lostChecked = prefs.getInt("lostchecked", 0);
        if (lostChecked == 1) {
            toggleButton.setChecked(true);
            // 显示波纹
            if (AppUtils.isSyncing) {
                lostImage.setVisibility(View.GONE);

                // Runs 100 ms later. babyX and babyY are read at that moment, then the pulse
                // starts at scale 43.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        lostImage.setVisibility(View.VISIBLE);

                        setViewMargin(lostImage, (int) ringView.babyX,
                                (int) ringView.babyY);
                        startPulse(43);

                    }
                }, 100);

                descText.setText(R.string.baby_safe);

            } else {

                lostImage.setVisibility(View.GONE);
                descText.setText(R.string.warning_desc);

            }

        } else {
            toggleButton.setChecked(false);
            // With anti-lost off the description is empty and the image stays hidden.
            descText.setText("");
        }

    }

    public void initViews() {

        prefs = getSharedPreferences("xuxukou_config.pref", MODE_PRIVATE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("XUXUKOU.ACTION_CONNECT_FAIL1");
        intentFilter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS1");
        LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver, intentFilter);

        ringView = (RingView) findViewById(R.id.ringview);
        lostImage = (ImageView) findViewById(R.id.imageview_01);
        descText = (TextView) this.findViewById(R.id.lost_desc);
        toggleButton = (ToggleButton) findViewById(R.id.lost_mTogBtn);
        toggleButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {

                            // commit writes synchronously, so the receiver's next read of the file
                            // sees the new value.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("lostchecked", 1);
                            editor.commit();

                            if (AppUtils.isSyncing) {
                                lostImage.setVisibility(View.GONE);

                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        lostImage.setVisibility(View.VISIBLE);

                                        setViewMargin(lostImage, (int) ringView.babyX,
                                                (int) ringView.babyY);
                                        // The pulse that has just started is cancelled and reset
                                        // at once, so the image is placed and shown.
                                        startPulse(43);
                                        pulseAnimation.cancel();
                                        pulseAnimation.reset();

                                    }
                                }, 100);

                                descText.setText(R.string.baby_safe);
                            } else {

                                lostImage.setVisibility(View.GONE);
                                descText.setText(R.string.warning_desc);

                            }
                        } else {

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("lostchecked", 0);

                            // pulseAnimation is null until startPulse has run once.
                            if (null != pulseAnimation) {
                                pulseAnimation.cancel();
                            }
                            editor.commit();
                            descText.setText("");
                        }

                    }
                });
    }

}

/*
 * Shows the four alarm settings with their current values and opens NoticeItemSettingActivity for
 * the row tapped. onResume reloads the four stored indexes each time the screen returns, so values
 * saved by the item screen's onPause appear without any result being passed back.
 */
package com.veltedor.diapersapp.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.base.BleBaseActivity;
import cn.galridor.common.view.ListItem;

public class NoticeSettingActivity extends BleBaseActivity implements View.OnClickListener{
	private ListItem modeItem;
	private ListItem typeItem;
	private ListItem timeItem;
	private ListItem songItem;
	
	/**
	 * Only forwards to the superclass; the refresh is done in onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(NoticeSettingActivity.this,
				NoticeItemSettingActivity.class);
		// The request code is also the itemIndex extra; the type row has no case and falls to 0,
		// which the item screen treats as the type list.
		int requestCode=0;
		switch (v.getId()) {
		case R.id.notice_mode_rl:
			requestCode=3;
			break;
		case R.id.notice_time_rl:
			requestCode=1;
			break;
		case R.id.notice_song_rl:
			requestCode=2;
			break;
		default:
			break;
		}
		intent.putExtra("itemIndex", requestCode);
		startActivityForResult(intent, requestCode);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_notice_setting);
		setTitle(R.string.alarm_setting);
		modeItem = (ListItem) findViewById(R.id.notice_mode_rl);
		typeItem = (ListItem) findViewById(R.id.notice_type_rl);
		timeItem = (ListItem) findViewById(R.id.notice_time_rl);
		songItem = (ListItem) findViewById(R.id.notice_song_rl);
		
		modeItem.setOnClickListener(this);
		typeItem.setOnClickListener(this);
		timeItem.setOnClickListener(this);
		songItem.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int frequency = AppUtils.loadInt(this, "ALARM_FREQUENCY");
		int type = AppUtils.loadInt(this, "ALARM_TYPE");
		int time = AppUtils.loadInt(this, "ALARM_TIME");
		int sound = AppUtils.loadInt(this, "ALARM_SOUND");

		// Each stored index picks a label from the same AppUtils arrays the item screen lists, so
		// their order must match there and here.
		modeItem.setTitle2Text(getString(AppUtils.alarmLabels[frequency]));
		typeItem.setTitle2Text(getString(AppUtils.soundModeLabels[type]));
		timeItem.setTitle2Text(getString(AppUtils.timeLabels[time]));
		// Index 5 is the downloaded sound, which AppUtils.bellNames does not hold.
		if (sound == 5) {
			songItem.setTitle2Text(getString(R.string.thebell_six));
		} else {
			songItem.setTitle2Text(getString(AppUtils.bellNames[sound]));
		}
	}
}

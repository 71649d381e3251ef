/*
 * Shows the four alarm settings as list items with their current values and opens
 * NoticeItemSettingActivity to change one of them. onResume reads the four stored indices and maps
 * each to its label, so a value changed on the item screen appears when the user comes back.
 * onClick turns the tapped item into the itemIndex the item screen expects.
 */
package com.veltedor.diapersapp.act.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.galridor.common.view.ListItem;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class NoticeSettingActivity extends BleBaseActivity implements
		View.OnClickListener {
	private ListItem modeItem;
	private ListItem typeItem;
	private ListItem timeItem;
	private ListItem songItem;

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
		// Each stored int indexes its AppUtils label array directly, so a saved value must lie
		// inside that array's range.
		int alarm_frequency = AppUtils.loadInt(NoticeSettingActivity.this, "ALARM_FREQUENCY");
		int alarm_type = AppUtils.loadInt(NoticeSettingActivity.this, "ALARM_TYPE");
		int alarm_time = AppUtils.loadInt(NoticeSettingActivity.this, "ALARM_TIME");
		int alarm_sound = AppUtils.loadInt(NoticeSettingActivity.this, "ALARM_SOUND");
		modeItem.setTitle2Text(getString(AppUtils.alarmLabels[alarm_frequency]));
		typeItem.setTitle2Text(getString(AppUtils.soundModeLabels[alarm_type]));
		timeItem.setTitle2Text(getString(AppUtils.timeLabels[alarm_time]));
		
		// Sound 5 is the extra bell from the SN folder, whose label lies outside bellNames.
		if(alarm_sound == 5)
			songItem.setTitle2Text(getString(R.string.thebell_six));
		else
			songItem.setTitle2Text(getString(AppUtils.bellNames[alarm_sound]));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent(this, NoticeItemSettingActivity.class);
		int index = 0;
		// Type maps to 0, time 1, song 2 and mode 3, matching the item screen's branches; the
		// index also serves as the request code, and an unknown id keeps 0.
		switch (v.getId()) {
		case R.id.notice_type_rl:
			index = 0;
			break;
		case R.id.notice_time_rl:
			index = 1;
			break;
		case R.id.notice_song_rl:
			index = 2;
			break;
		case R.id.notice_mode_rl:
			index = 3;
			break;
		default:
			break;
		}
		mIntent.putExtra("itemIndex", index);
		startActivityForResult(mIntent, index);
	}
}

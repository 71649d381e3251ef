/*
 * Lets the user pick one alarm setting from a list, chosen by the "itemIndex" extra: 0 type, 1
 * time, 2 sound, 3 frequency. onCreate builds the option lists from AppUtils label arrays, shows
 * the one for this setting, and marks the stored choice as selected. A tap moves selectedIndex and
 * plays a preview through AlertPlayer. Nothing is stored until onPause, which writes selectedIndex
 * under the matching key and, for frequency, sends a changed value to DiaperApi. The adapter reads
 * and writes the activity's selectedIndex directly, so the check mark shown and the value saved
 * always agree.
 */
package com.veltedor.diapersapp.act;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltedor.diapersapp.R;
import cn.galridor.common.util.ImageFileUtils;
import com.veltedor.diapersapp.alert.AlertPlayer;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.api.DiaperApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoticeItemSettingActivity extends BleBaseActivity {
	private List<String> frequencyOptions;
	private int frequencyIndex;
	private List<String> typeOptions;
	private int typeIndex;
	private List<String> timeOptions;
	private int timeIndex;
	private List<String> soundOptions;
	private int soundIndex;
	private ListView listView;
	private ItemAdapter adapter;
	/**
	 * Defaults to 0 when the extra is absent; it indexes titleResIds, so any value outside 0 to 3
	 * throws at setTitle.
	 */
	private int itemIndex = 0;
	/**
	 * Row currently checked, shared by the adapter's getView and setSelectedPosition, the click
	 * listener and onPause, which saves it.
	 */
	private int selectedIndex = 0;
	private int[] titleResIds = {R.string.alarm_type, R.string.alarm_time, R.string.alarm_sound, R.string.alarm_mode};
	private AlertPlayer player;
	/**
	 * Folder of the downloaded sound for the stored SN; it stays null when the SN is empty.
	 */
	String soundPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_notice_item_setting);
		if (getIntent() != null)
			itemIndex = getIntent().getIntExtra("itemIndex", 0);

		setTitle(titleResIds[itemIndex]);

		player = new AlertPlayer(this);
		frequencyOptions = new ArrayList<String>();
		for (int i = 0; i < AppUtils.alarmLabels.length; i++) {
			frequencyOptions.add(getString(AppUtils.alarmLabels[i]));
		}
		typeOptions = new ArrayList<String>();
		for (int i = 0; i < AppUtils.soundModeLabels.length; i++) {
			typeOptions.add(getString(AppUtils.soundModeLabels[i]));
		}
		timeOptions = new ArrayList<String>();
		for (int i = 0; i < AppUtils.timeLabels.length; i++) {
			timeOptions.add(getString(AppUtils.timeLabels[i]));
		}
		soundOptions = new ArrayList<String>();
		for (int i = 0; i < AppUtils.bellNames.length; i++) {
			soundOptions.add(getString(AppUtils.bellNames[i]));
		}
		
		//增加下载到本地的音频
		String sn = AppUtils.loadString(this, "SN");
		if (!sn.equals("")) {
			
			// Characters 3 to 5 of the SN name the subfolder under "Xuxukou", e.g. "ABC123XYZ"
			// gives "123".
			sn = sn.substring(3, 6); 
			if (!sn.equals("")) {
				soundPath = ImageFileUtils.getDirPath(this, "Xuxukou") + "/" + sn + "/sound";
				File f = new File(soundPath);
				// The downloaded-sound row is appended after the built-in names only when that
				// folder exists.
				if (f.exists()) {
					soundOptions.add(getString(R.string.thebell_six));
				}
				
			}
		}
		


		listView = (ListView) findViewById(R.id.notice_listView);
		// The stored index is handed to setSelectedPosition, which copies it into selectedIndex,
		// so leaving without a tap saves the same value back.
		if (itemIndex == 0) {
			adapter = new ItemAdapter(this, typeOptions);
			typeIndex = AppUtils.loadInt(this, "ALARM_TYPE");
			adapter.setSelectedPosition(typeIndex);
		} else if (itemIndex == 1) {
			adapter = new ItemAdapter(this, timeOptions);
			timeIndex = AppUtils.loadInt(this, "ALARM_TIME");
			adapter.setSelectedPosition(timeIndex);
		} else if (itemIndex == 2) {
			adapter = new ItemAdapter(this, soundOptions);
			soundIndex = AppUtils.loadInt(this, "ALARM_SOUND");
			adapter.setSelectedPosition(soundIndex);
		} else if (itemIndex == 3) {
			adapter = new ItemAdapter(this, frequencyOptions);
			frequencyIndex = AppUtils.loadInt(this, "ALARM_FREQUENCY");
			adapter.setSelectedPosition(frequencyIndex);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Redrawing after moving selectedIndex shifts the check mark to the tapped row.
				selectedIndex = position;
				adapter.notifyDataSetChanged();
				// In the sound list, positions below 5 are built-in tones played by index and any
				// later row plays the file at soundPath. Any row but the first sets SET_SOUND to
				// true; picking row 0 again does not clear it.
				if (itemIndex == 2) {
					//点击提示音 设置为 不再是默认声音
					if (position < 5) {
						player.playSound(position);
					} else {
						//点击onclick，播放自定义闹铃
						player.playFile(soundPath); 
					}
					if (position != 0) {
						AppUtils.saveBoolean(NoticeItemSettingActivity.this,
								"SET_SOUND", true);
					}
				} else if (itemIndex == 0) {
					// The type preview uses the saved sound, not one picked here: 0 plays it and
					// vibrates, 1 sound only, 2 vibration only, 3 stops both. Vibration is stopped
					// first each time so an earlier preview's vibration does not carry on.
					soundIndex = AppUtils.loadInt(NoticeItemSettingActivity.this,
							"ALARM_SOUND");
					if (position == 0) {
						player.stopVibration();
						player.playSound(soundIndex);
						player.startVibration();
					} else if (position == 1) {
						player.stopVibration();
						player.playSound(soundIndex);
					} else if (position == 2) {
						player.stopVibration();
						player.startVibration();
					} else if (position == 3) {
						player.stopVibration();
						player.stopSound();
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on leaving the screen rather than on each tap.
		if (itemIndex == 0) {
			AppUtils.saveInt(this, "ALARM_TYPE", selectedIndex);
		} else if (itemIndex == 1) {
			AppUtils.saveInt(this, "ALARM_TIME", selectedIndex);
		} else if (itemIndex == 2) {
			AppUtils.saveInt(this, "ALARM_SOUND", selectedIndex);
		} else if (itemIndex == 3) {
			// The old value is read before overwriting so the server is told only when the
			// frequency changed; the reply is ignored.
			int oldIndex = AppUtils.loadInt(this, "ALARM_FREQUENCY");
			AppUtils.saveInt(this, "ALARM_FREQUENCY", selectedIndex);

			if (oldIndex != selectedIndex)
				DiaperApi.getInstance().updateSetting("AlarmFrequency", "" + selectedIndex,
						new DiaperApi.ResultCallback() {

							@Override
							public void onResult(String status, String res) {

							}
						});

		}
		// Stops any preview still playing; an exception here is only logged.
		try {
			player.stopSound();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows show just the title and, on the row equal to selectedIndex, black text and a check
	 * icon. getItem returns null and getItemId 0, so callers must work by position.
	 */
	class ItemAdapter extends BaseAdapter {

		private Context context;

		private List<String> items;

		public ItemAdapter(Context context, List<String> items) {
			this.context = context;
			this.items = items;
		}

		public void setSelectedPosition(int idx){
			selectedIndex = idx;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse it, which is why colour and check visibility are set for both states
			// below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.xuxu_list_item1, null);
				holder = new ViewHolder();
				holder.leftIcon = (ImageView) convertView
						.findViewById(R.id.item_icon1);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.item_title1);
				holder.subtitleText = (TextView) convertView
						.findViewById(R.id.item_title2);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.item_icon2);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.leftIcon.setVisibility(View.GONE);
			holder.subtitleText.setVisibility(View.GONE);
			holder.titleText.setText(items.get(position));

			if (position == selectedIndex) {
				holder.titleText.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.titleText.setTextColor(context.getResources().getColor(
						R.color.gray));
				holder.checkIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	static class ViewHolder {
		ImageView leftIcon;
		TextView titleText;
		TextView subtitleText;
		ImageView checkIcon;
	}
}

/*
 * Lets the user pick one alarm option from a single list, chosen by the "itemIndex" extra: 0 type,
 * 1 time, 2 sound, 3 frequency. onCreate builds every label list from the AppUtils label arrays
 * and marks the stored choice for the edited option as checked. A row click changes the shared
 * selectedIndex field and previews the choice through AlertPlayer. onPause writes selectedIndex
 * back under the matching preference key and stops sound, so the choice is stored whenever the
 * screen leaves the foreground.
 */
package com.veltedor.diapersapp.act.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.util.ImageFileUtils;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.alert.AlertPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoticeItemSettingActivity extends BleBaseActivity {
	/**
	 * Titles indexed by itemIndex; the order matches the branches in onCreate and onPause, so
	 * index 3 shows the alarm_mode title over the frequency list.
	 */
	private int[] titleResIds = { R.string.alarm_type, R.string.alarm_time,
			R.string.alarm_sound, R.string.alarm_mode };
	/**
	 * Edited option, read from the intent and 0 when the extra is absent; it indexes titleResIds,
	 * so it must be 0 to 3.
	 */
	private int itemIndex = 0;

	private OptionAdapter adapter;
	private ListView listView;
	private List<String> typeNames;
	private List<String> frequencyNames;
	private List<String> timeNames;
	private List<String> soundNames;
	/**
	 * Checked row, written by setSelected and by row clicks, read by getView and saved in onPause.
	 */
	private int selectedIndex = 0;
	private AlertPlayer soundPlayer;
	private int soundIndex;
	private int frequencyIndex;
	private int timeIndex;
	private int typeIndex;
	
	/**
	 * Keeps a row's child views on the row itself through setTag, so each inflated row is searched
	 * with findViewById only once.
	 */
	static class ItemHolder {
		ImageView leftIcon;
		TextView titleText;
		TextView subtitleText;
		ImageView checkIcon;
	}
	
	/**
	 * Renders label strings as rows and checks only the row whose position equals the outer
	 * selectedIndex.
	 */
	class OptionAdapter extends BaseAdapter {
		private List<String> items;
		
		public OptionAdapter(Context context, List<String> items) {
			this.context = context;
			this.items = items;
		}

		/**
		 * Used in onCreate so the stored choice already shows checked when the list first appears.
		 */
		public void setSelected(int position) {
			selectedIndex = position;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private Context context;

		/**
		 * A recycled row keeps its previous state, so visibility and colour are reset on every
		 * call, not only when a new row is inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.xuxu_list_item1, null);
				holder = new ItemHolder();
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
				holder = (ItemHolder) convertView.getTag();
			}
			holder.leftIcon.setVisibility(View.GONE);
			holder.subtitleText.setVisibility(View.GONE);
			holder.titleText.setText(items.get(position));
			// The selected row gets black text and a visible check; all other rows are gray with
			// the check hidden.
			if (position == selectedIndex) {
				holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.titleText.setTextColor(context.getResources().getColor(R.color.gray));
				holder.checkIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Folder of the extra bell file; set in onCreate only when the SN is non-empty, and played for
	 * sound rows 5 and beyond.
	 */
	String soundPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_notice_item_setting);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			itemIndex = getIntent().getIntExtra("itemIndex", 0);
		}
		setTitle(titleResIds[itemIndex]);
		soundPlayer = new AlertPlayer(this);
		// Each list follows its resource array's order, so a row's position is the same int that
		// is stored in preferences.
		frequencyNames = new ArrayList<String>();
		for (int i = 0; i < AppUtils.alarmLabels.length; i++) {
			frequencyNames.add(getString(AppUtils.alarmLabels[i]));
		}
		typeNames = new ArrayList<String>();
		for (int i = 0; i < AppUtils.soundModeLabels.length; i++) {
			typeNames.add(getString(AppUtils.soundModeLabels[i]));
		}
		timeNames = new ArrayList<String>();
		for (int i = 0; i < AppUtils.timeLabels.length; i++) {
			timeNames.add(getString(AppUtils.timeLabels[i]));
		}
		soundNames = new ArrayList<String>();
		for (int i = 0; i < AppUtils.bellNames.length; i++) {
			soundNames.add(getString(AppUtils.bellNames[i]));
		}
		
		// an extra bell file may be stored under a folder named after part of the SN
		String sn = AppUtils.loadString(this, "SN");
		if (!sn.equals("")) {
			// substring(3, 6) takes the three characters at indices 3, 4 and 5 of the SN to name
			// the subfolder.
			String brandCode = sn.substring(3, 6);
			if (!brandCode.equals("")) {
				soundPath = ImageFileUtils.getDirPath(this, "Xuxukou")
						+ "/" + brandCode+"/sound";
				File f = new File(soundPath);
				// The extra label is added only when the folder exists, so in that case the sound
				// list has one row more than bellNames.
				if (f.exists()) {
					soundNames.add(getString(R.string.thebell_six));
				}
			}
		}

		listView = (ListView) findViewById(R.id.notice_listView);
		// Picks the label list and preference key for the edited option; the stored int becomes
		// the checked row.
		if (itemIndex == 0) {
			adapter = new OptionAdapter(NoticeItemSettingActivity.this,
					typeNames);
			typeIndex = AppUtils.loadInt(this, "ALARM_TYPE");
			adapter.setSelected(typeIndex);
		} else if (itemIndex == 1) {
			adapter = new OptionAdapter(NoticeItemSettingActivity.this,
					timeNames);
			timeIndex = AppUtils.loadInt(this, "ALARM_TIME");
			adapter.setSelected(timeIndex);
		} else if (itemIndex == 2) {
			adapter = new OptionAdapter(NoticeItemSettingActivity.this,
					soundNames);
			soundIndex = AppUtils.loadInt(this, "ALARM_SOUND");
			Log.d("lx", "current_alarm_sound " + soundIndex);
			adapter.setSelected(soundIndex);
		}else if (itemIndex == 3) {
			adapter = new OptionAdapter(NoticeItemSettingActivity.this,
					frequencyNames);
			frequencyIndex = AppUtils.loadInt(this, "ALARM_FREQUENCY");
			adapter.setSelected(frequencyIndex);
		}
		listView.setAdapter(adapter);
		// A click checks the row at once, but the value reaches preferences only in onPause.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				adapter.notifyDataSetChanged();
				if (itemIndex == 2) {
					// Rows 0 to 4 play a built-in sound by index; any later row plays the file
					// under soundPath.
					if (position < 5)
						soundPlayer.playSound(position);
					else
						soundPlayer.playFile(soundPath);

					// Any sound but the first sets the SET_SOUND flag; choosing row 0 leaves the
					// flag unchanged.
					if (position != 0) {
						AppUtils.saveBoolean(NoticeItemSettingActivity.this,
								"SET_SOUND", true);
					}
				}else if(itemIndex == 0){
					// The type preview uses the saved sound: row 0 plays it and vibrates, row 1
					// plays only the sound, row 2 only vibrates, row 3 stops both. Vibration is
					// stopped first in every case so a running vibration does not carry on into
					// the next preview.
					soundIndex = AppUtils.loadInt(NoticeItemSettingActivity.this, "ALARM_SOUND");
					if(position==0){
						soundPlayer.stopVibration();
						soundPlayer.playSound(soundIndex);
						soundPlayer.startVibration();
					}else if(position==1){
						soundPlayer.stopVibration();
						soundPlayer.playSound(soundIndex);
					}else if(position==2){
						soundPlayer.stopVibration();
						soundPlayer.startVibration();
					}else if(position==3){
						soundPlayer.stopVibration();
						soundPlayer.stopSound();
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Runs on every pause, even without a click, in which case the loaded value is written
		// back unchanged.
		if (itemIndex == 0) {
			AppUtils.saveInt(NoticeItemSettingActivity.this, "ALARM_TYPE",
					selectedIndex);
		} else if (itemIndex == 1) {
			AppUtils.saveInt(NoticeItemSettingActivity.this, "ALARM_TIME",
					selectedIndex);
		} else if (itemIndex == 2) {
			AppUtils.saveInt(NoticeItemSettingActivity.this, "ALARM_SOUND",
					selectedIndex);
		} else if (itemIndex == 3) {
			AppUtils.loadInt(NoticeItemSettingActivity.this,
					"ALARM_FREQUENCY");
			
			AppUtils.saveInt(NoticeItemSettingActivity.this, "ALARM_FREQUENCY",
					selectedIndex);
		}
		
		// A failure while stopping sound is printed instead of being thrown out of onPause.
		try{
			soundPlayer.stopSound();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A previewed vibration ends with the screen.
		soundPlayer.stopVibration();
	}

}

/*
 * Builds the settings screen: it inflates the settings layout through the base fragment, looks up
 * the list rows and connects each tappable one to onClick, which maps the row's view id to an
 * activity to start. On every resume it refreshes the header, which shows the avatar, nickname and
 * age in years and months. It also reads the battery level held statically by BLEService into the
 * battery view, restores the help switch from the private preferences file and sets the brand
 * row's subtitle. The help switch writes its preference keys through AppUtils, and onResume reads
 * one of them back with "1" as the default, so the switch shows on until it has been turned off.
 */
package com.veltedor.diapersapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.CommonUtil;
import cn.galridor.common.util.ImageUtils;
import cn.galridor.common.view.BatteryView;
import cn.galridor.common.view.CircleImageView;
import cn.galridor.common.view.ListItem;
import cn.galridor.model.User;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.BuildConfig;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.BabyViewActivity;
import com.veltedor.diapersapp.act.setting.AboutActivity;
import com.veltedor.diapersapp.act.setting.AlarmCorrectionActivity;
import com.veltedor.diapersapp.act.setting.BrandActivity;
import com.veltedor.diapersapp.act.setting.ConnectActivity;
import com.veltedor.diapersapp.act.setting.Directionsforuse2Activity;
import com.veltedor.diapersapp.act.setting.FeedbackActivity;
import com.veltedor.diapersapp.act.setting.MessageActivity;
import com.veltedor.diapersapp.act.setting.NoticeSettingActivity;
import com.veltedor.diapersapp.base.BaseFragment;
import com.veltedor.diapersapp.ble.BLEService;

import java.util.Calendar;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout userLayout;
	private CircleImageView avatarView;
	private TextView nicknameView, birthdayView;
	private RelativeLayout electricityLayout;
	private ListItem connectingEquipmentItem;
	private ListItem alarmSettingItem;
	private ListItem alarmCorrectionItem;
	private ListItem aboutItem;
	private ListItem feedbackItem;
	private ListItem useInstructionsItem;
	private ListItem messageItem;
	private ListItem brandItem;
	private BatteryView batteryView;
	private SharedPreferences prefs;
	/**
	 * Copied from BLEService's static level when the fragment object is built; onResume copies it
	 * again, so the view always shows the level at the latest resume.
	 */
	int batteryLevel = BLEService.batteryLevel;
	private ListItem helpItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base fragment creates the root view, and initViews runs last because it finds every
		// row by id inside that returned view.
		View layout = super.onCreateView(inflater, container,
				savedInstanceState);
		setContentLayout(R.layout.xuxu_setting);
		setTitle(R.string.setting);
		initViews(layout);
		return layout;
	}

	public void initViews(View view) {
		// The same preference file is read in onResume to restore the help switch; MODE_PRIVATE
		// limits it to this app.
		prefs = getActivity().getSharedPreferences("xuxukou_config.pref",
				Context.MODE_PRIVATE);
		userLayout = (RelativeLayout) view.findViewById(R.id.user_rl);
		userLayout.setOnClickListener(this);

		// When the fragment is shown with back navigation, the user header and its divider are
		// hidden; the header still has its listener but cannot be tapped while GONE.
		if (isBackEnabled()) {
			userLayout.setVisibility(View.GONE);
			view.findViewById(R.id.line_view).setVisibility(View.GONE);
		}

		avatarView = (CircleImageView) view.findViewById(R.id.ico_civ);
		nicknameView = (TextView) view.findViewById(R.id.cup_name_txt);
		birthdayView = (TextView) view.findViewById(R.id.birthday);
		alarmSettingItem = (ListItem) view.findViewById(R.id.alarm_setting_rl);

		connectingEquipmentItem = (ListItem) view
				.findViewById(R.id.connecting_equipment_rl);
		alarmCorrectionItem = (ListItem) view
				.findViewById(R.id.alarm_correction_rl);
		aboutItem = (ListItem) view.findViewById(R.id.about_rl);
		feedbackItem = (ListItem) view.findViewById(R.id.question_feedback_rl);
		useInstructionsItem = (ListItem) view
				.findViewById(R.id.use_instructions_rl);
		helpItem = (ListItem) view.findViewById(R.id.usehelp_rl);
		messageItem = (ListItem) view.findViewById(R.id.message_rl);
		batteryView = (BatteryView) view.findViewById(R.id.batteryView);
		// The help row gets no click listener and is driven only by its switch below; the battery
		// row gets one, but onClick returns without acting on it.
		connectingEquipmentItem.setOnClickListener(this);
		alarmSettingItem.setOnClickListener(this);
		alarmCorrectionItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		messageItem.setOnClickListener(this);

		electricityLayout = (RelativeLayout) view
				.findViewById(R.id.electricity_rl);
		electricityLayout.setOnClickListener(this);

		useInstructionsItem.setOnClickListener(this);

		brandItem = (ListItem) view.findViewById(R.id.brand_rl);
		brandItem.setOnClickListener(this);

		// Both keys always receive the same value, "1" or "0"; onResume reads only "ISCHECKED" to
		// set the switch back.
		helpItem.setOnSwitchChangeListener(new ListItem.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean isOn) {
				if (isOn) {
					AppUtils.saveString(getActivity(), "firstentry", "1");
					AppUtils.saveString(getActivity(), "ISCHECKED", "1");
				} else {
					AppUtils.saveString(getActivity(), "firstentry", "0");
					AppUtils.saveString(getActivity(), "ISCHECKED", "0");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each branch only chooses a target activity; the battery row returns early, and an id
		// matching no branch leaves intent null, so nothing starts.
		int id = v.getId();
		Intent intent = null;
		if (id == R.id.alarm_setting_rl) {
			intent = new Intent(getActivity(), NoticeSettingActivity.class);
		} else if (id == R.id.alarm_correction_rl) {
			intent = new Intent(getActivity(),
					AlarmCorrectionActivity.class);
		} else if (id == R.id.connecting_equipment_rl) {
			intent = new Intent(getActivity(), ConnectActivity.class);
		} else if (id == R.id.electricity_rl) {
			return;
		} else if (id == R.id.question_feedback_rl) {
			intent = new Intent(getActivity(), FeedbackActivity.class);
		} else if (id == R.id.brand_rl) {
			intent = new Intent(getActivity(), BrandActivity.class);

		} else if (id == R.id.about_rl) {
			intent = new Intent(getActivity(), AboutActivity.class);
		} else if (id == R.id.use_instructions_rl) {
			intent = new Intent(getActivity(),
					Directionsforuse2Activity.class);
		} else if (id == R.id.message_rl) {
			intent = new Intent(getActivity(), MessageActivity.class);
		} else if (id == R.id.user_rl) {
			intent = new Intent(getActivity(), BabyViewActivity.class);
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Rebuilds the header from the saved portrait and the application's current user; it runs from
	 * onResume, so changes made in other screens show on return.
	 */
	private void refreshHeader() {
		Drawable headDrawable;
		// Both read the "Xuxukou" folder the portrait is saved to; in the IS_GALRIDOR build it falls
		// back straight to the default baby image, without it it first tries the brand avatar.
		if (AppUtils.isGalridorBuild) {
			headDrawable = ImageUtils.loadDrawable(getActivity(),
					"Xuxukou", "head_portrait_"
							+ CommonUtil.getUserId(getActivity()));
			if (headDrawable == null) {
				avatarView.setImageResource(R.drawable.baby);
			} else {
				avatarView.setImageDrawable(headDrawable);
			}
		} else {
			Drawable userHead = ImageUtils.loadDrawable(getActivity(),
					"Xuxukou", "head_portrait_"
							+ CommonUtil.getUserId(getActivity()));

			Drawable brandDrawable = activity.themeStore.getAvatarDrawable();

			if (userHead == null) {
				if (brandDrawable != null) {
					avatarView.setImageDrawable(brandDrawable);
				} else {
					avatarView.setImageResource(R.drawable.baby);
				}
			} else {
				avatarView.setImageDrawable(userHead);
			}
		}

		// With no stored user id the avatar is still set, but the nickname and age keep whatever
		// text they already had.
		if (CommonUtil.getUserId(getActivity()).equals(""))
			return;

		User user = ((BaseApplication) getActivity().getApplication())
				.getCurrentUser();
		String nickName = user.getNickName();
		nicknameView.setText(nickName);
		String monthAge = "";
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		try {
			// Age in months; Calendar.MONTH is zero-based
			int age = (year * 12 + month + 1)
					- (Integer.parseInt(user.getYear()) * 12 + Integer
							.parseInt(user.getMonth()));
			// Example: March 2024 gives 2024*12+2+1 and a birth month of January 2022 gives
			// 2022*12+1, so age is 26, shown as 2 with the year string then 2 with the month
			// string. At exactly 24 the second branch shows only 2 with the year string; under 12
			// only the month part appears.
			if (age / 12 > 0) {
				monthAge = (age / 12)
						+ getResources().getString(R.string.year);
			}
			if (age % 12 == 0 && age / 12 > 0) {
				monthAge = (age / 12)
						+ getResources().getString(R.string.year);
			} else {
				monthAge += (age % 12) + getResources().getString(R.string.month);
			}
		} catch (Exception e) {
			// A missing or non-numeric stored year or month makes parseInt throw, and the age text
			// is then set to the empty string.
			e.printStackTrace();
		}
		birthdayView.setText(monthAge);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshHeader();
		batteryLevel = BLEService.batteryLevel;
		batteryView.setBattery(batteryLevel);
		// The "1" default means the switch shows on when the key has never been written.
		if (prefs.getString("ISCHECKED", "1").equals("1")) {
			helpItem.setIsSwitchOn(true);
		} else {
			helpItem.setIsSwitchOn(false);
		}
		// The brand name comes from the hosting activity's theme store and is read again on each
		// resume.
		brandItem.setTitle3(true, activity.themeStore.getBrandName());
		// For the galridor brand, the fixed title replaces the name set on the line above.
		if(BuildConfig.IS_GALRIDOR){
			brandItem.setTitle3(true, "galridor");
		}
	}
}

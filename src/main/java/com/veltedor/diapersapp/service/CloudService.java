/*
 * Pushes three kinds of locally stored records to the server through DiaperApi: temperature and
 * humidity samples, alarms and diaper changes. Uploads run once in onCreate when a current user
 * exists. A connectivity broadcast posts them again on the handler when a network is up and
 * cancels them when neither mobile nor Wi-Fi is connected, and the started flag ties these paths
 * together. Only the sample job reschedules itself, every five minutes, while the other two run
 * once per trigger. onStartCommand runs a single job or the brand lookup named by an "op" extra,
 * and a bound client reaches the service through CloudBinder to set the BrandManager callback.
 */
package com.veltedor.diapersapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.CommonUtil;
import cn.galridor.common.config.ModelChecker;
import cn.galridor.model.User;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.DataInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.brand.BrandManager;
import com.veltedor.diapersapp.api.DiaperApi;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudService extends Service {
	/**
	 * loadUser fetches this once and then keeps it; every query, delete and sync mark uses its id.
	 */
	User user;
	/**
	 * Built when the service is constructed on the main thread, so every posted job runs on the
	 * main thread.
	 */
	private Handler handler = new Handler();
	public CloudBinder binder;
	BrandManager callback;

	public class CloudBinder extends Binder {
		public CloudService getService() {
			return CloudService.this;
		}
	}

	private void loadUser() {
		if (user == null)
			user = ((BaseApplication) getApplication()).getCurrentUser();
	}

	Runnable tempHumJob = new Runnable() {
		@Override
		public void run() {
			uploadTempHum();
		}
	};

	Runnable alarmJob = new Runnable() {
		@Override
		public void run() {
			uploadAlarms();
		}
	};

	Runnable diaperJob = new Runnable() {
		@Override
		public void run() {
			uploadDiaperChanges();
		}
	};

	/**
	 * Sends samples older than twenty minutes once enough have built up; after a successful upload
	 * it deletes the sent rows and schedules the next check five minutes later.
	 */
	private void uploadTempHum() {
		AppUtils.logMessage("uploadTemHumRun");
		// A pending run is dropped first, so a direct call starts no second polling chain.
		handler.removeCallbacks(tempHumJob);
		// Cutoff example: at 12:30 it is 12:10, and only rows timestamped before it are read; the
		// delete reuses the same value.
		final long end = System.currentTimeMillis() - 20 * 60 * 1000;

		final List<DataInfo> list = DatabaseHelper.getInstance(this)
				.queryDataBefore(end, user.getId());

		AppUtils.logMessage(AppUtils.formatDateTime(end) + " list size:" + list.size());

		// Upload only once at least 50 records have accumulated
		if (list.size() < 50) {
			// With too few rows, the next check is posted five minutes later, so 49 rows wait
			// while 50 are sent.
			handler.postDelayed(tempHumJob, 5 * 60 * 1000);
			AppUtils.logMessage("mPintoJob1");
			return;
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject obj = new JSONObject();
			try {
				// Numbers are sent as strings, and times are formatted with the app's date-time
				// pattern.
				obj.put("humidity", "" + list.get(i).getHumidity());
				obj.put("temperature", "" + list.get(i).getTemperature());
				obj.put("time", AppUtils.formatTime(AppUtils.dateTimeFormat, list.get(i).getTime()));
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		DiaperApi.getInstance().addTempHum(array.toString(), new DiaperApi.ResultCallback() {
			@Override
			public void onResult(String result, String data) {
				// Only result "1" deletes rows and posts the next run; deleteOldData gets the
				// cutoff and the count that was sent.
				if (result.equals("1")) {
					DatabaseHelper.getInstance(CloudService.this)
							.deleteOldData(end, user.getId(), list.size());
					handler.postDelayed(tempHumJob, 5 * 60 * 1000);
					AppUtils.logMessage("mPintoJob2");
				}
			}
		});
	}

	/**
	 * Gathers alarms from a fixed start date up to 23:59:59 today, using the filter arguments -1
	 * and 0. It sends them in one batch and marks each one synced on success. It does not
	 * reschedule itself.
	 */
	private void uploadAlarms() {
		long begin = AppUtils.toMillis(2015, 5, 1, 0, 0, 0);
		Calendar calendar = Calendar.getInstance();
		long end = AppUtils.toMillis(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		final List<AlarmInfo> alarminfos = DatabaseHelper.getInstance(this)
				.queryAlarms(begin, end, -1, 0, user.getId());
		AppUtils.logMessage("Alarminfos list size:" + alarminfos.size());
		if (alarminfos.size() < 1)
			return;
		JSONArray array = new JSONArray();
		for (int i = 0; i < alarminfos.size(); i++) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("temperature", "" + alarminfos.get(i).getTemperature());
				obj.put("humidity", "" + alarminfos.get(i).getHumidity());
				// Negative alarm types are sent as 0 and all others as 1.
				obj.put("type", "" + (alarminfos.get(i).getType() < 0 ? 0 : 1));
				obj.put("time", AppUtils.formatTime(AppUtils.dateTimeFormat, alarminfos.get(i)
						.getTime()));
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		DiaperApi.getInstance().addPeeAlarm(array.toString(), new DiaperApi.ResultCallback() {
			@Override
			public void onResult(String result, String data) {
				if (result.equals("1")) {
					AppUtils.logMessage("all报警数据上传成功");
					// Each row is marked by table name, timestamp and user id, so rows are matched
					// by their time.
					for (int i = 0; i < alarminfos.size(); i++) {
						DatabaseHelper.getInstance(CloudService.this)
								.markSynced("t_alarminfo",
										alarminfos.get(i).getTime(),
										user.getId());
					}
				}
			}
		});
	}

	/**
	 * Same flow as uploadAlarms, applied to diaper changes with status 0; on success each row is
	 * marked synced in the diaper-change table.
	 */
	private void uploadDiaperChanges() {
		long begin = AppUtils.toMillis(2015, 5, 1, 0, 0, 0);
		Calendar calendar = Calendar.getInstance();
		long end = AppUtils.toMillis(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		final List<DiaperChangeInfo> diaperList = DatabaseHelper.getInstance(
				this).queryDiaperChangesByStatus(begin, end, 0, user.getId());
		AppUtils.logMessage("DiaperChangeInfo list size:" + diaperList.size());

		if (diaperList.size() < 1)
			return;

		JSONArray array = new JSONArray();

		for (int i = 0; i < diaperList.size(); i++) {
			JSONObject obj = new JSONObject();
			try {
				// Suffering time and red rate go as strings under the server's field names, and
				// the change time is formatted like the other uploads.
				obj.put("torment_time", ""
						+ diaperList.get(i).getSuffering_time());
				obj.put("eczema_probability", ""
						+ diaperList.get(i).getRedRate());
				obj.put("replace_diaper_time", AppUtils.formatTime(AppUtils.dateTimeFormat,
						diaperList.get(i).getTime()));
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		DiaperApi.getInstance().addReplaceDiaper(array.toString(), new DiaperApi.ResultCallback() {
			@Override
			public void onResult(String result, String data) {
				if (result.equals("1")) {
					AppUtils.logMessage("all尿布更换数据上传成功");
					for (int i = 0; i < diaperList.size(); i++) {
						DatabaseHelper.getInstance(CloudService.this)
								.markSynced("t_diaperchangeinfo",
										diaperList.get(i).getTime(),
										user.getId());
					}
				}
			}
		});
	}


	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A null NetworkInfo counts as disconnected; only when both links are down are the
			// jobs cancelled and started cleared.
			if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
				started = false;
				handler.removeCallbacks(tempHumJob);
				handler.removeCallbacks(alarmJob);
				handler.removeCallbacks(diaperJob);
			} else {
				loadUser();
				// This guard keeps repeated connectivity broadcasts from posting the jobs twice.
				// Losing the network resets it. Without a user nothing is posted.
				if (!started && user != null) {
					started = true;
					// The diaper and alarm jobs run after one second and the sample job after two.
					handler.postDelayed(diaperJob, 1000);
					handler.postDelayed(alarmJob, 1000);
					handler.postDelayed(tempHumJob, 2000);
				}
			}
		}
	};
	boolean started = false;
	
	/**
	 * Reads the stored serial number and ROM version plus the device id, then asks the server for
	 * a brand id. On status "1" it passes the serial and the three characters at indexes 3 to 5 of
	 * it, with the brand id, to the callback. Nothing is passed when the model check matches or
	 * when no callback has been set.
	 */
	public void bindUseInfo(){	
		final String sn = AppUtils.loadString(CloudService.this, "SN");
		final String imei = CommonUtil.getDeviceId(CloudService.this);
		final String version = AppUtils.loadString(CloudService.this, "ROM_VER");
		Log.d("lx","bind_use_info:"+sn+" "+imei+" "+version);
		DiaperApi.getInstance().fetchBrandId(sn, imei, version, new DiaperApi.ResultCallback() {
			@Override
			public void onResult(String status, String brandid) {
				if(status.equals("1")){
					if(ModelChecker.matches("galridor","littleone"))return;
					if(callback == null)return;
					final String code = sn.substring(3,6);
					callback.setSerialNumber(sn);
					callback.loadBrand(code,brandid);
				}
			}
		});
	}
	/**
	 * Set by a bound client; bindUseInfo reads it only when the server replies, so it must be set
	 * before that reply to take effect.
	 */
	public void setCallback(BrandManager callback){
		this.callback = callback;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// onCreate runs before any bind and creates the binder, so a client always receives a
		// non-null binder.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new CloudBinder();
		loadUser();

		// The receiver is registered before the user check, so a later network broadcast can still
		// start the jobs once loadUser finds a user.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);

		if (user == null)
			return;

		// started is set before the first run, so a connectivity broadcast arriving afterwards
		// does not post a second set of jobs.
		if (!started) {
			started = true;
			uploadTempHum();
			uploadDiaperChanges();
			uploadAlarms();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending jobs are removed so none run after the service has been destroyed.
		handler.removeCallbacks(tempHumJob);
		handler.removeCallbacks(alarmJob);
		handler.removeCallbacks(diaperJob);
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		loadUser();

		// A null intent, as on a sticky restart, or an intent without "op" only refreshes the
		// user.
		if (intent == null || intent.getStringExtra("op") == null) {
			return START_STICKY;
		}
		final String op = intent.getStringExtra("op");
		Log.d("lx","onStartCommand "+op);
		// Without a user no op runs; an unknown op matches no branch and the method simply returns
		// START_STICKY.
		if (user == null) {
			return START_STICKY;
		}else if (op.equals("add_temp_hum")) {
			uploadTempHum();
		} else if (op.equals("bind_user_info")) {
			bindUseInfo();
		} else if (op.equals("add_pee_alarm")) {
			uploadAlarms();
		} else if (op.equals("add_replace_diaper")) {
			uploadDiaperChanges();
		}

		return START_STICKY;
	}
}

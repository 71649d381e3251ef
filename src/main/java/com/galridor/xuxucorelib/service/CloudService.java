/*
 * Pushes this user's stored temperature and humidity readings, alarm records and diaper-change
 * records to the server, timed by one Handler created with the service. onCreate loads the user,
 * registers the connectivity receiver and runs each upload once; onStartCommand runs the upload
 * named by the "op" extra; the receiver cancels or re-posts the tasks as the network drops or
 * returns. Only the temperature and humidity upload posts itself again, on a 5-minute period,
 * while the alarm and diaper uploads run once per trigger. Each upload dereferences currentUser,
 * so every caller checks it for null first.
 */
package com.galridor.xuxucorelib.service;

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
import cn.galridor.model.User;

import com.galridor.xuxucorelib.XuxukouHelper;
import com.galridor.xuxucorelib.api.ApiClient;
import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.DataInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//同步本地数据到服务器
public class CloudService extends Service {

	/**
	 * Its class has no members; it is created in onCreate and handed out by onBind.
	 */
	public LocalBinder binder;
	/**
	 * Set by loadUser and kept once it is non-null, so a user who logs in later in the application
	 * is not picked up here.
	 */
	User currentUser;
	private Handler handler = new Handler();

	/**
	 * Posted by the network receiver, and posted again after each successful or undersized run of
	 * uploadTempHum.
	 */
	Runnable uploadTempHumTask = new Runnable() {
		public void run() {

			uploadTempHum();
		}
	};
	/**
	 * Runs one alarm upload per post and never posts itself again.
	 */
	Runnable uploadAlarmTask = new Runnable() {
		public void run() {
			uploadAlarms();

		}
	};
	Runnable uploadDiaperTask = new Runnable() {
		public void run() {
			uploadDiaperChanges();

		}
	};

	/**
	 * Stops all upload chains when neither mobile nor WiFi is connected, and restarts them once on
	 * reconnect while a user is loaded. jobsRunning keeps repeated broadcasts from posting a second
	 * copy of each task.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conn = 
					(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = conn.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = conn.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI);
			// 设备可能没有移动网络或 WiFi，此时对应的 NetworkInfo 为 null
			boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
			boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
			// With no network, clear the flag so the next connected broadcast posts the tasks
			// again.
			if(!mobConnected&&!wifiConnected){
				jobsRunning = false;
				handler.removeCallbacks(uploadTempHumTask);
				handler.removeCallbacks(uploadAlarmTask);
				handler.removeCallbacks(uploadDiaperTask);

				return;
			}
			// The upload methods read currentUser.getId(), and this receiver never calls loadUser,
			// so it waits for a user to be loaded elsewhere.
			if(currentUser==null)
				return;
			if(!jobsRunning){
				jobsRunning = true;
				// The start times are staggered: diaper and alarm uploads after 1 s, readings
				// after 2 s.
				handler.postDelayed(uploadDiaperTask, 1000);
				handler.postDelayed(uploadAlarmTask, 1000);
				handler.postDelayed(uploadTempHumTask, 2000);

			}
		}

	};
	/**
	 * Shared by onCreate and the receiver to stop a second start; only a lost connection clears
	 * it.
	 */
	boolean jobsRunning = false;
	private void loadUser(){
		if(currentUser == null)
			currentUser =((BaseApplication)getApplication()).getCurrentUser();

	}

	/**
	 * Needs currentUser set. Uploads readings older than 20 minutes (20*60*1000 = 1,200,000 ms),
	 * but only once at least 50 have built up; otherwise it checks again in 5 minutes (300,000
	 * ms). A pending run is dropped first, so repeated starts keep a single chain.
	 */
	private void uploadTempHum(){
		XuxukouHelper.logDebug("uploadTemHumRun");
		handler.removeCallbacks(uploadTempHumTask);

		// Kept final so the success callback deletes with exactly the cutoff used for the query;
		// at now = 10,000,000 ms the cutoff is 8,800,000 ms.
		final long cutoff = System.currentTimeMillis() - 20*60*1000;
		final List<DataInfo>	list = DatabaseHelper.getInstance(this).queryDataBefore(cutoff,currentUser.getId());
		XuxukouHelper.logDebug(XuxukouHelper.formatTime(cutoff)+" list size:" + list.size());

		if(list.size()<50){
			handler.postDelayed(uploadTempHumTask, 5*60*1000);
			XuxukouHelper.logDebug("mPintoJob1");
			return;
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < list.size();i++){
			JSONObject jo = new JSONObject();
			try {
				// Every value is sent as a string, not as a JSON number.
				jo.put("humidity", "" + list.get(i).getHumidity());
				jo.put("temperature", "" + list.get(i).getTemperature());
				jo.put("time",
						XuxukouHelper.formatWith(XuxukouHelper.dateTimeFormat,
								list.get(i).getTime()));
				array.put(jo);
			} catch (JSONException e) {
				// A record whose put fails is left out of the array, and the loop goes on.
				e.printStackTrace();
			}
		}
		ApiClient.getInstance(this).uploadTemperature(array.toString(),new ApiClient.ResultCallback() {
			@Override
			public void onResult(String code, String msg) {
				// Any other code posts nothing, so the chain stops until uploadTempHum is called
				// again.
				if(code.equals("1")){
					// Passes the cutoff and the number of records fetched.
					DatabaseHelper.getInstance(CloudService.this).deleteOldData(cutoff, currentUser.getId(), list.size());
					handler.postDelayed(uploadTempHumTask, 5*60*1000);
					XuxukouHelper.logDebug("mPintoJob2");

				}
			}
		});
	}
	private void uploadAlarms(){

		// Takes everything from a fixed start built by buildTimeMillis up to 23:59:59 today, using
		// today's Calendar fields.
		long startTime = XuxukouHelper.buildTimeMillis(2015, 5, 1, 0, 0, 0);
		Calendar calendar = Calendar.getInstance();
		long endTime = XuxukouHelper.buildTimeMillis(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),23,59,59);
		final List<AlarmInfo> list = DatabaseHelper.getInstance(this).queryAlarms(startTime,endTime, -1, 0,currentUser.getId());
		XuxukouHelper.logDebug("Alarminfos list size:" + list.size());
		if(list.size()<1)
			return;
		JSONArray array = new JSONArray();
		for(int i=0;i<list.size();i++){
			JSONObject jo = new JSONObject();
			try {
				jo.put("temperature", ""+list.get(i).getTemperature());
				jo.put("humidity", ""+list.get(i).getHumidity());
				// A negative type is sent as "0" and any other value as "1": -1 gives "0", while 0
				// or 3 gives "1".
				jo.put("type", ""+(list.get(i).getType()<0?0:1));
				jo.put("time", XuxukouHelper.formatWith(XuxukouHelper.dateTimeFormat, list.get(i).getTime()));
				array.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		ApiClient.getInstance(this).uploadAlarm(array.toString(),new ApiClient.ResultCallback() {
			@Override
			public void onResult(String code, String msg) {
				if(code.equals("1")){
					XuxukouHelper.logDebug("all报警数据上传成功" );

					// Each record is passed to markSynced only by its time and the user id.
					for(int i=0;i<list.size();i++)
						DatabaseHelper.getInstance(CloudService.this).markSynced("t_alarminfo", list.get(i).getTime(),currentUser.getId());

				}
			}
		});

	}
	/**
	 * Fetches records with status 0, which the model describes as not yet uploaded, in the same
	 * window as uploadAlarms.
	 */
	private void uploadDiaperChanges(){
		long startTime = XuxukouHelper.buildTimeMillis(2015, 5, 1, 0, 0, 0);
		Calendar calendar = Calendar.getInstance();
		final long endTime = XuxukouHelper.buildTimeMillis(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),23,59,59);
		final List<DiaperChangeInfo> list = DatabaseHelper.getInstance(this).queryDiaperChangesByStatus(startTime,endTime,0,currentUser.getId());
		XuxukouHelper.logDebug("DiaperChangeInfo list size:" + list.size());
		if(list.size()<1)
			return;
		JSONArray array = new JSONArray();
		for(int i=0;i<list.size();i++){
			JSONObject jo = new JSONObject();
			try {
				jo.put("torment_time", ""+list.get(i).getSuffering_time());
				jo.put("eczema_probability", ""+ list.get(i).getRedRate());
				// The change time is sent as "replace_diaper_time", in the helper's date-time
				// format.
				jo.put("replace_diaper_time", XuxukouHelper.formatWith(XuxukouHelper.dateTimeFormat, list.get(i).getTime()));
				array.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		ApiClient.getInstance(this).uploadSufferTime(array.toString(),new ApiClient.ResultCallback() {
			@Override
			public void onResult(String code, String msg) {
				if(code.equals("1")){
					XuxukouHelper.logDebug("all尿布更换数据上传成功" );

					for(int i=0;i<list.size();i++)
						DatabaseHelper.getInstance(CloudService.this).markSynced("t_diaperchangeinfo", list.get(i).getTime(),currentUser.getId());

				}
			}
		});

	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		binder = new LocalBinder();
		loadUser();
		IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered before the user check, so network changes are watched even
        // when no user is loaded yet.
        registerReceiver(networkReceiver, mFilter);
		if(currentUser==null)
			return;
		// jobsRunning is set here before any broadcast is handled, so a connectivity event that
		// follows posts no second copy of the tasks.
		if(!jobsRunning){
			jobsRunning = true;
			uploadTempHum();
			uploadDiaperChanges();
			uploadAlarms();
		}


	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pending tasks are removed so none runs after the service is destroyed.
		handler.removeCallbacks(uploadTempHumTask);
		handler.removeCallbacks(uploadAlarmTask);
		handler.removeCallbacks(uploadDiaperTask);
		if(networkReceiver!=null)
			unregisterReceiver(networkReceiver);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		loadUser();
		// The "op" extra picks one upload; "bind_user_info" and unknown values do nothing beyond
		// loadUser, and every path returns START_STICKY.
		if(intent!=null&&intent.getStringExtra("op")!=null){
			String op = intent.getStringExtra("op");
			Log.d("lx", "onStartCommand "+ op);
			if(currentUser==null)
				return START_STICKY;
			if (op.equals("add_temp_hum")) {
				// Removes any pending reading task before it runs, so this trigger does not start
				// a second chain.
				uploadTempHum();
            }else if(op.equals("bind_user_info")){

			}else if (op.equals("add_pee_alarm")) {
				uploadAlarms();

			}else if (op.equals("add_replace_diaper")) {
				uploadDiaperChanges();
			}
		}
		return START_STICKY;
	}



	public class LocalBinder extends Binder {
	}

}

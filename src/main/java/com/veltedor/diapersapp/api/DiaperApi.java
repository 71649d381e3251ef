/*
 * Wraps ApiClient requests for the signed-in user and delivers each outcome as a (status, msg)
 * pair to a ResultCallback. Every public method submits a task to one shared pool. The task calls
 * ApiClient with the current user's id and access token, and for most calls the sub-user id too.
 * It then parses the JSON reply and hands the pair to postResult, which runs the callback through
 * the handler rather than on the pool thread. Write-style calls go through dispatchResponse, while
 * fetch calls pull one nested field out of "data". A status other than "1" passes the server's msg
 * through, and any exception yields status "" and msg "ERROR".
 */
package com.veltedor.diapersapp.api;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import cn.galridor.common.net.ApiClient;
import cn.galridor.common.user.UserSession;

/**
 * Runs API requests on a background pool and posts each result to the handler.
 */

public class DiaperApi {

    /**
     * Status is the server's "status" text, or "" when the request or parsing failed locally. Msg
     * is the requested value on success, the server's msg on other statuses, or "ERROR" on a local
     * failure.
     */
    public interface ResultCallback {
        void onResult(String status, String msg);
    }

    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a partly built
     * instance to another thread.
     */
    private static volatile DiaperApi instance;
    /**
     * Static and shared by every request, so at most three tasks run at once and the rest wait in
     * the queue. Results of separate calls can therefore reach their callbacks in any order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private ApiClient client;

    private DiaperApi() {
        this.client = new ApiClient();
    }

    /**
     * Double-checked locking. The unsynchronized check avoids taking the lock after the first
     * call, and the second check stops two threads that both saw null from building two instances.
     */
    public static DiaperApi getInstance() {
        if (instance == null) {
            synchronized (DiaperApi.class) {
                if (instance == null) {
                    instance = new DiaperApi();
                }
            }
        }
        return instance;
    }

    public void reset() {
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton. The
     * first getInstance call must therefore come from a thread with a Looper, and all callbacks
     * later run on that thread. The handler is used only for post, so handleMessage just
     * delegates.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Moves the callback off the pool thread onto the handler's thread. The callback object is
     * used there without a null check.
     */
    private void postResult(final ResultCallback callback, final String status, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status, msg);
            }
        });
    }

    /**
     * Shared reply handling for calls that need no payload. A reply {"status":"1","msg":"ok"}
     * gives callback("1", ""). {"status":"0","msg":"bad token"} gives callback("0", "bad token").
     * A null or unparsable result, or a missing status or msg key, gives callback("", "ERROR").
     */
    private void dispatchResponse(final String result, final ResultCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("msg");

            String res;
            // Success is recognised only by the exact text "1". On success the server's msg is
            // dropped and an empty string is passed instead.
            if(status.equals("1")) {
                res = "";
            } else {
                res = msg;
            }

            postResult(callback, status, res);

        } catch (Exception e) {
            e.printStackTrace();
            postResult(callback, "", "ERROR");
        }
    }

    public void addReplaceDiaper(final String data, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                // UserSession.currentUser is read on the pool thread when the task runs, not when
                // this method is called. The request uses whichever user is current at that
                // moment.
                String result = client.addReplaceDiaper(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getSubUserID(),
                        UserSession.currentUser.getAccessToken(),
                        data);

                dispatchResponse(result, callback);
            }
        });
    }

    public void addTempHum(final String data, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.addTempHum(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getSubUserID(),
                        UserSession.currentUser.getAccessToken(),
                        data);

                dispatchResponse(result, callback);
            }
        });
    }

    public void addPeeAlarm(final String data, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.addPeeAlarm(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getSubUserID(),
                        UserSession.currentUser.getAccessToken(),
                        data);

                dispatchResponse(result, callback);
            }
        });
    }

    /**
     * On status "1" the data field is read as text, parsed again as an object, and its
     * peeAlarmTimes value is passed on. For example, data "{\"peeAlarmTimes\":\"[3,1]\"}" gives
     * callback("1", "[3,1]").
     */
    public void fetchPeeAlarmTimes(final String year, final String month, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.getPaTimesByPerDay(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getSubUserID(),
                        UserSession.currentUser.getAccessToken(),
                        year,
                        month);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    // Data is read only in this branch, so a failure reply that has no data key
                    // still reaches the callback with its msg.
                    if(status.equals("1")) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String res = jsonObject2.getString("peeAlarmTimes");

                        postResult(callback, status, res);
                    } else {

                        postResult(callback, status, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Same flow as fetchPeeAlarmTimes, but the range is given as start and end dates and the value
     * is read from data.peeAlarmTime.
     */
    public void fetchPeeAlarmTime(final String startDate, final String endDate, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.getPaTime(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getSubUserID(),
                        UserSession.currentUser.getAccessToken(),
                        startDate,
                        endDate);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if(status.equals("1")) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String res = jsonObject2.getString("peeAlarmTime");

                        postResult(callback, status, res);
                    } else {

                        postResult(callback, status, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Takes a year and month like fetchPeeAlarmTimes; on success it reports data.peeAlarmForecast.
     */
    public void fetchPeeAlarmForecast(final String year, final String month, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.getPeeForecast(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getSubUserID(),
                        UserSession.currentUser.getAccessToken(),
                        year,
                        month);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if(status.equals("1")) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String res = jsonObject2.getString("peeAlarmForecast");

                        postResult(callback, status, res);
                    } else {

                        postResult(callback, status, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * This request omits the sub-user id. On success the whole data value is passed to the
     * callback as text without being parsed further.
     */
    public void fetchData(final String cpId, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.getClientCustomizeInfo(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getAccessToken(),
                        cpId);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if(status.equals("1")) {
                        String res = jsonObject.getString("data");

                        postResult(callback, status, res);
                    } else {

                        postResult(callback, status, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Same shape as fetchPeeAlarmTimes; on success it reports data.replaceDiaperTimes.
     */
    public void fetchReplaceDiaperTimes(final String year, final String month, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.getRdTimesByPerDay(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getSubUserID(),
                        UserSession.currentUser.getAccessToken(),
                        year,
                        month);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if(status.equals("1")) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String res = jsonObject2.getString("replaceDiaperTimes");

                        postResult(callback, status, res);
                    } else {

                        postResult(callback, status, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    postResult(callback, "", "ERROR");
                }
            }
        });
    }


    /**
     * The SN, IMEI and ROM version are passed through unchanged. On success only data.brandID is
     * reported.
     */
    public void fetchBrandId(final String sn, final String imei, final String romVer, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.bindUseInfo(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getSubUserID(),
                        UserSession.currentUser.getAccessToken(),
                        sn, imei, romVer);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if(status.equals("1")) {
                        // Example: data "{\"brandID\":\"7\"}" gives callback("1", "7").
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String res = jsonObject2.getString("brandID");

                        postResult(callback, status, res);
                    } else {

                        postResult(callback, status, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Called without a sub-user id. On success it reports data.resource as text.
     */
    public void fetchResource(final String brandId, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.getDcResource(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getAccessToken(),
                        brandId);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if(status.equals("1")) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String res = jsonObject2.getString("resource");

                        postResult(callback, status, res);
                    } else {

                        postResult(callback, status, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    postResult(callback, "", "ERROR");
                }
            }
        });

    }

    /**
     * Unwraps one level deeper than fetchResource. The data is parsed, then its resource value is
     * parsed again, and peeAlarm is read from that.
     */
    public void fetchPeeAlarm(final String brandId, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.getScResource(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getAccessToken(),
                        brandId);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if(status.equals("1")) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String res = jsonObject2.getString("resource");

                        // The resource value must itself be JSON text. For example, data
                        // "{\"resource\":\"{\\\"peeAlarm\\\":\\\"x\\\"}\"}" gives callback("1",
                        // "x"); any other shape falls to the catch and gives ("", "ERROR").
                        JSONObject jsonObject3 = new JSONObject(res);
                        String result2 = jsonObject3.getString("peeAlarm");

                        postResult(callback, status, result2);
                    } else {

                        postResult(callback, status, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Sends both strings through addUlcByBarcode without a sub-user id. On success the callback
     * receives an empty msg.
     */
    public void submitFeedback(final String category, final String feedback, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.addUlcByBarcode(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getAccessToken(),
                        category, feedback);

                dispatchResponse(result, callback);
            }
        });
    }

    /**
     * Sends one key/value pair with the full user credentials. On success msg is empty, and
     * otherwise it is the server's msg.
     */
    public void updateSetting(final String key, final String value, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.updateSetting(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getSubUserID(),
                        UserSession.currentUser.getAccessToken(),
                        key, value);

                dispatchResponse(result, callback);
            }
        });
    }

    /**
     * Passes the device and binding ids to resetUseLimitCount. Only status and error text come
     * back, through dispatchResponse.
     */
    public void submitRecord(final String deviceId, final String bindingId, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.resetUseLimitCount(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getAccessToken(),
                        deviceId, bindingId);

                dispatchResponse(result, callback);
            }
        });
    }

    /**
     * On success it reports data.count as a string. For example, data "{\"count\":\"12\"}" gives
     * callback("1", "12").
     */
    public void fetchCount(final String category, final ResultCallback callback) {

        executor.submit(new Runnable() {
            public void run() {
                String result = client.getUseLimitCount(
                        UserSession.currentUser.getId(),
                        UserSession.currentUser.getAccessToken(),
                        category);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if(status.equals("1")) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String res = jsonObject2.getString("count");

                        postResult(callback, status, res);
                    } else {

                        postResult(callback, status, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

}

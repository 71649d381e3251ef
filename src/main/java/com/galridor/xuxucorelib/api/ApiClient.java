/*
 * Runs HTTP posts for the app on a shared pool of three threads and hands each outcome to a
 * ResultCallback on the thread whose Looper the handler captured. Credentials are read from stored
 * preferences each time a request runs, not when the client is built. postWithRetry sends an
 * authorized request, and on status -13 or -14 it chains to postWithTimeSync. That method fetches
 * the server time, authorizes with it and resends through postData. Outcomes reach the callback as
 * the full JSON text on status "1", the server's msg for other statuses, or ("", "ERROR") when the
 * reply cannot be parsed.
 */
package com.galridor.xuxucorelib.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galridor.xuxucorelib.XuxukouHelper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ApiClient {

    // 定义结果通知接口
    public interface ResultCallback {
        /**
         * status is the server's status string, or "" when parsing failed; result is the whole
         * JSON text when status is "1", otherwise the server msg or "ERROR".
         */
        public void onResult(String status,String result);
    }

    // 线程池
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    // UI线程处理器
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    // 单例
    private static volatile ApiClient instance;
    /**
     * Double-checked locking on the volatile field builds one instance; only the context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public static ApiClient getInstance(Context context) {

        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }


    // HTTP 构造器
    private com.galridor.xuxucorelib.http.HttpRequester requestBuilder = new com.galridor.xuxucorelib.http.HttpRequester();

    // 上下文
    private Context context;
    private ApiClient(Context context) {
        this.context = context;
    }

    /**
     * These getters read their preference on every call, so credentials saved after login apply to
     * the next request without rebuilding the client.
     */
    private String getTempCache() {
        return XuxukouHelper.readStringPref(context,"GCTempCache");
    }

    private String getUserIdentifier() {
        return XuxukouHelper.readStringPref(context,"GCUserIdentifier");
    }

    private String getAuthId() {
        return XuxukouHelper.readStringPref(context,"GCAuthID");
    }

    private String getSecretKey() {
        return XuxukouHelper.readStringPref(context,"GCSecretKey");
    }

    private String getAuthCode() {
        return XuxukouHelper.readStringPref(context,"GCAuthCode");
    }

    private String getUserId() {
        return XuxukouHelper.readStringPref(context,"GCUserID");
    }

    private String getUserLoginStatus() {
        return XuxukouHelper.readStringPref(context,"GCUserLoginStatus");
    }

    /**
     * Plain concatenation in a fixed order: auth ID, secret key, user ID, temp cache; e.g. "A",
     * "S", "7", "T" give "AS7T".
     */
    private String buildAuthKey() {
        return this.getAuthId() + this.getSecretKey() + this.getUserId() + this.getTempCache();
    }

    /**
     * post 与 UI结果交互方法
     * @param request
     * @param callback
     */
    public void postData(final String request,final String domain,final String userLoginPort,final String serviceVersion,final String dataVersion,final HashMap<String,String> params,final ResultCallback callback) {

        // The work runs on a pool thread, so the preference reads and the network call stay off
        // the caller's thread and postData returns at once.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final String text = requestBuilder.postRequest(request,domain,userLoginPort,serviceVersion,getAuthCode(),getUserId(),
                        getUserLoginStatus(),buildAuthKey(),params);

                try {
                    // A reply that is not JSON or lacks "status" or "msg" throws here and is
                    // reported as ("", "ERROR").
                    JSONObject json = new JSONObject(text);
                    final String status = json.getString("status");
                    final String msg = json.getString("msg");
                    if (status.equals("1")) {
                        // On success the callback gets the whole JSON text so the caller can read
                        // its own fields; on failure it gets only msg.
                        deliverResult(callback,status,text);
                    } else {
                        deliverResult(callback, status, msg);
                    }

                } catch (Exception error) {
                    error.printStackTrace();
                    deliverResult(callback, "", "ERROR");
                }
            }
        });
    }


    public void postWithTimeSync(final String request,final String domain,final String userLoginPort,final String serviceVersion,final String dataVersion,final HashMap<String,String> params,final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String text = requestBuilder.getServerTime();
                try {
                    JSONObject json = new JSONObject(text);
                    String status = json.getString("status");
                    String msg = json.getString("msg");
                    if (status.equals("1")) {
                        // 校验时间戳
                        String timeStamp = json.getString("timeStamp");
                        text = requestBuilder.authorize(timeStamp,getUserIdentifier(),
                                getAuthId(),getAuthCode(),getSecretKey());
                        json = new JSONObject(text);
                        status = json.getString("status");
                        msg = json.getString("msg");
                        if (status.equals("1")) {
                            // postData submits a new task and uses postRequest, not
                            // postAuthorizedRequest, so a -13/-14 reply here is delivered as is
                            // instead of starting another sync; a call therefore retries at most
                            // once.
                            postData(request,domain,userLoginPort,serviceVersion,dataVersion,params,callback);
                        } else {
                            deliverResult(callback, status, msg);
                        }
                    } else {
                        deliverResult(callback, status, msg);
                    }

                } catch (Exception error) {
                    error.printStackTrace();
                    deliverResult(callback, "", "ERROR");
                }

            }
        });
    }

    public void postWithRetry(final String request,final String domain,final String userLoginPort,final String serviceVersion,final String dataVersion,final HashMap<String,String> params,final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final String text = requestBuilder.postAuthorizedRequest(request,domain,userLoginPort,serviceVersion,getAuthCode(),getUserId(),
                        getUserLoginStatus(),buildAuthKey(),params);

                try {
                    JSONObject json = new JSONObject(text);
                    final String status = json.getString("status");
                    final String msg = json.getString("msg");
                    if (status.equals("1")) {
                        deliverResult(callback,status,text);
                    } else {
                        // Only these two statuses lead to a time sync and a resend; every other
                        // status that is not "1" goes straight to the callback.
                        if (status.equals("-13") || status.equals("-14")) {
                            postWithTimeSync(request,domain,userLoginPort,serviceVersion,dataVersion,params,callback);
                        } else {
                            deliverResult(callback, status, msg);
                        }

                    }

                } catch (Exception error) {
                    error.printStackTrace();
                    deliverResult(callback, "", "ERROR");
                }
            }
        });
    }

    private void deliverResult(final ResultCallback callback,final String status,final String result) {
        // 切回主线程
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status,result);
            }
        });
    }
     // 上传报警事件
    public void uploadAlarm(String data, ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Data", data);

        // Each upload sends its payload under the single key "Data" through postWithRetry, to the
        // same host, port and service version; the three uploads differ only in path.
        postWithRetry("/alarm/add", "https://203.0.113.10", ":8080","1","APP_KEY_PLACEHOLDER", params, callback);
    }

    // 上传温度识别数据
    public void uploadTemperature(String data, ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Data", data);

        postWithRetry("/temperature/add", "https://203.0.113.10", ":8080","1","APP_KEY_PLACEHOLDER", params, callback);
    }

    // 上传 suffertime 数据
    public void uploadSufferTime(String data, ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Data", data);

        postWithRetry("/suffertime/add", "https://203.0.113.10", ":8080","1","APP_KEY_PLACEHOLDER", params, callback);
    }

}

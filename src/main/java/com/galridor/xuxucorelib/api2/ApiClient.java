/*
 * Sends form-encoded HTTP requests to a fixed server or to a server the caller names, and returns
 * the response body as text. Every public call ends in doRequest. It issues a GET when the
 * parameter map is null, and otherwise a POST of the map's entries, with any accessToken entry
 * replaced by a timestamp and a digest signature. Failures never throw: any exception yields an
 * empty string, and a socket timeout is retried up to twice. The static fields hold the shared
 * server address, app identity and endpoint paths, and loginAuth also records the user id on the
 * instance.
 */
package com.galridor.xuxucorelib.api2;

import cn.galridor.common.util.DigestUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class ApiClient {
    // 服务商路径
    public static String baseUrl = "https://203.0.113.10";
    public static String port = ":7999";

    public static String appId = "APP_ID_PLACEHOLDER";
    public static String appSecret = "APP_SECRET_PLACEHOLDER";
    public static String appVersion = "V1.0.0";

    public static String timeStampPath = "/user/GetTimeStamp";

    public static String serverUriPath = "/Server/GetServerURI";

    public String userId;
    public static String passwordSignKey = "passwordForSignInfo";
    // 账号密钥
    public static String loginIdSignKey = "loginIDForSignInfo";
    // 登录验证
    public static String loginAuthPath = "/user/LoginAuth";
    // 获取最新消息
    public static String lastMessagePath = "/Message/GetLastMessage";

    /**
     * Asks the default server for its timestamp by posting Id=appId to timeStampPath on baseUrl
     * with the default port.
     */
    public String getTimeStamp() {
        return getTimeStamp(appId,port);
    }

    public String sendRequest(String path, Boolean autoGetTimestamp, Boolean mustSignInfo, Boolean useToken,
                              Boolean encryptKey, HashMap<String, String> parmsDic) {
        return requestUrl(path, autoGetTimestamp, mustSignInfo, useToken, encryptKey, parmsDic);
    }

    //处理原生请求操作
    public String requestUrl(String path, Boolean autoGetTimestamp, Boolean mustSignInfo, Boolean useToken, Boolean encryptKey, HashMap<String, String> parmsDic) {
        final String httpPath = baseUrl + port + path;
        if (!path.startsWith("http"))
            return doRequest(httpPath, parmsDic);
        return doRequest(path, parmsDic);
    }

    private String doRequest(String path, HashMap<String, String> postParams ) {
        return doRequest(path, postParams, 2);
    }

    // a connect timeout is tried again, at most timeoutRetries more times
    private String doRequest(String path, HashMap<String, String> postParams, int timeoutRetries) {//处理 post  get  表单验证 请求
        // The result is the body with every line ended by "\r\n", or "" on any failure, so callers
        // cannot tell an empty reply from an error.
        StringBuffer sb = new StringBuffer();
        HttpURLConnection connection = null;

        try {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();

            // 设置是否向httpURLConnection输出，设置是否从httpURLConnection读入
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setUseCaches(false);
            // Only the connect phase is bounded here; with the default two retries, three 5000 ms
            // connect timeouts in a row wait about 15 s before "" is returned.
            connection.setConnectTimeout(5000);

            if (null == postParams) {
                // 默认GET请求
                connection.setRequestMethod("GET");
            } else {
                // Seconds since the epoch, computed once so every signature in this request uses
                // the same value.
                String timeStamp = "" + System.currentTimeMillis() / 1000;
                StringBuffer param = new StringBuffer();
                // HashMap iteration order is unspecified, so field order in the body can vary; a
                // userID entry, if present, is also sent as a normal field.
                for (String item: postParams.keySet()) {
                    String value = postParams.get(item);

                    if(item.equals("accessToken")) {
                        // the token itself is not sent, only the timestamp and a signature over user id, timestamp and token
                        String accessSign = DigestUtils.digest(postParams.get("userID") + "ExampleCo" + timeStamp + "SIGN_SALT_PLACEHOLDER" + value);
                        param.append("timeStamp").append("=").append(timeStamp).append("&");
                        param.append("accessSign").append("=").append(accessSign);
                    } else {
                        // Values are URL-encoded as UTF-8, so "a b" is sent as "a+b"; keys are
                        // appended unencoded.
                        param.append(item).append("=").append(URLEncoder.encode(value, "UTF-8"));
                    }
                    param.append("&");
                }
                // Removes the trailing "&" that each entry leaves, so {"x":"1","y":"2"} becomes
                // x=1&y=2, in whatever order the map yields.
                param.delete(param.length() - 1, param.length());
                byte[] mydata = param.toString().getBytes();

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length counts the bytes actually written below, not the characters of the
                // parameter string.
                connection.setRequestProperty("Content-Length", String.valueOf(mydata.length));
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(mydata);
                outputStream.close();
            }
            // For a POST, the body was already sent when the output stream was opened and written;
            // for a GET, this call is what opens the connection.
            connection.connect();
            // 取得输入流
            InputStream inputStream = connection.getInputStream();
            InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            String lineBuffer = null;
            // 循环读取流
            while ((lineBuffer = reader.readLine()) != null) {
                sb.append(lineBuffer).append("\r\n");
            }
            reader.close();
            isr.close();
            inputStream.close();
            connection.disconnect();
            return sb.toString();
        } catch (SocketTimeoutException e) {
            if (timeoutRetries > 0)
                return doRequest(path, postParams, timeoutRetries - 1);
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Posts Id=<id> to timeStampPath on baseUrl; port must carry its leading colon, as the default
     * ":7999" does.
     */
    public String getTimeStamp(String id,String port) {
        HashMap<String, String> parmsDic = new HashMap<>();
        parmsDic.put("Id", id);
        return doRequest(baseUrl + port
                + timeStampPath, parmsDic);
    }

    /**
     * Stores uid on the instance, derives encryptionSecretKey as the digest of sign followed by
     * uid, and posts the login id, auth code and that key to loginAuthPath on the default server.
     */
    public String loginAuth(String uid, String loginId, String pwd, String authCode, String sign) {
        this.userId = uid;
        String encryptionSecretKey = DigestUtils.digest(sign + uid);

        HashMap<String, String> parmsDic = new HashMap<>();
        parmsDic.put("userIdentifier", loginId);
        parmsDic.put("authCode", authCode);
        parmsDic.put("encryptionSecretKey", encryptionSecretKey);

        return sendRequest(ApiClient.loginAuthPath, false, false, false, false, parmsDic);
    }

    //处理不定服务器请求
    public String submitSignInfo(String path, String serverIp, String port, String appId, String authCode, String deviceSN, String userLoginStatus, String tempSignInfo, HashMap<String, String> postParams) {
        postParams.put("tempSignInfo", DigestUtils.digest(tempSignInfo));
        postParams.put("authCode", authCode);
        postParams.put("id", deviceSN);
        postParams.put("userLoginStatus", userLoginStatus);
        postParams.put("appID", appId);
        final String httpPath = serverIp + port
                + path;
        return doRequest(httpPath, postParams);
    }

    public String sendSignInfo(String path, String serverIp, String port, String appId, String authCode, String deviceSN, String userLoginStatus, String tempSignInfo, HashMap<String, String> postParams) {
        return submitSignInfo(path, serverIp, port, appId, authCode, deviceSN, userLoginStatus, tempSignInfo, postParams);
    }
}

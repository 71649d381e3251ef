package cn.galridor.common.net;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.user.UserConfig;

import com.veltedor.diapersapp.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The cloud server's calls. Each one is a form POST to &lt;api_base_url&gt;&lt;method&gt; and
 * returns the server's JSON text {"status","msg","data"}, or "" when the server can't be reached.
 * The calls block, so they run off the UI thread.
 */
public class ApiClient {

    public String register(String account, String password) {
        return post("register", "account", account, "password", password);
    }

    public String login(String loginType, String account, String password) {
        return post("login", "loginType", loginType, "account", account, "password", password);
    }

    /**
     * Has the server send a verification code for a password reset.
     */
    public String sendVerifyCode(String account) {
        return post("sendVerifyCode", "account", account);
    }

    public String resetPassword(String account, String code, String password) {
        return post("resetPassword", "account", account, "code", code, "password", password);
    }

    public String saveUserInfo(String userID, String subUserID, String accessToken, String nickName,
                               String year, String month, String day) {
        return post("saveUserInfo", "userID", userID, "subUserID", subUserID, "accessToken", accessToken,
                "nickName", nickName, "year", year, "month", month, "day", day);
    }

    /**
     * data: a JSON array of {torment_time, eczema_probability, replace_diaper_time}.
     */
    public String addReplaceDiaper(String userID, String subUserID, String accessToken, String data) {
        return post("addReplaceDiaper", "userID", userID, "subUserID", subUserID, "accessToken", accessToken, "data", data);
    }

    /**
     * data: a JSON array of {humidity, temperature, time}.
     */
    public String addTempHum(String userID, String subUserID, String accessToken, String data) {
        return post("addTempHum", "userID", userID, "subUserID", subUserID, "accessToken", accessToken, "data", data);
    }

    /**
     * data: a JSON array of {temperature, humidity, type, time}.
     */
    public String addPeeAlarm(String userID, String subUserID, String accessToken, String data) {
        return post("addPeeAlarm", "userID", userID, "subUserID", subUserID, "accessToken", accessToken, "data", data);
    }

    /**
     * data.peeAlarmTimes: {"1": n, ...} for each day of the month (month counts from 1).
     */
    public String getPaTimesByPerDay(String userID, String subUserID, String accessToken, String year, String month) {
        return post("getPaTimesByPerDay", "userID", userID, "subUserID", subUserID, "accessToken", accessToken,
                "year", year, "month", month);
    }

    /**
     * data.peeAlarmTime: {"yyyy-MM-dd": "HH:mm:ss,..."} for each day from startDate up to endDate,
     * which is left out.
     */
    public String getPaTime(String userID, String subUserID, String accessToken, String startDate, String endDate) {
        return post("getPaTime", "userID", userID, "subUserID", subUserID, "accessToken", accessToken,
                "startDate", startDate, "endDate", endDate);
    }

    /**
     * data.peeAlarmForecast: the month's alarm count in each 20-minute slot, "00:00-00:20" ..
     * "23:40-00:00".
     */
    public String getPeeForecast(String userID, String subUserID, String accessToken, String year, String month) {
        return post("getPeeForecast", "userID", userID, "subUserID", subUserID, "accessToken", accessToken,
                "year", year, "month", month);
    }

    /**
     * data.replaceDiaperTimes: {"1": n, ...} for each day of the month.
     */
    public String getRdTimesByPerDay(String userID, String subUserID, String accessToken, String year, String month) {
        return post("getRdTimesByPerDay", "userID", userID, "subUserID", subUserID, "accessToken", accessToken,
                "year", year, "month", month);
    }

    /**
     * data: {displayCustomizeUpdateTime, soundCustomizeUpdateTime, useLimitStatus}.
     */
    public String getClientCustomizeInfo(String userID, String accessToken, String brandID) {
        return post("getClientCustomizeInfo", "userID", userID, "accessToken", accessToken, "brandID", brandID);
    }

    /**
     * Binds the sensor to the user; data.brandID is the sensor's brand.
     */
    public String bindUseInfo(String userID, String subUserID, String accessToken, String sn, String imei, String romVer) {
        return post("bindUseInfo", "userID", userID, "subUserID", subUserID, "accessToken", accessToken,
                "sn", sn, "imei", imei, "romVer", romVer);
    }

    /**
     * data.resource: the brand's texts, colours and base64 images.
     */
    public String getDcResource(String userID, String accessToken, String brandID) {
        return post("getDcResource", "userID", userID, "accessToken", accessToken, "brandID", brandID);
    }

    /**
     * data.resource.peeAlarm: the brand's alarm sound in base64.
     */
    public String getScResource(String userID, String accessToken, String brandID) {
        return post("getScResource", "userID", userID, "accessToken", accessToken, "brandID", brandID);
    }

    /**
     * Adds the uses a scanned barcode is worth.
     */
    public String addUlcByBarcode(String userID, String accessToken, String brandID, String barcode) {
        return post("addUlcByBarcode", "userID", userID, "accessToken", accessToken, "brandID", brandID, "barcode", barcode);
    }

    public String resetUseLimitCount(String userID, String accessToken, String brandID, String bindingID) {
        return post("resetUseLimitCount", "userID", userID, "accessToken", accessToken, "brandID", brandID,
                "bindingID", bindingID);
    }

    /**
     * data.count: the uses left.
     */
    public String getUseLimitCount(String userID, String accessToken, String brandID) {
        return post("getUseLimitCount", "userID", userID, "accessToken", accessToken, "brandID", brandID);
    }

    /**
     * Keeps one of the user's alarm settings (e.g. AlarmWeatherType) on the server.
     */
    public String updateSetting(String userID, String subUserID, String accessToken, String key, String value) {
        return post("updateSetting", "userID", userID, "subUserID", subUserID, "accessToken", accessToken,
                "key", key, "value", value);
    }

    /**
     * nameValues are name, value pairs; the app identity goes along with each call.
     */
    private String post(String method, String... nameValues) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder("appType=" + URLEncoder.encode(UserConfig.appType, "UTF-8")
                    + "&appVersion=" + URLEncoder.encode(UserConfig.appVersion, "UTF-8"));
            for (int i = 0; i < nameValues.length; i += 2) {
                form.append('&').append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
            }
            String base = BaseApplication.getInstance().getString(R.string.api_base_url);
            conn = (HttpURLConnection) new URL(base + method).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

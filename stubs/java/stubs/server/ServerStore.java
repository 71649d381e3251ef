/*
 * Keeps accounts, brands and barcodes in memory and answers one call at a time by method name,
 * with handle as the entry point the HTTP server uses. A call goes through up to three switches in
 * turn: register, login, sendVerifyCode and resetPassword find the account by its login name; the
 * rest first need a matching userID and accessToken; calls still unmatched then need a known
 * brandID. A method name that none of the three switches matches gives null. The store's entry
 * methods are synchronized on the store. Statistics are counted again from the stored rows on
 * every request.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud server stand-in's in-memory store (see CloudServer): accounts with their profile and
 * uploads, brands and barcodes. Statistics are counted from the uploaded rows on each call.
 */
public class ServerStore {

    /**
     * One registered parent and everything uploaded for that account.
     */
    public static class Account {
        public String loginId;
        public String password;
        public String id;
        public String subUserID = "1";
        public String accessToken;
        public String nickName = "";
        public String year = "";
        public String month = "";
        public String day = "";
        /** The last verification code sent, "" once used. */
        public String code = "";
        public String sn = "";
        public String imei = "";
        public String romVer = "";
        /** Uses left, raised by barcodes and lowered by uploaded diaper changes. */
        public int count;
        /** {humidity, temperature, time "yyyy-MM-dd HH:mm:ss"} */
        public final List<JSONObject> readings = new ArrayList<>();
        /** {temperature, humidity, type, time} */
        public final List<JSONObject> alarms = new ArrayList<>();
        /** {torment_time, eczema_probability, replace_diaper_time} */
        public final List<JSONObject> diaperChanges = new ArrayList<>();
        /** The alarm settings the app keeps here, e.g. AlarmWeatherType -> "1". */
        public final Map<String, String> settings = new HashMap<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byLogin = new HashMap<>();
    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, JSONObject> brandsByCode = new HashMap<>();
    private final Map<String, JSONObject> brandsById = new HashMap<>();
    private final Map<String, Integer> barcodes = new HashMap<>();
    private int nextId = 10001;

    static JSONObject fail(String msg) {
        return reply("0", msg, new JSONObject());
    }

    private static JSONObject ok(JSONObject data) {
        return reply("1", "ok", data);
    }

    private static JSONObject reply(String status, String msg, JSONObject data) {
        try {
            return new JSONObject().put("status", status).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    synchronized void clear() {
        byLogin.clear();
        byId.clear();
        brandsByCode.clear();
        brandsById.clear();
        barcodes.clear();
    }

    synchronized Account account(String loginId) {
        return byLogin.get(loginId);
    }

    synchronized void addBarcode(String code, int count) {
        barcodes.put(code, count);
    }

    /**
     * The update times are the moment the brand was put in, or "0" for a part it lacks, so a
     * brand put in again reads as newer.
     */
    synchronized void addBrand(JSONObject brand) {
        try {
            JSONObject copy = new JSONObject(brand.toString());
            String now = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            copy.put("displayCustomizeUpdateTime", copy.has("resource") ? now : "0");
            copy.put("soundCustomizeUpdateTime", copy.has("peeAlarm") ? now : "0");
            copy.put("useLimitStatus", copy.optString("useLimitStatus", "0"));
            brandsByCode.put(copy.getString("code"), copy);
            brandsById.put(copy.getString("brandID"), copy);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Answers one call; null for an unknown method.
     */
    synchronized JSONObject handle(String method, Map<String, String> p) throws Exception {
        String loginId = p.get("account");
        Account a = byLogin.get(loginId);
        switch (method) {
            case "register":
                if (loginId == null || loginId.equals("") || p.get("password").equals("")) {
                    return fail("account and password required");
                }
                if (a != null) {
                    return fail("account already registered");
                }
                a = new Account();
                a.loginId = loginId;
                a.password = p.get("password");
                a.id = "" + nextId++;
                a.accessToken = String.format("%032x", new java.math.BigInteger(128, random));
                byLogin.put(loginId, a);
                byId.put(a.id, a);
                CloudServer.log("registered " + loginId + " as user " + a.id);
                return ok(new JSONObject());
            case "login":
                if (a == null || !a.password.equals(p.get("password"))) {
                    return fail("wrong account or password");
                }
                return ok(new JSONObject().put("userID", a.id).put("subUserID", a.subUserID)
                        .put("accessToken", a.accessToken).put("nickName", a.nickName)
                        .put("year", a.year).put("month", a.month).put("day", a.day));
            case "sendVerifyCode":
                if (a == null) {
                    return fail("no such account");
                }
                a.code = String.format("%06d", random.nextInt(1000000));
                CloudServer.log("verification code for " + loginId + ": " + a.code);
                return ok(new JSONObject());
            case "resetPassword":
                if (a == null || a.code.equals("") || !a.code.equals(p.get("code"))) {
                    return fail("wrong verification code");
                }
                if (p.get("password").equals("")) {
                    return fail("password required");
                }
                a.password = p.get("password");
                a.code = "";
                return ok(new JSONObject());
        }
        a = byId.get(p.get("userID"));
        if (a == null || !a.accessToken.equals(p.get("accessToken"))) {
            return fail("invalid token");
        }
        if (p.containsKey("data")) {
            CloudServer.log(method + " for user " + a.id + ": " + new JSONArray(p.get("data")).length() + " rows");
        }
        switch (method) {
            case "saveUserInfo":
                a.nickName = p.get("nickName");
                a.year = p.get("year");
                a.month = p.get("month");
                a.day = p.get("day");
                return ok(new JSONObject());
            case "addTempHum":
                return ok(new JSONObject().put("count", addRows(a.readings, p.get("data"))));
            case "addPeeAlarm":
                return ok(new JSONObject().put("count", addRows(a.alarms, p.get("data"))));
            case "addReplaceDiaper":
                int n = addRows(a.diaperChanges, p.get("data"));
                a.count = Math.max(0, a.count - n);
                return ok(new JSONObject().put("count", n));
            case "getPaTimesByPerDay":
                return ok(new JSONObject().put("peeAlarmTimes", perDay(a.alarms, "time", p)));
            case "getRdTimesByPerDay":
                return ok(new JSONObject().put("replaceDiaperTimes", perDay(a.diaperChanges, "replace_diaper_time", p)));
            case "getPeeForecast":
                return ok(new JSONObject().put("peeAlarmForecast", forecast(a.alarms, p)));
            case "getPaTime":
                return ok(new JSONObject().put("peeAlarmTime", timesByDay(a.alarms, p.get("startDate"), p.get("endDate"))));
            case "updateSetting":
                a.settings.put(p.get("key"), p.get("value"));
                return ok(new JSONObject());
            case "bindUseInfo":
                a.sn = p.get("sn");
                a.imei = p.get("imei");
                a.romVer = p.get("romVer");
                JSONObject bound = a.sn.length() >= 6 ? brandsByCode.get(a.sn.substring(3, 6)) : null;
                if (bound == null) {
                    return fail("no brand for this sensor");
                }
                return ok(new JSONObject().put("brandID", bound.getString("brandID")));
            case "addUlcByBarcode":
                Integer credit = barcodes.remove(p.get("barcode"));
                if (credit == null) {
                    return fail("unknown or used barcode");
                }
                a.count += credit;
                return ok(new JSONObject().put("count", a.count));
            case "resetUseLimitCount":
                a.count = 0;
                return ok(new JSONObject());
            case "getUseLimitCount":
                return ok(new JSONObject().put("count", a.count));
        }
        JSONObject brand = brandsById.get(p.get("brandID"));
        if (brand == null) {
            return method.equals("getClientCustomizeInfo") || method.equals("getDcResource")
                    || method.equals("getScResource") ? fail("no such brand") : null;
        }
        switch (method) {
            case "getClientCustomizeInfo":
                return ok(new JSONObject()
                        .put("displayCustomizeUpdateTime", brand.getString("displayCustomizeUpdateTime"))
                        .put("soundCustomizeUpdateTime", brand.getString("soundCustomizeUpdateTime"))
                        .put("useLimitStatus", brand.getString("useLimitStatus")));
            case "getDcResource":
                if (!brand.has("resource")) {
                    return fail("no display resource");
                }
                return ok(new JSONObject().put("resource", brand.getJSONObject("resource")));
            case "getScResource":
                if (!brand.has("peeAlarm")) {
                    return fail("no sound resource");
                }
                return ok(new JSONObject().put("resource", new JSONObject().put("peeAlarm", brand.getString("peeAlarm"))));
        }
        return null;
    }

    private static int addRows(List<JSONObject> rows, String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return array.length();
    }

    private static String monthPrefix(Map<String, String> p) {
        return String.format("%04d-%02d-", Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")));
    }

    /**
     * {"1": n, ..., "31": n}: the rows of each day of the month, by the time under key.
     */
    private static JSONObject perDay(List<JSONObject> rows, String key, Map<String, String> p) throws JSONException {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")) - 1, 1);
        int[] counts = new int[cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 1];
        String prefix = monthPrefix(p);
        for (JSONObject row : rows) {
            String time = row.optString(key);
            if (time.startsWith(prefix)) {
                counts[Integer.parseInt(time.substring(8, 10))]++;
            }
        }
        JSONObject out = new JSONObject();
        for (int d = 1; d < counts.length; d++) {
            out.put("" + d, counts[d]);
        }
        return out;
    }

    /**
     * The month's alarms in each 20-minute slot of the day, keyed "00:00-00:20" .. "23:40-00:00".
     */
    private static JSONObject forecast(List<JSONObject> alarms, Map<String, String> p) throws JSONException {
        int[] counts = new int[72];
        String prefix = monthPrefix(p);
        for (JSONObject alarm : alarms) {
            String time = alarm.optString("time");
            if (time.startsWith(prefix)) {
                int minutes = Integer.parseInt(time.substring(11, 13)) * 60 + Integer.parseInt(time.substring(14, 16));
                counts[minutes / 20]++;
            }
        }
        JSONObject out = new JSONObject();
        for (int i = 0; i < 72; i++) {
            int from = i * 20;
            int to = (from + 20) % 1440;
            out.put(String.format("%02d:%02d-%02d:%02d", from / 60, from % 60, to / 60, to % 60), counts[i]);
        }
        return out;
    }

    /**
     * {"yyyy-MM-dd": "HH:mm:ss,..."} for each day from start up to end (exclusive), times in order.
     */
    private static JSONObject timesByDay(List<JSONObject> alarms, String start, String end) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(format.parse(start));
        Date last = format.parse(end);
        JSONObject out = new JSONObject();
        while (cal.getTime().before(last)) {
            String day = format.format(cal.getTime());
            List<String> times = new ArrayList<>();
            for (JSONObject alarm : alarms) {
                String time = alarm.optString("time");
                if (time.startsWith(day + " ")) {
                    times.add(time.substring(11));
                }
            }
            Collections.sort(times);
            StringBuilder text = new StringBuilder();
            for (String time : times) {
                text.append(text.length() > 0 ? "," : "").append(time);
            }
            out.put(day, text.toString());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }
}

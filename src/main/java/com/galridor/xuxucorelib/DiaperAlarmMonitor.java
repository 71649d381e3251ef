/*
 * Turns a stream of temperature and humidity readings for one user into wetness alarms and
 * diaper-change events. Each onReading call stores the reading and reloads the alarm stage, pee
 * count and change time from XuxuConfigStore. It then looks for a sharp drop that marks a change,
 * and compares the reading with a low baseline from recent stored data, using thresholds chosen by
 * weather type and stage. Alarms and changes are saved through DatabaseHelper and reported to the
 * EventListener. A one-second Handler timer, started by an alarm or resumed by the constructor and
 * stopped at the next change, counts seconds in the static sufferTime, which computeRedRate later
 * turns into a 0 to 90 score.
 */
package com.galridor.xuxucorelib;

import android.content.Context;
import android.os.Handler;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.DataInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;

import java.util.List;

public class DiaperAlarmMonitor {

    /**
     * Rows are picked by the weather type stored under KEY_CURRENT_WEATHER_TYPE (0 when unset) and
     * columns by alarm stage 0 to 2. onReading multiplies an entry by 10 before comparing it with
     * a reading difference, so 0.6 means a rise of 6. A stored weather type outside 0 to 2 makes
     * the lookup throw.
     */
    public static final double[][] tempDiffThresholds = {
            //0:0.6度，1：0.9度，2：0.9度
            {0.6, 0.9, 0.9},
            {0.6, 0.9, 0.9},
            {0.6, 0.9, 0.9}
    };
    /**
     * Indexed the same way as tempDiffThresholds; at weather type 0, stage 0 needs a humidity rise
     * of 18 x 10 = 180 over the baseline, while stages 1 and 2 need 45.
     */
    public static final double[][] humidityDiffThresholds = {
            //0:18%，1：4.5%，2：4.5%
            {18f, 4.5f, 4.5f},
            {15, 4f, 4f},
            {21f, 5f, 5f},
    };
    /**
     * Seconds counted by the timer; being static, it is shared by every monitor, and it is saved
     * to preferences on each tick. onReading treats a value above 1 as a running timer before it
     * looks for a change.
     */
    public static int sufferTime = 0;//计时

    private Context context;
    private EventListener listener;

    private String userId;

    /**
     * Baseline that the current reading is measured against; onReading overwrites both from stored
     * minima or from the reading itself before any use, so the starting 1000 is never compared.
     */
    private int baseTemperature = 1000;
    private int baseHumidity = 1000;
    /**
     * -1 marks that no reading has been seen yet; each reading then replaces these with the
     * highest values of the last three minutes.
     */
    private int lastTemperature = -1;
    private int lastHumidity = -1;
    /**
     * Alarm stage 0, 1 or 2, and briefly 3 after a stage-2 alarm; it mirrors KEY_ALARM_INDEX, is
     * reloaded on every reading, and picks both the threshold column and the branch that runs.
     */
    private int alarmIndex = 0;
    /**
     * Number of startAlarm calls since the last reset, kept under KEY_PEE_INDEX.
     */
    private int peeIndex = 0;
    private long changeTime = 0;
    private long alarmingTime = 0;
    private int alarmLevel = 0;
    private int lastRecognizedValue = 0;
    private DataInfo currentData = null;
    private Handler handler;

    private boolean isCounting = false;
    private Runnable action;

    /**
     * Consecutive stage-0 readings that met both thresholds; any reading that misses resets it,
     * and it lives only in this instance, not in preferences.
     */
    private int satisfiedAlarmStandardNum = 0;


    public DiaperAlarmMonitor(Context context, String userId) {
        this.context = context;
        // The constructor must run on a thread with a Looper: new Handler() binds the timer's
        // ticks to the calling thread's Looper and throws otherwise.
        this.handler = new Handler();
        this.userId = userId;
        // 初始化时判断一次，如果最新数据的时间差大于一天
        // 则将所有的数据置为0
        DataInfo dataInfo = DatabaseHelper.getInstance(context).getLatestData(userId);
        // With no stored reading for the user, nothing is reset or resumed, and the static
        // sufferTime keeps whatever value it already had.
        if (dataInfo != null) {
            long time = dataInfo.getTime();
            long currentTime = System.currentTimeMillis();
            // A latest reading more than 86,400,000 ms (24 h) old clears the timer count, stage
            // and pee count in preferences; otherwise a saved count above zero is resumed and
            // keeps ticking from there.
            if (currentTime - time > 24 * 60 * 60 * 1000) {
                sufferTime = 0;
                XuxuConfigStore.saveSufferTime(context, sufferTime);
                alarmIndex = 0;
                XuxuConfigStore.saveAlarmIndex(context, alarmIndex);
                peeIndex = 0;
                XuxuConfigStore.saveIntPref(context, XuxuConfigStore.KEY_PEE_INDEX, peeIndex);
            } else {
                int savedSufferTime = XuxuConfigStore.readIntPref(context, XuxuConfigStore.SUFFER_TIME_KEY);
                if (savedSufferTime > 0) {
                    sufferTime = savedSufferTime;
                    startTimer();
                }
            }

        }

    }



    /**
     * Callers must call setListener first, because a detected change or alarm calls the listener
     * without checking it.
     */
    public void onReading(int temperature, int humidity) {

        long currentTime = System.currentTimeMillis();

        // 保存当前数据
        DataInfo dataInfo = new DataInfo();
        dataInfo.setTemperature(temperature);
        dataInfo.setHumidity(humidity);
        dataInfo.setTime(currentTime);
        dataInfo.setUser_id(userId);
        // The reading is stored before the max and min queries below, so if their ranges include
        // currentTime, it can be among their results.
        DatabaseHelper.getInstance(context).insertData(dataInfo);

        currentData = dataInfo;

        // 从持久化存储中回复相关值
        peeIndex = XuxuConfigStore
                .readIntPref(context, XuxuConfigStore.KEY_PEE_INDEX);
        alarmIndex = XuxuConfigStore.readIntPref(context,
                XuxuConfigStore.KEY_ALARM_INDEX);
        changeTime = XuxuConfigStore.readLongPref(context,
                XuxuConfigStore.KEY_CHANGE_TIME);
        alarmingTime = XuxuConfigStore.readLongPref(context,
                XuxuConfigStore.KEY_ALARMING_TIME);

        XuxuConfigStore.logAlarm("alarmIndex:" + alarmIndex);

        if(lastTemperature == -1 && lastHumidity == -1){
            lastTemperature = temperature;
            lastHumidity = humidity;
        }

        // These take the highest temperature and humidity of the last
        // 3 minutes, or the current values if none are found.
        DataInfo maxTemperatureData = DatabaseHelper.getInstance(context).getMaxTemperatureData(currentTime - 3 * 60 * 1000, currentTime, userId);
        if(maxTemperatureData != null){
            lastTemperature = maxTemperatureData.getTemperature();
        }else{
            lastTemperature = temperature;
        }

        DataInfo maxHumidityData = DatabaseHelper.getInstance(context).getMaxHumidityData(currentTime - 3 * 60 * 1000, currentTime, userId);
        if(maxHumidityData != null){
            lastHumidity = maxHumidityData.getHumidity();
        }else{
            lastHumidity = humidity;
        }

        XuxuConfigStore.logAlarm(lastTemperature + " "+lastHumidity);

        XuxuConfigStore.logAlarm((lastTemperature-temperature) + " "+ (lastHumidity - humidity) + " sufferTime:"+sufferTime);

        // A drop of at least 2 in temperature and 130 in humidity from the three-minute highs
        // counts as a diaper change, but only while the timer count is above 1.
        if(sufferTime > 1){

            if(lastTemperature-temperature >= 2 && lastHumidity - humidity >= 130){

                lastRecognizedValue = 400;

                XuxuConfigStore.logAlarm("shibie change 1");

                peeIndex = 0;
                alarmIndex = 0;

                XuxuConfigStore
                        .saveIntPref(context, XuxuConfigStore.KEY_PEE_INDEX,
                                peeIndex);
                XuxuConfigStore
                        .saveAlarmIndex(context, alarmIndex);
                long time = System.currentTimeMillis();
                XuxuConfigStore
                        .saveChangeTime(context, time);

                // The suffering time is read before stopTimer zeroes sufferTime. The red rate is
                // computed before this change is inserted, so it covers earlier changes only.
                DiaperChangeInfo diaperChangeInfo = new DiaperChangeInfo();
                diaperChangeInfo.setTime(time);
                diaperChangeInfo.setSuffering_time(sufferTime);
                diaperChangeInfo.setRedRate(computeRedRate());
                diaperChangeInfo.setUser_id(userId);

                stopTimer();

                listener.onDiaperChange(diaperChangeInfo);

                DatabaseHelper.getInstance(context).insertDiaperChange(diaperChangeInfo);
            }
        }

        // changeTime still holds the value loaded at the top of this call even if a change was
        // just detected, because saveChangeTime updates only preferences.
        if (alarmIndex == 0) {

            // 当前时间与预警时间差
            long sinceWindowOpen = currentTime - (changeTime + 5 * 60 * 1000);
            if (sinceWindowOpen > 0) {
                long windowStart = 0;
                // 当前时间与预警最小窗口时间差
                if (sinceWindowOpen < 10 * 60 * 1000) {
                    windowStart = changeTime + 5 * 60 * 1000;
                } else {
                    windowStart = currentTime - 10 * 60 * 1000;
                }
                // 上一次换尿片的时间，计算最小值窗口的开始时间


                // 最小温度值

                DataInfo tempMinTemp = DatabaseHelper.getInstance(context)
                        .getMinTemperatureData(windowStart, currentTime, userId);
                if (tempMinTemp == null) {
                    tempMinTemp = new DataInfo();
                    tempMinTemp.setTemperature(temperature);
                    tempMinTemp.setHumidity(humidity);
                    tempMinTemp.setTime(currentTime);
                }

                // With no stored minimum, the reading is its own minimum and its rise is 0. A rise
                // of 50 at a temperature of at least 450 raises a type -2 alarm, which is only
                // recorded and leaves the stage alone.
                if(temperature - tempMinTemp.getTemperature() >= 50 && temperature >= 450) {
                    XuxuConfigStore.logAlarm("alarmWeiXian");
                    dispatchWeixianAlarm(temperature, humidity, tempMinTemp, -2);
                }

                DataInfo tempMinHumidity = DatabaseHelper.getInstance(
                        context).getMinHumidityData(windowStart, currentTime, userId);
                if (tempMinHumidity == null) {
                    tempMinHumidity = new DataInfo();
                    tempMinHumidity.setTemperature(temperature);
                    tempMinHumidity.setHumidity(humidity);
                    tempMinHumidity.setTime(currentTime);
                }
                // A humidity rise of 50, with humidity at least 980 and temperature at least 290,
                // raises a type -1 alarm. When due, it sets the stage to 1 inside fireAlarmIfDue,
                // so the baseline code below already takes its later-stage branch for this same
                // reading.
                if ((humidity - tempMinHumidity.getHumidity()) >= 50 && humidity >= 980 && temperature >= 290) {
                    XuxuConfigStore.logAlarm("alarmGaoShi");
                    dispatchGaoshiAlarm(temperature, humidity, tempMinHumidity, -1);
                }
            }
        }

        DataInfo tempMin = null;
        DataInfo tempMinTemp = null;
        DataInfo tempMinHumidity = null;
        // 湿度变化状态下，寻找预警位置
        if (alarmIndex == 0) {
            long sinceWindowOpen = currentTime - (changeTime + 5 * 60 * 1000);
            if (sinceWindowOpen > 0) {
                long windowStart = 0;
                // 当前时间与预警最小窗口时间差

                if (sinceWindowOpen < 10 * 60 * 1000) {
                    windowStart = changeTime + 5 * 60 * 1000;
                } else {
                    windowStart = currentTime - 10 * 60 * 1000;
                }
                // 上一次换尿片的时间，计算最小值窗口的开始时间

                tempMin = DatabaseHelper.getInstance(context)
                        .findLowestData(windowStart, currentTime, userId);
                if (tempMin == null) {
                    tempMin = new DataInfo();
                    tempMin.setTemperature(temperature);
                    tempMin.setHumidity(humidity);
                    tempMin.setTime(currentTime);
                }
                baseTemperature = tempMin.getTemperature();
                baseHumidity = tempMin.getHumidity();
            } else {
                tempMin = new DataInfo();
                tempMin.setTemperature(temperature);
                tempMin.setHumidity(humidity);
                tempMin.setTime(currentTime);
                baseTemperature = tempMin.getTemperature();
                baseHumidity = tempMin.getHumidity();
            }
        } else {
            // 湿度变化大的状态下，重新计算一次最小值

            long time = currentTime - changeTime >= 10 * 60 * 1000 ? currentTime
                    - 10 * 60 * 1000 : changeTime;
            tempMinTemp = DatabaseHelper.getInstance(context)
                    .getMinTemperatureData(time, currentTime, userId);
            tempMinHumidity = DatabaseHelper.getInstance(
                    context).getMinHumidityData(time, currentTime, userId);
            if (tempMinTemp == null) {
                tempMinTemp = new DataInfo();
                tempMinTemp.setTemperature(temperature);
                tempMinTemp.setHumidity(humidity);
                tempMinTemp.setTime(currentTime);
            }
            baseTemperature = tempMinTemp.getTemperature();
            if (tempMinHumidity == null) {
                tempMinHumidity = new DataInfo();
                tempMinHumidity.setTemperature(temperature);
                tempMinHumidity.setHumidity(humidity);
                tempMinHumidity.setTime(currentTime);
            }
            baseHumidity = tempMinHumidity.getHumidity();
        }
        int tempDiff = temperature - baseTemperature;
        int humidityDiff = humidity - baseHumidity;
        XuxuConfigStore.logAlarm("当前温度差值" + tempDiff + " 湿度差值" + humidityDiff);
        // 当前温度和湿度的差值与基线的绝对值要达到一定的标准
        int weatherType = XuxuConfigStore.readIntPref(context,
                XuxuConfigStore.KEY_CURRENT_WEATHER_TYPE);
        // 湿度变化状态下，寻找预警位置
        if (alarmIndex == 0) {
            // At weather type 0, an alarm needs tempDiff >= 6 and humidityDiff >= 180 on six
            // readings in a row. The counter is not cleared after an alarm, so while the stage
            // stays 0, every further qualifying reading reaches triggerAlarm again, where the
            // timing checks decide.
            if (tempDiff >= tempDiffThresholds[weatherType][alarmIndex] * 10
                    && humidityDiff >= humidityDiffThresholds[weatherType][alarmIndex] * 10) {

                satisfiedAlarmStandardNum++;
                XuxuConfigStore.logAlarm("satisfiedAlarmStandardNum1：" + satisfiedAlarmStandardNum);

                if (satisfiedAlarmStandardNum >= 6) {
                    // 触发报警
                    triggerAlarm(temperature, humidity, tempMin);
                }
            }else{
                XuxuConfigStore.logAlarm("satisfiedAlarmStandardNum2：" + 0);
                satisfiedAlarmStandardNum = 0;
            }
        } else if (alarmIndex == 1) {
            // 尿湿状态
            long time = currentTime - changeTime >= 6 * 60 * 1000 ? currentTime
                    - 6 * 60 * 1000 : changeTime;
            int avgTemp = DatabaseHelper.getInstance(context)
                    .getAvgTemperature(time, currentTime, userId);
            int avgHumidity = DatabaseHelper.getInstance(context)
                    .getAvgHumidity(time, currentTime, userId);
            // Readings below 800 humidity never alarm in stages 1 and 2.
            if (humidity < 8.00f * 100) {
                return;
            }
            // 不满足第二个条件
            if ((tempDiff < tempDiffThresholds[weatherType][alarmIndex] * 10)
                    && (humidityDiff < humidityDiffThresholds[weatherType][alarmIndex] * 10)) {
                return;
            }
            // The temperature route is tried first and passes tempMinTemp as the baseline record;
            // the humidity route passes tempMinHumidity.
            if (tempDiff >= tempDiffThresholds[weatherType][alarmIndex] * 10
                    && (temperature - avgTemp) >= (6.00 * tempDiffThresholds[weatherType][alarmIndex])) {
                triggerAlarm(temperature, humidity, tempMinTemp);
            } else if (humidityDiff >= humidityDiffThresholds[weatherType][alarmIndex] * 10
                    && (humidity - avgHumidity) >= 6.00
                    * humidityDiffThresholds[weatherType][alarmIndex]) {
                triggerAlarm(temperature, humidity, tempMinHumidity);
            } else {
                return;
            }
        } else if (alarmIndex == 2) {
            long time = currentTime - changeTime >= 6 * 60 * 1000 ? currentTime
                    - 6 * 60 * 1000 : changeTime;
            int avgTemp = DatabaseHelper.getInstance(context)
                    .getAvgTemperature(time, currentTime, userId);
            int avgHumidity = DatabaseHelper.getInstance(context)
                    .getAvgHumidity(time, currentTime, userId);
            if (humidity < 8.00f * 100) {
                return;
            }
            // 不满足第二个条件
            if ((tempDiff < tempDiffThresholds[weatherType][alarmIndex] * 10)
                    && (humidityDiff < humidityDiffThresholds[weatherType][alarmIndex] * 10)) {
                return;
            }
            // Stage 2 differs from stage 1 only in the temperature factor over the average: 4 x
            // 0.9 = 3.6 at weather type 0.
            if (tempDiff >= tempDiffThresholds[weatherType][alarmIndex] * 10
                    && (temperature - avgTemp) >= (4.00 * tempDiffThresholds[weatherType][alarmIndex])) {
                triggerAlarm(temperature, humidity, tempMinTemp);
            } else if (humidityDiff >= humidityDiffThresholds[weatherType][alarmIndex] * 10
                    && (humidity - avgHumidity) >= 6.00
                    * humidityDiffThresholds[weatherType][alarmIndex]) {
                triggerAlarm(temperature, humidity, tempMinHumidity);
            } else {
                return;
            }
        } else if (alarmIndex > 2) {// 超过2次后，统一到第2种情况
            // Clamped in memory only; preferences keep the larger value unless this branch reaches
            // its end, which happens only when one of the routes called triggerAlarm.
            alarmIndex = 2;
            long time = currentTime - changeTime >= 6 * 60 * 1000 ? currentTime
                    - 6 * 60 * 1000 : changeTime;
            int avgTemp = DatabaseHelper.getInstance(context)
                    .getAvgTemperature(time, currentTime, userId);
            int avgHumidity = DatabaseHelper.getInstance(context)
                    .getAvgHumidity(time, currentTime, userId);
            if (humidity < 8.00f * 100) {
                return;
            }
            // 不满足第二个条件
            if ((tempDiff < tempDiffThresholds[weatherType][alarmIndex] * 10)
                    && (humidityDiff < humidityDiffThresholds[weatherType][alarmIndex] * 10)) {
                return;
            }
            if (tempDiff >= tempDiffThresholds[weatherType][alarmIndex] * 10
                    && (temperature - avgTemp) >= (4.00 * tempDiffThresholds[weatherType][alarmIndex])) {
                triggerAlarm(temperature, humidity, tempMinTemp);
            } else if (humidityDiff >= humidityDiffThresholds[weatherType][alarmIndex] * 10
                    && (humidity - avgHumidity) >= 6.00
                    * humidityDiffThresholds[weatherType][alarmIndex]) {
                triggerAlarm(temperature, humidity, tempMinHumidity);
            } else {
                return;
            }
            // triggerAlarm may have raised the stage to 3; this pins it back to 2 and saves it.
            alarmIndex = 2;
            saveAlarmIndex();
        }
    }

    /**
     * Fires immediately when no alarm is stored for the user, at stage 0 only after 5 min since
     * the stored change time, and at later stages only after 12 min since the latest alarm. A
     * firing alarm is saved with the current stage as its type, and then the stage advances by one
     * and is persisted; otherwise nothing changes.
     */
    private void triggerAlarm(int temperature, int humidity, DataInfo tempMin) {
        long currentTime = System.currentTimeMillis();
        // 最近报警
        AlarmInfo lastAlarm = DatabaseHelper.getInstance(context)
                .getLatestAlarm(userId);
        if (lastAlarm != null) {
            if (alarmIndex == 0) {
                // 计算时间
                long diff = (currentTime - XuxuConfigStore.readLongPref(context, XuxuConfigStore.KEY_CHANGE_TIME));// 下次报警时间距离上次最近的时间
                XuxuConfigStore.logAlarm("time_temp " + diff / (60 * 1000.0)
                        + "分");
                if (diff > 5 * 60 * 1000) {// 如果大于设置时间，进入预警
                    startAlarm();
                    // Set after startAlarm, which overwrites alarmLevel with 1000.
                    alarmLevel = 1700;
                    saveAlarmInfo(temperature, humidity, tempMin, alarmIndex);
                    XuxuConfigStore.logAlarm("第" + alarmIndex
                            + "次报警时间 "
                            + XuxuConfigStore.formatTime(currentTime));
                    alarmIndex++;
                    saveAlarmIndex();
                }
            } else {
                long diff = (currentTime - lastAlarm.getTime());// 下次报警时间距离上次最近的时间
                XuxuConfigStore.logAlarm("time_temp " + diff / (60 * 1000.0)
                        + "分");
                if (diff > 12 * 60 * 1000) {// 如果大于设置时间，进入预警
                    startAlarm();
                    alarmLevel = 1900;
                    saveAlarmInfo(temperature, humidity, tempMin, alarmIndex);
                    XuxuConfigStore.logAlarm("第" + alarmIndex
                            + "次报警时间 "
                            + XuxuConfigStore.formatTime(currentTime));
                    alarmIndex++;
                    saveAlarmIndex();
                }
            }
        } else {
            startAlarm();
            alarmLevel = 1700;
            saveAlarmInfo(temperature, humidity, tempMin, alarmIndex);
            XuxuConfigStore
                    .logAlarm("第" + alarmIndex + "次报警时间 "
                            + XuxuConfigStore.formatTime(currentTime));
            alarmIndex++;
            saveAlarmIndex();
        }
    }

    private void dispatchGaoshiAlarm(int temperature, int humidity,
                                     DataInfo tempMin, int type) {
        fireAlarmIfDue(temperature, humidity, tempMin, type);
    }

    private void saveAlarmIndex() {
        XuxuConfigStore.logAlarm("saveAlarmIndex " + alarmIndex);
        XuxuConfigStore.saveAlarmIndex(context,
                alarmIndex);
    }

    private void dispatchWeixianAlarm(int temperature, int humidity,
                                      DataInfo tempMin, int type) {
        fireAlarmIfDue(temperature, humidity, tempMin, type);
    }

    /**
     * Starts a wetness episode: increments and saves the pee count, stores the current time under
     * KEY_ALARMING_TIME and starts the timer. Because startTimer does nothing while counting,
     * sufferTime keeps running from the first alarm after a change.
     */
    private void startAlarm() {
        //换纸之后尿湿的时候进行报警
        alarmLevel = 1000;
        peeIndex++;
        XuxuConfigStore.saveIntPref(context,
                XuxuConfigStore.KEY_PEE_INDEX, peeIndex);
        alarmingTime = System.currentTimeMillis();
        XuxuConfigStore.saveLongPref(
                context,
                XuxuConfigStore.KEY_ALARMING_TIME,
                alarmingTime);// 一次尿湿过程的开始时间
        XuxuConfigStore.logAlarm("startAlarm(LLLLLLL) " + alarmIndex);

        startTimer();
    }

    /**
     * The alarm carries the current reading plus the baseline record's values and time. The
     * listener is notified before the insert, so a latest-alarm query made from inside the
     * listener would not find this alarm yet.
     */
    private void saveAlarmInfo(int temperature, int humidity,
                               DataInfo tempMin, int type) {
        XuxuConfigStore.logAlarm("saveAlarmInfo " + type);
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setType(type);
        alarmInfo.setTemperature(temperature);
        alarmInfo.setHumidity(humidity);
        alarmInfo
                .setTime(System.currentTimeMillis());
        alarmInfo.setTemperature_min(tempMin.getTemperature());
        alarmInfo.setHumidity_min(tempMin.getHumidity());
        alarmInfo.setTime_min(tempMin.getTime());
        alarmInfo.setUser_id(userId);

        listener.onAlarm(alarmInfo);

        DatabaseHelper.getInstance(context).insertAlarm(alarmInfo);
    }

    /**
     * Each tick adds one second to sufferTime, saves it and reposts itself 1000 ms later on the
     * handler's thread. The isCounting guard stops a second call from scheduling a parallel chain
     * that would double the count.
     */
    private void startTimer() {
        if (!isCounting) {
            XuxuConfigStore.logAlarm("startTimer:" + sufferTime);
            isCounting = true;
            action = new Runnable() {
                @Override
                public void run() {
                    sufferTime++;
                    XuxuConfigStore.saveSufferTime(context, sufferTime);
                    handler.postDelayed(action, 1000);
                }
            };
            handler.postDelayed(action, 1000);
        }
    }

    /**
     * Type -2 is only logged and recorded. Type -1 also starts an episode with level 1500 and
     * forces the stage to 1. Any other type records nothing. Timing matches triggerAlarm: 5 min
     * since the stored change time at stage 0, and 12 min since the latest alarm otherwise.
     */
    private void fireAlarmIfDue(int temperature, int humidity,
                                DataInfo tempMin, int type) {
        long currentTime = System.currentTimeMillis();
        AlarmInfo lastAlarm = DatabaseHelper.getInstance(context)
                .getLatestAlarm(userId);
        long diff;
        long interval;
        if (lastAlarm != null) {
            if (alarmIndex == 0) {
                diff = currentTime
                        - XuxuConfigStore
                        .readLongPref(
                                context,
                                XuxuConfigStore.KEY_CHANGE_TIME);
                interval = 5 * 60 * 1000;
            } else {
                diff = currentTime - lastAlarm.getTime();// 下次报警时间距离上次最近的时间
                XuxuConfigStore.logAlarm("time_temp " + diff / 1000.0
                        + "秒");
                interval = 12 * 60 * 1000;
            }
        } else {
            // 没有报警记录时直接报警
            interval = 1;
            diff = 1;
        }
        // 首先计算当前时间，如果大于时间间隔，那么进行报警
        if (diff > interval || (diff == 1 && interval == 1)) {
            if (type == -2) {
                XuxuConfigStore.logAlarm("WeiXian+22222222222222222222222222222");
            } else if (type == -1) {
                startAlarm();
                alarmLevel = 1500;
                XuxuConfigStore.logAlarm("GaoShi+1111111111111111111111111111111111");

                alarmIndex = 1;
                saveAlarmIndex();
            } else {
                return;
            }
            saveAlarmInfo(temperature, humidity, tempMin, type);
        }
    }

    /**
     * Cancels the pending tick and zeroes sufferTime both in memory and in preferences.
     */
    private void stopTimer() {
        isCounting = false;
        if (action != null) {
            handler.removeCallbacks(action);
        }
        action = null;
        sufferTime = 0;
        XuxuConfigStore.logAlarm("stopTimer time =" + sufferTime);
        XuxuConfigStore.saveSufferTime(context, 0);
    }

    /**
     * For a monitor that is discarded: cancels its timer's ticks but keeps the saved count, which
     * the next monitor resumes from.
     */
    public void release() {
        isCounting = false;
        if (action != null) {
            handler.removeCallbacks(action);
        }
        action = null;
    }

    /**
     * Scores the user's diaper changes from the last 24 h, in the order queryDiaperChanges returns
     * them, and clamps the total to 0 to 90; with no changes it returns 0.
     */
    public int computeRedRate() {
        long current = System.currentTimeMillis();

        long start = current - 24 * 60 * 60 * 1000;


        List<DiaperChangeInfo> diaperChangeInfos = DatabaseHelper
                .getInstance(context).queryDiaperChanges(start, current, userId);

        int length = diaperChangeInfos.size();

        int redpiRate = 0;

        if(length > 0){

            int[] refreshCountArray = new int[length];

            for (int i = 0; i < length; i++) {
                DiaperChangeInfo singleData = diaperChangeInfos.get(i);
                // Suffering time is in seconds, so integer division gives whole minutes, and
                // anything under 60 s gives 0 minutes and keeps the array's default score of 0.
                // Scores are -6 up to 10 min, -3 up to 30 min, 3 up to 60 min and 6 above that.
                long sufferingMinutes = singleData.getSuffering_time()/60;
                if(0 < sufferingMinutes  && sufferingMinutes <= 10){
                    refreshCountArray[i] = -6;
                }else if(0 < sufferingMinutes  && sufferingMinutes <= 30){
                    refreshCountArray[i] = -3;
                }else if(30 < sufferingMinutes  && sufferingMinutes <= 60){
                    refreshCountArray[i] = 3;
                }else if(sufferingMinutes > 60){
                    refreshCountArray[i] = 6;
                }
            }

            int greenRate = 0;
            int redRate = 0;

            int greenSub = 1;
            int redSub = 1;

            // After the first entry, each score is weighted by the streak of same-sign scores
            // before it. A negative predecessor raises greenSub and resets redSub, a positive one
            // does the reverse, and a 0 leaves both unchanged. Example [6, 6, -3]: 6, then redSub
            // 2 gives 2x3+3 = 9, then -3 with greenSub 1 gives -3, for a total of 12.
            for (int j = 0; j < refreshCountArray.length; j++) {
                if(j == 0){
                    if(refreshCountArray[j] < 0){
                        greenSub = 1;
                        greenRate += refreshCountArray[j];
                    }
                    else if(refreshCountArray[j] > 0){
                        redSub = 1;
                        redRate += refreshCountArray[j];
                    }
                }else{
                    if(refreshCountArray[j-1] < 0){
                        greenSub++;
                        redSub = 1;
                    }else if(refreshCountArray[j-1] > 0){
                        redSub++;
                        greenSub = 1;
                    }
                    if(refreshCountArray[j] == -6){
                        greenRate += greenSub * (-3) - 3;
                    }
                    else if(refreshCountArray[j] == -3){
                        greenRate += greenSub * (-3);
                    }
                    else if(refreshCountArray[j] == 3){
                        redRate += redSub * (3);
                    }
                    else if(refreshCountArray[j] == 6){
                        redRate += redSub * (3) + 3;
                    }
                }
            }
            if((greenRate + redRate) > 90){
                redpiRate = 90;
            }else if((greenRate + redRate) < 0){
                redpiRate = 0;
            }else{
                redpiRate = (greenRate + redRate);
            }
        }
        XuxuConfigStore.logAlarm("updateRedpiRate " + redpiRate);
        return redpiRate;
    }

    /**
     * Must be called before any reading can fire an alarm or a change, because both paths call the
     * listener directly.
     */
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

}

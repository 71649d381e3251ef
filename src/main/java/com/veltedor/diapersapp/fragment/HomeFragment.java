/*
 * Drives the home tab: it shows humidity and temperature dials, the minutes spent wet, today's
 * alarm and pee counts, and either a remaining-use counter or a rating text, and it sends taps to
 * other screens. initViews checks Bluetooth, wires the views, registers a local broadcast receiver
 * and binds BLEService; onDestroyView undoes both. The service connection and the receiver push
 * sensor values and connection state into the views, while onResume reloads the dials and
 * requeries the counts. State shared across these paths includes ratingLevel, which updateLoveView
 * sets and the receiver reads, and static fields in BLEService and DiaperAlarmMonitor.
 */
package com.veltedor.diapersapp.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.config.ModelChecker;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.view.LoadingDialog;
import cn.galridor.common.view.ProgressDialogView;

import com.galridor.xuxucorelib.DiaperAlarmMonitor;
import com.galridor.xuxucorelib.XuxuConfigStore;
import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.galridor.xuxucorelib.model.DataInfo;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.BabyInfoActivity;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.act.MipcaActivityCapture;
import com.veltedor.diapersapp.act.RedbottomchancesActivity;
import com.veltedor.diapersapp.act.data.StatisticsActivity;
import com.veltedor.diapersapp.act.setting.ConnectActivity;
import com.veltedor.diapersapp.base.BaseFragment;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.ui.TestModelActivity;
import com.veltedor.diapersapp.ui.view.CicleView;
import com.veltedor.diapersapp.ui.view.LeftCicleView;
import com.veltedor.diapersapp.ui.view.RightCicleView;
import com.veltedor.diapersapp.ui.view.TipsDialog;

import java.text.MessageFormat;
import java.util.List;

/**
 * 首页内容项
 */
public class HomeFragment extends BaseFragment implements OnClickListener {

    private TextView connectStateText; // 连接状态,已连接，未连接
    private TextView timeText;
    private ImageView xuxuNumIcon;
    private TextView xuxuCountText; // 当天报警记录数
    private TextView loveText;// 爱心数量
    private TextView xuxuNumText;// 尿液统计
    private LeftCicleView leftCircleView;// 湿度
    private RightCicleView rightCircleView;// 温度
    private CicleView circleView;
    /**
     * 红屁股机会次数
     */
    private TextView redpigRateText;
    private Button testButton;
    private ImageView xuxuButton;// 首页尿布按钮
    private ImageView linkButton;// 连接按钮
    private ImageView loveButton;// 爱心按钮
    /**
     * Holds the theme store's use-limit status. "1" selects counted mode, where the love button
     * opens the QR scanner and each diaper change spends one stored use.
     */
    private String ratingLevel;// 评级级别

    /**
     * Assigned only in onServiceConnected; it stays null until binding completes, which is why
     * refreshRateText checks it.
     */
    private BLEService mBLEService = null; // 服务类

    /**
     * False as written, so initViews hides the test button and never attaches its listener.
     */
    private boolean testEnabled = false;// 测试选项
    /**
     * 剩余的次数
     */
    private int remainingCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        setContentLayout(R.layout.xuxu_home);
        setTitle(R.string.home_title);

        initViews(root);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the QR scan started from the love button in onClick; on return
        // the count is reloaded from storage and shown, whatever resultCode is.
        if (requestCode == 100) {
            remainingCount = AppUtils.loadUserCount(getActivity());
            loveText.setText(getActivity().getResources().getString(R.string.can_count) + remainingCount + getActivity().getResources().getString(R.string.can_unit));
        }
    }


    /**
     * 初始化组件
     */
    public void initViews(View v) {
        // Runs before any view lookup; it only shows a toast or asks for Bluetooth to be enabled,
        // and setup continues either way.
        checkBluetoothSupport();
        connectStateText = (TextView) v.findViewById(R.id.connect_state_tv);
        xuxuNumIcon = (ImageView) v.findViewById(R.id.xuxu_num_iv);
        xuxuNumIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The value is read from storage on every tap, not taken from the xuxuNumText
                // label.
                int count = XuxuConfigStore.readIntPref(getActivity(), "pee_index");
                String xuNumString = MessageFormat.format(getActivity().getResources().getString(R.string.xuxu_num_current), "" + count);
                CommonUtil.showTip(getActivity(), R.drawable.please, xuNumString);
            }
        });


        xuxuCountText = (TextView) v.findViewById(R.id.xuxunum_tv);
        timeText = (TextView) v.findViewById(R.id.time);
        loveText = (TextView) v.findViewById(R.id.tv_love);
        xuxuNumText = (TextView) v.findViewById(R.id.xuxunum_num);
        redpigRateText = (TextView) v.findViewById(R.id.redpig_rate_tv);


        xuxuButton = (ImageView) v.findViewById(R.id.xuxu_btn);
        loveButton = (ImageView) v.findViewById(R.id.love_btn);
        // Starts disabled; updateLoveView enables it only when the rating level is "1".
        loveButton.setEnabled(false);
        linkButton = (ImageView) v.findViewById(R.id.link_btn);

        testButton = (Button) v.findViewById(R.id.test);

        if (testEnabled) {
            testButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(), TestModelActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            testButton.setVisibility(View.GONE);
        }

        // Fills the minutes label from DiaperAlarmMonitor.sufferTime before any broadcast arrives.
        updateTimeText();
        timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        redpigRateText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), RedbottomchancesActivity.class);
                startActivity(intent);

            }
        });

        xuxuButton.setOnClickListener(this);
        loveButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);

        leftCircleView = (LeftCicleView) v.findViewById(R.id.leftcicleView);
        rightCircleView = (RightCicleView) v.findViewById(R.id.rightcicleView);
        circleView = (CicleView) v.findViewById(R.id.cicleView);
        circleView.setOnClickListener(this);

        // The dials and the alarm count start at zero; onResume, the service connection and the
        // day's alarm query replace them later.
        leftCircleView.setValue(0);
        rightCircleView.setValue(0);
        xuxuCountText.setText(MessageFormat.format(getActivity().getResources().getString(R.string.xuxu_num), "0"));


        // Binding is asynchronous, so mBLEService stays null until onServiceConnected runs, and
        // code that uses it checks for null first.
        Intent i = new Intent(getActivity(), BLEService.class);
        // The receiver and the binding are both undone in onDestroyView, so each is set up
        // exactly once per view creation.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBLEReceiver, AppUtils.createBasicIntentFilter());
        // 绑定服务
        getActivity().bindService(i, bleconnection, Context.BIND_AUTO_CREATE);


        // Shown on every view creation unless one of the two stored flags is "0".
        showBootTip();
    }

    /**
     * Used by showConnectDialog only. Each call dismisses the previous dialog before creating a
     * new one, so repeated calls don't stack connect prompts.
     */
    LoadingDialog dialog;

    /**
     * The caller passes the cancel text as closeText and the OK text as okText; only onRightClick
     * acts, and it opens ConnectActivity.
     */
    private void showConnectDialog(String closeText, String okText, String content) {
        if (null != dialog) {
            dialog.dismiss();
        }

        dialog = new ProgressDialogView();
        dialog.showConfirm(getActivity(), R.drawable.ask, content, closeText, okText);
        dialog.setOnButtonClickListener(new LoadingDialog.OnButtonClickListener() {

            @Override
            public void onRightClick(View dialogView) {
                Intent intent = new Intent(getActivity(), ConnectActivity.class);
                startActivity(intent);
            }

            @Override
            public void onLeftClick(View dialogView) {
            }
        });
    }


    private void checkBluetoothSupport() {
        // 判断是否支持蓝牙
        if (!BluetoothUtil.isBleSupported(getActivity())) {
            Toast.makeText(getActivity(), R.string.ble_not_support, Toast.LENGTH_LONG).show();
        } else {
        /* 打开蓝牙 */
            if (!BluetoothUtil.isBluetoothEnabled(getActivity())) {

                BluetoothUtil.enableBluetooth(getActivity());
            }
        }
    }

    /**
     * 提起连接蓝牙
     */
    private void showBootTip() {
        // The tip appears unless firstentry or ISCHECKED is stored as "0". The
        // ACTION_CONNECT_SUCCESS branch saves both as "0" after its own prompt, which also
        // silences this one.
        String firstEntry = AppUtils.loadString(getActivity(), "firstentry");
        String hideTipApp = AppUtils.loadString(getActivity(), "ISCHECKED");
        String rightButton = getActivity().getResources().getString(R.string.ok);
        String leftButton = getActivity().getResources().getString(R.string.cancel);
        String connectionTip = getActivity().getResources().getString(R.string.boot_tip);
        if (!firstEntry.equals("0")) {
            if (hideTipApp.equals("0")) {
                // 已经不建议再提醒
            } else {
                showConnectDialog(leftButton, rightButton, connectionTip);
            }
        }
    }

    /**
     * 消耗爱心
     */
    private void consumeCount() {
        // The value read here is the remaining count, and it never goes below zero. At 0 or less
        // only a tip is shown and nothing is saved. For example, 3 is saved as 2, and the label
        // shows 2.
        int userId = AppUtils.loadUserCount(getActivity());
        if (userId <= 0) {
            CommonUtil.showTip(getActivity(), R.drawable.please, getActivity().getResources().getString(R.string.dialog_no_count));
        } else {
            userId--;
            AppUtils.saveUserCount(getActivity(), userId);
            loveText.setText(getActivity().getResources().getString(R.string.can_count) + userId + getActivity().getResources().getString(R.string.can_unit));
        }
    }

    /**
     * The diaper and link images come from the theme store, but while AppUtils.isSyncing is false
     * the link image is replaced by the no-link image, whatever the theme.
     */
    private void updateStateImages() {
        Drawable xuxuDrawable = activity.themeStore.getXuxuButtonDrawable();
        xuxuButton.setImageDrawable(xuxuDrawable);
        Drawable linkDrawable = activity.themeStore.getLinkDrawable();

        if (!AppUtils.isSyncing) {
            linkDrawable = getActivity().getResources().getDrawable(R.drawable.nolink_btn);
        }

        linkButton.setImageDrawable(linkDrawable);
    }

    private void updateLoveView() {
        // 更新主题及二维码显示
        setTitle(activity.themeStore.getHomeTitle());

        ratingLevel = activity.themeStore.getUseLimitStatus();
        // Any value other than "1" shows the rating text and disables the love button.
        if (ratingLevel.equals("1")) {
            remainingCount = AppUtils.loadUserCount(getActivity());
            loveText.setText(getActivity().getResources().getString(R.string.can_count) + remainingCount + getActivity().getResources().getString(R.string.can_unit));
            loveButton.setEnabled(true);
            loveButton.setImageResource(R.drawable.qr_btn);
        } else {
            loveText.setText(getActivity().getResources().getString(R.string.spicymomrating));
            loveButton.setEnabled(false);
            loveButton.setImageResource(R.drawable.love2);
        }

        // Runs after the theme update so the link image follows the current sync flag.
        updateStateImages();
    }

    private void refreshRateText() {
        // Until the service is bound and its dataReporter set, the label keeps its previous text.
        if (mBLEService != null && mBLEService.dataReporter != null) {
            // The result of computeRedRate is shown unformatted, through string concatenation.
            String rewardChance = "" + mBLEService.dataReporter.computeRedRate();
            redpigRateText.setText(rewardChance);
        }
    }

    private void refreshDataCounts() {
        // The alarm query covers the day containing now, from AppUtils.startOfDayMillis to
        // AppUtils.endOfDayMillis.
        long now = System.currentTimeMillis();
        long dayStart = AppUtils.startOfDayMillis(now);
        long dayEnd = AppUtils.endOfDayMillis(now);

        // The result arrives through a callback. Any exception while setting the label, for
        // example when getActivity() returns null after detach, is printed rather than thrown.
        DatabaseHelper.getInstance(getActivity()).queryAlarmsAsync(dayStart, dayEnd, -1, user.getId(),new DatabaseHelper.ResultCallback() {
            @Override
            public void onResult(Object result) {
                List alarmRecords = (List) result;
                try {
                    xuxuCountText.setText(MessageFormat.format(getActivity().getResources().getString(R.string.xuxu_num), alarmRecords.size() + ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 处理爱心更新显示
        updateLoveView();

        // 处理尿液更新显示
        int todayCount = XuxuConfigStore.readIntPref(getActivity(), "pee_index");
        // Zero or less shows the plain diaper button. A positive count hides it and shows the icon
        // and the number instead; a count of 3 shows "3".
        if (todayCount <= 0) {
            xuxuNumIcon.setVisibility(View.GONE);
            xuxuButton.setVisibility(View.VISIBLE);
            xuxuNumText.setVisibility(View.GONE);

        } else {
            xuxuNumIcon.setVisibility(View.VISIBLE);
            xuxuButton.setVisibility(View.GONE);
            xuxuNumText.setVisibility(View.VISIBLE);
            xuxuNumText.setText("" + todayCount);
        }

    }

    /**
     * sufferTime is divided by 60 into whole minutes. For example, 7300 gives 121 and shows
     * "120+", 45 shows "1" so a short wet spell isn't shown as 0, 150 shows "2", and 0 shows "0".
     */
    private void updateTimeText() {
        int diffToNow = DiaperAlarmMonitor.sufferTime;
        int minute = diffToNow / 60;
        if (minute > 120) {
            timeText.setText("120+");
        } else {
            if (diffToNow > 0 && diffToNow < 60) {
                timeText.setText("1");
            } else {
                timeText.setText("" + minute);
            }
        }
    }

    /**
     * Stays set after the first tip, so this fragment instance shows the change-diaper tip at most
     * once.
     */
    private LoadingDialog changeDiaperDialog;

    // 这里进行尿湿评价
    private void updateWaterState() {
        // Minutes over 60 up to 90 give the orange state, 60 or fewer clear the icon, and over 90
        // give red. For example, 75 minutes is orange, 91 is red and 30 is cleared.
        if (DiaperAlarmMonitor.sufferTime / 60 > 60 && DiaperAlarmMonitor.sufferTime / 60 <= 90) {
            circleView.setWaterResource(getResources().getString(R.string.uncomfortable), R.drawable.orange_water);
        } else if (DiaperAlarmMonitor.sufferTime / 60 <= 90) {
            circleView.setWaterResource("", 0);
        } else {
            circleView.setWaterResource(getResources().getString(R.string.sad), R.drawable.red_water);
        }

        // 尿湿超过60分钟提示更换尿片
        if (DiaperAlarmMonitor.sufferTime / 60 > 60) {
            // Both guards must pass: the static BLEService flag is checked first, and then this
            // instance's dialog field.
            if (BLEService.diaperTipShown) {
                return;
            }
            if (changeDiaperDialog != null) {
                return;
            }

            // The static flag is set before the dialog is shown, so any other instance that checks
            // it skips its own tip.
            BLEService.diaperTipShown = true;
            changeDiaperDialog = new ProgressDialogView();
            changeDiaperDialog.showTip(getActivity(), R.drawable.please, getResources().getString(R.string.pchange_diaper_tip));

        }
    }

    // 监听服务连接
    private ServiceConnection bleconnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }// 服务断开

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {// 服务启动
            // The cast assumes BLEService returns its LocalBinder; the service reference is kept
            // for refreshRateText.
            mBLEService = ((BLEService.LocalBinder) service).getService();
            if (mBLEService != null) {
                /*
                 * 判断是否连接了蓝牙设备
				 */
                if (!mBLEService.isConnectedToSavedDevice()) {
                    connectStateText.setText(R.string.not_connected);
                    Drawable linkDrawable = getActivity().getResources().getDrawable(R.drawable.nolink_btn);
                    linkButton.setImageDrawable(linkDrawable);
                } else {
                    connectStateText.setText(R.string.connected1);
                    // Only the connected branch refreshes the love view; the not-connected branch
                    // sets the no-link image directly.
                    updateLoveView();
                }
            }
            if (mBLEService != null) {
                // Readings are stored in tenths and divided by ten, so 365 becomes 36.5; they are
                // read from static BLEService fields, not from the bound instance.
                leftCircleView.setValue((float) BLEService.humidity / 10.00F);// 湿度
                rightCircleView.setValue((float) BLEService.temperature / 10.00F);// 温度
                updateWaterState();

                refreshRateText();
            }
        }
    };

    /**
     * 接收 BLEService 发出的广播
     */
    private final BroadcastReceiver mBLEReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only actions let through by the filter from AppUtils.createBasicIntentFilter arrive
            // here; an action that matches no branch has no effect.
            final String action = intent.getAction();
            if (action.equals("XUXUKOU.ACTION_DATA_UPDATED")){
                // Updates without a BASE_DATA extra are ignored; otherwise the same divide-by-ten
                // as in onServiceConnected turns raw readings into dial values.
                if (intent.getSerializableExtra("BASE_DATA") != null) {// 获取传感器信息
                    DataInfo data = (DataInfo) intent
                            .getSerializableExtra("BASE_DATA");
                    float humi = ((float) data.getHumidity() / 10);
                    float temp = ((float) data.getTemperature() / 10);
                    leftCircleView.setValue(humi);
                    rightCircleView.setValue(temp);
                    updateTimeText();
                    updateWaterState();
                }
            } else if (action.equals("XUXUKOU.ACTION_ALARM_TIP")){
                // A new alarm reloads only the counts, not the dials.
                refreshDataCounts();
            } else if (action.equals("XUXUKOU.ACTION_CHANGE_DIAPER")) {
                // A diaper change refreshes the wetness state, the counts and the rate text, and
                // in counted mode it spends one stored use through consumeCount.
                updateWaterState();
                refreshDataCounts();
                refreshRateText();
                if (ratingLevel.equals("1")) {
                    consumeCount();
                }

            } else if (action.equals("XUXUKOU.ACTION_CONNECT_FAIL")) {
                // Connection failure resets the text and link image directly, just as
                // onServiceConnected does when no saved device is connected.
                connectStateText.setText(R.string.not_connected);
                Drawable linkDrawable = getActivity().getResources().getDrawable(R.drawable.nolink_btn);
                linkButton.setImageDrawable(linkDrawable);
            } else if (action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS")) {
                String firstEntry = AppUtils.loadString(getActivity(), "firstentry");
                String hideTipApp = AppUtils.loadString(getActivity(), "ISCHECKED");

                // The connection tip is skipped for the "galridor"/"littleone" model. For others it
                // shows once, and then both flags are saved as "0" so neither this nor showBootTip
                // prompts again.
                if (!ModelChecker.matches("galridor", "littleone")) {
                    if (firstEntry.equals("0")) {
                    } else {
                        if (hideTipApp.equals("0")) {
                            // 已经不建议再提醒
                        } else {
                            String rightButton = getActivity().getResources().getString(R.string.yes);
                            String leftButton = getActivity().getResources().getString(R.string.no);
                            String connectionTip = getActivity().getResources().getString(R.string.bluetooth_connection_tips);

                            showTipsPrompt(connectionTip, rightButton, leftButton);
                            AppUtils.saveString(getActivity(), "firstentry", "0");
                            AppUtils.saveString(getActivity(), "ISCHECKED", "0");
                        }
                    }
                }

                // After any tip handling the label and link image are refreshed; updateStateImages
                // still shows the no-link image unless AppUtils.isSyncing is true.
                connectStateText.setText(R.string.connected1);
                updateStateImages();

            } else if (action.equals("XUXUKOU.ACTION_COSTOM_DATA_UPDATE")) {
                // Consumer data has finished loading, so the rating level and the count are read
                // again.
                Log.w("HomeFragment", "downloaded consumer RS finish");
                updateLoveView();
            }
        }
    };

    @Override
    public void onClick(View v) {

        // love_btn returns right after startActivityForResult so that onActivityResult can match
        // code 100; the other cases share the startActivity at the end.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.link_btn:
                intent = new Intent(getActivity(), ConnectActivity.class);
                break;
            case R.id.love_btn:
                intent = new Intent(getActivity(), MipcaActivityCapture.class);
                startActivityForResult(intent, 100);
                return;
            case R.id.xuxu_btn:
                intent = new Intent(getActivity(), StatisticsActivity.class);
                break;
            case R.id.cicleView:
                intent = new Intent(getActivity(), BabyInfoActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();

        // On every resume the dials are reloaded from the static sensor fields and the counts are
        // queried again, picking up changes made while other screens were shown.
        leftCircleView.setValue((float) BLEService.humidity / 10.00F);// 湿度
        rightCircleView.setValue((float) BLEService.temperature / 10.00F);// 温度
        refreshDataCounts();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both calls share one try block, so a failure is printed instead of crashing teardown; an
        // exception from unregistering skips the unbind.
        try {
            if (mBLEReceiver != null)
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBLEReceiver);
            if (bleconnection != null)
                getActivity().unbindService(bleconnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The receiver passes the yes text as okText and the no text as closeText. The right button
     * opens a TipsDialog and the left does nothing. The dialog is a local variable, so later
     * prompts don't dismiss it.
     */
    private void showTipsPrompt(String content, String okText, String closeText) {
        LoadingDialog dialog = new ProgressDialogView();
        dialog.showConfirm(getActivity(), R.drawable.ask, content, closeText, okText);
        dialog.setOnButtonClickListener(new LoadingDialog.OnButtonClickListener() {
            @Override
            public void onRightClick(View dialogView) {
                new TipsDialog(getActivity(), R.style.dialog).show();
            }

            @Override
            public void onLeftClick(View dialogView) {
            }
        });
    }
}

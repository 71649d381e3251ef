/*
 * App-wide singleton receiver that turns "XUXUKOU." actions into UI on whichever activity last
 * called setActivity. It shows a connection-lost popup, alarm, low-battery and diaper-change tips,
 * hands SNs to the cloud service and runs firmware upgrades. The upgrade runs in stages: a
 * reported version decides whether downloadRom copies the bundled hex file from assets on a worker
 * thread. That thread then broadcasts ROM_UPDATE, and the confirm dialog this brings up starts the
 * BLE service and AutoDfuActivity. setActivity must run before registerReceiver and before any
 * broadcast, since both read hostActivity.
 */
package com.veltedor.diapersapp.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.util.ImageFileUtils;
import cn.galridor.common.util.SecurePrefs;
import cn.galridor.common.view.LoadingDialog;
import cn.galridor.common.view.ProgressDialogView;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.brand.BrandManager;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.dfu.AutoDfuActivity;
import com.veltedor.diapersapp.service.CloudService;

public class MainBroadcastReceiver extends BroadcastReceiver {
    /**
     * MainActivity sets this to its themeStore; it becomes the cloud service callback when a
     * 17-character SN arrives.
     */
    public BrandManager snHandler;

    public interface DataListener {
        void onCustomDataUpdate();
    }

    private Activity hostActivity;
    private PopupWindow connectPopup;
    private DataListener dataListener;
    private static MainBroadcastReceiver instance;
    private static final Object lock = new Object();
    protected CloudService cloudService = null;
    /**
     * Compared with the last two digits of a three-character version: "232" gives 32, below 33, so
     * an upgrade starts; "233" does not.
     */
    private final int romVersionLimit = 33;
    /**
     * The asset that downloadRom copies into the "Xuxukou" folder and that showRomUpgradeDialog
     * points AutoDfuActivity at.
     */
    private final String romFileName = "Xuxukou233.hex";
    /**
     * Guards registerReceiver so the instance is registered with LocalBroadcastManager at most
     * once.
     */
    private boolean receiverRegistered = false;
    private LoadingDialog lowBatteryDialog;
    private LoadingDialog diaperDialog;
    private LoadingDialog alarmDialog;
    private LoadingDialog romDialog;

    private MainBroadcastReceiver() {
    }

    public static MainBroadcastReceiver getInstance() {
        // Creation and lookup share one lock, so concurrent first calls still yield a single
        // instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new MainBroadcastReceiver();
            }
            return instance;
        }
    }

    private void setWindowAlpha(Activity activity, float alpha) {
        // Alpha applies to the whole window; the popup uses 0.5 to dim the screen behind it and
        // 1.0 to restore it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    private void dispatchAction(final String action, Intent intent) {
        // An exception in any branch, such as a NumberFormatException for a version like "2.3"
        // (substring ".3"), is printed and swallowed, so onReceive never throws from here.
        try {
            if (action.equals("XUXUKOU.ACTION_COSTOM_DATA_UPDATE")) {
                if (dataListener != null) {
                    dataListener.onCustomDataUpdate();
                }
            } else if (action.equals("XUXUKOU.ACTION_CONNECT_FAIL1")) {
                // The popup appears only when the "lostchecked" preference is 1; a missing value
                // reads as 0 and shows nothing.
                SharedPreferences sharedPreferences = hostActivity.getSharedPreferences("xuxukou_config.pref", Context.MODE_PRIVATE);
                if (sharedPreferences.getInt("lostchecked", 0) == 1)
                    showConnectFailPopup(hostActivity);
            } else if (action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS1")) {
                // If the popup is showing, dismissing it also fires its dismiss listener, which
                // restores the window alpha; the popup object is kept for reuse.
                if (connectPopup != null)
                    connectPopup.dismiss();
            } else if (action.equals("XUXUKOU.ACTION_ALARM_TIP")) {
                AppUtils.logMessage("ACTION_ALARM_TIP");
                if (intent.getStringExtra("content") != null) {
                    String alertContent = intent.getStringExtra("content");
                    // A newer alarm replaces the one on screen instead of stacking on top of it.
                    if (alarmDialog != null) {
                        alarmDialog.dismiss();
                    }
                    alarmDialog = new ProgressDialogView();
                    alarmDialog.showTip(hostActivity, R.drawable.please, alertContent);
                }
            } else if (action.equals("XUXUKOU.ACTION_SOC_UPDATED")) {
                // Only levels 1 to 19 show the tip. Nothing in this class sets lowBatteryDialog
                // back to null, so the tip appears at most once while this singleton lives.
                if (BLEService.batteryLevel > 0 && BLEService.batteryLevel < 20) {
                    if (lowBatteryDialog != null)
                        return;
                    lowBatteryDialog = new ProgressDialogView();
                    lowBatteryDialog.showTip(hostActivity, R.drawable.please, hostActivity.getResources().getString(R.string.low_bat_tip));
                }
            } else if (action.equals("XUXUKOU.ACTION_CHANGE_DIAPER")) {
                AppUtils.logMessage("ACTION_CHANGE_DIAPER");
                // While a reminder is up, later change-diaper actions return early; diaperDialog is
                // cleared when the reminder closes itself, so the next change shows it again.
                if (diaperDialog != null)
                    return;
                diaperDialog = new ProgressDialogView();
                diaperDialog.showTip(hostActivity, R.drawable.please, hostActivity.getResources().getString(R.string.change_diaper_tip));
                // close the reminder automatically after 30 seconds
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (diaperDialog != null) {
                            diaperDialog.dismiss();
                            diaperDialog = null;
                        }
                    }
                }, 30000);
            } else if (action.equals("XUXUKOU.ACTION_SN_COMING")) {
                if (intent.getStringExtra("content") != null) {
                    String sn = intent.getStringExtra("content");
                    AppUtils.logMessage("ParentActivity content:" + sn);
                    // Only a value of exactly 17 characters, with a cloud service already set,
                    // makes snHandler the cloud service callback; any other value is only logged.
                    if (!sn.equals("") && sn.length() == 17 && cloudService != null) {
                        cloudService.setCallback(snHandler);
                    }
                }
            } else if (action.equals("XUXUKOU.ACTION_ROM_VER_COMING")) {
                if (intent.getStringExtra("content") != null) {
                    String VER = intent.getStringExtra("content");
                    // only 2.xx firmware older than the bundled image gets upgraded
                    if (!VER.equals("") && VER.length() == 3) {
                        // Traces: "131" returns as version 1, "232" downloads, "233" and "310"
                        // return. A non-empty value of any other length returns, and an empty
                        // value skips both checks and downloads.
                        int version = Integer.parseInt(VER.substring(0, 1));
                        int subVersion = Integer.parseInt(VER.substring(1, 3));
                        if (version == 1)
                            return;
                        if (version != 2 || subVersion >= romVersionLimit)
                            return;
                    } else if (!VER.equals("")) {
                        return;
                    }
                    downloadRom(romFileName);
                }
            } else if (action.equals("XUXUKOU.ACTION_ROM_UPDATE")) {
                // downloadRom sends this action after copying the hex file.
                showRomUpgradeDialog(romFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showConnectFailPopup(final Activity activity) {
        // The view is inflated on every call, but only the first call's view is used, because the
        // popup is built once and then reused.
        View bleNotFoundView = LayoutInflater.from(activity).inflate(R.layout.ble_not_dialog,
                null);
        if (connectPopup == null) {
            connectPopup = new PopupWindow(bleNotFoundView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // With a background set, an outside-touchable and focusable popup is dismissed by a tap
        // outside it.
        connectPopup.setBackgroundDrawable(activity.getResources().getDrawable(
                R.drawable.popupwindow_background));
        connectPopup.setOutsideTouchable(true);
        connectPopup.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        if (!connectPopup.isShowing()) {
            connectPopup
                    .showAtLocation(activity.getWindow().getDecorView(),
                            Gravity.CENTER, 0, 0);
        }
        // Dimming runs even when the popup is already showing. The listener is replaced on each
        // call, so it restores the activity passed in most recently.
        setWindowAlpha(activity, 0.5f);
        connectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1.0f);
            }
        });
    }

    private void showRomUpgradeDialog(final String fileName) {
        // Any earlier upgrade dialog is dismissed, so only one is on screen.
        if (romDialog != null)
            romDialog.dismiss();
        romDialog = new ProgressDialogView();
        String romString = hostActivity.getResources().getString(R.string.xuxu_app_name) + hostActivity.getResources().getString(R.string.rom_upgrade);
        romDialog.showConfirm(hostActivity, R.drawable.ask, romString);
        romDialog.setOnButtonClickListener(new LoadingDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick(View view) {

            }

            @Override
            public void onRightClick(View view) {
                // The battery must be above 20, so a level of exactly 20 gets the low-battery tip
                // instead.
                if (BLEService.batteryLevel > 20) {
                    Intent serviceIntent = new Intent(hostActivity, BLEService.class);
                    // The BLE service gets the rom_upgrade op first. Then AutoDfuActivity starts
                    // with the copied file's path and the device address decrypted from
                    // SecurePrefs.
                    serviceIntent.putExtra("op", "rom_upgrade");
                    hostActivity.startService(serviceIntent);
                    String path = ImageFileUtils.getDirPath(hostActivity, "Xuxukou") + "/" + fileName;
                    Intent intent = new Intent(hostActivity, AutoDfuActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("devAdd", SecurePrefs.getInstance(hostActivity).getDecrypted("XUXUKOU_ADDR", ""));
                    // Request code 1000 returns the result to whichever activity is the host at
                    // this moment.
                    hostActivity.startActivityForResult(intent, 1000);
                } else
                    CommonUtil.showTip(hostActivity, R.drawable.please, hostActivity.getResources().getString(R.string.rom_upgrade_low));
            }
        });
    }

    public void setActivity(Activity activity) {
        // Each screen calls this in onCreate, so dialogs follow the screen created most recently;
        // the singleton holds the reference until it is replaced.
        hostActivity = activity;
    }

    public void setSnHandler(BrandManager brandManager) {
        snHandler = brandManager;
    }

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    public void setCloudService(CloudService cloudService) {
        this.cloudService = cloudService;
    }

    public void downloadRom(final String fileName) {
        // Copying runs off the main thread, and the ROM_UPDATE broadcast is sent only after
        // copyAssets returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = ImageFileUtils.getDirPath(hostActivity, "Xuxukou") + "/" + fileName;
                AppUtils.copyAssets(hostActivity, fileName, path);
                AppUtils.broadcastAction(hostActivity, "XUXUKOU.ACTION_ROM_UPDATE");
            }
        }).start();
    }

    public void clearDataListener() {
        this.dataListener = null;
    }

    public void registerReceiver() {
        // Registers the singleton, not necessarily this, with hostActivity as the context, so
        // setActivity must have run. Later calls only log the flag and the host.
        if (!receiverRegistered && instance != null) {
            AppUtils.logMessage("registerReceiver");
            LocalBroadcastManager.getInstance(hostActivity).registerReceiver(instance,
                    AppUtils.createFullIntentFilter());
            receiverRegistered = true;
        } else
            AppUtils.logMessage("receiver " + receiverRegistered + " " + hostActivity);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are dropped.
        if (null == action) {
            return;
        } else if (hostActivity.isFinishing() || hostActivity.isDestroyed()) {
            // the host activity is going away; handle the action a little later
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // dispatchAction reads hostActivity when it runs, 800 ms later, so if another
                    // screen calls setActivity in that window the dialog appears there.
                    dispatchAction(action, intent);
                }
            }, 800);
        } else {
            // Normal case: the action is handled at once on the current host.
            dispatchAction(action, intent);
        }
    }
}

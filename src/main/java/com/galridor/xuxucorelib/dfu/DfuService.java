/*
 * Nordic DFU service that supplies the activity class opened when its progress notification is
 * tapped.
 */
package com.galridor.xuxucorelib.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    /**
     * 获取通知目标
     */
    @Override
    protected  Class<? extends Activity> getNotificationTarget() {
        // 需要返回从该服务启动的activity
        return NotificationActivity.class;
    }

}

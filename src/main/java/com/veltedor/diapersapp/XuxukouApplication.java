/*
 * Application subclass that, once BaseApplication has set up, initialises UserConfig with fixed
 * app identifiers.
 */
package com.veltedor.diapersapp;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.user.UserConfig;

public class XuxukouApplication extends BaseApplication{
    @Override
    public void onCreate() {
        super.onCreate();
        UserConfig.init("2", "Xuxukou", "YOUR_APP_KEY", "V2.0.1");
    }
}

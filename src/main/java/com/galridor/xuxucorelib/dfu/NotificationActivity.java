/*
 * Closes itself as soon as it is created, so tapping the DFU notification leaves no screen of its
 * own open.
 */
package com.galridor.xuxucorelib.dfu;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity{

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTaskRoot();
        finish();
    }
}

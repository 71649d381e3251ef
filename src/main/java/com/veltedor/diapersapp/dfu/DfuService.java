package com.veltedor.diapersapp.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The most basic implementation of the DFU Service extending the {@link DfuBaseService}.
 */
public class DfuService extends DfuBaseService {

	/**
	 * Sets the screen that opens when the user taps the firmware update notification.
	 */
	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return NotificationActivity.class;
	}
}

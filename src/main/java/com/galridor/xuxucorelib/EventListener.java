/*
 * Receives alarm and diaper-change events, each delivered with its own info object.
 */
package com.galridor.xuxucorelib;

import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;

public interface EventListener {
    void onAlarm(AlarmInfo info);
    void onDiaperChange(DiaperChangeInfo info);
}

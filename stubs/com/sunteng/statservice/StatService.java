// Stand-in for the Sunteng DMP stat SDK (not served by any registry): called members only; records each call in StatService.EVENTS.
package com.sunteng.statservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {
    /**
     * Every Sunteng call (StatConfig, StatService), as "Class.method:args" (Context arguments left
     * out), in call order.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void startStatService(Context context) {
        EVENTS.add("StatService.startStatService:");
    }

    public static void trackLoginEvent(Context context) {
        EVENTS.add("StatService.trackLoginEvent:");
    }

    public static void trackRegistEvent(Context context) {
        EVENTS.add("StatService.trackRegistEvent:");
    }
}

// Stand-in for the TalkingData analytics SDK (not served by any registry): called members only; records each call in TalkingDataGA.EVENTS.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {
    /**
     * Every TalkingData call (GA, TCAgent, AppCpa), as "Class.method:arg1,arg2,..." (Context
     * arguments left out), in call order.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only recorded; the real init starts reporting to TalkingData.
     */
    public static void init(Context context, String appId, String channel) {
        EVENTS.add("TalkingDataGA.init:" + appId + "," + channel);
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        EVENTS.add("TalkingDataGA.onEvent:" + eventId + "," + eventData);
    }
}

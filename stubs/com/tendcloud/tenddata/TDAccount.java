// Stand-in for the TalkingData analytics SDK (not served by any registry): called members only; records each call in TalkingDataGA.EVENTS.
package com.tendcloud.tenddata;

public class TDAccount {
    public enum AccountType {
        /**
         * Fewer values than the TalkingData enum.
         */
        REGISTERED, WEIXIN, QQ
    }
}

// Stand-in for the TalkingData analytics SDK (not served by any registry): called members only; records each call in TalkingDataGA.EVENTS.
package com.tendcloud.tenddata;

/**
 * Setters are recorded with the account id first.
 */
public class TDGAAccount {
    public enum AccountType {
        /**
         * Fewer values than the TalkingData enum.
         */
        REGISTERED, TYPE1, QQ
    }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.EVENTS.add("TDGAAccount.setAccount:" + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountName(String accountName) {
        TalkingDataGA.EVENTS.add("TDGAAccount.setAccountName:" + accountId + "," + accountName);
    }

    public void setAccountType(AccountType type) {
        TalkingDataGA.EVENTS.add("TDGAAccount.setAccountType:" + accountId + "," + type);
    }

    public void setGameServer(String gameServer) {
        TalkingDataGA.EVENTS.add("TDGAAccount.setGameServer:" + accountId + "," + gameServer);
    }

    public void setLevel(int level) {
        TalkingDataGA.EVENTS.add("TDGAAccount.setLevel:" + accountId + "," + level);
    }
}

// Stand-in: TalkingData's player account (com.tendcloud.tenddata is not served); it records what it is given.
package com.tendcloud.tenddata;

public final class TDGAAccount {

    private final String mAccountId;

    private TDGAAccount(String accountId) {
        mAccountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.record("setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setLevel(int level) {
        TalkingDataGA.record("setLevel " + mAccountId + " " + level);
    }
}

// Stand-in: TalkingData's virtual currency tracking (com.tendcloud.tenddata is not served); it records what it is given.
package com.tendcloud.tenddata;

public final class TDGAVirtualCurrency {

    private TDGAVirtualCurrency() {
    }

    public static void onReward(double virtualCurrencyAmount, String reason) {
        TalkingDataGA.record("onReward " + virtualCurrencyAmount + " " + reason);
    }
}

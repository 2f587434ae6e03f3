package com.bravavo.game.plugin.pay;

import android.app.Activity;

/**
 * 支付模块
 * @ClassName: IAction_Pay
 * @Description 支付相关
 * 
 */
public interface IAction_Pay{
    
    /**
     * 支付
     */
    void doPay();
    
    /**
     * 根据数量购买物品
     * @param activity
     * @param item
     */
    void payToBuyCoin(Activity activity, final GamePlugin_PayModel_Game item);
    
    /**
     * 向服务器验证支付结果
     * @param act
     * @param info
     */
    public void verifyPayResultWithInfo(Activity act, final String info);
}

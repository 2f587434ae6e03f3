package com.bravavo.game.plugin.pay;

/**
 * 支付模块
 * @ClassName: IActionTag_Pay
 * 
 */
public interface IActionTag_Pay{
    
    /**
     * Action codes: 0 starts a payment, 1 verifies its result.
     */
    public static final int TAG_PAY = 0;                // 支付
    public static final int TAG_PAY_VERIFY = 1;                // 支付结果验证
}

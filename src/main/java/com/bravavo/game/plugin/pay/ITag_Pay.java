/*
 * String keys for the pay module: a log tag, the config tag for the Google key that doCreate
 * checks, and JSON field names for orders and products. verifyPayResultWithInfo reads
 * TAG_PAY_TOKEN, TAG_PAY_TIME, TAG_PAY_ORDERID and TAG_PAY_PRODUTID from the info it is given.
 */
package com.bravavo.game.plugin.pay;

/**
 * 充值 Tag
 * @ClassName: ITag_Pay
 */
public interface ITag_Pay {
    
    /**
     * 模块日志Tag
     */
    public static final String TAG_LOG = "pay";
    
    /**
     * pluginType
     */
    public static final String TAG_PluginType = "pay";
    
    // 充值相关
    /**
     * Google支付密钥配置Tag
     */
    public static final String TAG_PAY_KEY = "pay_google_key";
    /**
     * 金币Tag
     */
    public static final String TAG_PAY_GAMEMONEY = "coins";
    /**
     * 货币Tag
     */
    public static final String TAG_PAY_CURRENCY = "currency";
    
    /**
     * 计费信息Tag
     */
    public static final String TAG_PAY_PRODUTID = "goodsID";
    /**
     * 计费支付渠道信息Tag
     */
    public static final String TAG_PAY_PAYCHANNEL = "channel";
    /**
     * 充值扩展信息Tag
     */
    public static final String TAG_PAY_PAYINFO_EX = "ex";
    /**
     * 支付token信息Tag
     */
    public static final String TAG_PAY_TOKEN = "payToken";
    /**
     * 支付时间信息Tag
     */
    public static final String TAG_PAY_TIME = "payTime";
    /**
     * 支付订单号Tag
     */
    public static final String TAG_PAY_ORDERID = "orderID";
    
    // 充值产品信息
    /**
     * 充值产品信息-ID
     */
    public static final String TAG_PAY_JSON_PRODUTID = "id";
    /**
     * 充值产品信息-价格
     */
    public static final String TAG_PAY_JSON_MONEY = "money";
    /**
     * 充值产品信息-代币数
     */
    public static final String TAG_PAY_JSON_RATE = "rate";
    /**
     * 充值产品信息-道具渠道ID
     */
    public static final String TAG_PAY_JSON_CHANNEL = "channel";
    /**
     * 充值产品信息-扩展信息
     */
    public static final String TAG_PAY_JSON_INFO_EX = "ex";
    /**
     * JSON key for the player id in the product information group.
     */
    public static final String TAG_PAY_JSON_PLAYERID = "playerID";
    /**
     * JSON key for the player's area id in the same group.
     */
    public static final String TAG_PAY_JSON_PLAYERAREAID = "playerAreaID";
    
}

package com.bravavo.game.plugin.pay;

/**
 * @ClassName: IStatus_PaySystem
 * @Description 支付系统初始化状态
 */
public interface IStatus_PaySystem {
    
    /**
     * 支付平台初始化失败
     */
    public static final int Init_FAILURE = 1;
    /**
     * 支付平台初始化成功
     */
    public static final int Init_SUCCESS = 0;
    
    
    
    /**
     * 支付平台初始化状态-未知
     */
    public static final int PayPlat_Init_Status_Unknown = -1;
    /**
     * 支付平台初始化状态-初始化成功
     */
    public static final int PayPlat_Init_Status_Success = 0;
    /**
     * 支付平台初始化状态-初始化中
     */
    public static final int PayPlat_Init_Status_Initing = 1;
    /**
     * 支付平台初始化状态-初始化失败
     */
    public static final int PayPlat_Init_Status_Failure = 2;
}

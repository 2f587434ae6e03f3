package com.bravavo.game.plugin.analytics;

/**
 * Analytics events sent from the game; the base class ignores all of them.
 */
public interface IAction_Analytics
{
	/**
	 * 当前插件有效的事件
	 * @param strEvent
	 */
	public void addEvetn(String strEvent);
	
	
	/**
	 * 定义用户等级
	 * @param nLvl
	 * @param nVip
	 */
	public void setUserLevel(int nLvl, int nVip);
	
	
	/**
	 * 游戏中钱币获得
	 * @param nMoney
	 *   @param reason  game reward reason,user login,buy
	 */
	public void rewardMoney(int nMoney, String reason);
	
	/**
	 * 游戏中道具获得
	 * @param item
	 * @param nCount
	 *   @param reason  道具获得原因
	 */
	public void rewardItem(String item, int nCount, String reason);
	
	/**
	 * 购买道具
	 * @param item
	 * @param nCount   购买数量
	 * @param price    单价
	 */
	public void buyItem(String item, int nCount, float price);
	
	
	/**
	 * 使用道具
	 */
	public void usingItem(String item, int nCount);
	
	/**
	 * 付费成功
	 * @param payMoeny      付费金额
	 * @param strMoneyType  钱币类型
	 * @param strPayChannel 付费渠道
	 */
	public void paySuccess(String strOrderID, String strIapID, float payMoeny, String strMoneyType, float gameMoney, String strPayChannel);
	
	
	/**
	 * 付费失败
	 * @param strIapID
	 */
	public void payFailure(String strIapID);
	
	
	/**
	 * 开始关卡
	 * 		@param nLvl     关卡Id
	 */
	public void level_entry(int nLvl);
	
	
	/**
	 * 结束关卡
	 * 		@param nLvl    关卡Id
	 * 		@param nResult    0win,  1:lost, 2:exit,3:other
	 * 		@param info  round scour etc
	 */
	public void level_exit(int nLvl, int nResult, String info);
	

	/**
	 * 移动统计事件
	 * @param info  关卡信息  ${lvlId}&&${lvlName}&&${lvlInfo}
	 */
	public void onLevel(String info);

	
	/**
	 * 移动统计事件
	 * @param info  付费信息   ${success}&&${iapId}&&${orderCode}&&${channel}&&${type}&&${amount}&&${nums}&&${costRemain}&&${costMax}&&${comment}
	 * 										${success}&&${iapId}&&${comment} 
	 */
	public void onPay(String info);
}

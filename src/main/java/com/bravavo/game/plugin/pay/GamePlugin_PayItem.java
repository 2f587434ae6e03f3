/*
 * Plain field holder for one pay item, with no behaviour; numbers start at zero and strings empty.
 */
package com.bravavo.game.plugin.pay;

public class GamePlugin_PayItem {
	
	public int m_nItemID = 0;
	
	public String m_strItemKey = "";
	
	public String m_strItemName = "";
	public float m_fCurrencys = 0.0f;
	public int m_nCoins_normal = 0;
	public int m_nCoins_vip = 0;
}

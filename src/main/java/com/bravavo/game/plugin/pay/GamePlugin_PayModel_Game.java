/*
 * Holds one purchase request, filled from JSON by wrapJsonObject and rendered as labelled lines by
 * toString. AbsGamePlugin_pay builds it from doAction tag 0 and later reads m_nID, m_nCoins and
 * m_strExInfo when posting a result.
 */
package com.bravavo.game.plugin.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlugin_PayModel_Game {
	
	public int m_nPayMode;
	public int m_nStatus;
	public int m_nCoins;
	public float m_fRate = 1.0f;
	public String m_strPlayID = "";
	public String m_strPlayAreaID = "";
	
	public String m_nID;
	public String m_strExInfo;
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("payMode: ").append(m_nPayMode).append("\n");
		sb.append("status: ").append(m_nStatus).append("\n");
		sb.append("id: ").append(m_nID).append("\n");
		sb.append("coins: ").append(m_nCoins).append("\n");
		sb.append("exInfo: ").append(m_strExInfo).append("\n");
		sb.append("rate: ").append(m_fRate).append("\n");
		return sb.toString();
	}
	
	/**
	 * 从Json对象中读取支付参数, 缺少必需字段时返回false
	 */
	public boolean wrapJsonObject(JSONObject jsonObj, String errorInfo) throws JSONException{
		boolean bRet = true;
		// channel, id, money and ex are required and checked in that order; fields read before a
		// missing one stay set even when false is returned.
		if (jsonObj.has("channel")) {
			// 支付模式
			m_nPayMode = jsonObj.getInt("channel");
			
			// A field present with the wrong type throws JSONException instead of returning false.
			if(jsonObj.has("id")){
				m_nID = jsonObj.getString("id");
				
				if (jsonObj.has("money")) {
					m_nCoins = jsonObj.getInt("money");
					if (jsonObj.has("ex")) {
						m_strExInfo = jsonObj.getString("ex");
						// rate, playerID and playerAreaID are optional and are read only once ex
						// is present.
						if(jsonObj.has("rate")){
							// rate is an integer percentage, e.g. 150 gives 1.5; without it
							// m_fRate stays 1.0.
							m_fRate = jsonObj.getInt("rate") / 100.f;
						}
						if(jsonObj.has("playerID")){
							m_strPlayID = jsonObj.getString("playerID");
						}
						if(jsonObj.has("playerAreaID")){
							m_strPlayAreaID = jsonObj.getString("playerAreaID");
						}
					}else{
						bRet = false;
					}
				}else{
					bRet = false;
				}
			}else{
				bRet = false;
			}
			
		} else {
			bRet = false;
		}
		
		return bRet;
	}
}

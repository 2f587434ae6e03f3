/*
 * Base for payment plugins that tracks payment platform setup and turns purchase outcomes into UI
 * messages. doAction tag 0 parses a JSON purchase request and passes it to payToBuyCoin; tag 1
 * passes the message to verifyPayResultWithInfo. Success, failure and cancel each report on
 * element 0 of m_vPayItemInfos as message 16 and then remove that element. Setup runs
 * paySystem_setup, then paySystem_init with the platform's result, which on success calls doPay.
 */
package com.bravavo.game.plugin.pay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bravavo.game.GameDispatcher;
import com.bravavo.game.helper.Helper_Json;
import com.bravavo.game.plugin.AbsGamePlugin;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsGamePlugin_pay extends AbsGamePlugin implements IAction_Pay{

	/*
	 * 支付平台状态: -1 未初始化, 0 初始化成功, 1 初始化中, 2 初始化失败
	 */
	protected int m_nPayPlatStatus = -1;
	
	protected boolean m_bPaying = false;
	
	/**
	 * Pending purchases; every result is reported for element 0, and clearInfo removes that
	 * element afterwards.
	 */
	protected Vector<GamePlugin_PayModel_Game> m_vPayItemInfos = new Vector<GamePlugin_PayModel_Game>();

	@Override
	public String getPluginType() { return "pay"; }

	@Override
	public String getPluginName() { return ""; }

	@Override
	public void doAction(Activity act, int actTag, String actMsg) {
		switch(actTag){
		case 0:{
			try {
				JSONObject obj = new JSONObject(actMsg);
				GamePlugin_PayModel_Game item = new GamePlugin_PayModel_Game();
				if(item !=null){
					String errorInfo = "";
					// An incomplete request is only logged; no result is posted to the UI.
					if(item.wrapJsonObject(obj, errorInfo)){
						payToBuyCoin(act, item);
					}else{
						Log.e("pay", "wrap pay item failure: " + errorInfo);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON or a wrongly typed field ends the request here without any UI
				// result.
				e.printStackTrace();
			}
			}
			break;
		case 1:
			{
				verifyPayResultWithInfo(act, actMsg);
			}
			break;
		}
	}
	
	protected void clearInfo(){
		this.m_bPaying = false;
		// With an empty list only the paying flag is reset.
		if(m_vPayItemInfos.size()>0){
			m_vPayItemInfos.removeElementAt(0);
		}
		Log.e("pay", "m_vPayItemInfos.size():" + m_vPayItemInfos.size()); 
	}
	
	protected void payResultFailure(){
		m_bPaying = false;
		if(m_vPayItemInfos.size()>0){
			
			// With an empty list a failure posts nothing and nothing is removed.
			doPayResult(1, m_vPayItemInfos.get(0), null);
		}
	}
	
	protected void cancelPay(){
		m_bPaying = false;
		if(m_vPayItemInfos.size()>0){			
			doPayResult(2, m_vPayItemInfos.get(0), null);
		}
	}
	
	protected void payResultSuccess(GamePlugin_PayModel_Order item){
		m_bPaying = false;
		if(m_vPayItemInfos.size()>0){
			doPayResult(0, m_vPayItemInfos.get(0), item);
		}
	}
	
	// nRet: 0 成功, 1 失败, 2 取消
	protected void doPayResult(int nRet, GamePlugin_PayModel_Game info, GamePlugin_PayModel_Order item){
			// info must be non-null, and item too when nRet is 0, since their fields are read
			// without checks.
			Bundle infos = new Bundle();
			infos.putInt("ret",nRet);
			infos.putString("goodsID",info.m_nID);
			if (nRet == 0) {
				infos.putInt("coins",info.m_nCoins);
				infos.putString("ex",info.m_strExInfo);
				infos.putString("orderID",item.getOrderId());
				infos.putLong("payTime",item.getPurchaseTime());
				infos.putString("payToken",item.getToken());
				infos.putString("channel",item.getAppStore());
				
				infos.putFloat("currency",item.getCurrencyAmount());
				infos.putFloat("currencyAmount",item.getPurchaseAmount());
				infos.putString("currencyName",item.getPurchaseCurrency());
				infos.putString("custom_uid",item.getUserId());
				infos.putInt("custom_coin",item.getProductCount()); 
				infos.putString("order_info", item.toString());
			}else if(nRet > 2 || nRet < 0 ){
				nRet = 1;
			}
			// The message is the code digit followed directly by the JSON, e.g. code 2 and JSON
			// {…} give "2{…}".
			GameDispatcher.postUIMsgFromJava("16", nRet + Helper_Json.toJsonString(infos));
		
		clearInfo();
	}
	
	public void postVerifyResultMsg(GamePlugin_PayModel_VerifyResultInfo info){
		// Valid results go out as message 17, others as 18; a null info posts nothing.
		if (info!=null)GameDispatcher.postUIMsgFromJava(
				info.isValid()?"17":"18"
			, info.toJsonString());
	}
	
	public boolean canPay(){
		boolean ret = false;
		// Only status 0 allows paying; the status 2 branch changes nothing.
		if (m_nPayPlatStatus == 0) {
			ret = true;
		}else if(m_nPayPlatStatus == 2){
			
		}
		return ret;
	}
	
	public boolean paySystem_canSetup(){
		// Setup is allowed only from -1 or 2, not while already done or in progress.
		return m_nPayPlatStatus != 0
			&& m_nPayPlatStatus != 1;
	}
	
	public void paySystem_setup(){
		// Only marks setup as in progress; it starts nothing itself.
		if (m_nPayPlatStatus != 1) {
			m_nPayPlatStatus = 1;
		}
	}
	
	// nStatus: 0 初始化成功, 1 初始化失败
	public void paySystem_init(int nStatus){
		m_bPaying = false;
		switch (nStatus) {
		case 0: {
			m_nPayPlatStatus = 0;
			// The platform is marked ready before doPay runs.
			doPay();
		}
			break;
		case 1: {
				// Status 1 maps to 2, and a pending purchase is reported as failed; any other
				// nStatus only resets m_bPaying.
				m_nPayPlatStatus = 2;
				payResultFailure();
		}
			break;
		}
	}
}

/*
 * Carries a payment verification result; only status 0 counts as valid, and toJsonString packs
 * orderID, msg and status (as ret) into JSON through a Bundle.
 */
package com.bravavo.game.plugin.pay;

import android.os.Bundle;

import com.bravavo.game.helper.Helper_Json;

public class GamePlugin_PayModel_VerifyResultInfo {
	
	public  final static int STATUS_SUCCESS = 0;
	
	public int status;
	public String msg;
	public String orderID;
	
	public boolean isValid(){
		return this.status == STATUS_SUCCESS;
	}
	
	public String toJsonString(){
		Bundle infos = new Bundle();
		infos.putString("orderID",orderID);
		infos.putString("msg",msg);
		infos.putInt("ret",status);
		return Helper_Json.toJsonString(infos);
	}
}

/*
 * Answers a JSON request string with a JSON reply. onRecvMsg reads "func", and for
 * "getIpByHostname" onRecvMsg_hostNameToIP resolves the hostname into a Bundle holding ip, code
 * and msg. That Bundle becomes the reply's "info", and Helper_Json turns the reply Bundle back
 * into JSON text.
 */
package com.bravavo.game.helper;

import android.os.Bundle;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper_System_Service {
	
//	文档说明 
//	{"func":"getIpByHostname","info":{"hostname":"host.example"}}
//	回应
//	{"func":"getIpByHostname","info":{"code":0,"msg":"success","ip":"203.0.113.33"}}   // 0为成功，1为失败
	
	public static String onRecvMsg(String info) {
		// Malformed JSON or a missing "func" throws JSONException, which ends in the "{}" reply;
		// an unknown func returns only the func with no info.
		try {
			JSONObject obj = new JSONObject(info);
			String func = obj.getString("func");
			if(func != null) {
				Bundle bundle_ret = new Bundle();
				bundle_ret.putString("func", func);
				
				if(func.equals("getIpByHostname")) {
					Bundle bundle = onRecvMsg_hostNameToIP(obj);
					bundle_ret.putBundle("info", bundle);
				}
				
				return Helper_Json.toJsonString(bundle_ret);
			}
				

		} catch (JSONException e) {
			System.out.println(info);
			e.printStackTrace();
		}
		return "{}";
	}
	
	public static Bundle onRecvMsg_hostNameToIP(JSONObject obj)
			throws JSONException {
		Bundle bundle = new Bundle();
		JSONObject obj_info = obj.getJSONObject("info");
		if(obj_info != null && !obj_info.equals(JSONObject.NULL)) {
			String hostName = obj_info.getString("hostname");
			if(hostName != null) {
				String[] hostNameUrl = new String[]{hostName, null, null};
				String lowerHost = hostName.toLowerCase();
				lowerHost = lowerHost.replaceAll("\\\\", "/");
				int indexSplit = lowerHost.indexOf("//");
				if(indexSplit > 0) {
					hostNameUrl[1] = lowerHost.substring(indexSplit + "//".length());
					
					indexSplit = hostNameUrl[1].indexOf("/");
					if(indexSplit > 0) {
						hostNameUrl[2] = hostNameUrl[1].substring(0, indexSplit);
					}
				}
				
				String msg = "";
				// code stays 1 and ip stays empty unless a lookup succeeds; the loop stops at the
				// first name that resolves, and msg keeps the last failure text otherwise.
				int code = 1;
				String ip = "";
				
				for(int i = 0; i < hostNameUrl.length; ++i) {
					if(hostNameUrl[i] != null) {
						try {
							InetAddress x = InetAddress.getByName(hostNameUrl[i]);
				        	ip = x.getHostAddress();
				        	
				        	msg = "success";
				        	code = 0;
				        	break;
				        } catch (UnknownHostException e) {
				        	e.printStackTrace();
				        	msg = e.toString();
				        	code = 1;
				        }
					}
				}
				
				bundle.putString("ip", ip);
	        	bundle.putInt("code", code);
	        	bundle.putString("msg", msg);
	        	return bundle;
			}
		}
		return bundle;
	}
	
}

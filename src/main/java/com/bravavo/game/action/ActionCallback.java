/*
 * Converts a Bundle to a JSON string and posts it to GameDispatcher under the fixed message id
 * "256".
 */
package com.bravavo.game.action;

import android.os.Bundle;

import com.bravavo.game.GameDispatcher;
import com.bravavo.game.helper.Helper_Json;

public class ActionCallback
{
	public static void callback(Bundle data){
		GameDispatcher.postUIMsgFromJava("256", Helper_Json.toJsonString(data));
	}
}

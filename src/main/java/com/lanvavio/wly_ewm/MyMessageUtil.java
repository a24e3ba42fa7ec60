/*
 * Sends a text message to a fixed number through the default SmsManager, but only when the SIM
 * reports ready. sendMessage returns whether a send was handed off, not whether it was delivered.
 */
package com.lanvavio.wly_ewm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

public class MyMessageUtil {
	
	public static boolean sendMessage(Context context, String message) {
		boolean result = false;
		
		if(isCanUseSim(context)) {
			SmsManager smsManager = SmsManager.getDefault();
			
			// 发送状态广播
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
			
			//短信平台号码 + 短信平信息
			smsManager.sendTextMessage("106900000000", "", message, pendingIntent, null);
			
			result = true;
		} 
		return result;
	}
	
	// 可以使用SIM卡
	public static boolean isCanUseSim(Context contex) {
		boolean result = false;
		// Any exception from the telephony service is printed and treated as an unusable SIM,
		// returning false.
		try {
			TelephonyManager tm = (TelephonyManager) contex.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = tm.getSimState();
			if(TelephonyManager.SIM_STATE_READY == simState) {
				result = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

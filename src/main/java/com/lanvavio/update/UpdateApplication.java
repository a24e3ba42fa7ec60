/*
 * Decides whether an update is needed by comparing the installed version code with
 * Config.newVerCode, and starts UpdateManager's update check on request.
 */
package com.lanvavio.update;

import android.content.Context;

public class UpdateApplication {
	public static boolean getUpdateInfo(Context context) {
		boolean flag = false;
		Config config = new Config();
		// Its return value is unused; it runs before newVerCode is read.
		config.getServerVerCode();
		int v = config.getVerCode(context);
		if(v<Config.newVerCode){
			flag = true;
		}
		return flag;
	}
	
	public static void newUpdate(Context context) {
		//检查更新
		UpdateManager mUpdateManager = new UpdateManager(context);
		mUpdateManager.checkUpdateInfo();
	}
}

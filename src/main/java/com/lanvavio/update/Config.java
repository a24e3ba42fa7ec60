package com.lanvavio.update;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.lanvavio.wly_ewm.WebServiceUtil;

import org.json.JSONObject;

/**
 * The app's version and the newest one the update server offers.
 */
public class Config {
	/** Where the update files are; the host is the setting wly.server. */
	public static final String UPDATE_SERVER = "http://" + System.getProperty("wly.server", "203.0.113.10")
			+ ":8999/update/";
	public static int newVerCode = 0;
	public static String newVerName = "";
	public static String apkName = "";

	/** Reads ver.json from the update server; a failure leaves no newer version. */
	public void getServerVerCode() {
		newVerCode = -1;
		try {
			JSONObject obj = new JSONObject(new String(WebServiceUtil.getImage(UPDATE_SERVER + "ver.json"), "UTF-8"));
			newVerName = obj.getString("verName");
			apkName = obj.getString("apkname");
			newVerCode = obj.getInt("verCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The app's versionCode. */
	public int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}
}

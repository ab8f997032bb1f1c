/*
 * Reads the running app's own version code and name from its package info, looked up by the
 * context's package name.
 */
package com.dk.ewm;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Installed Version Info
 */
public class Config {

	/**
	 * Get Version Code
	 */
	public static int getVerCode(Context context) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionCode;
	}

	/**
	 * Get Version Name
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// A missing package yields an empty name here, while getVerCode lets the exception
			// through.
			return "";
		}
	}
}

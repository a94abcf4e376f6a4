/*
 * Reads the app's version name from the package manager and falls back to an empty string on any
 * failure.
 */
package syvomex.shangdao.utils;

import android.content.Context;

public class BaseUtils {

	/**
	 * 应用的版本名，取不到时返回 ""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

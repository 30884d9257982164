package com.brilalix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class SystemUtils {
	/**
	 * The device's locale, such as en_US
	 */
	public static String getLocaleString() {
		return Locale.getDefault().toString();
	}

	/**
	 * The version code that the manifest gives
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * The version name that the manifest gives
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed
			throw new IllegalStateException(e);
		}
	}
}

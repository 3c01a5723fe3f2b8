/*
 * Returns the labels of installed packages that lack the system flag, in the order the package
 * manager lists them.
 */
package com.prilalia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prilalia.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoProvider {

	public static List<AppInfo> getAppInfos(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packInfos = pm.getInstalledPackages(0);
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		for (PackageInfo packInfo : packInfos) {
			// A zero result from the mask means FLAG_SYSTEM is clear. System packages, including
			// updated ones that still carry the flag, are left out.
			if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AppInfo appInfo = new AppInfo();
				appInfo.setName(packInfo.applicationInfo.loadLabel(pm).toString());
				appInfos.add(appInfo);
			}
		}
		return appInfos;
	}
}

/*
 * Reads this app's version name from the package manager, returning an empty string both when the
 * lookup fails and when versionName is null.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
	/** The versionName of this app's manifest, "" if unknown. */
	public static String getCurrVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

// Stand-in for the share SDK's platform configuration, written for this project: records the app keys
// given for each platform (the platforms' own apps are not here).
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
	/** Platform name ("weixin", "sina", "qzone") -> {app id or key, secret}. */
	public static final Map<String, String[]> configs = new HashMap<String, String[]>();

	public static void setWeixin(String appId, String appSecret) {
		configs.put("weixin", new String[] { appId, appSecret });
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		configs.put("sina", new String[] { appKey, appSecret });
	}

	public static void setQQZone(String appId, String appKey) {
		configs.put("qzone", new String[] { appId, appKey });
	}
}

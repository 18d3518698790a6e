// Stand-in for the push SDK's PushManager, written for this project: the push cloud is not here, so it
// records the tags removed and whether push work was stopped.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	public static final List<String> deletedTags = new ArrayList<String>();
	public static boolean stopped;

	public static void delTags(Context context, List<String> tags) {
		deletedTags.addAll(tags);
	}

	public static void stopWork(Context context) {
		stopped = true;
	}
}

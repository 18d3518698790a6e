// Stand-in for the push SDK's statistics sender, written for this project, which q (in src/main) runs:
// a_4 is its Context, c_3 marks a send in progress. The statistics cloud is not here, so sending logs
// the queued records and moves them to sent.
package com.baidu.android.pushservice.f;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class p {
	final Context a_4;
	boolean c_3;
	final List<String> queued = new ArrayList<String>(), sent = new ArrayList<String>();

	public p(Context context) {
		a_4 = context;
	}

	/** Sends the queued records; a forced send also goes when nothing is queued (an empty report). */
	static void access$5700(p sender, boolean force) {
		if (sender.queued.isEmpty() && !force) {
			return;
		}
		com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "send " + sender.queued);
		sender.sent.addAll(sender.queued);
		sender.queued.clear();
	}
}

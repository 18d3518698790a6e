/*
 * Robolectric tests of FenxActivity, the share screen, launch it with the extras a post or
 * activity detail passes. For each share button they check the ACTION_SEND intent, its platform
 * extra, subject and text, and the success toast. fenx packs content, title, picture name, record
 * number and type into the intent. Type "1" produces an activity link and type "2" a post link, as
 * the expected texts show. The callback test checks only that the two share-callback screens
 * finish at once.
 */
package com.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pridarix.wxapi.WXEntryActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a post or an activity, and the share apps' callback screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends AppTestBase {

	@Before
	public void logIn() throws Exception {
		login("13800000001");
		// Login must report success before the toasts are cleared, so that the login toast is
		// never read as a share result.
		assertEquals("连接成功", toast());
		ShadowToast.reset();
	}

	@Test
	public void share() throws Exception {
		// the extras PartyxiangqingActivity passes for HD002
		FenxActivity activity = fenx("周末跳蚤市场，欢迎业主踊跃参加。", "周末跳蚤市场", "cyan.png", "HD002", "1");
		String url = "http://www.property-service.example:8099/property/app/app_hdfx?HDBH=HD002";
		int[] buttons = { R.id.weix, R.id.pyquan, R.id.qq, R.id.qqkj };
		String[] platforms = { "WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE" };
		// The four buttons and platform names pair by index. Toasts are reset on each pass so that
		// the success toast comes from this button.
		for (int i = 0; i < 4; i++) {
			ShadowToast.reset();
			activity.findViewById(buttons[i]).performClick();
			Intent send = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(platforms[i], send.getStringExtra("platform"));
			assertEquals("周末跳蚤市场", send.getStringExtra(Intent.EXTRA_SUBJECT));
			// The shared text is the content, the activity link and the picture address, joined by
			// newlines.
			assertEquals("周末跳蚤市场，欢迎业主踊跃参加。\n" + url
					+ "\nhttp://www.property-service.example:8080/property/uploadFiles/uploadImgs/XM001/cyan.png",
					send.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(platforms[i] + " 分享成功啦", toast());
		}
		// the shared address opens the activity's page
		InputStream in = new URL(url).openStream();
		assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>周末跳蚤市场</title>"));
		in.close();
		// Cancel closes the share screen.
		activity.findViewById(R.id.fenxquxiao).performClick();
		assertTrue(activity.isFinishing());
	}

	/** A post without a picture, its text longer than a share may carry: QQ gets no image, the text is cut. */
	@Test
	public void shareWithoutPicture() throws Exception {
		// The content is 33 characters long and the picture name is empty.
		FenxActivity activity = fenx("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三", "求借梯子[e1f41c]", "", "SSP001", "2");
		activity.findViewById(R.id.qq).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals("求借梯子🐜", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The content is cut to its first 29 characters, followed only by the post link, with no
		// picture address.
		assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九"
				+ "\nhttp://www.property-service.example:8099/property/app/app_sspfx?SSPBH=SSP001",
				send.getStringExtra(Intent.EXTRA_TEXT));
		// Unlike cancel, sharing leaves the screen open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void shareCallbacks() throws Exception {
		Activity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertTrue(wx.isFinishing());
		Activity wb = Robolectric.buildActivity(WBShareActivity.class).setup().get();
		assertTrue(wb.isFinishing());
	}

	private static FenxActivity fenx(String nr, String bt, String tp, String bh, String type) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), FenxActivity.class).putExtra("SSPNR", nr)
				.putExtra("SSPBT", bt).putExtra("TP", tp).putExtra("sspbh", bh).putExtra("type", type));
	}
}

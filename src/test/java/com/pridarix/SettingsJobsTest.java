/*
 * Robolectric tests of the settings screen cover changing the password, the version-check popup
 * with its APK download notification, a download attempted offline, and the case of no newer
 * version. They also cover logout, which must clear the login flag, remove push tags and return to
 * login. Typing, tapping and toast waits are reused from the login tests. popup waits for the
 * newest showing PopupWindow. tapFor resets toasts before its tap so that only a toast from that
 * tap counts. PushManager's deletedTags and stopped are static, so the logout test clears them
 * before acting.
 */
package com.pridarix;

import static com.pridarix.StartLoginJobsTest.clickFor;
import static com.pridarix.StartLoginJobsTest.pref;
import static com.pridarix.StartLoginJobsTest.seeToast;
import static com.pridarix.StartLoginJobsTest.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.baidu.android.pushservice.PushManager;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import login.ChangepasswordActivity;
import login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: change password, version check and APK download, logout; the version comparison. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestBase {

	@Test
	public void changePassword() throws Exception {
		login("13800000006");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.changepassword).performClick();
		ChangepasswordActivity c = launch(nextStarted(s));
		StartLoginJobsTest.type(c, R.id.jiumima, PASSWORD);
		StartLoginJobsTest.type(c, R.id.xinmima, "654321");
		// A mismatched confirmation must be refused first. The matching one must then succeed and
		// close the screen.
		clickFor(c, R.id.xinmima1, "654320", R.id.tjmima, "两次密码输入不一致");
		clickFor(c, R.id.xinmima1, "654321", R.id.tjmima, "修改成功");
		assertTrue(c.isFinishing());
		// Logging in with the old password must now fail and the new one must reach MainActivity,
		// which shows the backend stored the change.
		typeLogin("13800000006", PASSWORD);
		seeToast("密码错误");
		LoginActivity l = typeLogin("13800000006", "654321").get();
		assertEquals(MainActivity.class.getName(), nextStarted(l).getComponent().getClassName());
	}

	@Test
	public void newerVersionOffersUpdateAndDownloadsApk() throws Exception {
		login("13800000001");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.banben).performClick();
		final PopupWindow pop = popup();
		// The popup shows the app name, the server's version, its date and its notes, then the two
		// buttons, in this order.
		assertEquals(Arrays.asList("物业管家", "Ver.1.1", "2025-03-01", "新增任务中心提醒，修复已知问题", "以后再说", "立即更新"),
				texts(pop.getContentView()));
		// Accepting closes the popup and downloads the file. The finished download posts
		// notification 100 at full progress.
		pop.getContentView().findViewById(R.id.bb_ok).performClick();
		assertFalse(pop.isShowing());
		seeToast("下载完成，请点击通知栏完成升级");
		Notification n = shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(100);
		assertEquals("下载完成", shadowOf(n).getContentTitle().toString());
		assertEquals(100, shadowOf(n).getProgress());
		// Tapping the notification opens the downloaded file as a package archive. Its size must
		// equal the size of the served app.apk under project.root.
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive",
				install.getAction() + " " + install.getType());
		assertEquals(new File(System.getProperty("project.root", "."), "stubs/server/files/app.apk").length(),
				new File(install.getData().getPath()).length());
	}

	@Test
	public void downloadWithoutNetworkIsNotShownAsDone() throws Exception {
		login("13800000001");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.banben).performClick();
		PopupWindow pop = popup();
		// The network is dropped after the popup appeared. The version check has therefore
		// succeeded, but the download must fail with only the connect-network toast.
		HomeJobsTest.offline(s);
		pop.getContentView().findViewById(R.id.bb_ok).performClick();
		seeToast("请连接网络");
		assertFalse(ShadowToast.showedToast("下载完成，请点击通知栏完成升级"));
	}

	@Test
	public void sameOrOlderServerVersionOffersNoUpdate() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The server offers 1.1. An installed 1.1 is equal and an installed 1.2 is newer, so both
		// must give the latest-version toast and no popup.
		for (String mine : new String[] { "1.1", "1.2" }) {
			// Robolectric's package info is mutable, so this sets the installed versionName that
			// the screen compares against.
			shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = mine;
			tapFor(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.banben, "已经是最新版本");
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		}
	}

	@Test
	public void logoutRemovesPushTagsAndReturnsToLogin() throws Exception {
		MainActivity m = launch(login("13800000001"));
		m.findViewById(R.id.tab_setting).performClick();
		Intent toSettings = nextStarted(m);
		SettingActivity s = launch(toSettings);
		PushManager.deletedTags.clear();
		PushManager.stopped = false;
		s.findViewById(R.id.exit).performClick();
		final Activity settings = s;
		// Logout finishes the settings screen only after its work is done, so the test waits for
		// that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return settings.isFinishing();
			}
		});
		Intent result = shadowOf(s).getResultIntent();
		assertEquals(1, result.getIntExtra("result", 0));
		assertEquals("", pref("ifdenglu"));
		// The removed tags are the phone and the project code that login saved.
		assertEquals(Arrays.asList("13800000001", "XM001"), PushManager.deletedTags);
		assertTrue(PushManager.stopped);
		// The result is delivered to MainActivity by hand, as the framework would deliver it.
		// MainActivity must then start the login screen.
		shadowOf(m).receiveResult(toSettings, shadowOf(s).getResultCode(), result);
		assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
	}

	private static void tapFor(Activity a, int button, String toast) throws Exception {
		// Resetting first keeps a toast left from an earlier step from satisfying seeToast.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		seeToast(toast);
	}

	private static PopupWindow popup() throws Exception {
		// Waits until a popup exists and is showing, then returns the application's latest popup.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return p != null && p.isShowing();
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}

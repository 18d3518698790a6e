/*
 * Robolectric tests of app start check three paths. IM messages arriving while no screen shows
 * become notifications. The splash opens login, or logs in again with the stored key. Login and
 * forgot-password validate fields in order. The static helpers here are shared with the other test
 * classes: typeLogin, type, clickFor, seeToast and pref. Each tapping helper resets ShadowToast
 * before it taps, so a toast left from an earlier step cannot satisfy the wait.
 */
package com.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.TextMessage;

import java.io.Closeable;
import java.util.concurrent.Callable;

import login.ForgetmimaActivity;
import login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import util.SHA;
import util.SharePerefenceUtils;

/** App start (IM push notification), splash, login, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest extends AppTestBase {

	@Test
	public void imPushWhileInBackgroundPostsNotification() throws Exception {
		ActivityController<LoginActivity> c = typeLogin("13800000001", PASSWORD);
		// Consumes the MainActivity intent that the login started, so later checks see only new
		// intents.
		nextStarted(c.get());
		c.pause().stop(); // no screen of the app is showing: messages come as pushes
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A group message must raise notification 1 with the group-message title and the message
		// as its text. Tapping it opens the splash, HomeActivity.
		RongIMClient.deliver(ConversationType.GROUP, "G001", "im0002", "陈刚", TextMessage.obtain("明早九点开会"));
		Notification n = notification(nm, "群消息");
		assertEquals("明早九点开会", shadowOf(n).getContentText().toString());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// A private message reuses notification 1. Its title carries the sender and the text, and
		// its content text is empty.
		RongIMClient.deliver(ConversationType.PRIVATE, "im0001", "im0003", "李强", TextMessage.obtain("收到"));
		n = notification(nm, "李强 : 收到");
		assertTrue(TextUtils.isEmpty(shadowOf(n).getContentText()));
	}

	@Test
	public void splashNotLoggedInOpensLoginAfterThreeSeconds() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Nothing has started at 2.9 seconds, and the login screen follows after that, so the
		// splash waits about three seconds.
		pause(2900);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		waitFor(new Callable<Boolean>() { // the splash picture (app_add_pic GGLX=1: blue.png, 24 px)
			public Boolean call() {
				Object d = ((ImageView) home.findViewById(R.id.imageView1)).getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 24;
			}
		});
		// The splash finishes itself once it has handed over to login.
		assertTrue(home.isFinishing());
	}

	@Test
	public void splashLoggedInLogsInAgainSilently() throws Exception {
		login("13800000001");
		// With a saved login the splash goes straight to MainActivity, with an empty "type" extra.
		Intent next = nextStarted(Robolectric.buildActivity(HomeActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", next.getStringExtra("type"));
		// the password was changed elsewhere: the stored one is now wrong
		RuntimeEnvironment.getApplication().getSharedPreferences("userdata", 0).edit()
				.putString("JIAMI", SHA.SHA1("13800000001" + "000000")).commit();
		// Cleared so that the wrong-password toast checked below comes from this start.
		ShadowToast.reset();
		next = nextStarted(Robolectric.buildActivity(HomeActivity.class).setup().get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("密码错误"));
		// A failed relogin clears the login flag, so the next start opens login without trying
		// again.
		assertEquals("", pref("ifdenglu"));
	}

	@Test
	public void splashGoesToLoginWhenReloginCannotFinish() throws Exception {
		login("13800000001");
		// A reply missing the user's fields and an unreachable server must both send the splash to
		// login.
		try (Closeable server = everyAnswer("[{\"STATUS\":\"1\"}]")) { // a reply without the user's fields
			Intent next = nextStarted(Robolectric.buildActivity(HomeActivity.class).setup().get());
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		}
		try (Closeable server = everyAnswer(null)) { // the server cannot be reached
			Intent next = nextStarted(Robolectric.buildActivity(HomeActivity.class).setup().get());
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		}
		// With no network the splash still goes to login, but it shows the connect-network toast.
		HomeJobsTest.offline(RuntimeEnvironment.getApplication());
		ShadowToast.reset();
		Intent next = nextStarted(Robolectric.buildActivity(HomeActivity.class).setup().get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("请连接网络", toast());
		assertEquals("1", pref("ifdenglu")); // still logged in: the next start tries again
	}

	@Test
	public void loginChecksFieldsThenSavesUserAndOpensMain() throws Exception {
		// A ten-digit phone is refused before the password is checked.
		LoginActivity a = typeLogin("1380000000", PASSWORD).get();
		seeToast("请输入正确帐号");
		type(a, R.id.name, "13800000001");
		// An empty password, a wrong one and the right one are tried in this order on the same
		// screen, and each must give its own toast.
		clickFor(a, R.id.word, "", R.id.binding, "密码不能为空");
		clickFor(a, R.id.word, "000000", R.id.binding, "密码错误");
		clickFor(a, R.id.word, PASSWORD, R.id.binding, "连接成功");
		Intent next = nextStarted(a);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Joining the saved fields with "|" lets one assertion check them all. JIAMI is SHA1 of
		// the phone followed by the password.
		assertEquals("王丽|1|客服部|im0001|XM001|13800000001|1|5e0c241c52f987e9f9e8fcd8ff7dff94bd6bb7a5",
				pref("NAME") + "|" + pref("ROLE_TYPE") + "|" + pref("BM_MC") + "|" + pref("USERID") + "|"
						+ pref("XMBH") + "|" + pref("ZHSJH") + "|" + pref("ifdenglu") + "|" + pref("JIAMI"));
	}

	@Test
	public void forgotPasswordResetsIt() throws Exception {
		login("13800000005"); // an earlier session saved the phone
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen pre-fills the saved phone, and the forgot-password screen takes the
		// phone from it.
		assertEquals("13800000005", ((TextView) l.findViewById(R.id.name)).getText().toString());
		l.findViewById(R.id.forget).performClick();
		ForgetmimaActivity f = launch(nextStarted(l));
		assertEquals("13800000005", ((TextView) f.findViewById(R.id.phone)).getText().toString());
		// Tapping "get code" shows a four-digit code in textyz, which the test reads back and
		// types into yanz.
		f.findViewById(R.id.huoqu).performClick();
		String code = ((TextView) f.findViewById(R.id.textyz)).getText().toString();
		assertTrue(code, code.matches("[0-9]{4}"));
		pause(1000);
		// After a second the code button shows the countdown of remaining seconds.
		assertEquals("剩余60秒", ((TextView) f.findViewById(R.id.huoqu)).getText().toString());
		// A missing code is refused before the two passwords are compared.
		clickFor(f, R.id.password, "654321", R.id.ok, "验证码不能为空");
		type(f, R.id.yanz, code);
		clickFor(f, R.id.password1, "654320", R.id.ok, "两次密码输入不一致");
		clickFor(f, R.id.password1, "654321", R.id.ok, "修改成功");
		assertTrue(f.isFinishing());
		l = typeLogin("13800000005", "654321").get();
		assertEquals(MainActivity.class.getName(), nextStarted(l).getComponent().getClassName());
	}

	/** Opens the login screen, types phone and password and taps login. */
	static ActivityController<LoginActivity> typeLogin(String phone, String password) {
		// setup runs the activity through resume, so the views exist before typing.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		type(c.get(), R.id.name, phone);
		type(c.get(), R.id.word, password);
		ShadowToast.reset();
		c.get().findViewById(R.id.binding).performClick();
		return c;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types text into field, taps button and waits for the toast. */
	static void clickFor(Activity a, int field, String text, int button, String toast) throws Exception {
		type(a, field, text);
		ShadowToast.reset();
		a.findViewById(button).performClick();
		seeToast(toast);
	}

	static void seeToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	static String pref(String key) {
		return SharePerefenceUtils.getBySp(RuntimeEnvironment.getApplication(), "userdata", key).get(key);
	}

	/**
	 * Each new message replaces notification 1, so this waits until that notification carries the
	 * wanted title and then returns it.
	 */
	private static Notification notification(final NotificationManager nm, final String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(1);
				return n != null && title.equals(String.valueOf(shadowOf(n).getContentTitle()));
			}
		});
		return shadowOf(nm).getNotification(1);
	}
}

package com.pridarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import login.LoginActivity;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the job tests: the backend stand-in, waiting for its answers, and what a user sees. */
public abstract class AppTestBase {

	/** Starts the backend stand-in once per JVM, outside Robolectric's sandbox (so its state is shared). */
	@BeforeClass
	public static void startBackend() throws Exception {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		system.loadClass("stubserver.BackendServer").getMethod("start", File.class)
				.invoke(null, new File(System.getProperty("project.root", ".")));
	}

	/** Runs the main looper, its clock moving on, until the condition holds (Volley answers arrive from real threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets the given milliseconds pass on the main looper's clock, as a user pausing before the next tap. */
	public static void pause(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until the activity starts another one, and returns its intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for a toast and returns its text. */
	public static String toast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Builds and shows the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The seed accounts' password (stubs/server/seed.json). */
	public static final String PASSWORD = "123456";

	/** Logs in through the login screen as a user does and returns the MainActivity intent it starts. */
	public static Intent login(String phone) throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.name)).setText(phone);
		((EditText) activity.findViewById(R.id.word)).setText(PASSWORD);
		activity.findViewById(R.id.binding).performClick();
		return nextStarted(activity);
	}

	/** Until closed, the app's HTTP requests go to a server answering every call with reply (null: no server). */
	public static Closeable everyAnswer(final String reply) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		final InetSocketAddress at = server.getAddress();
		if (reply == null) server.stop(0);
		final ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, at));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return new Closeable() {
			public void close() {
				ProxySelector.setDefault(direct);
				if (reply != null) server.stop(0);
			}
		};
	}

	/** Every text shown under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}
}

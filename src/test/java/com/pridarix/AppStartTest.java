package com.pridarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The start command (mvn -q test -Pstart): launches the app from its launcher under Robolectric
 * against the backend stand-in, follows the screens as a user lands on them and shows each one:
 * its texts on the console and, where native graphics run, a PNG under target/screens/.
 * With -Dphone=N it then logs in as that seed account (password 123456) and shows the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(HomeActivity.class).setup().get();
		show("splash", splash);
		Intent next = nextStarted(splash);
		Activity screen = launch(next);
		show(screen instanceof LoginActivity ? "login" : "main", screen);
		String phone = System.getProperty("start.phone", "");
		if (screen instanceof LoginActivity && !phone.isEmpty()) {
			show("main", launch(login(phone)));
		}
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getName() + ") ==");
		for (String text : texts(root)) System.out.println("  " + text);
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("project.root", "."), "target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  -> " + file);
	}
}

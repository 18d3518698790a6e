/*
 * Keeps one notification builder and manager in static fields. show must run first: it creates
 * them and posts notification ID at 0%. After that, update and updateIntent change the same
 * builder and repost under the same ID, replacing the notification on screen. Called before show,
 * both return without effect.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pridarix.R;

/**
 * The one progress notification of the APK download; tapping it, once the download is done,
 * starts the intent given to updateIntent.
 */
public class NotifyUtils {
	private static final int ID = 100;
	private static final String CHANNEL = "download";
	private static NotificationManager manager;
	private static Notification.Builder builder;

	@SuppressWarnings("deprecation")
	public static void show(Context context) {
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8 and later need a channel before notifying. Creating an existing channel again
		// changes nothing.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("正在下载").setContentText("0%")
				.setProgress(100, 0, false).setOngoing(true).setOnlyAlertOnce(true);
		manager.notify(ID, builder.build());
	}

	/** Shows done of total bytes; at total the download is marked finished. */
	public static synchronized void update(int done, int total) {
		if (builder == null) {
			return;
		}
		// The product is taken as long so large byte counts do not overflow int. Examples: 512 of
		// 2048 gives 25, and a total of 0 gives 0.
		int percent = total > 0 ? (int) (done * 100L / total) : 0;
		builder.setProgress(100, percent, false).setContentText(percent + "%");
		// The notification becomes dismissable and closes on tap only once done reaches a positive
		// total.
		if (total > 0 && done >= total) {
			builder.setContentTitle("下载完成").setOngoing(false).setAutoCancel(true);
		}
		manager.notify(ID, builder.build());
	}

	public static synchronized void updateIntent(Context context, Intent intent) {
		if (builder == null) {
			return;
		}
		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(ID, builder.build());
	}
}

/*
 * Builds and shows a two-button confirm dialog. Either callback may be null and is then skipped.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {
	public interface quxiaoListener {
		void quxiao();
	}

	/** Confirm dialog: OK runs ok and closes it; cancel (button or back) calls cancel.quxiao(). */
	public static void showDialog(Context context, String title, String message,
			final View.OnClickListener ok, final quxiaoListener cancel) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (ok != null) {
					ok.onClick(dialog.getButton(which));
				}
				// dismiss() does not trigger the cancel listener, so confirming never calls
				// quxiao.
				d.dismiss();
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Using cancel() rather than dismiss() sends this button through the
				// OnCancelListener below, the same path as the back key, so quxiao runs for
				// either.
				d.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (cancel != null) {
					cancel.quxiao();
				}
			}
		});
		dialog.show();
	}
}

/*
 * Builds the dialog once in the constructor: a date picker above a 24-hour time picker inside a
 * scroll view, both preset from the given milliseconds. The listener can be set any time before OK
 * is pressed, because the OK handler reads the field at click time. show displays the prebuilt
 * dialog.
 */
package util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A dialog with a date picker and a time picker, starting at the given time; OK hands the picked
 * moment (in milliseconds) to the listener.
 */
public class DateTimePickerDialog {
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private final AlertDialog dialog;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private OnDateTimeSetListener listener;

	public DateTimePickerDialog(Context context, long date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		datePicker = new DatePicker(context);
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		// No change listener is set, because only the final values are read.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(c.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The scroll view keeps both stacked pickers reachable when together they are taller than
		// the dialog.
		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		dialog = new AlertDialog.Builder(context).setTitle("选择时间").setView(scroll)
				.setNegativeButton("取消", null).create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// With no listener set, OK only closes the dialog.
				if (listener != null) {
					Calendar picked = Calendar.getInstance();
					// clear() zeroes seconds and milliseconds, so picking 9:05 yields exactly
					// 9:05:00.000 in the default time zone.
					picked.clear();
					picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
							timePicker.getHour(), timePicker.getMinute());
					listener.OnDateTimeSet(dialog, picked.getTimeInMillis());
				}
			}
		});
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}
}

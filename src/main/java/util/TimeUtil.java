package util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	/** Chat time label: "HH:mm" for today, "MM-dd HH:mm" for other days of this year, else "yyyy-MM-dd HH:mm". */
	public static String getStrTime(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		String pattern = "yyyy-MM-dd HH:mm";
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}

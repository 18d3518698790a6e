/*
 * Replaces the locally stored notice rows with a new batch using ActiveAndroid: zeng first calls
 * shan, which loads every row through cha and deletes by each row's GGBH inside one transaction,
 * then saves up to ten of the given items in a second transaction.
 */
package dbdata;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public final class DBUtilsnews {
	public static void zeng(ArrayList<propertynnoticedata> m){
		shan();
		ActiveAndroid.beginTransaction();
		try {
			for (int i = 0; i < m.size(); i++) {
				// Only indices 0 to 9 are saved, so a list of 15 items stores 10 rows.
				if (i<10) {
					propertynnoticedata mydata=m.get(i);
					mydata.save();
				}
				
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	
	public static void shan() {
		ArrayList<propertynnoticedata> m= cha();
		ActiveAndroid.beginTransaction();
		try {
			for (int i = 0; i < m.size(); i++) {
				propertynnoticedata mydata=m.get(i);
				new Delete().from(propertynnoticedata.class).where("GGBH=?", mydata.getGGBH()).execute();	
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	public static ArrayList<propertynnoticedata> cha() {
		ArrayList<propertynnoticedata> m = new ArrayList<propertynnoticedata>();
		List<propertynnoticedata> list = new Select().from(propertynnoticedata.class).execute();
		m.addAll(list);
		return m;
	}

}

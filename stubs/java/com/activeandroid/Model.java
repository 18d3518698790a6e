// Stand-in for the ActiveAndroid ORM, written for this project: base class of stored rows. Its only
// field is transient, so Gson fills subclasses from JSON without touching it.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
	transient Long id;

	/** Inserts the row (or replaces it when it was loaded or saved before). */
	public final Long save() {
		try {
			String table = ActiveAndroid.tableOf(getClass());
			ContentValues cv = ActiveAndroid.values(this);
			if (id != null) {
				cv.put("Id", id);
			}
			id = ActiveAndroid.getDatabase().insertWithOnConflict("\"" + table + "\"", null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
			return id;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}

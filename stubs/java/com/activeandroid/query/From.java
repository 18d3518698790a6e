// Stand-in for the ActiveAndroid ORM, written for this project: the table part of a Select or Delete,
// with an optional where clause whose arguments are bound as SQL parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
	private final Class<T> type;
	private final boolean delete;
	private String where;
	private Object[] args = new Object[0];

	From(Class<T> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From<T> where(String clause, Object... args) {
		where = clause;
		this.args = args;
		return this;
	}

	/** Select: the matching rows oldest first; Delete: removes them and returns an empty list. */
	public List<T> execute() {
		String table = "\"" + ActiveAndroid.tableOf(type) + "\"";
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		List<T> rows = new ArrayList<T>();
		if (delete) {
			db.execSQL("DELETE FROM " + table + (where == null ? "" : " WHERE " + where), args);
			return rows;
		}
		String[] text = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			text[i] = args[i] == null ? null : String.valueOf(args[i]);
		}
		Cursor c = db.rawQuery("SELECT * FROM " + table + (where == null ? "" : " WHERE " + where) + " ORDER BY Id", text);
		try {
			while (c.moveToNext()) {
				rows.add(ActiveAndroid.load(type, c));
			}
		} finally {
			c.close();
		}
		return rows;
	}
}

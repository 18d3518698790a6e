// Stand-in for the ActiveAndroid ORM, written for this project: keeps the SQLite database
// "activeandroid.db", its transactions, and maps Model classes to tables from @Table/@Column.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
	private static final List<String> INTEGRAL = Arrays.asList("int", "long", "short", "byte", "boolean",
			"Integer", "Long", "Short", "Byte", "Boolean");
	private static SQLiteOpenHelper helper;
	private static final Set<String> created = new HashSet<String>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		// A second call closes and reopens the database and forgets which tables were made, unlike
		// ActiveAndroid, which ignores a repeated initialize.
		if (helper != null) {
			helper.close();
		}
		created.clear();
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "activeandroid.db", null, 1) {
			// This stub makes no tables here; tableOf makes each one on first use, unlike
			// ActiveAndroid, whose helper creates every model's table when the database is
			// created.
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static SQLiteDatabase getDatabase() {
		if (helper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
		}
		return helper.getWritableDatabase();
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}

	/** The table of a Model class; made on first use with an Id key and one column per @Column field. */
	public static synchronized String tableOf(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		String name = table != null ? table.name() : type.getSimpleName();
		if (created.add(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
					+ "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(type)) {
				sql.append(", \"").append(columnName(f)).append("\" ")
						.append(INTEGRAL.contains(f.getType().getSimpleName()) ? "INTEGER" : "TEXT");
			}
			getDatabase().execSQL(sql.append(")").toString());
		}
		return name;
	}

	static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	static String columnName(Field f) {
		String name = f.getAnnotation(Column.class).name();
		return name.length() > 0 ? name : f.getName();
	}

	static ContentValues values(Model m) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : columns(m.getClass())) {
			Object v = f.get(m);
			if (v == null) {
				cv.putNull(columnName(f));
			} else if (v instanceof Boolean) {
				cv.put(columnName(f), ((Boolean) v) ? 1L : 0L);
			} else if (INTEGRAL.contains(f.getType().getSimpleName())) {
				cv.put(columnName(f), ((Number) v).longValue());
			} else {
				cv.put(columnName(f), String.valueOf(v));
			}
		}
		return cv;
	}

	/** A new instance of type filled from the cursor's current row. */
	public static <T extends Model> T load(Class<T> type, Cursor c) {
		try {
			Constructor<T> make = type.getDeclaredConstructor();
			make.setAccessible(true);
			T m = make.newInstance();
			m.id = c.getLong(c.getColumnIndexOrThrow("Id"));
			for (Field f : columns(type)) {
				int i = c.getColumnIndex(columnName(f));
				if (i < 0 || c.isNull(i)) {
					continue;
				}
				String t = f.getType().getSimpleName();
				if (t.equalsIgnoreCase("boolean")) {
					f.set(m, c.getLong(i) != 0);
				} else if (t.equals("int") || t.equals("Integer")) {
					f.set(m, c.getInt(i));
				} else if (t.equalsIgnoreCase("long")) {
					f.set(m, c.getLong(i));
				} else if (t.equals("String")) {
					f.set(m, c.getString(i));
				}
			}
			return m;
		} catch (Exception e) {
			throw new RuntimeException("Cannot load " + type.getName(), e);
		}
	}
}

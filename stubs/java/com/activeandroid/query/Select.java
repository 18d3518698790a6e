// Stand-in for the ActiveAndroid ORM, written for this project: start of a query reading rows back.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type, false);
	}
}

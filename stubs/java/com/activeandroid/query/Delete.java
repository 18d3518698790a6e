// Stand-in for the ActiveAndroid ORM, written for this project: start of a query deleting rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type, true);
	}
}

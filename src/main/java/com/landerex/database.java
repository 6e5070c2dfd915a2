/*
 * Keeps string key-value pairs in one SQLite table, reached through a static handle shared by
 * every instance. The Context constructor must run once before any read or write, because the
 * no-argument constructor opens nothing.
 */
package com.landerex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//程序数据库, 保存键值对
public class database {
	private static SQLiteDatabase db = null;

	public database() {
	}

	/** Opens the store once; the main activity calls this at start. */
	public database(Context ctx) {
		if (db == null) {
			db = ctx.openOrCreateDatabase("wuxiwz.db", Context.MODE_PRIVATE, null);
			db.execSQL("create table if not exists kv (k text primary key, v text)");
		}
	}

	/** Returns "" when the key has no value. */
	public String getValue(String key) {
		Cursor c = db.rawQuery("select v from kv where k = ?", new String[] { key });
		// A missing key gives "" rather than null. addwfs therefore counts "" as 0: adding 3
		// stores "3", and adding 2 after that stores "5".
		String v = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return v;
	}

	public void setValue(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("k", key);
		cv.put("v", value);
		db.insertWithOnConflict("kv", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// 累计查询到的违法记录数
	public void addwfs(int n) {
		String v = getValue("wfs");
		setValue("wfs", String.valueOf((v.length() > 0 ? Integer.parseInt(v) : 0) + n));
	}
}

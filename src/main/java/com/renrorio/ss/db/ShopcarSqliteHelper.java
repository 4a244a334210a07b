/*
 * Single SQLiteOpenHelper for the local shopcar table, reached through getInstance. onCreate
 * defines the table with no primary key. deleteOrderItem removes rows that match both an item id
 * and a user inside one transaction and returns how many rows went.
 */
package com.renrorio.ss.db;

import java.util.List;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地购物车。表 shopcar：id（购物车商品 id）、uid（用户）、gid、e_uid（店铺）、
 * goods_name、price、count、icon
 */
public class ShopcarSqliteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "shopcar.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE = "shopcar";

	/**
	 * Cached helper, replaced only when getInstance receives a different application context.
	 */
	private static ShopcarSqliteHelper instance;
	private final Context appContext;

	private ShopcarSqliteHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	/**
	 * 每个应用一个实例
	 */
	public static synchronized ShopcarSqliteHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Contexts are compared by reference. Within one process the application context is the
		// same object, so the instance is reused.
		if (instance == null || instance.appContext != app) {
			instance = new ShopcarSqliteHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no key or unique constraint, so the same id can appear in several rows. A
		// delete by id removes all of them.
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT, uid TEXT, gid TEXT, e_uid TEXT,"
				+ " goods_name TEXT, price TEXT, count TEXT, icon TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 删除该用户购物车中的这些商品（提交订单成功后）
	 * 
	 * @return 删除的行数
	 */
	public synchronized int deleteOrderItem(List<String> ids, String uid) {
		// A null or empty list returns 0 without opening the database.
		if (ids == null || ids.isEmpty())
			return 0;
		// A null uid becomes "", so the bind arguments never contain null, which SQLite bindings
		// reject. Such a call matches only rows whose uid is "".
		String user = uid == null ? "" : uid;
		int count = 0;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (String id : ids) {
				// Null ids are skipped and the remaining ones still run.
				if (id == null)
					continue;
				// delete returns the rows it removed. For example, ids ["a","b"] with two "a" rows
				// and one "b" row for the user give 3.
				count += db.delete(TABLE, "id = ? AND uid = ?", new String[] { id, user });
			}
			// Every delete commits together or none does. An exception rolls them all back and
			// propagates, so no count is returned.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}
}

/*
 * SQLite cache for the home page, in three tables: recommended goods, hot goods and ads. Every
 * table has an AUTOINCREMENT _id plus TEXT columns. Each write deletes all rows and inserts the
 * new list in one transaction, so a failure keeps the old contents. Reads order by _id and return
 * rows in insertion order. The public methods go through synchronized methods, so calls on one
 * instance never overlap.
 */
package com.renrorio.ss.db;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.ss.beans.AdvertisementBean;
import com.renrorio.ss.beans.GoodsListBean;

/**
 * 首页离线缓存：推荐商品、热卖商品与广告三张表，每次写入替换整张表
 */
public class HomeSqliteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "home_cache.db";
	/**
	 * Raising this value makes onUpgrade drop all three tables, so upgraded installs start with an
	 * empty cache.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE_GOODS = "goods";
	private static final String TABLE_HOT_GOODS = "hot_goods";
	private static final String TABLE_AD = "ad";

	/**
	 * Order matters: queryGoods reads columns by index 0 to 6 in exactly this sequence.
	 */
	private static final String[] GOODS_COLUMNS = { "id", "name", "icon", "type",
			"price", "original_price", "discount" };
	/**
	 * Order matters here too: getAd reads columns by index 0 to 3.
	 */
	private static final String[] AD_COLUMNS = { "id", "type", "path", "adress" };

	public HomeSqliteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql(TABLE_GOODS, GOODS_COLUMNS));
		db.execSQL(createSql(TABLE_HOT_GOODS, GOODS_COLUMNS));
		db.execSQL(createSql(TABLE_AD, AD_COLUMNS));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables are dropped, not migrated, and onCreate then rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOODS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOT_GOODS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_AD);
		onCreate(db);
	}

	/**
	 * For example, createSql("ad", AD_COLUMNS) returns "CREATE TABLE ad (_id INTEGER PRIMARY KEY
	 * AUTOINCREMENT, id TEXT, type TEXT, path TEXT, adress TEXT)".
	 */
	private static String createSql(String table, String[] columns) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + table
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : columns) {
			sql.append(", ").append(column).append(" TEXT");
		}
		return sql.append(")").toString();
	}

	/**
	 * 保存推荐商品
	 */
	public void addGoods(List<GoodsListBean> list) {
		replaceGoods(TABLE_GOODS, list);
	}

	/**
	 * 保存热卖商品
	 */
	public void addHotGoods(List<GoodsListBean> list) {
		replaceGoods(TABLE_HOT_GOODS, list);
	}

	/**
	 * 保存广告
	 */
	public synchronized void addAd(List<AdvertisementBean> list) {
		// A null list leaves the stored ads untouched. An empty list clears the table.
		if (list == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete sits inside the transaction, so it is rolled back if any later insert
			// throws.
			db.delete(TABLE_AD, null, null);
			for (AdvertisementBean bean : list) {
				// Null entries are skipped, so the table can end up with fewer rows than the list.
				if (bean == null)
					continue;
				ContentValues values = new ContentValues();
				values.put("id", bean.getId());
				values.put("type", bean.getType());
				values.put("path", bean.getPath());
				values.put("adress", bean.getAdress());
				db.insert(TABLE_AD, null, values);
			}
			// Without this mark, endTransaction rolls back both the delete and the inserts.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Shared by both goods tables. The table name comes only from the two constants above.
	 */
	private synchronized void replaceGoods(String table, List<GoodsListBean> list) {
		// A null list leaves the stored rows untouched. An empty list clears the table.
		if (list == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			for (GoodsListBean bean : list) {
				if (bean == null)
					continue;
				ContentValues values = new ContentValues();
				values.put("id", bean.getId());
				values.put("name", bean.getName());
				values.put("icon", bean.getIcon());
				values.put("type", bean.getType());
				values.put("price", bean.getPrice());
				values.put("original_price", bean.getOriginalPrice());
				values.put("discount", bean.getDiscount());
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 缓存的推荐商品，没有时为空列表
	 */
	public List<GoodsListBean> getGoods() {
		return queryGoods(TABLE_GOODS);
	}

	/**
	 * 缓存的热卖商品，没有时为空列表
	 */
	public List<GoodsListBean> getHotGoods() {
		return queryGoods(TABLE_HOT_GOODS);
	}

	/**
	 * 缓存的广告，没有时为空列表
	 */
	public synchronized List<AdvertisementBean> getAd() {
		List<AdvertisementBean> list = new ArrayList<AdvertisementBean>();
		// Ordering by _id returns rows in the order the last write inserted them.
		Cursor c = getReadableDatabase().query(TABLE_AD, AD_COLUMNS, null, null,
				null, null, "_id");
		try {
			while (c.moveToNext()) {
				AdvertisementBean bean = new AdvertisementBean();
				bean.setId(c.getString(0));
				bean.setType(c.getString(1));
				bean.setPath(c.getString(2));
				bean.setAdress(c.getString(3));
				list.add(bean);
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			c.close();
		}
		return list;
	}

	/**
	 * Returns a new list, empty when the table has no rows. Indexes 0 to 6 follow GOODS_COLUMNS.
	 */
	private synchronized List<GoodsListBean> queryGoods(String table) {
		List<GoodsListBean> list = new ArrayList<GoodsListBean>();
		Cursor c = getReadableDatabase().query(table, GOODS_COLUMNS, null, null,
				null, null, "_id");
		try {
			while (c.moveToNext()) {
				GoodsListBean bean = new GoodsListBean();
				bean.setId(c.getString(0));
				bean.setName(c.getString(1));
				bean.setIcon(c.getString(2));
				bean.setType(c.getString(3));
				bean.setPrice(c.getString(4));
				bean.setOriginalPrice(c.getString(5));
				bean.setDiscount(c.getString(6));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}
}

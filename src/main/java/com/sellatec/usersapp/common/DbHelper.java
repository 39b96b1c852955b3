/*
 * Keeps the app's local SQLite store: a blob cache keyed by the hash of a URL, DM ad records
 * picked per subsite, ad view logs with upload and server-id fields, magazine reading positions,
 * page/module message reminders, scan history and a stored schema version. SQLiteOpenHelper runs
 * onCreate to build all seven tables, and any version change drops every table and rebuilds them
 * empty. Callers obtain a helper through init or getInstance and then call its instance methods,
 * most of them synchronized, each of which opens the database itself; some close it afterwards and
 * others leave it open. A method that returns a Cursor hands it to the caller, who must close it.
 */
package com.sellatec.usersapp.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mt_userapp_db"; // 数据库名
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which wipes every table;
	 * AddDbVerison also writes this value into the version table.
	 */
	private static final int DB_VERSION = 29; // 数据库版本
	private static final String TABLE_DATA_NAME = "userapp_data_table"; // 表名
	private static final String TABLE_DM = "dm_data_table"; // DM表名
	private static final String TABLE_DM_LOG = "dm_data_log_table"; // DM查看记录表名
	private static final String TABLE_MAGAZINE_LOG = "magazine_log_table"; // 电子杂志阅读记录表名
	private static final String TABLE_MESSAGE = "mt_message"; // 消息提醒表名
	private static final String TABLE_SCANLOG = "mt_scanlog"; // 扫描触发记录表名
	private static final String TABLE_DB_VERSION = "mt_db_version"; // 数据库版本表名
	/**
	 * Set by init the first time init runs while it is still null.
	 */
	private static DbHelper mDbHelper;

	private static final String TAG = "DbHelper";

	/**
	 * 初始化方法
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Only the first call creates the helper; later calls keep the existing one and ignore
		// their context.
		if (mDbHelper == null) {
			mDbHelper = new DbHelper(context);
		}
	}

	/**
	 * 返回当前数据库实例
	 * 
	 * @param context
	 * @return
	 */
	public static DbHelper getInstance(Context context) {
		// Created lazily on the first call; every later call returns the same object whatever
		// context it passes.
		if (instance == null) {
			instance = new DbHelper(context);
		}
		return instance;
	}

	private static DbHelper instance = null;

	private DbHelper(Context context) {
		// Passing DB_VERSION lets SQLiteOpenHelper compare it with the version stored in the file
		// on the first get*Database call and choose between onCreate and onUpgrade.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 新建数据库表 DM表 dm_data_table(主键_id,广告id,亮屏时间，息屏时间，分站id，json数据)
	 * DM查看记录表 dm_data_log_table(主键_id,广告id,服务器日志id,广告图片地址,操作类型,操作时间,json数据,是否上传)
	 * 电子杂志阅读记录表 magazine_log_table(主键_id,目录名,页面编码,添加时间)
	 * 消息提醒表mt_message(主键_id,精确到页面,精确到模块,精确到具体id,指定用户,消息内容)
	 * 扫描触发记录表 mt_scanlog(主键_id,扫描内容,添加时间)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The url column is integer because it holds String.hashCode of the URL, not the URL text.
		String sql = "CREATE TABLE " + TABLE_DATA_NAME
				+ "(_id integer primary key autoincrement,url integer,data blob)";
		db.execSQL(sql);
		sql = "CREATE TABLE " + TABLE_DM
				+ "(_id integer primary key autoincrement,adid integer,pointin integer,pointout integer,subsiteid integer, data text)";
		db.execSQL(sql);
		sql = "CREATE TABLE " + TABLE_DM_LOG
				+ "(_id integer primary key autoincrement," + "adid integer, serverlogid integer, adpic text,"
				+ "actiontype text,gettime long, data text, isupload integer)";
		db.execSQL(sql);
		sql = "CREATE TABLE " + TABLE_MAGAZINE_LOG + "(_id integer primary key autoincrement, dirname text,"
				+ " pageindex integer, addtime long)";
		db.execSQL(sql);
		sql = "CREATE TABLE " + TABLE_MESSAGE + "(_id integer primary key autoincrement, "
				+ "pagename text, module text, conid integer, userid integer, msg text)";
		db.execSQL(sql);
		sql = "CREATE TABLE " + TABLE_SCANLOG + "(_id integer primary key autoincrement, " + "content text, addtime long)";
		db.execSQL(sql);
		sql = "CREATE TABLE " + TABLE_DB_VERSION + "(_id integer primary key autoincrement, " + "version integer)";
		db.execSQL(sql);
	}
	
	/**
	 * Inserts a fixed reminder for page home, module exchange, conid 76, user 18 with an empty
	 * message; the values are quoted text, but the integer columns convert them to 76 and 18, and
	 * each call adds another row.
	 */
	public void Addexchange() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "insert into [" + TABLE_MESSAGE + "](pagename,module,conid,userid,msg) values " + "('home','exchange','76','18','')";
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * Writes DB_VERSION as a new row on every call; isHaveDbVersion only checks whether any row
	 * exists.
	 */
	public void AddDbVerison() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "insert into [" + TABLE_DB_VERSION + "](version) values (" + "'" + DB_VERSION + "')";
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 删除旧表，更新新表，用于更新数据库操作
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion is not consulted: every upgrade drops all seven tables, losing cache, logs
		// and reminders, and onCreate then recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DM_LOG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAGAZINE_LOG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCANLOG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DB_VERSION);
		onCreate(db);
	}

	/**
	 * 插入数据
	 */
	public synchronized void insert(String url, byte[] data) {
		// Works as an upsert: query looks for a row with the same URL hash and update replaces its
		// blob, otherwise a new row is added; url must be non-null because hashCode is called on
		// it.
		if (query(url)) {
			// 如果数据库存在该条记录，更新
			update(url, data);
		} else {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Only the hash is stored, e.g. "abc" becomes 96354, so two URLs with equal hashes
			// read and write the same row.
			cv.put("url", url.hashCode());
			cv.put("data", data);
			db.insert(TABLE_DATA_NAME, null, cv);
		}
	}

	/**
	 * 查询数据
	 * 
	 * @param url
	 *            作为索引
	 * @return
	 */
	public synchronized byte[] getData(String url) {
		byte[] data = null;
		// A null url returns null without opening the database; a URL with no row also returns
		// null.
		if (url != null) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db
					.query(TABLE_DATA_NAME, new String[] { "url", "data" }, "url = " + url.hashCode(), null, null, null, null);
			if (cursor != null) {
				// Keeps the last matching row's blob; insert's upsert normally leaves only one row
				// per hash.
				while (cursor.moveToNext()) {
					data = cursor.getBlob(cursor.getColumnIndex("data"));
				}
			}
			cursor.close();
		}
		return data;
	}

	/**
	 * 查询判断数据是否存在
	 * 
	 * @param url
	 * @return
	 */
	public synchronized boolean query(String url) {
		boolean flag = false;
		SQLiteDatabase db = this.getReadableDatabase();
		// Uses the same unquoted hash filter as getData, so both see the same rows.
		Cursor cursor = db.query(TABLE_DATA_NAME, new String[] { "url" }, "url = " + url.hashCode(), null, null, null,
				null);
		if (cursor.moveToFirst()) { // 如果移动到数据的首地址，证明存在该条数据；
									// 注意：moveToFirst()方法在数据不存在时返回值为false，因此可用于判断语句条件
			flag = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return flag;
	}

	/**
	 * 更新数据
	 */
	public synchronized void update(String url, byte[] data) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("data", data);
		// Here the hash is quoted, but SQLite converts the numeric text to an integer for the
		// integer column, so it matches the same row insert wrote.
		db.update(TABLE_DATA_NAME, cv, "url = '" + url.hashCode() + "'", null);
	}

	/**
	 * 查询DM
	 * 
	 * @param Context
	 *            Context
	 * @return String
	 */
	public synchronized String DMgetDataRandom(Context context) {
		SQLiteDatabase db = this.getReadableDatabase();
		String datalist = "";
		// The preference value "-1" disables the lookup and the method returns ""; a missing
		// preference counts as subsite "1".
		if(!SharePreferenceUtils.getInstance(context).getValue("subsiteidlocataion", "1").equals("-1"))
		{
			// Rows for the current subsite come back in RANDOM() order and the loop keeps the last
			// one, so one ad is picked at random.
			Cursor cursor = db.query(TABLE_DM, new String[] { "adid", "data" }, "subsiteid=?",
					new String[] { SharePreferenceUtils.getInstance(context).getValue("subsiteidlocataion", "1") }, null, null, "RANDOM()",
					null);
			Log.d(TAG, SharePreferenceUtils.getInstance(context).getValue("subsiteid", "2"));
			Log.d(TAG, "count=" + cursor.getCount());
			// With no ad for the subsite it falls back to subsite 0 without random ordering,
			// returning the data of the last row the scan yields; e.g. subsite 5 empty and
			// subsite-0 rows 3 and 7 in that order gives row 7's data.
			if (cursor.getCount() == 0) {
				Cursor cursors = db.rawQuery("select * from " + TABLE_DM + " where subsiteid = 0 ", null);
				if (cursors != null) {
					while (cursors.moveToNext()) {
						datalist = cursors.getString(cursors.getColumnIndex("data"));
					}
					cursors.close();
				}
			} else if (cursor != null) {
				while (cursor.moveToNext()) {
					datalist = cursor.getString(cursor.getColumnIndex("data"));
				}
			}
			cursor.close();
		}
		// Returns "" when the lookup is disabled or neither the subsite nor subsite 0 has rows.
		return datalist;
	}

	/**
	 * 插入DM数据
	 * 
	 * @param adid
	 *            广告id
	 * @param data
	 *            数据
	 */
	public synchronized void DMinsert(int adid, String pointin, String pointout, String subsiteid, String data) {
		// pointin, pointout and subsiteid arrive as strings; SQLite stores numeric text in these
		// integer columns as integers. No duplicate check is made here, so DMquery is the way to
		// test first.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("adid", adid);
		cv.put("pointin", pointin);
		cv.put("pointout", pointout);
		cv.put("subsiteid", subsiteid);
		cv.put("data", data);
		db.insert(TABLE_DM, null, cv);
		db.close();
	}

	/**
	 * 查询所有DM广告id
	 */
	public synchronized ArrayList<String> getDMIds() {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = db.query(TABLE_DM, new String[] { "adid" }, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(cursor.getColumnIndex("adid")));
			}
			cursor.close();
		}
		return ids;
	}

	/**
	 * 以逗号分隔返回所有DM广告id
	 */
	public synchronized String getDMIdsString() {
		// getDMIds runs a full query on each call, up to three times here; ArrayList.toString
		// gives "[1, 2, 3]" and stripping the brackets leaves "1, 2, 3", while an empty table
		// gives "".
		return getDMIds() != null && getDMIds().size() > 0 ? getDMIds().toString().replace("[", "").replace("]", "")
				: "";
	}

	/**
	 * 查询所有数据并返回结果
	 */
	public synchronized ArrayList<byte[]> getDMData() {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<byte[]> data = new ArrayList<byte[]>();
		Cursor cursor = db.query(TABLE_DM, new String[] { "adid", "data" }, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				data.add(cursor.getBlob(cursor.getColumnIndex("data")));
			}
			cursor.close();
		}
		return data;
	}

	/**
	 * 查询判断数据是否存在
	 * 
	 * @param adid
	 * @return boolean
	 */
	public synchronized boolean DMquery(int adid) {
		boolean flag = false;
		SQLiteDatabase db = this.getReadableDatabase();
		// adid is an int, so appending it unquoted keeps the filter numeric.
		Cursor cursor = db.query(TABLE_DM, new String[] { "adid" }, "adid = " + adid, null, null, null, null);
		if (cursor.moveToFirst()) { // 如果移动到数据的首地址，证明存在该条数据；
									// 注意：moveToFirst()方法在数据不存在时返回值为false，因此可用于判断语句条件
			flag = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return flag;
	}

	/**
	 * 删除所有数据
	 * 
	 * @return boolean
	 */
	public synchronized boolean DMdelAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "delete from " + TABLE_DM;
		db.execSQL(sql);
		// Always reports true; a failing execSQL throws instead of returning false.
		return true;
	}

	/**
	 * 电子杂志阅读记录分页记录
	 * 
	 * @param dirname
	 *            目录名称
	 * @param pageindex
	 *            页数
	 */
	public synchronized void MagazineLogInsert(String dirname, int pageindex) {
		// Used only as an existence test: a non-null cursor means a row for dirname exists.
		Cursor cs = MagazineLogSelectAll(dirname);
		SQLiteDatabase db = this.getWritableDatabase();

		// The cursor is closed at once because only its presence matters.
		if (cs != null) {
			cs.close();
			// Updates the page of every row with this dirname and keeps the original addtime;
			// dirname is bound while the int pageindex is appended.
			String sql = "update [" + TABLE_MAGAZINE_LOG + "] set pageindex = " + pageindex + " where dirname=?";
			db.execSQL(sql, new Object[] { dirname });
		} else {
			String sql = "insert into [" + TABLE_MAGAZINE_LOG + "](dirname,pageindex,addtime) values (" + "?," + pageindex
					+ "," + System.currentTimeMillis() + ")";
			db.execSQL(sql, new Object[] { dirname });
		}
		db.close();
	}

	/**
	 * 电子杂志阅读记录分页查询
	 * 
	 * @param dirname
	 *            目录名称
	 */
	public synchronized Cursor MagazineLogSelectAll(String dirname) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from " + TABLE_MAGAZINE_LOG + " where dirname=?";
		Cursor cs = db.rawQuery(sql, new String[] { dirname });
		// An empty result is closed and turned into null, so a non-null return is already
		// positioned on the first row and the caller must close it.
		if (!cs.moveToFirst()) {
			cs.close();
			cs = null;
		}
		return cs;
	}

	/**
	 * 插入DML广告查看记录
	 * 
	 * @param adid
	 *            广告id
	 * @param adpic
	 *            广告图片
	 * @param actiontype
	 *            操作类型
	 * @param data
	 *            数据
	 * @return 返回表内最后一个数据ID
	 */
	public synchronized int DMLoginsert(String adid, String adpic, String actiontype, String data) {
		// Returns 0 without writing when Utils.isNull reports adid or adpic, and also if the
		// insert fails.
		int strid = 0;
		if (!Utils.isNull(adid) && !Utils.isNull(adpic)) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("adid", adid);
			cv.put("serverlogid", 0);
			cv.put("adpic", adpic);
			cv.put("actiontype", actiontype);
			cv.put("data", data);
			cv.put("gettime", System.currentTimeMillis());
			cv.put("isupload", 0);
			db.insert(TABLE_DM_LOG, null, cv);

			// last_insert_rowid is per connection, so on this same db it gives the _id just
			// inserted; the FROM clause repeats that value once per table row, and moveToFirst
			// reads the first copy.
			String sql = "select last_insert_rowid() from " + TABLE_DM_LOG;
			Cursor cs = db.rawQuery(sql, null);
			if (cs.moveToFirst()) {
				strid = cs.getInt(0);
			}
			cs.close();

			db.close();

		}

		return strid;
	}

	/**
	 * 更新DML日志上传字段
	 * 
	 * @param logid
	 *            广告查看记录ID
	 */
	public synchronized void DMLogUpload(String logid) {
		SQLiteDatabase db = this.getWritableDatabase();
		// logid is bound as text; the integer _id column converts it for comparison, so "12"
		// matches row 12.
		String sql = "update [" + TABLE_DM_LOG + "] set isupload = 1 where _id=?";
		db.execSQL(sql, new Object[] { logid });
	}

	/**
	 * 更新DML日志服务器日志ID字段
	 * 
	 * @param logid
	 *            当前广告查看记录ID
	 * @param serverlogid
	 *            服务器返回的日志ID
	 */
	public synchronized void DMLogSetServerLogId(String logid, String serverlogid) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Bind order is serverlogid then logid, matching the two placeholders.
		String sql = "update [" + TABLE_DM_LOG + "] set serverlogid = ? where _id=?";
		db.execSQL(sql, new Object[] { serverlogid, logid });
	}

	/**
	 * 查询DML广告查看ID
	 * 
	 */
	public synchronized Cursor DMLogSelectAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Newest entries come first because _id grows with each insert; the caller must close the
		// cursor.
		Cursor cs = db.query(TABLE_DM_LOG, new String[] { "_id", "adid", "serverlogid", "adpic", "actiontype", "gettime", "data",
				"isupload" }, null, null, null, null, "_id desc");
		return cs;
	}

	/**
	 * 查询DML广告查看总条目
	 */
	public synchronized int DMLogCount() {
		int count = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts by loading every _id; an empty table gives 0.
		Cursor cs = db.query(TABLE_DM_LOG, new String[] { "_id" }, null, null, null, null, null);
		if (cs != null) {
			count = cs.getCount();
			cs.close();
		}
		return count;
	}

	/**
	 * 删除DML广告查看ID
	 * 
	 * @param logid
	 *            广告查看记录ID
	 */
	public synchronized int DMLogDelete(int logid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = { String.valueOf(logid) };
		// Returns the number of rows deleted, 0 or 1 since _id is the primary key.
		return db.delete(TABLE_DM_LOG, "_id=?", args);
	}

	/**
	 * 增加消息提醒
	 * 
	 * @param pagename
	 *            精确到页面
	 * @param module
	 *            精确到模块
	 * @param conid
	 *            精确到具体id
	 * @param userid
	 *            精确到具体会员，0为不限制
	 * @param msg
	 *            精确为提醒信息
	 */
	public synchronized void MessageInsert(String pagename, String module, int conid, int userid, String msg) {
		SQLiteDatabase db = this.getWritableDatabase();
		// conid and userid are appended as ints and the three text fields are bound; userid 0
		// marks a reminder for every user.
		String sql = "insert into [" + TABLE_MESSAGE + "](pagename,module,conid,userid,msg) values " + "(?,?,"
				+ conid + "," + userid + ",?)";
		db.execSQL(sql, new Object[] { pagename, module, msg });
		db.close();
	}

	/**
	 * 查询精确到页面的消息提醒
	 * 
	 * @param pagename
	 *            精确到页面
	 */
	public synchronized boolean MessageSelectAll(String pagename) {
		SQLiteDatabase db = this.getReadableDatabase();
		// True as soon as one reminder exists for the page, whatever its module or user.
		String sql = "select * from " + TABLE_MESSAGE + " where pagename=?";
		Cursor cs = db.rawQuery(sql, new String[] { pagename });
		boolean flg = false;
		if (cs.moveToFirst()) {
			flg = true;
			cs.close();
		} else {
			cs.close();
		}
		return flg;
	}

	/**
	 * 查询是否有数据库版本
	 */
	public synchronized boolean isHaveDbVersion() {
		SQLiteDatabase db = this.getReadableDatabase();
		// True if any version row exists, regardless of the version it holds.
		String sql = "select * from " + TABLE_DB_VERSION;
		Cursor cs = db.rawQuery(sql, null);
		boolean flg = false;
		if (cs.moveToFirst()) {
			flg = true;
			cs.close();
		} else {
			cs.close();
		}
		return flg;

	}

	/**
	 * 查询精确到模块的消息提醒
	 * 
	 * @param pagename
	 *            精确到页面
	 * @param module
	 *            精确到模块
	 */
	public synchronized boolean MessageSelectAll(String pagename, String module) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from " + TABLE_MESSAGE + " where pagename=? and module=?";
		Cursor cs = db.rawQuery(sql, new String[] { pagename, module });
		boolean flg = false;
		if (cs.moveToFirst()) {
			flg = true;
			cs.close();
		} else {
			cs.close();
		}
		return flg;
	}

	/**
	 * 查询精确到模块的消息提醒
	 * 
	 * @param pagename
	 *            精确到页面
	 * @param module
	 *            精确到模块
	 * @param conid
	 *            精确到具体id
	 */
	public synchronized boolean MessageSelectAll(String pagename, String module, int conid) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from " + TABLE_MESSAGE + " where pagename=? and module=? and conid=?";
		Cursor cs = db.rawQuery(sql, new String[] { pagename, module, String.valueOf(conid) });
		boolean flg = false;
		if (cs.moveToFirst()) {
			flg = true;
			cs.close();
		} else {
			cs.close();
		}
		return flg;
	}

	/**
	 * 查询精确到模块的消息提醒
	 * 
	 * @param pagename
	 *            精确到页面
	 * @param module
	 *            精确到模块
	 * @param conid
	 *            精确到具体id
	 * @param userid
	 *            精确到具体会员
	 */
	public synchronized boolean MessageSelectAll(String pagename, String module, int conid, int userid) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Rows with userid 0 match every user: a row with conid 76 and userid 0 returns true for
		// userid 18 as well.
		String sql = "select * from " + TABLE_MESSAGE + " where pagename=? and module=? and conid=? and (userid=0 or userid=?)";
		Cursor cs = db.rawQuery(sql, new String[] { pagename, module, String.valueOf(conid), String.valueOf(userid) });
		boolean flg = false;
		if (cs.moveToFirst()) {
			flg = true;
			cs.close();
		} else {
			cs.close();
		}
		return flg;
	}

	/**
	 * 删除查询精确到页面的消息提醒
	 * 
	 * @param pagename
	 *            查询精确到页面
	 * @param module
	 *            查询精确到模块
	 */
	public synchronized int MessageDelete(String pagename, String module) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = { pagename, module };
		return db.delete(TABLE_MESSAGE, "pagename=? and module=?", args);
	}

	/**
	 * 删除查询精确到页面的消息提醒
	 * 
	 * @param module
	 *            查询精确到模块
	 */
	public synchronized int MessageDelete(String module) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = { module };
		return db.delete(TABLE_MESSAGE, "module=?", args);
	}

	/**
	 * 删除查询精确到页面的消息提醒
	 * 
	 * @param pagename
	 *            查询精确到页面
	 * @param module
	 *            查询精确到模块
	 * @param conid
	 *            精确到具体id
	 */
	public synchronized int MessageDelete(String pagename, String module, int conid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = { pagename, module, String.valueOf(conid) };
		return db.delete(TABLE_MESSAGE, "pagename=? and module=? and conid=?", args);
	}

	/**
	 * 删除查询精确到页面的消息提醒
	 * 
	 * @param module
	 *            查询精确到模块
	 * @param conid
	 *            精确到具体id
	 * @param userid
	 *            精确到具体会员
	 */
	public synchronized int MessageDelete(String module, int conid, int userid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = { module, String.valueOf(conid), String.valueOf(userid) };
		// userid must match exactly here, so reminders stored with userid 0 for all users are not
		// removed by a call for a specific user.
		return db.delete(TABLE_MESSAGE, "module=? and conid=? and userid=?", args);
	}

	/**
	 * 删除查询精确到页面的消息提醒
	 * 
	 * @param pagename
	 *            查询精确到页面
	 * @param module
	 *            查询精确到模块
	 * @param conid
	 *            精确到具体id
	 * @param userid
	 *            精确到具体会员
	 */
	public synchronized int MessageDelete(String pagename, String module, int conid, int userid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = { pagename, module, String.valueOf(conid), String.valueOf(userid) };
		// Returns the number of rows removed, 0 when nothing matched.
		return db.delete(TABLE_MESSAGE, "pagename=? and module=? and conid=? and userid=?", args);
	}

	/**
	 * 扫描记录增加
	 * 
	 * @param content
	 *            扫描出来的内容
	 */
	public synchronized void ScanLogInsert(String content) {
		SQLiteDatabase db = this.getWritableDatabase();
		// addtime is the current time in milliseconds, which ScanLogSelectAll sorts on.
		String sql = "insert into [" + TABLE_SCANLOG + "](content,addtime) values " + "(?," + System.currentTimeMillis() + ")";
		db.execSQL(sql, new Object[] { content });
		db.close();
	}

	/**
	 * 扫描记录查询
	 * 
	 */
	public synchronized Cursor ScanLogSelectAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Newest scans come first; the caller must close the cursor.
		Cursor cs = db.query(TABLE_SCANLOG, new String[] { "content", "addtime" }, null, null, null, null, "addtime desc");

		return cs;
	}

	/**
	 * 扫描记录删除
	 * 
	 */
	public synchronized void ScanLogDelete() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Empties the scan history without touching other tables.
		db.execSQL(" DELETE FROM " + TABLE_SCANLOG);
	}

	/**
	 * 清空db数据
	 * 
	 */
	public synchronized void ClearDatabase() {
		// Clears five tables; the DM log table and the version table keep their rows.
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = " DELETE FROM " + TABLE_DATA_NAME;
		db.execSQL(sql);
		// 广告推送
		sql = " DELETE FROM " + TABLE_DM;
		db.execSQL(sql);
		// 电子杂志阅读记录
		sql = " DELETE FROM " + TABLE_MAGAZINE_LOG;
		db.execSQL(sql);
		sql = " DELETE FROM " + TABLE_MESSAGE;
		db.execSQL(sql);
		// 扫描记录
		sql = " DELETE FROM " + TABLE_SCANLOG;
		db.execSQL(sql);
	}

}

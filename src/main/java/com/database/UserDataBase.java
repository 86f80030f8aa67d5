/*
 * Stores login account records in one SQLite file, one row per account. The constructor takes a
 * helper shared across the process, and open() must run before any other query because the
 * database handle is null until then. selectUserTable sets a static table name and CREATE
 * statement that all instances share. createTable, the deletes, insertAccountData and
 * updateUserData all work on that name, so it must be chosen first. Insert and update map the
 * fields of a StructAccount onto the column-name constants.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tech.struct.StructAccount;

public class UserDataBase {

	private static String DB_NAME = "user.db";
	private static int DB_VERSION = 1;
	/**
	 * Empty until selectUserTable runs. It is static, so the most recent call sets the table for
	 * every instance.
	 */
	private static String DB_TABLE = "";
	private static String DB_CREATE_DRIVE_TABLE = "";
	/**
	 * The table name is appended directly after this prefix by deleteTable.
	 */
	private static String NAME_TABLE_DELETE = "DROP TABLE ";
	private Context m_context = null;
	private SQLiteDatabase m_sqliteDatabase = null;
	private DatabaseHelper m_databaseHelper = null;
	public static String TABLE_ACCOUNT = "table_account";
	public static String KEY_USER_ACCOUNT = "user_account"; 		// 账号
	public static String KEY_ID = "_id";								// ID
	public static String KEY_USER_IP = "user_ip"; 					// ip地址
	public static String KEY_USER_USER_NAME = "user_name"; 			// 用户名称
	public static String KEY_USER_PASSWORD = "user_password"; 		// 用户密码
	public static String KEY_USER_REMEMBER = "user_remember"; 		// 是否记住密码
	public static String KEY_USER_TYPE = "user_login"; 				// 用户类型
	public static String KEY_USER_PORT = "user_port"; 				// 端口 
	public static String KEY_USER_UID = "user_uid"; 				// UID
	
	public UserDataBase(Context context) {
		m_context = context;
		// getInstance returns one helper per process, so all instances share it, and close() on
		// any of them closes it for all.
		m_databaseHelper = DatabaseHelper.getInstance(m_context);
	}
	
	public int getVersion() {
		// Needs open() first, since m_sqliteDatabase starts out null.
		return m_sqliteDatabase.getVersion();
	}

	/**
	 * 数据库存储及查询类
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Delegates to Context.deleteDatabase for the fixed file name and reports whether a file
		 * was removed.
		 */
		public boolean deleteDatabase(Context context) {
			return context.deleteDatabase(DB_NAME);
		}
		
		private static DatabaseHelper m_instance;

		/**
		 * Synchronized so two threads cannot each build a helper. Only the context from the first
		 * call is kept, and later contexts are ignored.
		 */
		static synchronized DatabaseHelper getInstance(Context context) {
			if (m_instance == null) {
				m_instance = new DatabaseHelper(context);
			}
			return m_instance;
		}

		/**
		 * Does nothing, so no table exists until createTable is called with a statement built by
		 * selectUserTable.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	public void open() throws SQLException {
		// Opens the database file, or creates it if absent, in writable mode, and caches the
		// handle for every other method here. It throws if the file cannot be opened.
		m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
	}

	public boolean isOpen() {
		return m_sqliteDatabase.isOpen();
	}

	public void createTable() {
		// Runs whatever statement selectUserTable last built, so it must be called after
		// selectUserTable.
		m_sqliteDatabase.execSQL(DB_CREATE_DRIVE_TABLE);
	}

	public void close() {
		m_databaseHelper.close();
	}

	public void deleteDatabase(Context context) {
		m_databaseHelper.deleteDatabase(context);
	}

	public boolean deleteData(long _nRowIndex) {
		// True only when at least one row whose _id equals the index was removed from the selected
		// table.
		return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + _nRowIndex,
				null) > 0;
	}

	public void deleteTable(String tableName) {
		m_sqliteDatabase.execSQL(NAME_TABLE_DELETE + tableName);
	}

	/**
	 * Counts sqlite_master entries of type 'table' with the trimmed name. For example, "
	 * table_account " is looked up as "table_account", and a count of 1 gives true. A null name,
	 * no result row, or any exception gives false, and the cursor is always closed.
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master"
					+ " where type ='table' and name =?";
			cursor = m_sqliteDatabase.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void selectUserTable(String lDB_TABLE) {
		DB_TABLE = lDB_TABLE;
		// Builds the CREATE statement with _id as the integer primary key and one column per KEY_
		// constant, but does not run it.
		DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " ("
								+ KEY_ID + " INTEGER PRIMARY KEY," 
								+ KEY_USER_ACCOUNT + " TEXT," 
								+ KEY_USER_USER_NAME + " TEXT,"
								+ KEY_USER_PASSWORD + " TEXT," 
								+ KEY_USER_REMEMBER + " INTERGER," 
								+ KEY_USER_TYPE + " INTERGER,"
								+ KEY_USER_IP + " TEXT,"
								+ KEY_USER_PORT + " INTERGER,"
								+ KEY_USER_UID + " TEXT)";
	}

	public boolean deleteAccountData(long rowId) {
		return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	/**
	 * 添加用户数据库记录
	 */
	public long insertAccountData(StructAccount lAccountData) {
		// The value stored under each column comes from the StructAccount getter on the same line.
		// The user_name column takes getId().
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USER_ACCOUNT, lAccountData.getAccount());
		initialValues.put(KEY_USER_USER_NAME, lAccountData.getId());
		initialValues.put(KEY_USER_PASSWORD, lAccountData.getPsw());
		initialValues.put(KEY_USER_REMEMBER, lAccountData.getRemember());
		initialValues.put(KEY_USER_TYPE, lAccountData.getType());
		initialValues.put(KEY_USER_IP, lAccountData.getIp());
		initialValues.put(KEY_USER_PORT, lAccountData.getPort());
		initialValues.put(KEY_USER_UID, lAccountData.getUid());
		// KEY_ID is passed as the null-column hack. The result is the new row id, or -1 if the
		// insert fails.
		return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}

	/**
	 * 设置更新用户数据库记录
	 */
	public boolean updateUserData(long lRowId, StructAccount lAccountData) {
		ContentValues args = new ContentValues();
		args.put(KEY_USER_ACCOUNT, lAccountData.getAccount());
		args.put(KEY_USER_USER_NAME, lAccountData.getId());
		args.put(KEY_USER_PASSWORD, lAccountData.getPsw());
		args.put(KEY_USER_REMEMBER, lAccountData.getRemember());
		args.put(KEY_USER_TYPE, lAccountData.getType());
		args.put(KEY_USER_IP, lAccountData.getIp());
		args.put(KEY_USER_PORT, lAccountData.getPort());
		args.put(KEY_USER_UID, lAccountData.getUid());
		// Overwrites every mapped column of the row with this _id, and returns true only if a row
		// matched.
		return m_sqliteDatabase.update(DB_TABLE, args, KEY_ID + "=" + lRowId,
				null) > 0;
	}
}

/*
 * Keeps the app's local SQLite records for login accounts, domain names, record files, alarm logs,
 * camera devices per user and seen alarm ids, each in its own table. Every instance gets the one
 * shared DatabaseHelper and opens a writable handle in its constructor, and all later reads and
 * writes go through that handle. The helper creates no tables itself, so callers must call the
 * matching create method before they use the account, domain, record file or alarm log tables. The
 * camera and alarm id methods check sqlite_master and create their own tables when needed. Camera
 * writes are grouped in transactions through largeDataWriteBegin and largeDataWriteEnd.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tech.struct.StructAccount;
import com.tech.struct.StructP2pDevInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Most methods run SQL at once on the handle taken in the constructor, so the database is open
 * from construction onward.
 */
public class MaDataBase {
	private Context m_context;
	private DatabaseHelper m_databaseHelper;
	/**
	 * Opened once in the constructor and used by every query, insert, update, delete and
	 * transaction call below.
	 */
	private SQLiteDatabase m_sqliteDatabase;
	
	/**
	 * File name passed to the helper and also used by deleteDatabase, so both always refer to the
	 * same database file.
	 */
	private static String DB_NAME = "sql.db";
	/**
	 * Passed to SQLiteOpenHelper; onUpgrade is empty, so raising this number alone changes no
	 * table layout.
	 */
	private static int DB_VERSION = 1;
	
	/** table value */
	public static String KEY_ID = "_id";
	/**
	 * Each table below has KEY_ID as its integer primary key, so the row ids returned by insert
	 * match the ids that deleteData and the fetch methods take.
	 */
	public static String TABLE_ACCOUNT = "table_account";
	public static String KEY_USER_ACCOUNT = "user_account";
	public static String KEY_USER_ID = "user_id";
	public static String KEY_USER_PASSWORD = "user_password";
	public static String KEY_USER_REMEMBER = "user_remember";
	public static String KEY_USER_TYPE = "user_login";
	public static String KEY_USER_IP = "user_ip";
	public static String KEY_USER_PORT = "user_port";
	public static String KEY_USER_UID = "user_uid";
	
	public static String TABLE_DOMAIN = "table_domain";
	public static String KEY_DOMAIN_IP = "domain_ip";
	public static String KEY_DOMAIN_NAME = "domain_name";

	public static String TABLE_RECORD_FILE = "table_record_file";
	public static String KEY_FILE_PATH = "file_name";
	public static String KEY_LOCKED = "file_is_locked";
	
	public static String TABLE_ALARM_LOG = "table_alarm_log";
	public static String KEY_ALARM_CID = "alarm_cid";
	public static String KEY_ALARM_TIME = "alarm_time";
	public static String KEY_ALARM_ZONE = "alarm_zone";
	public static String KEY_ALARM_ZONE_NAME = "alarm_zone_name";

	public static String TABLE_IPC = "table_ipc";
	public static String IPC_USER = "ipc_user";
	public static String IPC_DID = "ipc_did";
	public static String IPC_USER_ID = "ipc_user_id";
	public static String IPC_USER_PSW = "ipc_user_psw";
	public static String IPC_ZONE = "ipc_zone";
	public static String IPC_ENABLE = "ipc_enable";
	
	public static String TABLE_ALARM_ID = "table_alarm_id";
	public static String KEY_ALARM_ID = "alarm_id";

	
	/**
	 * getWritableDatabase creates or opens the database file here, so construction can fail when
	 * the file cannot be opened.
	 */
	public MaDataBase(Context context) {
		m_context = context;
		m_databaseHelper = DatabaseHelper.getInstance(m_context);
		m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
	}
	
	/**
	 * Reads the schema version stored in the file, which is DB_VERSION once the helper has opened
	 * it.
	 */
	public int getVersion() {
		return m_sqliteDatabase.getVersion();
	}
	
	/**
	 * Runs the given statement as it is, so it throws SQLException if the table already exists;
	 * isTableExist can be called first to avoid that.
	 */
	public void createTable(String sqlString) {
		m_sqliteDatabase.execSQL(sqlString);
	}
	
	/** delete the database
	 *  @params Context
	 *  @return boolean  delete database is success or not
	 */
	public boolean deleteDatabase(Context context) {
		return m_databaseHelper.deleteDatabase(context);
	}
	
	/**
	 * The id is joined into the where clause as a number, and the result is true when one or more
	 * rows were removed, so an id that is not present gives false.
	 */
	public boolean deleteData(String tableName, long id) {
		return m_sqliteDatabase.delete(tableName, KEY_ID + "=" + id, null) > 0;
	}
	
	/**
	 * Throws if the table does not exist, which is why the camera code calls isTableExist before
	 * dropping.
	 */
	public void deleteTable(String tableName) {
		String sqlString = "DROP TABLE " + tableName;
		m_sqliteDatabase.execSQL(sqlString);
	}
	
	/**
	 * Looks up sqlite_master by exact name after trimming, so " table_ipc " is found as
	 * "table_ipc"; a null name returns false without querying.
	 */
	public boolean isTableExist(String tableName) {
        boolean exist_flag = false;
        
        if (tableName == null){
            return false;
        }
        
		Cursor cursor = null;
        try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = m_sqliteDatabase.rawQuery(sql, new String[] {tableName.trim()});
			// count(*) always yields one row, so the flag depends only on whether that count is
			// above zero.
			if(cursor.moveToNext()){
			    int count = cursor.getInt(0);
			    if(count>0){
			        exist_flag = true;
			    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        return exist_flag;
    }
	
	/** get the table number of a database
	 * 
	 */
	public int getTableCount() {
		// Stays 0 when the query throws, so callers cannot tell an error from a database with no
		// tables.
		int tableNum = 0;
		
		Cursor cursor = null;
		
		try {
			// Counts every table in sqlite_master, including tables not made by this class.
			String sql = "select count(*) as c from sqlite_master where type ='table';";
			cursor = m_sqliteDatabase.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				tableNum = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		
		return tableNum;
	}
	
	/** create account table */
	public void createTableAccount() {
		// The declared type INTERGER contains INT, so SQLite gives those columns integer affinity.
		String sqlString = "CREATE TABLE "+ TABLE_ACCOUNT +" ("
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_USER_ACCOUNT + " TEXT,"
				+ KEY_USER_ID + " TEXT,"
				+ KEY_USER_PASSWORD + " TEXT,"
				+ KEY_USER_REMEMBER + " INTERGER,"
				+ KEY_USER_TYPE + " INTERGER,"
				+ KEY_USER_IP + " TEXT,"
				+ KEY_USER_PORT + " INTERGER,"
				+ KEY_USER_UID + " TEXT"
				+ ")";
		createTable(sqlString);
	}
	
	/** get all database items of account table
	 * @return Cursor all records in the database 
	 */
	public Cursor fetchAllAccountData() {
		// Returns every account row in storage order; the caller owns the cursor and must close
		// it.
		return m_sqliteDatabase.query(TABLE_ACCOUNT, 
				new String[] {
					KEY_ID, 
					KEY_USER_ACCOUNT, 
					KEY_USER_ID, 
					KEY_USER_PASSWORD, 
					KEY_USER_REMEMBER, 
					KEY_USER_TYPE, 
					KEY_USER_IP, 
					KEY_USER_PORT, 
					KEY_USER_UID 
				}, 
				null, 
				null, 
				null, 
				null, 
				null);
	}
	
	/** get one certain row in the database
	 * @return Cursor all data in this row
	 */
	public Cursor fetchAccountData(long rowId) throws SQLException {
		// Moves to the first row before returning, so a caller can read columns at once; on an
		// unknown id the cursor is empty and the move returns false, which the caller has to
		// check.
		Cursor cursor = m_sqliteDatabase.query(true, 
				TABLE_ACCOUNT,
				new String[] {
					KEY_ID, 
					KEY_USER_ACCOUNT, 
					KEY_USER_ID, 
					KEY_USER_PASSWORD, 
					KEY_USER_REMEMBER, 
					KEY_USER_TYPE, 
					KEY_USER_IP, 
					KEY_USER_PORT,
					KEY_USER_UID
				}, 
				KEY_ID + "= " + rowId, 
				null,
				null, 
				null, 
				null, 
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Same as deleteData but fixed to the account table.
	 */
	public boolean deleteAccountData(long id) {
		return m_sqliteDatabase.delete(TABLE_ACCOUNT, KEY_ID + "=" + id, null) > 0;
	}
	
	/**
	 * Column values are copied from the account object one to one; KEY_ID is left out, so SQLite
	 * assigns the next row id, which is returned, or -1 if the insert fails.
	 */
	public long insertAccountData(StructAccount account) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_USER_ACCOUNT, account.getAccount());
		contentValues.put(KEY_USER_ID, account.getId());
		contentValues.put(KEY_USER_PASSWORD, account.getPsw());
		contentValues.put(KEY_USER_REMEMBER, account.getRemember());
		contentValues.put(KEY_USER_TYPE, account.getType());
		contentValues.put(KEY_USER_IP, account.getIp());
		contentValues.put(KEY_USER_PORT, account.getPort());
		contentValues.put(KEY_USER_UID, account.getUid());
		return m_sqliteDatabase.insert(TABLE_ACCOUNT, KEY_ID, contentValues);
	}
	
	/**
	 * Rewrites every column of the row with the given id; true means at least one row changed.
	 */
	public boolean updateAccountData(long rowId, StructAccount account) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_USER_ACCOUNT, account.getAccount());
		contentValues.put(KEY_USER_ID, account.getId());
		contentValues.put(KEY_USER_PASSWORD, account.getPsw());
		contentValues.put(KEY_USER_REMEMBER, account.getRemember());
		contentValues.put(KEY_USER_TYPE, account.getType());
		contentValues.put(KEY_USER_IP, account.getIp());
		contentValues.put(KEY_USER_PORT, account.getPort());
		contentValues.put(KEY_USER_UID, account.getUid());
		return m_sqliteDatabase.update(TABLE_ACCOUNT, contentValues, KEY_ID + "=" + rowId, null) > 0;
	}
	/** create table account end */
	
	/** create domain table */
	public void createTableDomain() {
		// Same layout rule as the other tables: integer key plus two text columns for address and
		// name.
		String sqlString = "CREATE TABLE "+ TABLE_DOMAIN +" ("
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_DOMAIN_IP + " TEXT," + KEY_DOMAIN_NAME + " TEXT"
				+ ")";
		createTable(sqlString);
	}
	
	/**
	 * Adds a row even when the same name is already stored, so names can repeat; fetchDomainData
	 * then returns all of them.
	 */
	public long insertDomainData(String domainIp, String domainName) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_DOMAIN_IP, domainIp);
		contentValues.put(KEY_DOMAIN_NAME, domainName);
		return m_sqliteDatabase.insert(TABLE_DOMAIN, KEY_ID, contentValues);
	}
	
	public Cursor fetchDomainAllData() {
		return m_sqliteDatabase.query(TABLE_DOMAIN, 
				new String[] {KEY_ID, KEY_DOMAIN_IP, KEY_DOMAIN_NAME}, 
				null, null, null, null, null);
	}
	
	/**
	 * A null or empty name skips the query and returns null, so callers must check for null as
	 * well as for an empty cursor.
	 */
	public Cursor fetchDomainData(String domainName) {
		Cursor cursor = null;
		
		if (domainName != null && !domainName.equals("")) {
			cursor = m_sqliteDatabase.query(false, 
					TABLE_DOMAIN, 
					new String[] {KEY_ID, KEY_DOMAIN_IP, KEY_DOMAIN_NAME}, 
					KEY_DOMAIN_NAME + "=?", 
					new String[] {domainName}, 
					null, 
					null, 
					null, 
					null);
		} 
		
		return cursor;
	}
	
	public void deleteDomainData(String domainName) {
		String whereString = KEY_DOMAIN_NAME + "=?";
		// String.valueOf turns a null name into the text "null", so a null argument only removes
		// rows whose name is that text.
		m_sqliteDatabase.delete(TABLE_DOMAIN, whereString, new String[] {String.valueOf(domainName)});
	}
	/** create domain table end */
	
	/** create record file table */
	public void createTableRecordFile() {
		// Stores a file name with a lock flag in an integer column.
		String sqlString = "CREATE TABLE "+ TABLE_RECORD_FILE +" ("
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_FILE_PATH + " TEXT,"
				+ KEY_LOCKED + " INTERGER"
				+ ")";
		createTable(sqlString);
	}
	
	/**
	 * Acts as an upsert on the file name: it first tries an update and inserts only if no row
	 * matched.
	 */
	public long insertRecordFileData(String fileName, int isLocked) {
		long id = 0;
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_FILE_PATH, fileName);
		contentValues.put(KEY_LOCKED, isLocked);
		try {
			String whereString = KEY_FILE_PATH + "=?";
			// update returns the number of rows changed, not a row id, so for a name stored once
			// the method returns 1.
			id = m_sqliteDatabase.update(TABLE_RECORD_FILE, contentValues, whereString, new String[] {String.valueOf(fileName)});
			// Zero changed rows means the name is new; the insert then returns the new row id, for
			// example 5, or -1 on failure.
			if (id <= 0) {
				id = m_sqliteDatabase.insert(TABLE_RECORD_FILE, KEY_ID, contentValues);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays 0 if either call throws, since the exception is printed and not passed on.
		return id;
	}
	
	public Cursor fetchRecordFiles() {
		return m_sqliteDatabase.query(TABLE_RECORD_FILE,
				new String[] {
					KEY_ID,
					KEY_FILE_PATH,
					KEY_LOCKED
				},
				null,
				null,
				null,
				null,
				null);
	}
	
	/**
	 * Returns how many rows had that file name; 0 means nothing matched.
	 */
	public int deleteRecordFile(String fileName) {
		String whereString = KEY_FILE_PATH + "=?";
		return m_sqliteDatabase.delete(TABLE_RECORD_FILE, whereString, new String[] {String.valueOf(fileName)});
	}
	/** create record file table end */
	
	/** create alarm log table */
	public void createTableAlarmLog() {
		// Every alarm field, the time included, is stored as TEXT.
		String sqlString = "CREATE TABLE "+ TABLE_ALARM_LOG +" ("
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_ALARM_CID + " TEXT,"
				+ KEY_ALARM_TIME + " TEXT,"
				+ KEY_ALARM_ZONE + " TEXT,"
				+ KEY_ALARM_ZONE_NAME + " TEXT"
				+ ")";
		createTable(sqlString);
	}
	
	/**
	 * Adds one log row per call with no duplicate check, and returns its new row id or -1.
	 */
	public long insertAlarmLogsData(String cid, String time, String zone, String zoneName) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_ALARM_CID, cid);
		contentValues.put(KEY_ALARM_TIME, time);
		contentValues.put(KEY_ALARM_ZONE, zone);
		contentValues.put(KEY_ALARM_ZONE_NAME, zoneName);
		return m_sqliteDatabase.insert(TABLE_ALARM_LOG, KEY_ID, contentValues);
	}
	
	/**
	 * Returns null instead of throwing when the query fails, for example before
	 * createTableAlarmLog has run.
	 */
	public Cursor fetchAllAlarmLogsData() {
		Cursor cursor = null;
		try {
			cursor = m_sqliteDatabase.query(
					TABLE_ALARM_LOG, 
					new String[] {
							KEY_ID,
							KEY_ALARM_CID,
							KEY_ALARM_TIME,
							KEY_ALARM_ZONE,
							KEY_ALARM_ZONE_NAME
					}, 
					null, 
					null, 
					null, 
					null, 
					null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public Cursor fetchAllAlarmLogsDataSortByTime() {
		Cursor cursor = null;
		try {
			// Sorts on the TEXT time column, so the order is by string comparison: "9" comes
			// before "10" in descending order, and times sort by date only if they share one
			// fixed-width format.
			cursor = m_sqliteDatabase.query(
					false,
					TABLE_ALARM_LOG, 
					new String[] {
							KEY_ID,
							KEY_ALARM_CID,
							KEY_ALARM_TIME,
							KEY_ALARM_ZONE,
							KEY_ALARM_ZONE_NAME
					}, 
					null, 
					null, 
					null, 
					null, 
					KEY_ALARM_TIME + " desc",
					null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	/**
	 * A null where clause removes every row in the table; errors are printed and not passed on.
	 */
	public void deleteAlarmLogsData() {
		try {
			m_sqliteDatabase.delete(TABLE_ALARM_LOG, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/** create alarm log table end */
	
	/** create ipc table */
	public void createTableIpc() {
		// Every camera column, the enable flag included, is TEXT, and nothing stops one device id
		// from being stored twice.
		String sqlString = "CREATE TABLE "+ TABLE_IPC +" ("
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ IPC_USER + " TEXT,"
				+ IPC_DID + " TEXT,"
				+ IPC_USER_ID + " TEXT,"
				+ IPC_USER_PSW + " TEXT,"
				+ IPC_ZONE + " TEXT,"
				+ IPC_ENABLE + " TEXT"
				+ ")";
		createTable(sqlString);
	}
	
	public void insertIpcListData(String user, List<StructP2pDevInfo> ipcList) {
		// Drops and recreates the whole table before writing, so rows stored for every user, not
		// just this one, are removed and only the given list remains.
		if (isTableExist(TABLE_IPC)) {
			deleteTable(TABLE_IPC);
		}
		createTableIpc();
		// The transaction wraps the delete and all inserts so the list is written in one commit.
		largeDataWriteBegin();
		// The table was just recreated, so this lookup finds no rows and the user delete below
		// does not run.
		if (isExistUser(user)) {
			deleteUserAllIpcData(user);
		}
		// Each device becomes one row tagged with the user; insert results are not checked.
		for (int i=0; i<ipcList.size(); i++) {
			StructP2pDevInfo ipc = ipcList.get(i);
			ContentValues contentValues = new ContentValues();
			contentValues.put(IPC_USER, user);
			contentValues.put(IPC_DID, ipc.getDid());
			contentValues.put(IPC_USER_ID, ipc.getUserId());
			contentValues.put(IPC_USER_PSW, ipc.getPsw());
			contentValues.put(IPC_ZONE, ipc.getZone());
			contentValues.put(IPC_ENABLE, ipc.getEnable());
			m_sqliteDatabase.insert(TABLE_IPC, KEY_ID, contentValues);
		}
		largeDataWriteEnd();
	}
	
	/**
	 * Upsert keyed only on the device id: a matching row is rewritten, the user column included,
	 * and a new id is inserted.
	 */
	public void updateOneIpcData(String user, StructP2pDevInfo ipc) {
		if (!isTableExist(TABLE_IPC)) {
			createTableIpc();
		}
		largeDataWriteBegin();
		// This lookup runs inside the transaction, so the check and the write commit together.
		if (isExistDid(ipc.getDid())) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(IPC_USER, user);
			contentValues.put(IPC_DID, ipc.getDid());
			contentValues.put(IPC_USER_ID, ipc.getUserId());
			contentValues.put(IPC_USER_PSW, ipc.getPsw());
			contentValues.put(IPC_ZONE, ipc.getZone());
			contentValues.put(IPC_ENABLE, ipc.getEnable());
			m_sqliteDatabase.update(TABLE_IPC, contentValues, IPC_DID + "=?", new String[] {ipc.getDid()});
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put(IPC_USER, user);
			contentValues.put(IPC_DID, ipc.getDid());
			contentValues.put(IPC_USER_ID, ipc.getUserId());
			contentValues.put(IPC_USER_PSW, ipc.getPsw());
			contentValues.put(IPC_ZONE, ipc.getZone());
			contentValues.put(IPC_ENABLE, ipc.getEnable());
			m_sqliteDatabase.insert(TABLE_IPC, KEY_ID, contentValues);
		}
		largeDataWriteEnd();
	}
	
	/**
	 * Creating the table first means a fresh install returns an empty list instead of failing on a
	 * missing table.
	 */
	public List<StructP2pDevInfo> fetchIpcListDataWithUser(String user) {
		if (!isTableExist(TABLE_IPC)) {
			createTableIpc();
		}
		
		// Only rows whose user column equals the given user are read; the user is not copied into
		// the returned objects.
		Cursor cursor = m_sqliteDatabase.query(
				TABLE_IPC, 
				new String[] {KEY_ID, IPC_USER, IPC_DID, IPC_USER_ID, IPC_USER_PSW, IPC_ZONE, IPC_ENABLE},
				IPC_USER + "=?", 
				new String[] {user}, 
				null, 
				null, 
				null, 
				null);
		
		// Stays empty when the user has no devices, and never null.
		List<StructP2pDevInfo> ipcList = new ArrayList<StructP2pDevInfo>();
		while (cursor.moveToNext()) {
			StructP2pDevInfo ipc = new StructP2pDevInfo();
			ipc.setDid(cursor.getString(cursor.getColumnIndex(IPC_DID)));
			ipc.setUserId(cursor.getString(cursor.getColumnIndex(IPC_USER_ID)));
			ipc.setPsw(cursor.getString(cursor.getColumnIndex(IPC_USER_PSW)));
			ipc.setZone(cursor.getString(cursor.getColumnIndex(IPC_ZONE)));
			ipc.setEnable(cursor.getString(cursor.getColumnIndex(IPC_ENABLE)));
			
			ipcList.add(ipc);
		}
		cursor.close();
		
		return ipcList;
	}

	/**
	 * These exists helpers query TABLE_IPC directly and expect the caller to have made sure the
	 * table exists.
	 */
	private boolean isExistDid(String did) {
		boolean isExist = false;
		
		Cursor cursor = m_sqliteDatabase.query(
				TABLE_IPC, 
				new String[] {IPC_DID}, 
				IPC_DID + "=?", 
				new String[] {did}, 
				null, 
				null, 
				null, 
				null);
		if(cursor.moveToNext()){
			isExist = true;
	    } 
		cursor.close();
			
		return isExist;
	}
	
	/**
	 * True when at least one row belongs to the user.
	 */
	private boolean isExistUser(String user) {
		boolean isExist = false;
		
		Cursor cursor = m_sqliteDatabase.query(
				TABLE_IPC, 
				new String[] {IPC_USER}, 
				IPC_USER + "=?", 
				new String[] {user}, 
				null, 
				null, 
				null, 
				null);
		if(cursor.moveToNext()){
			isExist = true;
	    } 
		cursor.close();
			
		return isExist;
	}
	
	/**
	 * Both user and device id must match in the same row.
	 */
	private boolean isExistUserAndDid(String user, String did) {
		boolean isExist = false;
		
		Cursor cursor = m_sqliteDatabase.query(
				TABLE_IPC, 
				new String[] {IPC_USER, IPC_DID}, 
				IPC_USER + "=? and " + IPC_DID + "=?",
				new String[] {user, did}, 
				null, 
				null, 
				null, 
				null);
		if(cursor.moveToNext()){
			isExist = true;
	    } 
		cursor.close();
			
		return isExist;
	}
	
	/**
	 * The delete runs in a transaction only when a matching row exists, so an unknown pair changes
	 * nothing.
	 */
	public void deleteOneIpcData(String user, String did) {
		if (!isTableExist(TABLE_IPC)) {
			createTableIpc();
		}
		// Checked first so a missing pair does not open an empty transaction.
		boolean isExistOneIpc = isExistUserAndDid(user, did);
		if (isExistOneIpc) {
			largeDataWriteBegin();
			m_sqliteDatabase.delete(TABLE_IPC, IPC_USER + "=? and " + IPC_DID + "=?", new String[] {user, did});
			largeDataWriteEnd();
		}
	}
	
	/**
	 * Removes every row of the user; it is called from insertIpcListData inside the open
	 * transaction.
	 */
	private void deleteUserAllIpcData(String user) {
		
		Cursor cursor = m_sqliteDatabase.query(
				TABLE_IPC, 
				new String[] {KEY_ID, IPC_USER, IPC_DID, IPC_USER_ID, IPC_USER_PSW, IPC_ZONE, IPC_ENABLE},
				IPC_USER + "=?", 
				new String[] {user}, 
				null, 
				null, 
				null, 
				null);
		
		// Each pass runs the same delete on all of the user's rows; after the first pass the rows
		// are gone, so the repeats remove nothing.
		while (cursor.moveToNext()) {
			m_sqliteDatabase.delete(TABLE_IPC, IPC_USER + "=?", new String[] {user});
		}
		cursor.close();
	}
	
	/**
	 * Only the first row with this device id is read; the user column is not selected.
	 */
	public StructP2pDevInfo fetchIpcDataWithDid(String did) {
		if (!isTableExist(TABLE_IPC)) {
			createTableIpc();
		}
		
		Cursor cursor = m_sqliteDatabase.query(
				false,
				TABLE_IPC, 
				new String[] {KEY_ID, 
						IPC_DID, 
						IPC_USER_ID, 
						IPC_USER_PSW, 
						IPC_ZONE, 
						IPC_ENABLE}, 
				IPC_DID + "=?", 
				new String[] {did}, 
				null, 
				null, 
				null, 
				null);
	
		// Returned even when nothing matches, so a missing device comes back as an object with
		// unset fields, not null.
		StructP2pDevInfo ipc = new StructP2pDevInfo();
		
		// moveToFirst returns false on an empty result, which leaves the new object as it was.
		if (cursor.moveToFirst()) {
			ipc.setDid(cursor.getString(cursor.getColumnIndex(IPC_DID)));
			ipc.setUserId(cursor.getString(cursor.getColumnIndex(IPC_USER_ID)));
			ipc.setPsw(cursor.getString(cursor.getColumnIndex(IPC_USER_PSW)));
			ipc.setZone(cursor.getString(cursor.getColumnIndex(IPC_ZONE)));
			ipc.setEnable(cursor.getString(cursor.getColumnIndex(IPC_ENABLE)));
		} 
		cursor.close();
		return ipc;
	}
	
	/**
	 * Returns the device id of the first row in the zone, or null when the zone has none; if
	 * several devices share a zone, which one is first is not fixed by any ordering.
	 */
	public String fetchIpcDidWithZone(String zone) {
		String did = null;
		if (!isTableExist(TABLE_IPC)) {
			createTableIpc();
		}
		
		Cursor cursor = m_sqliteDatabase.query(
				false, 
				TABLE_IPC, 
				new String[] {KEY_ID, IPC_DID, IPC_USER_ID, IPC_USER_PSW, IPC_ZONE, IPC_ENABLE},
				IPC_ZONE + "=?", 
				new String[] {zone}, 
				null, 
				null, 
				null,  
				null);
		// Reads only the device id even though more columns are selected.
		if (cursor.moveToFirst()) {
			did = cursor.getString(cursor.getColumnIndex(IPC_DID));
		} 
		cursor.close();
		return did;
	}
	
	/**
	 * Must be paired with largeDataWriteEnd on the same instance; writes in between are held until
	 * that call.
	 */
	public void largeDataWriteBegin() {
		m_sqliteDatabase.beginTransaction();
	}
	
	/**
	 * Marks the work successful before ending, so ending always commits what was written since
	 * largeDataWriteBegin.
	 */
	public void largeDataWriteEnd() {
		// Ending the transaction is what makes the writes visible.
		m_sqliteDatabase.setTransactionSuccessful();
		m_sqliteDatabase.endTransaction();
	}
	/** create ipc table end */
	
	/** Stores the alarm id; returns false if it was already stored. */
	public boolean isInsertAlarmId(String alarmId){
		// The table is created on first use, so no create method has to be called for it.
		if(!isTableExist(TABLE_ALARM_ID)){
			String sqlString = "CREATE TABLE "+ TABLE_ALARM_ID +" ("
 				+ KEY_ID + " INTEGER PRIMARY KEY,"
 				+ KEY_ALARM_ID + " TEXT"
 				+ ")";
 			createTable(sqlString);
		}
		// Looks for an exact match of the id text.
		Cursor cursor = m_sqliteDatabase.query(TABLE_ALARM_ID, 
				new String[] {KEY_ALARM_ID},
				KEY_ALARM_ID+"=?",
				new String[]{alarmId},
				null, 
				null, 
				null, 
				null);
		// A match means the id was already recorded, so nothing is written.
		if (cursor.moveToNext()) {
			cursor.close();
			return false;
		}
		cursor.close();
		
		// The new id is inserted here; the result of the insert is not checked, so true is
		// returned even if it fails.
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_ALARM_ID,alarmId);
		m_sqliteDatabase.insert(TABLE_ALARM_ID,KEY_ID,contentValues);
		return true;
	}
	
	/**
	 * Opens the single database file; its create and upgrade hooks do nothing, so tables exist
	 * only after the create methods above run.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Holds the single helper that getInstance hands out, so every MaDataBase shares one
		 * helper.
		 */
		private static DatabaseHelper m_instance;
		
		/**
		 * Package-private, so code outside the package goes through getInstance.
		 */
		DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
		}
		
		/**
		 * Deletes the file through the given context by DB_NAME, and returns true if it was
		 * removed.
		 */
		public boolean deleteDatabase(Context context) {
			return context.deleteDatabase(DB_NAME);
		}

        /**
         *  Return a singleton helper instance. All calls to create new helpers will be
         *  routed here to this one.
         */
        static synchronized DatabaseHelper getInstance(Context context) {
            if (m_instance == null)
                m_instance = new DatabaseHelper(context);
            return m_instance;
        }

		/**
		 * Empty, so a new database file starts with no tables of its own.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}

		/**
		 * Empty, so a change of DB_VERSION leaves existing tables as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
}

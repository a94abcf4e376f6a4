/*
 * Stores key/value pairs in one SQLite table through a lazily created singleton. The put methods
 * upsert a row by key, and the get methods read the first matching row back. Values of several
 * Java types share the data column, and arrays are first joined into one delimited string. Every
 * call reopens the database through the helper and keeps it, plus any cursor, in shared fields
 * that close() releases. Reads log and swallow exceptions, returning null, the default or zero
 * instead.
 */
package syvomex.shangdao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import syvomex.shangdao.BaseApplication;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.LogUtil;

/**
 * KEY/Value数据库
 * 存储数据
 */
public class RmsAdapter {
	/**
	 * Column names used by the schema below and by every query; FIELD_TEXT is the lookup key and
	 * FIELD_TEXT2 holds the value.
	 */
	public static final String FIELD_id = "_id";
	
	public static final String FIELD_TEXT = "key";
	
	public static final String FIELD_TEXT2 = "data";

	private static final String DATABASE_NAME = Globe.RMS_NAME;
	
	private static final String TABLE_NAME = "user_table";
	
	private static final int DATABASE_VERSION = 1;
	
	
	/**
	 * The key column is not declared unique, so there is one row per key only because each put
	 * updates first and inserts only when nothing matched.
	 */
	private static final String DATABASE_CREATE = "create table "
		         + TABLE_NAME
		         +" (_id integer primary key autoincrement, key text not null, data text not null);";
	
	private static RmsAdapter _instance;
	
	/**
	 * Builds the instance on the first call from the application context, so BaseApplication must
	 * already have its instance set; synchronized so that concurrent first calls create only one.
	 */
	public static synchronized RmsAdapter get()
	{
		if (_instance == null)
			_instance = new RmsAdapter(BaseApplication.getAppInstance().getApplicationContext());
		return _instance;
	}
	
	private Context mContext;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase db = null;
	/**
	 * db and cursor are shared fields that every call overwrites; each read closes its cursor
	 * when it is done.
	 */
	private Cursor cursor = null;
	private class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping and recreating the table discards every stored pair whenever
			// DATABASE_VERSION is raised.
			String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
			 db.execSQL(sql);
			 onCreate(db);
		}
		
	}
	
	private RmsAdapter(Context context){
		mContext = context;
		mDbHelper = new DatabaseHelper(mContext);
	}
	
	/**
	 * Upsert: update rewrites every row whose key matches, and a new row is inserted only if none
	 * did. Writing key "a" twice leaves one row holding the second value.
	 */
	public void put(String text, byte[] data) {
		db = mDbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		String where = FIELD_TEXT + " = ?";
        String[] whereValue ={ text };
        
		cv.put(FIELD_TEXT, text);
		cv.put(FIELD_TEXT2, data);
		
		int row = db.update(TABLE_NAME, cv, where, whereValue);
		if(row == 0){
			db.insert(TABLE_NAME, null, cv);
		}
	}
	
	public void put(String text, int data) {
		db = mDbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		String where = FIELD_TEXT + " = ?";
        String[] whereValue ={ text };
        
		cv.put(FIELD_TEXT, text);
		cv.put(FIELD_TEXT2, data);
		
		int row = db.update(TABLE_NAME, cv, where, whereValue);
		if(row == 0){
			db.insert(TABLE_NAME, null, cv);
		}
	}
	
	public void put(String text, long data) {
		db = mDbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		String where = FIELD_TEXT + " = ?";
        String[] whereValue ={ text };
        
		cv.put(FIELD_TEXT, text);
		cv.put(FIELD_TEXT2, data);
		
		int row = db.update(TABLE_NAME, cv, where, whereValue);
		if(row == 0){
			db.insert(TABLE_NAME, null, cv);
		}
	}
	
	public void put(String text, String data) {
		db = mDbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		String where = FIELD_TEXT + " = ?";
        String[] whereValue ={ text };
        
		cv.put(FIELD_TEXT, text);
		cv.put(FIELD_TEXT2, data);
		
		int row = db.update(TABLE_NAME, cv, where, whereValue);
		if(row == 0){
			db.insert(TABLE_NAME, null, cv);
		}
	}
	
	/**
	 * Joins the elements with "|" and ends with "$", so {"x","y"} is stored as "x|y$" and an empty
	 * array as an empty string. A null element becomes the text "null".
	 */
	public void put(String text, String[] data) {
		db = mDbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<data.length;i++){
			sb.append(data[i]);
			if(i == data.length-1){
				sb.append("$");
			} else {
				sb.append("|");	
			}
			
		}
		String str = sb.toString();
		String where = FIELD_TEXT + " = ?";
        String[] whereValue ={ text };
        
		cv.put(FIELD_TEXT, text);
		cv.put(FIELD_TEXT2, str);
		
		int row = db.update(TABLE_NAME, cv, where, whereValue);
		if(row == 0){
			db.insert(TABLE_NAME, null, cv);
		}
	}
	
	/**
	 * Same encoding as the String[] overload, using each boolean's text: {true,false} becomes
	 * "true|false$".
	 */
	public void put(String text, boolean[] data) {
		db = mDbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<data.length;i++){
			sb.append(data[i]);
			if(i == data.length-1){
				sb.append("$");
			} else {
				sb.append("|");	
			}
			
		}
		String str = sb.toString();
		String where = FIELD_TEXT + " = ?";
        String[] whereValue ={ text };
        
		cv.put(FIELD_TEXT, text);
		cv.put(FIELD_TEXT2, str);
		
		int row = db.update(TABLE_NAME, cv, where, whereValue);
		if(row == 0){
			db.insert(TABLE_NAME, null, cv);
		}
	}
	
	/**
	 * Returns the value from the first row for the key, or null when no row matches or the query
	 * throws; the exception is only logged.
	 */
	public String getString(String key) {
		String data = null;
		try {
			db = mDbHelper.getReadableDatabase();
			cursor = db.query(TABLE_NAME,
					new String[] { FIELD_id, FIELD_TEXT, FIELD_TEXT2 }, FIELD_TEXT + "=?", new String[] { key },
					null, null, null);

			int keyColumnIndex = cursor.getColumnIndex(FIELD_TEXT);
			int dataColumnIndex = cursor.getColumnIndex(FIELD_TEXT2);

			cursor.moveToFirst();
			int count = cursor.getCount();
			if (count == 0) {
				data = null;
			} else {
				cursor.getInt(0); 
				cursor.getString( keyColumnIndex); 
				data = cursor.getString( dataColumnIndex); 
			} 

		} catch (Exception e) {
			LogUtil.Log_I(e.toString()); 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return data;
	}
	
	/**
	 * Shorthand that reports 0 for a missing key.
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}
	
	/**
	 * Starts at def, so both a missing key and a caught exception yield def; getInt("n", -1) on an
	 * empty table returns -1.
	 */
	public int getInt(String key, int def) {
		int data = def;
		try {
			db = mDbHelper.getReadableDatabase();
			cursor = db.query(TABLE_NAME,
					new String[] { FIELD_id, FIELD_TEXT, FIELD_TEXT2 }, FIELD_TEXT + "=?", new String[] { key },
					null, null, null);

			int keyColumnIndex = cursor.getColumnIndex(FIELD_TEXT);
			int dataColumnIndex = cursor.getColumnIndex(FIELD_TEXT2);

			cursor.moveToFirst();
			int count = cursor.getCount();
			if (count == 0) {
				return def; 
			} else {
				cursor.getInt(0); 
				cursor.getString( keyColumnIndex); 
				data = cursor.getInt( dataColumnIndex); 
			} 

		} catch (Exception e) {
			LogUtil.Log_I(e.toString()); 
		} finally {
			// This finally also runs after the early return of def above, so the cursor is closed
			// on that path too.
			if (cursor != null) {
				cursor.close();
			}
		}

		return data;
	}
	
	/**
	 * Unlike getInt there is no default parameter: a missing key or a failed read returns 0.
	 */
	public long getLong(String key) {
		long data = 0;
		try {
			db = mDbHelper.getReadableDatabase();
			cursor = db.query(TABLE_NAME,
					new String[] { FIELD_id, FIELD_TEXT, FIELD_TEXT2 }, FIELD_TEXT + "=?", new String[] { key },
					null, null, null);

			int keyColumnIndex = cursor.getColumnIndex(FIELD_TEXT);
			int dataColumnIndex = cursor.getColumnIndex(FIELD_TEXT2);

			cursor.moveToFirst();
			int count = cursor.getCount();
			if (count == 0) {
				data = 0;
			} else {
				cursor.getInt(0); 
				cursor.getString( keyColumnIndex); 
				data = cursor.getLong( dataColumnIndex); 
			} 

		} catch (Exception e) {
			LogUtil.Log_I(e.toString()); 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return data;
	}
	
	/**
	 * Closes the shared database and the last cursor. Later put or get calls reopen through the
	 * helper, since getWritableDatabase and getReadableDatabase open a new database when the old
	 * one is closed.
	 */
	public void close() {
		if(db != null){
			db.close();
		}
		if(cursor != null){
			cursor.deactivate();
			cursor.close();
		}
	}
	
	/**
	 * Expose the helper's databases for queries beyond key/value access; these calls do not touch
	 * the shared db field.
	 */
	public SQLiteDatabase getWritableDatabase() {
		return mDbHelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return mDbHelper.getReadableDatabase();
	}

}

/*
 * Caches response strings in one SQLite table keyed by user id and url, so each user's entries
 * stay apart. getInstance keeps a single cache object and, on every call after the first, reloads
 * the current user id from preferences; the queries then use that id as the user filter.
 * getDatabase opens the database handle lazily and reopens it whenever it finds the handle closed.
 * Rows carry a UTC timestamp, which updateSize uses to evict the oldest rows and to set SQLite's
 * maximum size around a limit configured in megabytes.
 */
package com.calnorel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnorel.SbApplication;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Gets cached JSON data by url
 * <p/>
 * For each user, responses are cached to the sqlite cache.
 */
public class SbJsonCache {
	/**
	 * Matches the UTC text form of SQLite's CURRENT_TIMESTAMP default. Timestamps written by
	 * putOrUpdate and update therefore sort together with the defaults that put rows receive when
	 * updateSize orders by age.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String TAG = SbJsonCache.class.getSimpleName();

	private static SbJsonCache instance;

	/**
	 * Text form of the current user's id. Some methods bind it as a query parameter, while
	 * getCachedDocuments and the delete methods concatenate it directly into the SQL text. The
	 * constructor and getInstance overwrite the initial "0".
	 */
	private String userId = "0";

	private SQLiteDatabase database;

	/**
	 * Leaves database null so that the first getDatabase call opens it.
	 */
	private SbJsonCache(Context context) {
		userId = "" + PreferenceUtils.getUserId(context);
		database = null;
	}

	/**
	 * Because each later call re-reads the user id, a cache fetched after the user changes filters
	 * by the new user. References obtained earlier point to the same object, so they switch users
	 * too.
	 */
	public static SbJsonCache getInstance() {
		if (instance == null) {
			instance = new SbJsonCache(SbApplication.getAppContext());
		} else {
			instance.setUserId("" + PreferenceUtils.getUserId(SbApplication.getAppContext()));
		}
		return instance;
	}

	protected void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Opens the database
	 * @throws SQLException - if the database could neither be opened or created
	 */
	public void open() {
		// Takes the writable database from the shared helper, which creates or upgrades the schema
		// when needed.
		database = DatabaseHelper.getInstance().getWritableDatabase();
	}

	public void close() {
		database.close();
	}

	@SuppressWarnings("ConstantConditions")
	private SQLiteDatabase getDatabase() {
		// Reopens on demand, so callers may call close() and keep using the cache; every query and
		// write method goes through here.
		if (database == null || !database.isOpen()) {
			open();
		}
		return database;
	}

	/**
	 * True only when a row exists for the current user and url and its data column is not SQL
	 * NULL. A row stored with null data counts as absent, so putIfNotExists then tries an insert
	 * that fails on the primary key and returns false.
	 */
	public boolean exists(String url) {
		Log.d(TAG, "exists " + url);
		Cursor cursor = getDatabase().query(DatabaseHelper.TABLE,
				new String[] { DatabaseHelper.COLUMN_DATA },
				DatabaseHelper.COLUMN_USER + " = ? and " + DatabaseHelper.COLUMN_URL + " = ?",
				new String[] { userId, url }, null, null, null);

		boolean result = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = !cursor.isNull(0);
			}

			cursor.close();
		}

		return result;
	}

	/**
	 * Returns null both when no row exists and when the stored data is NULL; the caller cannot
	 * tell these two cases apart.
	 */
	public String get(String url) {
		Log.d(TAG, "get url:" + url + " id:" + userId);
		Cursor cursor = getDatabase().query(DatabaseHelper.TABLE,
				new String[] { DatabaseHelper.COLUMN_DATA },
				DatabaseHelper.COLUMN_USER + " = ? and " + DatabaseHelper.COLUMN_URL + " = ?",
				new String[] { userId, url }, null, null, null);

		String result = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				if (!cursor.isNull(0)) {
					result = cursor.getString(0);
				}
			}

			cursor.close();
		}

		return result;
	}

	/**
	 * Plain insert. A second put for the same user and url hits the (user_id, url) primary key and
	 * returns false instead of overwriting. The timestamp column takes its CURRENT_TIMESTAMP
	 * default.
	 */
	public boolean put(String url, String data) {
		Log.d(TAG, "put " + url);
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_USER, userId);
		values.put(DatabaseHelper.COLUMN_URL, url);
		values.put(DatabaseHelper.COLUMN_DATA, data);

		return getDatabase().insert(DatabaseHelper.TABLE, null, values) != -1;
	}

	/**
	 * Returns false when a row with non-null data already exists, and leaves the stored data
	 * unchanged in that case.
	 */
	public boolean putIfNotExists(String url, String data) {
		Log.d(TAG, "putIfNotExists " + url);
		if (!exists(url)) {
			return put(url, data);
		}

		return false;
	}


	/**
	 * replace removes any row that clashes on (user_id, url) and inserts the new one. It therefore
	 * works whether or not the row exists, and it refreshes the row's timestamp.
	 */
	public boolean putOrUpdate(String url, String data) {
		Log.d(TAG, "putOrUpdate url:" + url + " uid:" + userId);
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_USER, userId);
		values.put(DatabaseHelper.COLUMN_URL, url);
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		values.put(DatabaseHelper.COLUMN_TIMESTAMP, dateFormat.format(new Date()));
		values.put(DatabaseHelper.COLUMN_DATA, data);

		return getDatabase().replace(DatabaseHelper.TABLE, null, values) != -1;
	}

	/**
	 * Only changes an existing row. Unlike putOrUpdate it never inserts, and it returns false when
	 * no row matched the current user and url.
	 */
	public boolean update(String url, String data) {
		Log.d(TAG, "update " + url);
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_USER, userId);
		values.put(DatabaseHelper.COLUMN_URL, url);
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		values.put(DatabaseHelper.COLUMN_TIMESTAMP, dateFormat.format(new Date()));
		values.put(DatabaseHelper.COLUMN_DATA, data);

		return getDatabase().update(DatabaseHelper.TABLE, values,
				DatabaseHelper.COLUMN_USER + " = ? and " + DatabaseHelper.COLUMN_URL + " = ?",
				new String[] { userId, url }) > 0;
	}

	/**
	 * @return Set of every document card and details URL in the cache
	 */
	public Set<String> getCachedDocuments() {
		// Runs two LIKE queries, one for urls like /document/42/detailsSilently.json and one for
		// urls like document/42/cardsSilently, where % matches any run of characters. The HashSet
		// collapses duplicates, NULL urls are skipped, and only the current user's rows are read.
		Set<String> results = new HashSet<String>();
		String query = "SELECT url FROM json_cache WHERE user_id="+userId+" AND url LIKE ?";
		Cursor cursor = getDatabase().rawQuery(query, new String[]{"/document/%/detailsSilently.json"});
		try{
			while(cursor.moveToNext()){
				if(!cursor.isNull(0)){
					results.add(cursor.getString(0));
				}
			}
		} finally {
			cursor.close();
		}
		query = "SELECT url FROM json_cache WHERE user_id="+userId+" AND url LIKE ?";
		cursor = getDatabase().rawQuery(query, new String[]{"document/%/cardsSilently"});
		try{
			while(cursor.moveToNext()){
				if(!cursor.isNull(0)){
					results.add(cursor.getString(0));
				}
			}
		} finally {
			cursor.close();
		}
			return results;
	}

	/**
	 * Delete a document's json_cache entry and any children
	 * @param url
	 * @return count of database rows deleted
	 */
	public int deleteDocumentAndChildren(String url) {
		// The url is used as a LIKE pattern. A url ending in % deletes the document's row and
		// every row whose url starts with it; without wildcards, only urls that match in full are
		// deleted, ignoring ASCII case.
		synchronized (getDatabase()) {
			return getDatabase().delete(DatabaseHelper.TABLE, DatabaseHelper.COLUMN_USER+"="+userId+" AND " + DatabaseHelper.COLUMN_URL + " LIKE ?",
					new String[] { url });
		}
	}

	/**
	 * Delete a detailsSilently.json entry
	 * @param docId
	 * @return database rows affected
	 */
	public int deleteDocument(int docId) {
		// For docId 42 the pattern is /document/42/detailsSilently.json. It contains no %, so only
		// that url for the current user is deleted.
		synchronized (getDatabase()) {
			return getDatabase().delete(DatabaseHelper.TABLE, DatabaseHelper.COLUMN_USER+"="+userId+" AND " + DatabaseHelper.COLUMN_URL + " LIKE ?",
					new String[] { "/document/"+docId+"/detailsSilently.json" });
		}
	}

	/**
	 * No where clause, so rows for every user are removed, not just the current user's.
	 */
	public void clear() {
		Log.d(TAG, "clear");
		getDatabase().delete(DatabaseHelper.TABLE, null, null);
	}

	public int getSize() {
		int result = 1;

		Cursor cursor = getDatabase().rawQuery("pragma page_size", null);
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			result *= cursor.getInt(0);
		}
		cursor.close();

		cursor = getDatabase().rawQuery("pragma page_count", null);
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			result *= cursor.getInt(0);
		}
		cursor.close();

		if (result == 1) {
			result = -1;
		}
		return result;
	}

	/**
	 * Delete the oldest 50% of items if the size of the cache is > 90% of
	 * {@link PreferenceUtils#getMaxJsonCacheSize()}
	 * <p/>
	 * Sets the maximum size of the database to be as large as the cache but at least
	 * {@link PreferenceUtils#getMaxJsonCacheSize()} MB.
	 */
	public void updateSize() {
		// For a limit of 10 MB, cacheSizeLimit is 10,485,760 bytes and eviction starts above
		// 9,437,184. A getSize result of -1 never passes that test.
		Log.d(TAG, "updateSize");

		// max cache size in bytes
		int cacheSizeLimit = PreferenceUtils.getMaxJsonCacheSize() * 1024 * 1024;
		// actual cache size in bytes
		int cacheSize = getSize();

		if (cacheSize > (cacheSizeLimit * 9 / 10)) {
			Log.d(TAG, "reducing json cache size (" + cacheSize + " > " + cacheSizeLimit + ")");
			// Rows come back oldest first. The loop always deletes the first row, then keeps
			// deleting while the next position is below half the row count: with 10 rows it
			// deletes positions 0 to 4, while with 3 rows or 1 row it deletes just one. Each
			// delete matches by url alone, so rows with that url are removed for every user.
			Cursor cursor = getDatabase().query(DatabaseHelper.TABLE,
					new String[] { DatabaseHelper.COLUMN_URL }, null, null, null, null,
					DatabaseHelper.COLUMN_TIMESTAMP + " ASC");
			if (cursor.moveToFirst()) {
				int numRows = cursor.getCount();

				// Delete the oldest 50% of items
				do {
					getDatabase().delete(DatabaseHelper.TABLE, DatabaseHelper.COLUMN_URL + " = ?",
							new String[] { cursor.getString(0) });

				} while (cursor.moveToNext() && cursor.getPosition() < (numRows / 2));
			}
			cursor.close();
		}

		// Size is measured again after eviction. If it is still above the limit, the cap is set
		// 1024 bytes above the current size; otherwise the cap is the limit itself.
		cacheSize = getSize();
		if (cacheSize > cacheSizeLimit) {
			getDatabase().setMaximumSize(cacheSize + 1024);
		} else {
			getDatabase().setMaximumSize(cacheSizeLimit);
		}
	}

	/**
	 * Helper class for creating and updating the sqlite cache tables
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		// Database fields
		public static final String TABLE = "json_cache";

		public static final String COLUMN_USER = "user_id";

		public static final String COLUMN_URL = "url";

		public static final String COLUMN_TIMESTAMP = "timestamp";

		public static final String COLUMN_DATA = "data";

		private static DatabaseHelper instance = null;

		private static final String DATABASE = "sbcache.db";

		/**
		 * Raising VERSION makes SQLiteOpenHelper call onUpgrade on an existing database.
		 */
		private static final int VERSION = 2;

		// Database creation sql statement
		private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
				+ COLUMN_USER + " INTEGER, " + COLUMN_URL + " TEXT, " + COLUMN_TIMESTAMP
				+ " DATETIME DEFAULT CURRENT_TIMESTAMP," + COLUMN_DATA + " TEXT,PRIMARY KEY("
				+ COLUMN_USER + ", " + COLUMN_URL + "))";

		private static final String TABLE_DELETE = "DROP TABLE IF EXISTS " + TABLE;

		private static final String DELETE_RESOURCE_TABLE = "DROP TABLE IF EXISTS resource_cache";

		private static final String DELETE_XML_TABLE = "DROP TABLE IF EXISTS xml_cache";

		private DatabaseHelper(Context context) {
			super(context, DATABASE, null, VERSION);
		}

		/**
		 * Lazily builds one helper on the application context and shares it across every open()
		 * call, so all cache access goes through the same database.
		 */
		public static DatabaseHelper getInstance() {
			if (instance == null) {
				instance = new DatabaseHelper(SbApplication.getAppContext());
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates json_cache with primary key (user_id, url), which is why put fails on
			// duplicates and replace overwrites, and gives timestamp a CURRENT_TIMESTAMP default.
			db.execSQL(TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade to version 2 drops and recreates json_cache, discarding all cached
			// entries, and drops the xml_cache and resource_cache tables if present. Upgrades to
			// any other version do nothing here.
			if (newVersion == 2) {
				db.execSQL(TABLE_DELETE);
				db.execSQL(TABLE_CREATE);

				db.execSQL(DELETE_XML_TABLE);
				db.execSQL(DELETE_RESOURCE_TABLE);
			}
		}
	}
}

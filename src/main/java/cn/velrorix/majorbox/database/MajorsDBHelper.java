/*
 * Local SQLite storage with two tables: majors, read and written through MajorsDao, and historys,
 * a per major and item log of avg values timestamped on insert. Any schema version change, up or
 * down, drops both tables and recreates them empty. addHistory holds each major and item pair to a
 * bounded number of rows by removing its oldest row before inserting, and getItemHistory returns
 * that pair's rows oldest first.
 */
package cn.velrorix.majorbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.velrorix.majorbox.entries.HistoryEntry;

import java.util.ArrayList;

public class MajorsDBHelper extends SQLiteOpenHelper {

	public static final String TAG = "MajorsDBHelper";
	// database
	public static final String DATABASE_NAME = "ZEBRA.db";
	public static final int DATABASE_VERSION = 19;
	// table
	private static final String TABLE_NAME_HISTORY = "historys";
	private static final String TABLE_NAME_MAJORS = "majors";

	// create table
	private static final String SQL_CREATE_HISTORY_ENTRIES = "CREATE TABLE "
			+ TABLE_NAME_HISTORY + " (" + "major_id TEXT," + "item_id TEXT,"
			+ "avg TEXT," + "time DATETIME DEFAULT CURRENT_TIMESTAMP"
			+ ")";

	/**
	 * major_id is INTEGER PRIMARY KEY, so it is the rowid and must be unique; the text columns
	 * become empty strings when not supplied.
	 */
	private static final String SQL_CREATE_MAJOR_ENTRIES = "CREATE TABLE "
			+ TABLE_NAME_MAJORS + " (" + "major_id INTEGER PRIMARY KEY,"
			+ "university_id INTEGER," + "major_name TEXT NOT NULL DEFAULT ''," 
			+ "department_name TEXT NOT NULL DEFAULT '',"
			+ "university_name TEXT NOT NULL DEFAULT ''," 
	        + "deadline TEXT NOT NULL DEFAULT ''," + "followers INTEGER,"
	        + " dayleft LONG)";
	// drop table
	private static final String SQL_DELETE_HISTORY_ENTRIES = "DROP TABLE IF EXISTS "
			+ TABLE_NAME_HISTORY;
	private static final String SQL_DELETE_MAJOR_ENTRIES = "DROP TABLE IF EXISTS "
			+ TABLE_NAME_MAJORS;

	
	public MajorsDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		Log.w(TAG, "on create");
		db.execSQL(SQL_CREATE_MAJOR_ENTRIES);
		db.execSQL(SQL_CREATE_HISTORY_ENTRIES);
	}

	/**
	 * Nothing is migrated: both tables are dropped and rebuilt, discarding stored majors and
	 * history.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "on upgrade");
		db.execSQL(SQL_DELETE_MAJOR_ENTRIES);
		db.execSQL(SQL_DELETE_HISTORY_ENTRIES);
		onCreate(db);
	}

	/**
	 * A lower version is handled the same way, instead of SQLiteOpenHelper's default of failing on
	 * downgrade.
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

    public void deleteAllHistorys() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_HISTORY, null, null);
    }

	/**
	 * Inserts one history row for the entry's major and item; time is filled by the column default
	 * CURRENT_TIMESTAMP.
	 */
	public void addHistory(HistoryEntry history) {
		SQLiteDatabase db = this.getWritableDatabase();
		String majorId = String.valueOf(history.majorId);
		String itemId = String.valueOf(history.itemId);
		
        String selectQuery = "SELECT time FROM " + TABLE_NAME_HISTORY + " WHERE "
                + "major_id=? AND item_id=?";
        Cursor mCursor = db.rawQuery(selectQuery, new String[] { majorId, itemId });
        int count = mCursor.getCount();
        mCursor.close();
        Log.e("db count", String.valueOf(count));
        // keep at most 10 entries per item: drop the oldest one first
        if(count >= HistoryEntry.HISTORY_SIZE){
        	 // CURRENT_TIMESTAMP is stored as text "YYYY-MM-DD HH:MM:SS", so the ascending sort
        	 // puts the oldest row first; getString(0) reads its time. If several rows share that
        	 // time, the delete below removes all of them.
        	 selectQuery = "SELECT time FROM " + TABLE_NAME_HISTORY + " WHERE "
                     + "major_id=? AND item_id=? ORDER BY time" + " LIMIT 1";
             mCursor = db.rawQuery(selectQuery, new String[] { majorId, itemId });
             mCursor.moveToFirst();
             String min = mCursor.getString(0);
             mCursor.close();
             Log.e("min time", min);
        	
        	
        	selectQuery = "DELETE FROM " + TABLE_NAME_HISTORY + " WHERE "
                   + "major_id=? AND item_id=? AND time=?"; 
        	Log.e("deleteQuery", selectQuery);
        	db.execSQL(selectQuery, new Object[] { majorId, itemId, min });
        }
		ContentValues values = new ContentValues();
		values.put("major_id", history.majorId);
		values.put("item_id", history.itemId);
		values.put("avg", history.avg);
		db.insert(TABLE_NAME_HISTORY, null, values);
		// Closes the database after the write; getWritableDatabase opens it again on the next
		// call.
		db.close();

	}

    public void clearUpData(){
        deleteAllHistorys();
    }


    /**
     * SELECT * returns the columns in table order, major_id, item_id, avg, time, and they are
     * passed to HistoryEntry in that order; when no rows match, the list is empty.
     */
    public ArrayList<HistoryEntry> getItemHistory(String majorId, String itemId) {

        ArrayList<HistoryEntry> historyList = new ArrayList<HistoryEntry>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_HISTORY + " WHERE "
                + "major_id=? AND item_id=?" + " ORDER BY time";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[] { String.valueOf(majorId), String.valueOf(itemId) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                HistoryEntry history = new HistoryEntry(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3));
                historyList.add(history);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return historyList;

    }

}

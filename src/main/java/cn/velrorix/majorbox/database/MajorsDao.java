/*
 * Maps Major objects to rows of the majors table and back. It keeps one SQLiteDatabase obtained
 * from MajorsDBHelper, and every method first calls createWritableDatabase, so a connection shut
 * by close is reopened on the next use. Lookups by id return null when nothing matches, list
 * queries return an empty list, and getAllMajorIds returns null instead.
 */
package cn.velrorix.majorbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velrorix.majorbox.Bean.Major;

import java.util.ArrayList;

public class MajorsDao {

	/**
	 * Same table and column names as the majors table created in MajorsDBHelper; the queries below
	 * find columns by these names.
	 */
	public static final String TABLE_NAME = "majors";

	public static final String COLUMN_NAME_MAJOR_ID = "major_id";
	public static final String COLUMN_NAME_UNIVERSITY_ID = "university_id";
	public static final String COLUMN_NAME_MAJOR_NAME = "major_name";
	public static final String COLUMN_NAME_DEPARTMENT_NAME = "department_name";
	public static final String COLUMN_NAME_UNIVERSITY_NAME = "university_name";
	public static final String COLUMN_NAME_DEADLINE = "deadline";
	public static final String COLUMN_NAME_FOLLOWERS = "followers";
	public static final String COLUMN_NAME_DAYLEFT = "dayleft";

	private MajorsDBHelper helper;
	private SQLiteDatabase db;

	/**
	 * Opens the database at once, which runs MajorsDBHelper.onCreate or onUpgrade when the file is
	 * new or at another version.
	 */
	public MajorsDao(Context context) {
		helper = new MajorsDBHelper(context);
		createWritableDatabase();
	}

	/**
	 * major_id is the primary key, so inserting an id that is already stored makes insert fail and
	 * return -1, which is ignored here; the stored row stays as it was.
	 */
	public void addMajor(Major major) {
		createWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_MAJOR_ID, major.getMajor_id());
		values.put(COLUMN_NAME_UNIVERSITY_ID, major.getUniversity_id());
		values.put(COLUMN_NAME_MAJOR_NAME, major.getMajor_name());
		values.put(COLUMN_NAME_DEPARTMENT_NAME, major.getDepartment_name());
		values.put(COLUMN_NAME_UNIVERSITY_NAME, major.getUniversity_name());
		values.put(COLUMN_NAME_DEADLINE, major.getDeadline());
		values.put(COLUMN_NAME_FOLLOWERS, major.getFollowers());
		values.put(COLUMN_NAME_DAYLEFT, major.getDayLeft());
		db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Returns the number of rows removed, 0 or 1 since major_id is unique.
	 */
	public int deleteMajorById(int major_id) {
		createWritableDatabase();
		return db.delete(TABLE_NAME, COLUMN_NAME_MAJOR_ID + " = ?",
				new String[] { String.valueOf(major_id) });
	}

	/**
	 * Changes only the deadline text; returns the number of rows updated, 0 when the id is not
	 * stored.
	 */
	public int updateDeadline(int majorId, String deadline) {
		createWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_DEADLINE, deadline);
		return db.update(TABLE_NAME, values, COLUMN_NAME_MAJOR_ID + " = ?",
				new String[] { String.valueOf(majorId) });
	}
	
	public void deleteAllMajors(){
		createWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}

	public ArrayList<Major> getAllMajors() {
		createWritableDatabase();

		// Sorted by the dayleft column, highest value first.
		Cursor cursor = db
				.query(TABLE_NAME, null, null, null, null, null, "dayleft DESC");
		ArrayList<Major> list = new ArrayList<Major>();
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return list;
		}
		// moveToNext starts from before the first row, so this loop visits every row, reading each
		// column by name.
		while (cursor.moveToNext()) {
			Major major = new Major();
			major.setMajor_id(cursor.getInt(cursor
					.getColumnIndex(COLUMN_NAME_MAJOR_ID)));
			major.setMajor_name(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_MAJOR_NAME)));
			major.setDeadline(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_DEADLINE)));
			major.setDepartment_name(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_DEPARTMENT_NAME)));
			major.setUniversity_name(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_UNIVERSITY_NAME)));
			major.setUniversity_id(cursor.getInt(cursor
					.getColumnIndex(COLUMN_NAME_UNIVERSITY_ID)));
			major.setFollowers(cursor.getInt(cursor
					.getColumnIndex(COLUMN_NAME_FOLLOWERS)));
			// Only this query copies dayleft into the Major.
			major.setDayLeft(cursor.getLong(cursor
					.getColumnIndex(COLUMN_NAME_DAYLEFT)));
			list.add(major);
		}
		cursor.close();
		return list;

	}

	public ArrayList<Major> getMajorsByDeadline(String deadline) {
		createWritableDatabase();

		ArrayList<Major> majorList = new ArrayList<Major>();

		// Exact text match on deadline with no ORDER BY; unlike getAllMajors, dayleft is not
		// copied into the results.
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_DEADLINE + "=?",
				new String[] { deadline }, null, null, null, null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return majorList;
		}
		while (cursor.moveToNext()) {
			Major major = new Major();
			major.setMajor_id(cursor.getInt(cursor
					.getColumnIndex(COLUMN_NAME_MAJOR_ID)));
			major.setMajor_name(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_MAJOR_NAME)));
			major.setDeadline(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_DEADLINE)));
			major.setDepartment_name(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_DEPARTMENT_NAME)));
			major.setUniversity_name(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME_UNIVERSITY_NAME)));
			major.setUniversity_id(cursor.getInt(cursor
					.getColumnIndex(COLUMN_NAME_UNIVERSITY_ID)));
			major.setFollowers(cursor.getInt(cursor
					.getColumnIndex(COLUMN_NAME_FOLLOWERS)));
			majorList.add(major);
		}
		cursor.close();
		return majorList;

	}

	/**
	 * Returns null when the id is not stored; otherwise the single matching row, without dayleft.
	 */
	public Major getMajorById(int major_id) {
		createWritableDatabase();

		Major major = null;
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_MAJOR_ID + "=?",
				new String[] { String.valueOf(major_id) }, null, null, null,
				null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return major;
		}
		cursor.moveToFirst();
		major = new Major();
		major.setMajor_id(cursor.getInt(cursor
				.getColumnIndex(COLUMN_NAME_MAJOR_ID)));
		major.setMajor_name(cursor.getString(cursor
				.getColumnIndex(COLUMN_NAME_MAJOR_NAME)));
		major.setDeadline(cursor.getString(cursor
				.getColumnIndex(COLUMN_NAME_DEADLINE)));
		major.setDepartment_name(cursor.getString(cursor
				.getColumnIndex(COLUMN_NAME_DEPARTMENT_NAME)));
		major.setUniversity_name(cursor.getString(cursor
				.getColumnIndex(COLUMN_NAME_UNIVERSITY_NAME)));
		major.setUniversity_id(cursor.getInt(cursor
				.getColumnIndex(COLUMN_NAME_UNIVERSITY_ID)));
		major.setFollowers(cursor.getInt(cursor
				.getColumnIndex(COLUMN_NAME_FOLLOWERS)));
		cursor.close();

		return major;

	}

	/**
	 * Reads only the deadline column; null when the id is not stored.
	 */
	public String getDeadlineById(int major_id) {
		createWritableDatabase();
		String deadLine = null;

		Cursor cursor = db.query(TABLE_NAME,
				new String[] { COLUMN_NAME_DEADLINE }, COLUMN_NAME_MAJOR_ID
						+ "=?", new String[] { String.valueOf(major_id) },
				null, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			deadLine = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return deadLine;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows, so callers must check before
	 * iterating.
	 */
	public ArrayList<Integer> getAllMajorIds() {
		createWritableDatabase();
		ArrayList<Integer> idList = null;

		Cursor cursor = db.query(TABLE_NAME,
				new String[] { COLUMN_NAME_MAJOR_ID }, null, null, null, null,
				null);

		if (cursor != null && cursor.getCount() != 0) {
			idList = new ArrayList<Integer>();
			while (cursor.moveToNext()) {
				int major_id = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_MAJOR_ID));
				idList.add(major_id);
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return idList;
	}

	/**
	 * True when a row has this id; the full row is fetched only to count it.
	 */
	public boolean hasMajor(int major_id) {
		createWritableDatabase();
		boolean hasMajor = false;

		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_MAJOR_ID + "=?",
				new String[] { String.valueOf(major_id) }, null, null, null,
				null);
		if (cursor != null && cursor.getCount() != 0) {
			hasMajor = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return hasMajor;
	}

	/**
	 * The helper is kept, so the next method call can reopen the connection.
	 */
	public void close() {
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Opens on first use and after close; a connection that is still open is reused.
	 */
	private void createWritableDatabase() {
		if (db == null || (!db.isOpen())) {
			db = helper.getWritableDatabase();
		}
	}

}

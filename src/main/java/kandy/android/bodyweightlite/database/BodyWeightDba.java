/*
 * Wraps an open SQLiteDatabase with insert, update, delete and query methods for the bodyweight
 * table, converting between its rows and BodyWeightTable objects. Every method but insert and
 * findAll selects rows by seqno, written into the SQL text, together with a condition on date
 * passed as a bound argument. Query methods read columns by position in COLUMNS order into new
 * BodyWeightTable objects. Each method catches SQLException, logs it and returns whatever it had
 * built so far. The database handle is supplied by the caller and is never opened or closed here.
 */
package kandy.android.bodyweightlite.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BodyWeightDba {

	/**
	 * Handle supplied by the caller; every method uses it directly, so it must be open whenever a
	 * method runs.
	 */
	private SQLiteDatabase db;
	private static final String TABLE_NAME = "bodyweight";

	private static final String COLUMN_DATE = "date";
	private static final String COLUMN_SEQNO = "seqno";
	private static final String COLUMN_BODYHEIGHT = "bodyheight";
	private static final String COLUMN_WEIGHTAM = "weightam";
	private static final String COLUMN_WEIGHTPM = "weightpm";
	private static final String COLUMN_FATPERCENTAGEAM = "fatpercentageam";
	private static final String COLUMN_FATPERCENTAGEPM = "fatpercentagepm";
	private static final String COLUMN_COMMENT = "comment";

	/**
	 * Projection used by every query; the cursor reads by index (0 for date through 7 for comment)
	 * depend on this order, so reordering it means changing each read block.
	 */
	private static final String[] COLUMNS = {
		  COLUMN_DATE
		, COLUMN_SEQNO
		, COLUMN_BODYHEIGHT
		, COLUMN_WEIGHTAM
		, COLUMN_WEIGHTPM
		, COLUMN_FATPERCENTAGEAM
		, COLUMN_FATPERCENTAGEPM
		, COLUMN_COMMENT
	};

	public BodyWeightDba(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Writes all eight fields as one new row and returns the row id from SQLiteDatabase.insert.
	 * That call reports failure as -1, including a duplicate date and seqno pair. The initial 0 is
	 * returned only if an SQLException escapes that call.
	 */
	public long insert(BodyWeightTable insert_data) {

		long result = 0;

		ContentValues values = new ContentValues();
		values.put(COLUMN_DATE, insert_data.getDate());
		values.put(COLUMN_SEQNO, insert_data.getSeqno());
		values.put(COLUMN_BODYHEIGHT, insert_data.getBodyHeight());
		values.put(COLUMN_WEIGHTAM, insert_data.getWeightAm());
		values.put(COLUMN_WEIGHTPM, insert_data.getWeightPm());
		values.put(COLUMN_FATPERCENTAGEAM, insert_data.getFatPercentageAm());
		values.put(COLUMN_FATPERCENTAGEPM, insert_data.getFatPercentagePm());
		values.put(COLUMN_COMMENT, insert_data.getComment());

		try{
			result = db.insert(TABLE_NAME, null, values);
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		return result;

	}

	/**
	 * Overwrites the six measurement and comment columns of the row whose date and seqno match the
	 * argument. Date and seqno are used only to find the row, so they cannot be changed here.
	 * Returns the number of rows changed: 0 when nothing matches or an SQLException is caught, and
	 * at most 1 given the primary key on date and seqno.
	 */
	public int update(BodyWeightTable update_data) {

		int result = 0;

		ContentValues values = new ContentValues();
		values.put(COLUMN_BODYHEIGHT, update_data.getBodyHeight());
		values.put(COLUMN_WEIGHTAM, update_data.getWeightAm());
		values.put(COLUMN_WEIGHTPM, update_data.getWeightPm());
		values.put(COLUMN_FATPERCENTAGEAM, update_data.getFatPercentageAm());
		values.put(COLUMN_FATPERCENTAGEPM, update_data.getFatPercentagePm());
		values.put(COLUMN_COMMENT, update_data.getComment());

		String where = COLUMN_DATE + " = ? and " 
				+ COLUMN_SEQNO + " = " + update_data.getSeqno();
		String[] where_args = { String.valueOf(update_data.getDate()) };

		try{
			result = db.update(TABLE_NAME, values, where, where_args);
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		return result;
	}

	/**
	 * Returns every row, sorted by the date text and then by seqno; an empty table or a caught
	 * SQLException yields an empty or partial list, never null.
	 */
	public List<BodyWeightTable> findAll() {

		List<BodyWeightTable> result = new ArrayList<BodyWeightTable>();

		// Dates are stored as text, so this ordering is by string comparison, not by calendar
		// value.
		String order_by = COLUMN_DATE + ", " + COLUMN_SEQNO;

		try {
			Cursor cursor = db.query(TABLE_NAME
					, COLUMNS
					, null
					, null
					, null
					, null
					, order_by
				);
			while (cursor.moveToNext()) {
				BodyWeightTable table = new BodyWeightTable();
				table.setDate(cursor.getString(0));
				table.setSeqno(cursor.getInt(1));
				table.setBodyHeight(cursor.getDouble(2));
				table.setWeightAm(cursor.getDouble(3));
				table.setWeightPm(cursor.getDouble(4));
				table.setFatPercentageAm(cursor.getDouble(5));
				table.setFatPercentagePm(cursor.getDouble(6));
				table.setComment(cursor.getString(7));
				result.add(table);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		return result;

	}

	/**
	 * Returns the rows for one date and seqno; the primary key limits this to zero or one row, so
	 * the seqno ordering has no effect on the result.
	 */
	public List<BodyWeightTable> findDayAll(String indivisual_date, int indivisual_seqno) {

		String where_list = 
				  COLUMN_DATE + " = ? and "
				+ COLUMN_SEQNO + " = " + indivisual_seqno;
		String[] where_args = { String.valueOf(indivisual_date) };

		List<BodyWeightTable> result = new ArrayList<BodyWeightTable>();

		String order_by = COLUMN_SEQNO;

		try {
			Cursor cursor = db.query(TABLE_NAME
					, COLUMNS
					, where_list
					, where_args
					, null
					, null
					, order_by
				);
			while (cursor.moveToNext()) {
				BodyWeightTable table = new BodyWeightTable();
				table.setDate(cursor.getString(0));
				table.setSeqno(cursor.getInt(1));
				table.setBodyHeight(cursor.getDouble(2));
				table.setWeightAm(cursor.getDouble(3));
				table.setWeightPm(cursor.getDouble(4));
				table.setFatPercentageAm(cursor.getDouble(5));
				table.setFatPercentagePm(cursor.getDouble(6));
				table.setComment(cursor.getString(7));
				result.add(table);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		return result;

	}

	/**
	 * Returns the rows of one seqno whose date text starts with the given key, ordered by date. A
	 * key P becomes the pattern P%, so any % or _ inside the key also acts as a wildcard, and
	 * SQLite LIKE ignores ASCII case.
	 */
	public List<BodyWeightTable> findMonthAll(String indivisual_keyname, int indivisual_seqno) {

		String where_list = 
				  COLUMN_DATE
					+ " like ? and "
				+ COLUMN_SEQNO + " = "
				+ indivisual_seqno;
		String[] where_args = { String.valueOf(indivisual_keyname) + "%" };

		List<BodyWeightTable> result = new ArrayList<BodyWeightTable>();

		String order_by = COLUMN_DATE + ", " + COLUMN_SEQNO;

		try {
			Cursor cursor = db.query(TABLE_NAME
					, COLUMNS
					, where_list
					, where_args
					, null
					, null
					, order_by
				);
			while (cursor.moveToNext()) {
				BodyWeightTable table = new BodyWeightTable();
				table.setDate(cursor.getString(0));
				table.setSeqno(cursor.getInt(1));
				table.setBodyHeight(cursor.getDouble(2));
				table.setWeightAm(cursor.getDouble(3));
				table.setWeightPm(cursor.getDouble(4));
				table.setFatPercentageAm(cursor.getDouble(5));
				table.setFatPercentagePm(cursor.getDouble(6));
				table.setComment(cursor.getString(7));
				result.add(table);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		return result;

	}

	/**
	 * Returns up to read_limit rows of one seqno whose date text is greater than or equal to the
	 * given date, in ascending date order. The limit is checked only after a row is added, so a
	 * read_limit of 0 or less still returns the first match. With read_limit 3 and five matches,
	 * the loop adds rows one to three and breaks when wk_limit reaches 3.
	 */
	public List<BodyWeightTable> findMoreDay(String indivisual_date, int read_limit, int indivisual_seqno) {

		String where_list = 
				COLUMN_DATE + " >= ? and "
						+ COLUMN_SEQNO + " = " + indivisual_seqno;
		String[] where_args = { String.valueOf(indivisual_date) };

		List<BodyWeightTable> result = new ArrayList<BodyWeightTable>();

		String order_by = COLUMN_DATE + ", " + COLUMN_SEQNO;

		int wk_limit = 0;
		try {
			Cursor cursor = db.query(TABLE_NAME
					, COLUMNS
					, where_list
					, where_args
					, null
					, null
					, order_by
				);
			while (cursor.moveToNext()) {
				BodyWeightTable table = new BodyWeightTable();
				table.setDate(cursor.getString(0));
				table.setSeqno(cursor.getInt(1));
				table.setBodyHeight(cursor.getDouble(2));
				table.setWeightAm(cursor.getDouble(3));
				table.setWeightPm(cursor.getDouble(4));
				table.setFatPercentageAm(cursor.getDouble(5));
				table.setFatPercentagePm(cursor.getDouble(6));
				table.setComment(cursor.getString(7));
				result.add(table);
				wk_limit++;
				if (wk_limit >= read_limit) {
					break;
				}
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		return result;
	
	}

	/**
	 * Same as findMoreDay, but skips rows whose morning weight is 0, so read_limit counts only
	 * rows that have a morning value. A NULL weightam also fails the != test and is skipped.
	 */
	public List<BodyWeightTable> findMoreDayAm(String indivisual_date, int read_limit, int indivisual_seqno) {

		String where_list = 
				COLUMN_DATE + " >= ? and "
						+ COLUMN_WEIGHTAM + " != " + 0 + " and "
						+ COLUMN_SEQNO + " = " + indivisual_seqno;
		String[] where_args = { String.valueOf(indivisual_date) };

		List<BodyWeightTable> result = new ArrayList<BodyWeightTable>();

		String order_by = COLUMN_DATE + ", " + COLUMN_SEQNO;

		int wk_limit = 0;
		try {
			Cursor cursor = db.query(TABLE_NAME
					, COLUMNS
					, where_list
					, where_args
					, null
					, null
					, order_by
				);
			while (cursor.moveToNext()) {
				BodyWeightTable table = new BodyWeightTable();
				table.setDate(cursor.getString(0));
				table.setSeqno(cursor.getInt(1));
				table.setBodyHeight(cursor.getDouble(2));
				table.setWeightAm(cursor.getDouble(3));
				table.setWeightPm(cursor.getDouble(4));
				table.setFatPercentageAm(cursor.getDouble(5));
				table.setFatPercentagePm(cursor.getDouble(6));
				table.setComment(cursor.getString(7));
				result.add(table);
				wk_limit++;
				if (wk_limit >= read_limit) {
					break;
				}
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		return result;
	
	}

	/**
	 * Same as findMoreDayAm, with the zero test applied to weightpm instead.
	 */
	public List<BodyWeightTable> findMoreDayPm(String indivisual_date, int read_limit, int indivisual_seqno) {

		String where_list = 
				COLUMN_DATE + " >= ? and "
						+ COLUMN_WEIGHTPM + " != " + 0 + " and "
						+ COLUMN_SEQNO + " = " + indivisual_seqno;
		String[] where_args = { String.valueOf(indivisual_date) };

		List<BodyWeightTable> result = new ArrayList<BodyWeightTable>();

		String order_by = COLUMN_DATE + ", " + COLUMN_SEQNO;

		int wk_limit = 0;
		try {
			Cursor cursor = db.query(TABLE_NAME
					, COLUMNS
					, where_list
					, where_args
					, null
					, null
					, order_by
				);
			while (cursor.moveToNext()) {
				BodyWeightTable table = new BodyWeightTable();
				table.setDate(cursor.getString(0));
				table.setSeqno(cursor.getInt(1));
				table.setBodyHeight(cursor.getDouble(2));
				table.setWeightAm(cursor.getDouble(3));
				table.setWeightPm(cursor.getDouble(4));
				table.setFatPercentageAm(cursor.getDouble(5));
				table.setFatPercentagePm(cursor.getDouble(6));
				table.setComment(cursor.getString(7));
				result.add(table);
				wk_limit++;
				if (wk_limit >= read_limit) {
					break;
				}
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		return result;
	
	}

	/**
	 * Returns the single row for a date and seqno, or null when none matches or an SQLException is
	 * caught. Only the first cursor row is read, which by the primary key is the only one.
	 */
	public BodyWeightTable findById(String indivisual_date, int indivisual_seqno) {

		String where_list = 
				COLUMN_DATE + " = ? and "
						+ COLUMN_SEQNO + " = " + indivisual_seqno;
		String[] where_args = { String.valueOf(indivisual_date) };

		BodyWeightTable table = null;

		try {
			Cursor cursor = db.query(TABLE_NAME
					, COLUMNS
					, where_list
					, where_args
					, null
					, null
					, null
				);
			if (cursor.moveToNext()) {
				table = new BodyWeightTable();
				table.setDate(cursor.getString(0));
				table.setSeqno(cursor.getInt(1));
				table.setBodyHeight(cursor.getDouble(2));
				table.setWeightAm(cursor.getDouble(3));
				table.setWeightPm(cursor.getDouble(4));
				table.setFatPercentageAm(cursor.getDouble(5));
				table.setFatPercentagePm(cursor.getDouble(6));
				table.setComment(cursor.getString(7));
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		return table;
	}

	/**
	 * Removes the row for a date and seqno and returns the count deleted: 0 when nothing matches
	 * or an SQLException is caught.
	 */
	public int delete(String indivisual_date, int indivisual_seqno) {

		int result = 0;

		String where = COLUMN_DATE + " = ? and " 
				+ COLUMN_SEQNO + " = " + indivisual_seqno;
		String[] where_args = { String.valueOf(indivisual_date) };

		try{
			result = db.delete(TABLE_NAME , where, where_args);
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}

		return result;

	}

}

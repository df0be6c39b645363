/*
 * Exercises BodyWeightDba against the database DatabaseHelper creates: the key, the version 1
 * upgrade, insert, update, delete and each finder. setUp inserts six rows for users 1 and 2 out of
 * date order, with one zero AM weight (20240302) and one zero PM weight (20240301), so the sort
 * order and the AM and PM finders have something to prove. tearDown closes the shared connection;
 * the upgrade test swaps in its own.
 */
package kandy.android.bodyweightlite.database;

import static kandy.android.bodyweightlite.TestData.context;
import static kandy.android.bodyweightlite.TestData.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BodyWeightDbaTest {

    private SQLiteDatabase db;
    private BodyWeightDba dba;

    @Before
    public void setUp() {
        // The six rows below take rowids 1 to 6, which the insert test relies on.
        db = new DatabaseHelper(context()).getWritableDatabase();
        dba = new BodyWeightDba(db);
        dba.insert(row("20240301", 2, 70.0, 70.5, "b"));
        dba.insert(row("20240301", 1, 60.0, 0, "a"));
        dba.insert(row("20240215", 1, 59.0, 59.5, "c"));
        dba.insert(row("20240302", 1, 0, 60.5, ""));
        dba.insert(row("20240305", 1, 61.0, 61.5, "d"));
        dba.insert(row("20240310", 2, 71.0, 71.5, "e"));
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static List<String> keys(List<BodyWeightTable> rows) {
        List<String> keys = new ArrayList<String>();
        for (BodyWeightTable row : rows) {
            keys.add(row.getDate() + "/" + row.getSeqno());
        }
        return keys;
    }

    private long count() {
        // Counts rows straight from the table, without going through BodyWeightDba.
        return DatabaseUtils.queryNumEntries(db, "bodyweight");
    }

    @Test
    public void createMakesTableKeyedByDateAndSeqno() {
        List<String> key = new ArrayList<String>();
        // table_info gives each column's position in the primary key, zero for columns outside it;
        // the list comes out in column order.
        Cursor cursor = db.rawQuery("PRAGMA table_info(bodyweight)", null);
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("pk")) > 0) {
                key.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        cursor.close();
        assertEquals(List.of("date", "seqno"), key);
    }

    @Test
    public void upgradeFromVersion1MovesSeqno3To2() {
        // The helper's connection is closed and its file deleted, so a version 1 file built by
        // hand takes its place.
        db.close();
        context().deleteDatabase("data");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("data"), null);
        old.execSQL("create table bodyweight(date text not null, seqno integer, bodyheight real,"
                + " weightam real, weightpm real, fatpercentageam real, fatpercentagepm real,"
                + " comment text not null, primary key (date, seqno))");
        old.execSQL("insert into bodyweight values ('20100101', 3, 170, 60, 61, 20, 21, 'x')");
        old.execSQL("insert into bodyweight values ('20100102', 1, 170, 60, 61, 20, 21, 'y')");
        // Version 1 makes the next helper open run its upgrade to 2.
        old.setVersion(1);
        old.close();

        db = new DatabaseHelper(context()).getWritableDatabase();
        assertEquals(2, db.getVersion());
        // The seqno 3 row comes back as seqno 2; the seqno 1 row is unchanged.
        assertEquals(List.of("20100101/2", "20100102/1"), keys(new BodyWeightDba(db).findAll()));
    }

    @Test
    public void insertReturnsRowIdAndRefusesDuplicateOrNullComment() {
        // With six rows present the new rowid is 7. A repeated date and seqno, or a null comment,
        // gives -1 and adds nothing, and the first row's 62.0 survives the duplicate.
        assertEquals(7, dba.insert(row("20240401", 1, 62.0, 62.5, "f")));
        assertEquals(-1, dba.insert(row("20240401", 1, 99.0, 99.0, "dup")));
        assertEquals(-1, dba.insert(row("20240402", 1, 62.0, 62.5, null)));
        assertEquals(7, count());
        assertEquals(62.0, dba.findById("20240401", 1).getWeightAm(), 0);
    }

    @Test
    public void updateRewritesOnlyThatRow() {
        BodyWeightTable changed = row("20240301", 1, 58.0, 58.5, "new");
        changed.setBodyHeight(171.0);
        // update returns the number of rows changed: 1 here, leaving user 2's row on the same date
        // alone.
        assertEquals(1, dba.update(changed));
        BodyWeightTable read = dba.findById("20240301", 1);
        assertEquals("20240301", read.getDate());
        assertEquals(1, read.getSeqno());
        assertEquals(171.0, read.getBodyHeight(), 0);
        assertEquals(58.0, read.getWeightAm(), 0);
        assertEquals(58.5, read.getWeightPm(), 0);
        assertEquals("new", read.getComment());
        assertEquals(70.0, dba.findById("20240301", 2).getWeightAm(), 0);

        // No row has seqno 5, so 0 is returned and nothing is inserted, keeping the count at 6.
        assertEquals(0, dba.update(row("20240301", 5, 1, 1, "none")));
        assertEquals(6, count());
    }

    @Test
    public void deleteRemovesOnlyThatRow() {
        // Deleting the same key twice gives 1 then 0.
        assertEquals(1, dba.delete("20240301", 1));
        assertNull(dba.findById("20240301", 1));
        assertEquals(70.0, dba.findById("20240301", 2).getWeightAm(), 0);
        assertEquals(0, dba.delete("20240301", 1));
        assertEquals(5, count());
    }

    @Test
    public void findByIdAndFindDayAllReturnThatRow() {
        BodyWeightTable read = dba.findById("20240301", 2);
        assertEquals(170.5, read.getBodyHeight(), 0);
        assertEquals(70.0, read.getWeightAm(), 0);
        assertEquals(70.5, read.getWeightPm(), 0);
        assertEquals(20.1, read.getFatPercentageAm(), 0);
        assertEquals(20.2, read.getFatPercentagePm(), 0);
        assertEquals("b", read.getComment());
        // A key with no row gives null, not an empty object.
        assertNull(dba.findById("20240303", 1));

        // A row found still closes its cursor.
        List<Cursor> cursors = new ArrayList<Cursor>();
        // A cursor factory on a second connection records every cursor it makes. The first one is
        // the cursor findById used, so the test can check it was closed even though a row was
        // returned.
        SQLiteDatabase counted = SQLiteDatabase.openDatabase(db.getPath(), (database, driver, table, query) -> {
            cursors.add(new SQLiteCursor(driver, table, query));
            return cursors.get(cursors.size() - 1);
        }, SQLiteDatabase.OPEN_READWRITE);
        assertEquals("b", new BodyWeightDba(counted).findById("20240301", 2).getComment());
        assertTrue(cursors.get(0).isClosed());
        counted.close();

        // findDayAll matches both date and seqno, so user 1's row on the same date is left out.
        assertEquals(List.of("20240301/2"), keys(dba.findDayAll("20240301", 2)));
        assertTrue(dba.findDayAll("20240303", 1).isEmpty());
    }

    @Test
    public void findAllAndFindMonthAllOrderByDateThenSeqno() {
        // findAll sorts by date, then by seqno across users, even though setUp inserted 20240301/2
        // before 20240301/1.
        assertEquals(List.of("20240215/1", "20240301/1", "20240301/2", "20240302/1", "20240305/1", "20240310/2"),
                keys(dba.findAll()));
        // findMonthAll matches the yyyyMM prefix and one seqno; April has no rows.
        assertEquals(List.of("20240301/1", "20240302/1", "20240305/1"), keys(dba.findMonthAll("202403", 1)));
        assertEquals(List.of("20240301/2", "20240310/2"), keys(dba.findMonthAll("202403", 2)));
        assertTrue(dba.findMonthAll("202404", 1).isEmpty());
    }

    @Test
    public void findMoreDayReadsARunFromTheDate() {
        // Rows start on or after the date: from 20240216 the 20240215 row is skipped.
        // findMoreDayAm skips 20240302, whose AM is 0. findMoreDayPm with 2 from 20240101 returns
        // 20240215 and 20240302, passing over 20240301 whose PM is 0. So the middle number counts
        // rows with a reading, not days.
        assertEquals(List.of("20240301/1", "20240302/1"), keys(dba.findMoreDay("20240301", 2, 1)));
        assertEquals(List.of("20240301/1", "20240302/1", "20240305/1"), keys(dba.findMoreDay("20240216", 40, 1)));
        assertEquals(List.of("20240301/2", "20240310/2"), keys(dba.findMoreDay("20240301", 40, 2)));
        assertEquals(List.of("20240215/1", "20240301/1", "20240305/1"), keys(dba.findMoreDayAm("20240101", 40, 1)));
        assertEquals(List.of("20240215/1", "20240302/1"), keys(dba.findMoreDayPm("20240101", 2, 1)));
    }
}

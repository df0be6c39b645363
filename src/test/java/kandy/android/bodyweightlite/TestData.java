/*
 * Shared fixtures for the screen and database tests: the application context, a reset of the
 * static flags, table rows, private files and dates counted from today. Screen tests call reset in
 * setUp, and row with insert builds the data the screens and BodyWeightDba read.
 */
package kandy.android.bodyweightlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kandy.android.bodyweightlite.database.BodyWeightDba;
import kandy.android.bodyweightlite.database.BodyWeightTable;
import kandy.android.bodyweightlite.database.DatabaseHelper;
import kandy.android.bodyweightlite.graph.LineGraph;
import kandy.android.common.Common;

/** Rows, private files and the shared static state the screen tests start from. */
public class TestData {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Puts back each Common flag and the LineGraph statics the tests change, so a value such as
     * userNo 9 or a raised dataChange doesn't carry into the next test.
     */
    public static void reset() {
        Common.testMode = false;
        Common.userChange1 = Common.userChange2 = Common.setChange = Common.dataChange = false;
        Common.adGraphStart = true;
        Common.userNo = 1;
        LineGraph.type = "";
        LineGraph.maxDate = 40;
        LineGraph.maxWidth = 0;
        LineGraph.startType = "9";
        LineGraph.weightType = "0";
    }

    /**
     * Height 170.5 and fat 20.1 and 20.2 are fixed, which is why every exported line in BackUpTest
     * carries them.
     */
    public static BodyWeightTable row(String date, int seqno, double am, double pm, String comment) {
        BodyWeightTable row = new BodyWeightTable();
        row.setDate(date);
        row.setSeqno(seqno);
        row.setBodyHeight(170.5);
        row.setWeightAm(am);
        row.setWeightPm(pm);
        row.setFatPercentageAm(20.1);
        row.setFatPercentagePm(20.2);
        row.setComment(comment);
        return row;
    }

    public static void insert(BodyWeightTable... rows) {
        // Inserts through a new connection and closes it. The insert results are ignored, so a row
        // refused for a duplicate key goes missing without failing the caller.
        SQLiteDatabase db = new DatabaseHelper(context()).getWritableDatabase();
        BodyWeightDba dba = new BodyWeightDba(db);
        for (BodyWeightTable row : rows) {
            dba.insert(row);
        }
        db.close();
    }

    public static void writePrivate(String name, String text) throws IOException {
        // MODE_PRIVATE replaces earlier content, and Common.fileFound reads the file back.
        FileOutputStream out = context().openFileOutput(name, Context.MODE_PRIVATE);
        out.write(text.getBytes());
        out.close();
    }

    /** Today plus the given days, as yyyyMMdd. */
    public static String day(int offset) {
        // Calendar carries across month and year ends: day(-5) on the 3rd of a month gives a date
        // in the month before. Locale.US keeps the digits ASCII.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
    }
}

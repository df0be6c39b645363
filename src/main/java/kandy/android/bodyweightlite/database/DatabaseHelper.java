/*
 * Creates and migrates the SQLite database named data at schema version 2, which holds the
 * bodyweight table keyed by date and seqno that BodyWeightDba reads and writes.
 */
package kandy.android.bodyweightlite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "data";
    private static final int DATABASE_VERSION = 2;

    /**
     * The composite primary key allows one row per date and seqno pair, and the date and comment
     * columns reject null.
     */
    private static final String CREATE_BODYWEIGHT_TABLE_SQL = ""
        + "create table bodyweight("
            + "date text not null,"
            + " seqno integer,"
            + " bodyheight real,"
            + " weightam real,"
            + " weightpm real,"
            + " fatpercentageam real,"
            + " fatpercentagepm real,"
            + " comment text not null,"
            + " primary key (date, seqno))";

    public DatabaseHelper (Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // endTransaction in the finally block commits only when execSQL succeeded and rolls back
        // otherwise.
        db.beginTransaction();
        try {
            db.execSQL(CREATE_BODYWEIGHT_TABLE_SQL);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // バージョン１のユーザーがバージョン２に変えた場合の処理
        if (oldVersion == 1 && newVersion == 2) {
            // Only a direct step from version 1 to 2 is handled; any other version pair leaves the
            // data unchanged.
            db.execSQL("UPDATE bodyweight SET seqno = 2 WHERE seqno = 3 ");
        }
    }

}

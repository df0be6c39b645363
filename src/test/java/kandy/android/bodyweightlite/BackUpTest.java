/*
 * Drives the backup screen through Robolectric. Each test seeds rows, private files or stamped
 * backup files, then opens the activity and presses a button and its confirmation dialog. It then
 * checks toasts, spinner contents, files on disk and the database. A backup is three files sharing
 * a twelve-digit stamp: the rows in stamp.csv, the settings in stamp_st.csv and the users in
 * stamp_ur.csv. setUp clears the shared static flags first, because the screen reads and raises
 * them and every test runs in one process. Button presses go through run, which idles the main
 * looper until the worker's toast appears.
 */
package kandy.android.bodyweightlite;

import static kandy.android.bodyweightlite.TestData.context;
import static kandy.android.bodyweightlite.TestData.insert;
import static kandy.android.bodyweightlite.TestData.row;
import static kandy.android.bodyweightlite.TestData.writePrivate;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kandy.android.bodyweightlite.database.BodyWeightDba;
import kandy.android.bodyweightlite.database.BodyWeightTable;
import kandy.android.bodyweightlite.database.DatabaseHelper;
import kandy.android.common.Common;

@RunWith(RobolectricTestRunner.class)
public class BackUpTest {

    /** A removable SD card: a second external files dir beside the device's own. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowSdCard extends ShadowContextImpl {
        /**
         * Takes the device dir Robolectric would return and adds a sibling named sdcard. The
         * sibling is marked removable, so Common's split by Environment.isExternalStorageRemovable
         * files it under the SD card list and keeps the first dir as device storage.
         */
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File device = super.getExternalFilesDirs(type)[0];
            File card = new File(device.getParentFile(), "sdcard");
            card.mkdirs();
            ShadowEnvironment.setExternalStorageRemovable(card, true);
            return new File[] {device, card};
        }
    }

    /**
     * Set by open; tests read the screen's views through it.
     */
    private BackUp backUp;

    @Before
    public void setUp() {
        // Static flags in Common and LineGraph outlive a test in the same JVM, so each test starts
        // from the values TestData.reset puts back.
        TestData.reset();
    }

    /**
     * Without ShadowSdCard this is the only external files dir, and Common treats it as device
     * storage because it isn't removable.
     */
    private static File device() {
        return context().getExternalFilesDirs(null)[0];
    }

    private static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes());
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    /**
     * Of the four rows, only the first and last pass BackUp.checkBodyWeight: the second has 6.0.1
     * as its AM weight and the third a seven-digit date, so an import adds two rows. The first row
     * carries #KANMA# where its comment has a comma, and the last has PM weight 0.0 and an empty
     * comment.
     */
    private static void writeBackup(File dir, String stamp) throws Exception {
        write(dir, stamp + ".csv", "20240101,1,170.5,60.0,60.5,20.1,20.2,a#KANMA#b\n"
                + "20240102,1,170.5,6.0.1,60.5,20.1,20.2,two points\n"
                + "2024013,1,170.5,60.0,60.5,20.1,20.2,short date\n"
                + "20240103,2,170.5,70.0,0.0,20.1,20.2,\n");
        write(dir, stamp + "_st.csv", "#1,1\n#5,3\n");
        write(dir, stamp + "_ur.csv", "1,Taro\n");
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so the spinners are filled
        // before a test reads them.
        backUp = Robolectric.buildActivity(BackUp.class).setup().get();
    }

    private Spinner spinner(int id) {
        return backUp.findViewById(id);
    }

    private static List<Object> items(Spinner spinner) {
        // Collects the adapter items in position order, so list order is part of every assertion
        // on them.
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    /** Presses the button, then the dialog's OK or Cancel, and waits for the worker's toast. */
    private void run(int buttonId, int which) throws Exception {
        // Clearing first makes the loop below wait for this press's toast, not one left by opening
        // the screen or an earlier run.
        ShadowToast.reset();
        backUp.findViewById(buttonId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // which is a DialogInterface button constant, BUTTON_POSITIVE or BUTTON_NEGATIVE.
        dialog.getButton(which).performClick();
        // At most 500 rounds of idling plus 10 ms sleep, about five seconds; if no toast comes,
        // the loop ends and the caller's assertions fail instead of the test hanging.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static List<BodyWeightTable> rows() {
        // A fresh connection reads every row the screen has written and is closed again before
        // returning.
        SQLiteDatabase db = new DatabaseHelper(context()).getWritableDatabase();
        List<BodyWeightTable> rows = new BodyWeightDba(db).findAll();
        db.close();
        return rows;
    }

    @Test
    public void opensAndListsStorage() {
        open();
        Spinner storage = spinner(R.id.selectstorage);
        // With no removable dir the storage spinner holds only the not-found message and is
        // disabled. With no backups, import and delete are off too.
        assertEquals(Arrays.asList("SD card not found"), items(storage));
        assertFalse(storage.isEnabled());
        assertFalse(backUp.findViewById(R.id.importButton).isEnabled());
        assertFalse(backUp.findViewById(R.id.deleteButton).isEnabled());
    }

    @Test
    public void listsOneEntryPerBackupStamp() throws Exception {
        // Two stamps of three files each give two entries, newest stamp first. notes.csv has no
        // stamp name and is not listed.
        writeBackup(device(), "202401311530");
        writeBackup(device(), "202402011200");
        write(device(), "notes.csv", "x");
        open();
        List<Object> stamps = Arrays.asList("202402011200", "202401311530");
        assertEquals(stamps, items(spinner(R.id.input_file)));
        assertEquals(stamps, items(spinner(R.id.delete_file)));
        assertTrue(backUp.findViewById(R.id.importButton).isEnabled());
        assertTrue(backUp.findViewById(R.id.deleteButton).isEnabled());
    }

    @Test
    @Config(shadows = ShadowSdCard.class)
    public void sdCardIsListedExportedAndImported() throws Exception {
        // Index 1 is the sdcard dir that ShadowSdCard adds.
        File card = context().getExternalFilesDirs(null)[1];
        writeBackup(card, "202401311530");
        // This row shows that import adds to the table rather than replacing it: one kept row plus
        // two valid backup rows makes three.
        insert(row("20230505", 1, 60.0, 60.5, "kept"));
        open();
        Spinner storage = spinner(R.id.selectstorage);
        assertEquals(Arrays.asList("Device storage", "SD card"), items(storage));
        assertTrue(storage.isEnabled());
        // Device storage is selected first and holds no backups, so the import list starts empty.
        assertTrue(items(spinner(R.id.input_file)).isEmpty());

        storage.setSelection(1);
        // Idling lets the spinner's selection listener run and refill the file lists from the
        // card.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("202401311530"), items(spinner(R.id.input_file)));

        run(R.id.importButton, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, rows().size());
        run(R.id.exportButton, DialogInterface.BUTTON_POSITIVE);
        String stamp = ((EditText) backUp.findViewById(R.id.exportfilename)).getText().toString();
        assertTrue(new File(card, stamp + ".csv").exists());
        // The export went to the selected card, so device storage stays empty.
        assertEquals(0, device().list().length);
    }

    @Test
    public void exportWritesEveryRowAndBothSettingsFiles() throws Exception {
        // The rows are inserted out of date order and come out sorted by date. The comma in a,b is
        // written as #KANMA#, so every line keeps eight cells, and the zero PM weight is written
        // as 0.0.
        insert(row("20240102", 2, 70.0, 0, ""), row("20240101", 1, 60.0, 60.5, "a,b"));
        writePrivate("set.txt", "#1,0\n#5,2\n");
        writePrivate("user.txt", "1,Taro\n2,Hanako\n");
        open();
        run(R.id.exportButton, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Export finished.", ShadowToast.getTextOfLatestToast());
        String stamp = ((EditText) backUp.findViewById(R.id.exportfilename)).getText().toString();
        // The field shows the twelve-digit stamp shared by all three exported files.
        assertTrue(stamp.matches("[0-9]{12}"));
        assertEquals("20240101,1,170.5,60.0,60.5,20.1,20.2,a#KANMA#b\n"
                + "20240102,2,170.5,70.0,0.0,20.1,20.2,\n", read(device(), stamp + ".csv"));
        assertEquals("#1,0\n#5,2\n", read(device(), stamp + "_st.csv"));
        assertEquals("1,Taro\n2,Hanako\n", read(device(), stamp + "_ur.csv"));
    }

    @Test
    public void exportWithoutRowsSaysDataNotFound() throws Exception {
        open();
        run(R.id.exportButton, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Data not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importInsertsValidRowsAndRestoresSettings() throws Exception {
        writeBackup(device(), "202401311530");
        open();
        run(R.id.importButton, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Import finished.", ShadowToast.getTextOfLatestToast());
        List<BodyWeightTable> rows = rows();
        // Only the two rows that pass the check are inserted. The first comes back with its comma
        // restored and seqno 1, the second with seqno 2 and an empty comment.
        assertEquals(2, rows.size());
        assertEquals("20240101", rows.get(0).getDate());
        assertEquals("a,b", rows.get(0).getComment());
        assertEquals(60.5, rows.get(0).getWeightPm(), 0);
        assertEquals(2, rows.get(1).getSeqno());
        assertEquals("", rows.get(1).getComment());
        // The settings and users files are overwritten with the backup's text as it stands, and
        // both user-change flags are raised.
        assertEquals("#1,1\n#5,3\n", Common.fileFound(context(), "set.txt"));
        assertEquals("1,Taro\n", Common.fileFound(context(), "user.txt"));
        assertTrue(Common.userChange1 && Common.userChange2);
    }

    @Test
    public void deleteRemovesTheStampsFilesAndEntry() throws Exception {
        writeBackup(device(), "202401311530");
        writeBackup(device(), "202402011200");
        open();
        // delete_file lists newest first, so position 1 is the older stamp 202401311530, and all
        // three of its files go.
        spinner(R.id.delete_file).setSelection(1);
        run(R.id.deleteButton, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Backup deleted.", ShadowToast.getTextOfLatestToast());
        String[] left = device().list();
        Arrays.sort(left);
        assertArrayEquals(new String[] {"202402011200.csv", "202402011200_st.csv", "202402011200_ur.csv"}, left);
        assertEquals(Arrays.asList("202402011200"), items(spinner(R.id.input_file)));

        // Deleting again removes the only stamp left, leaving nothing to import or delete, so both
        // buttons turn off.
        run(R.id.deleteButton, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, device().list().length);
        assertFalse(backUp.findViewById(R.id.importButton).isEnabled());
        assertFalse(backUp.findViewById(R.id.deleteButton).isEnabled());
    }

    @Test
    public void cancelOnEachDialogChangesNothing() throws Exception {
        writeBackup(device(), "202401311530");
        insert(row("20230505", 1, 60.0, 60.5, "kept"));
        open();
        for (int button : new int[] {R.id.exportButton, R.id.importButton, R.id.deleteButton}) {
            // Each dialog's Cancel still ends in a toast.
            run(button, DialogInterface.BUTTON_NEGATIVE);
            assertEquals("Cancelled.", ShadowToast.getTextOfLatestToast());
        }
        // This last idle lets any posted work finish before the test checks that the three backup
        // files, the one row and the user flag are untouched.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, device().list().length);
        assertEquals(1, rows().size());
        assertFalse(Common.userChange1);
    }

    @Test
    public void checkBodyWeightRefusesMalformedRows() {
        // A valid row has eight cells; a number may have no digits before or after its point (.5,
        // 20.) or no point at all (60).
        String[] valid = {"20240101", "1", "170.5", "60", "60.5", ".5", "20.", "c"};
        assertTrue(BackUp.checkBodyWeight(valid));
        assertFalse(BackUp.checkBodyWeight(Arrays.copyOf(valid, 7)));
        String[] data = valid.clone();
        data[0] = "2024011";
        assertFalse(BackUp.checkBodyWeight(data));
        // Every numeric field from seqno to PM fat refuses an empty cell, two points, a letter or
        // a lone point.
        for (int field = 1; field < 7; field++) {
            for (String bad : new String[] {"", "6.0.1", "6a", "."}) {
                data = valid.clone();
                data[field] = bad;
                assertFalse(field + " " + bad, BackUp.checkBodyWeight(data));
            }
        }
        data = valid.clone();
        // Seqno also refuses a point, while the other numeric fields accept both 60 and .5.
        data[1] = "1.0";
        assertFalse(BackUp.checkBodyWeight(data));
    }
}

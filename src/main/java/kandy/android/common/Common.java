package kandy.android.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Flags shared between the screens and the helpers they call.
 */
public class Common {

    // When true the screens skip the ad banner.
    public static boolean testMode = false;
    // Raised when the user data, the user (for the graph), the settings or the data change.
    public static boolean userChange1 = false;
    public static boolean userChange2 = false;
    public static boolean setChange = false;
    public static boolean dataChange = false;
    // The graph screen loads its banner on its first resume.
    public static boolean adGraphStart = true;
    // seqno of the user shown; 9 means nobody is logged in.
    public static int userNo = 1;

    /**
     * differenceDays parses this pattern, and dateEditYMD produces it.
     */
    private static final String YMD = "yyyy/MM/dd";

    // The value with exactly that many decimals, in the device locale.
    public static String decimalFormat(double value, int digits) {
        // digits goes into the pattern, so 2 gives "%.2f". 60.456 becomes "60.46", or "60,46" in a
        // locale that uses a decimal comma.
        return String.format(Locale.getDefault(), "%." + digits + "f", value);
    }

    /**
     * Large and xlarge screens give BIG; small and normal give NORMAL. The mask drops the other
     * screenLayout bits before comparing.
     */
    public static String screenSize(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "BIG" : "NORMAL";
    }

    /**
     * Sorts a copy in reverse String order and leaves the argument as it was. yyyyMMddHHmm stamps
     * come out newest first, so "202402011200" comes before "202401311530".
     */
    public static String[] sortStringDesc(String[] names) {
        String[] sorted = names.clone();
        Arrays.sort(sorted, Collections.reverseOrder());
        return sorted;
    }

    // The app's files dirs on device storage.
    public static List<String> getinsideStorageFilesDirPathListForLollipop(Context context) {
        return filesDirPathList(context, false);
    }

    // The app's files dirs on removable SD cards, empty when there is none.
    public static List<String> getSdCardFilesDirPathListForLollipop(Context context) {
        return filesDirPathList(context, true);
    }

    /**
     * getExternalFilesDirs can hold null entries for storage that isn't mounted, so those are
     * skipped.
     */
    private static List<String> filesDirPathList(Context context, boolean removable) {
        List<String> paths = new ArrayList<String>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir) == removable) {
                paths.add(dir.getPath());
            }
        }
        // The device list is never empty, because it falls back to the internal files dir. The SD
        // card list may be empty.
        if (paths.isEmpty() && !removable) {
            paths.add(context.getFilesDir().getPath());
        }
        return paths;
    }

    // yyyyMMdd to the form differenceDays reads.
    public static String dateEditYMD(String date) {
        // Needs at least 8 characters, or substring throws. "20240131" gives "2024/01/31".
        return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
    }

    // Whole days from earlier to later, positive when later is later.
    public static int differenceDays(String later, String earlier) throws ParseException {
        // Locale.US keeps the digits readable in any device locale. UTC means a daylight-saving
        // shift can't make a 23-hour day, which would truncate to one day short.
        SimpleDateFormat format = new SimpleDateFormat(YMD, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long millis = format.parse(later).getTime() - format.parse(earlier).getTime();
        // Division truncates. 2024/03/01 minus 2024/02/28 is 2 days, because 2024 is a leap year.
        return (int) (millis / (24L * 60 * 60 * 1000));
    }

    public static String monthName(int month) {
        // month is 1-based and always gives the English name: 1 gives "January", and 0 throws.
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month - 1];
    }

    // The text of a private file, "" when there is none.
    public static String fileFound(Context context, String name) {
        // Any IOException, a missing file included, gives "", so a caller can't tell a missing
        // file from an empty one.
        try {
            FileInputStream in = context.openFileInput(name);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            return new String(buffer);
        } catch (IOException e) {
            return "";
        }
    }

    // The rows of a comma separated text, each with that many cells, none null.
    public static String[][] csvRead(String text, int columns) {
        // trim drops the trailing newline so it adds no empty row. An empty text still gives one
        // row of empty cells.
        String[] lines = text.trim().split("\n");
        String[][] csv = new String[lines.length][columns];
        for (int i = 0; i < lines.length; i++) {
            // The -1 limit keeps trailing empty cells, so "a,," has three cells. Short rows are
            // padded with "" and extra cells are dropped. trim also strips a \r left by CRLF
            // lines.
            String[] cells = lines[i].split(",", -1);
            for (int j = 0; j < columns; j++) {
                csv[i][j] = j < cells.length ? cells[j].trim() : "";
            }
        }
        return csv;
    }
}

package kandy.android.bodyweightlite;

/**
 * Calendar helpers for the screens.
 */
public class CalendarList {

    /**
     * Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
     */
    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}

/*
 * Opens the graph screen over seeded rows and a settings file, then checks the drawn bitmaps pixel
 * by pixel, the title button text and the toasts. Native graphics mode makes the bitmaps hold real
 * pixels. Each test writes set.txt before building the activity, because the screen reads it while
 * starting. pick and choose drive the date picker and the AM/PM dialog, each of which redraws the
 * graph. setUp resets the LineGraph statics a test leaves behind, such as weightType.
 */
package kandy.android.bodyweightlite.graph;

import static kandy.android.bodyweightlite.TestData.context;
import static kandy.android.bodyweightlite.TestData.day;
import static kandy.android.bodyweightlite.TestData.insert;
import static kandy.android.bodyweightlite.TestData.row;
import static kandy.android.bodyweightlite.TestData.writePrivate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kandy.android.bodyweightlite.R;
import kandy.android.bodyweightlite.TestData;
import kandy.android.common.Common;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineGraphTest {

    /**
     * Kept so tests can pause, resume and destroy the same activity.
     */
    private ActivityController<LineGraph> controller;
    private LineGraph graph;

    @Before
    public void setUp() {
        TestData.reset();
    }

    private void open(String settings) throws Exception {
        // Written before buildActivity so the first drawing uses these settings.
        writePrivate("set.txt", settings);
        controller = Robolectric.buildActivity(LineGraph.class).setup();
        graph = controller.get();
    }

    private Bitmap bitmap(int id) {
        // image_2 holds the plotted line; image_1 is the 60 px strip beside it, read at its right
        // edge for the axis colour.
        return ((BitmapDrawable) ((ImageView) graph.findViewById(id)).getDrawable()).getBitmap();
    }

    private int line(int x, int y) {
        return bitmap(R.id.image_2).getPixel(x, y);
    }

    // A day without a reading: the line crosses it, but no red dot marks it.
    private static void assertLineOnly(int pixel) {
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 100);
    }

    private String title() {
        return ((Button) graph.findViewById(R.id.titleButton1)).getText().toString();
    }

    /**
     * Gives the day graph's title text, for example 20230112 becomes January 12, 2023.
     */
    private static String usDate(String yyyyMMdd) throws Exception {
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.US)
                .format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(yyyyMMdd));
    }

    private void pick(int year, int month, int day) {
        graph.findViewById(R.id.titleButton1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so April is passed as 3.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int buttonId) {
        graph.findViewById(R.id.titleButton2).performClick();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    private boolean background(int drawableId) {
        // Compares the pixels of the button's background with those of the drawable.
        Bitmap shown = ((BitmapDrawable) graph.findViewById(R.id.titleButton2).getBackground()).getBitmap();
        return shown.sameAs(((BitmapDrawable) context().getDrawable(drawableId)).getBitmap());
    }

    @Test
    public void opensWithBitmaps() throws Exception {
        insert(row(day(0), 1, 60.0, 60.4, ""));
        open("#1,0\n#2,0\n#3,0\n#5,9\n");
        // image_2 is 40 * 2 * 40 = 3200 px wide: two 40 px columns, AM and PM, for each of 40
        // days.
        assertEquals(60, bitmap(R.id.image_1).getWidth());
        assertEquals(510, bitmap(R.id.image_1).getHeight());
        assertEquals(40 * 2 * 40, bitmap(R.id.image_2).getWidth());
        // A bitmap that can't be made leaves none, not the one drawn before.
        assertNull(new Graph1(0, 510, context(), new String[0][], new String[] {"", ""}, "9").getGraph());
    }

    @Test
    public void dayGraphDrawsOneColumnADayFromTheStartDay() throws Exception {
        // The day -7 row is left out, so the title and first column are day -5; user 2's row is
        // not drawn for user 1.
        insert(row(day(-7), 1, 70.0, 70.0, "before the start"), row(day(-4), 2, 65.0, 65.0, "user 2"),
                row(day(-5), 1, 60.0, 60.4, ""), row(day(-3), 1, 60.8, 61.0, ""));
        open("#1,0\n#2,1\n#3,0\n#5,9\n");
        assertEquals(usDate(day(-5)), title());
        assertEquals(3200, bitmap(R.id.image_2).getWidth());
        // AM and PM of the first day, then a blank day the line only crosses, then the third day.
        assertEquals(Color.RED, line(20, 400));
        assertEquals(Color.RED, line(60, 320));
        assertLineOnly(line(100, 295));
        assertLineOnly(line(140, 270));
        assertEquals(Color.RED, line(180, 240));
        assertEquals(Color.RED, line(220, 200));
    }

    @Test
    public void dayGraphWithoutRowsShowsTheStartDay() throws Exception {
        // With no rows the screen toasts and still titles the start day, here 30 days before
        // today.
        open("#1,0\n#2,4\n");
        assertEquals("Data not found.", ShadowToast.getTextOfLatestToast());
        assertEquals(usDate(day(-30)), title());
    }

    @Test
    public void monthGraphHasOneColumnADayOfThatMonth() throws Exception {
        insert(row("20250403", 1, 60.0, 0, ""), row("20250410", 1, 61.0, 0, ""),
                row("20250407", 2, 80.0, 0, "user 2"), row("20240405", 1, 70.0, 0, "a year before"),
                row("20241215", 1, 62.0, 0, ""));
        open("#1,1\n#3,1\n#5,9\n");
        // Any day of April gives the same month graph.
        pick(2025, 4, 20);
        assertEquals("April 2025", title());
        // April's 30 days are 40 px each, and a row on day d sits at x (d-1)*40+20, so the 3rd is
        // at 100 and the 10th at 380. User 2's row and the 2024 row are not drawn.
        assertEquals(30 * 40, bitmap(R.id.image_2).getWidth());
        assertEquals(Color.RED, line(100, 400));
        assertEquals(Color.RED, line(380, 200));

        pick(2024, 2, 1);
        // Leap-year February has 29 columns; February 2023 has 28.
        assertEquals(29 * 40, bitmap(R.id.image_2).getWidth());
        pick(2023, 2, 1);
        assertEquals(28 * 40, bitmap(R.id.image_2).getWidth());

        ShadowToast.reset();
        pick(2023, 12, 1);
        // December 2023 has no rows, because the 20241215 row is in another year.
        assertEquals("Data not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amPmDialogPicksTheRowsAndTheButtonBackground() throws Exception {
        // Day -5 has only an AM reading, day -4 only PM, and day -3 both.
        insert(row(day(-5), 1, 60.0, 0, ""), row(day(-4), 1, 0, 61.0, ""), row(day(-3), 1, 60.5, 60.5, ""));
        open("#1,0\n#2,1\n#3,0\n#5,9\n");
        assertTrue(background(R.drawable.button_wbsm));

        // AM only gives one 40 px column per day, 1600 px in all. Day -5's 60.0 is at x 20 and day
        // -3's 60.5 at x 100, while day -4 has no AM reading.
        choose(R.id.button_2);
        assertEquals("1", LineGraph.weightType);
        assertTrue(background(R.drawable.button_wbs));
        assertEquals(usDate(day(-5)), title());
        assertEquals(40 * 40, bitmap(R.id.image_2).getWidth());
        assertEquals(Color.RED, line(20, 400));
        assertEquals(Color.RED, line(100, 300));

        // PM only: the first PM reading is on day -4, so the title moves there and its 61.0 is the
        // first point.
        choose(R.id.button_3);
        assertEquals("2", LineGraph.weightType);
        assertTrue(background(R.drawable.button_wbm));
        assertEquals(usDate(day(-4)), title());
        assertEquals(Color.RED, line(20, 300));

        choose(R.id.button_1);
        assertEquals("0", LineGraph.weightType);
        assertTrue(background(R.drawable.button_wbsm));
        assertEquals(usDate(day(-5)), title());
        // With both readings again, the width is back to two columns a day.
        assertEquals(80 * 40, bitmap(R.id.image_2).getWidth());
    }

    @Test
    public void pickedDateRedrawsTheDayGraphFromThatDay() throws Exception {
        insert(row("20230110", 1, 60.0, 60.0, ""), row("20230112", 1, 61.0, 61.0, ""));
        open("#1,0\n#3,1\n");
        // There is no row on the 11th, so the graph starts at the next row, the 12th; picking the
        // 9th starts it at the 10th.
        pick(2023, 1, 11);
        assertEquals("January 12, 2023", title());
        pick(2023, 1, 9);
        assertEquals("January 10, 2023", title());
        assertEquals(Color.RED, line(20, 400));
    }

    @Test
    public void colourSettingPicksAxisAndLineColour() throws Exception {
        insert(row(day(0), 1, 60.0, 60.0, ""));
        String[] settings = {"1", "2", "3", "7"};
        // Each colour setting paints the image_1 edge pixel and image_2 at (10, 100) in the
        // matching colour. The activity is destroyed before the next open.
        int[] colours = {Color.RED, Color.rgb(255, 140, 0), Color.rgb(0, 100, 0), Color.BLUE};
        for (int i = 0; i < settings.length; i++) {
            open("#1,0\n#5," + settings[i] + "\n");
            assertEquals(colours[i], bitmap(R.id.image_1).getPixel(59, 100));
            assertEquals(colours[i], line(10, 100));
            controller.destroy();
        }
    }

    @Test
    public void resumeRedrawsWhenAFlagIsSetAndLoadsTheAdOnce() throws Exception {
        insert(row(day(0), 1, 60.0, 60.0, ""));
        open("#1,0\n#5,7\n");
        // With testMode off the ad view shows a gray background, and the first resume clears
        // adGraphStart.
        assertEquals(Color.GRAY, ((ColorDrawable) graph.findViewById(R.id.adView).getBackground()).getColor());
        assertFalse(Common.adGraphStart);

        String[] flags = {"userChange2", "setChange", "dataChange"};
        String[] settings = {"1", "2", "3"};
        for (int i = 0; i < flags.length; i++) {
            writePrivate("set.txt", "#1,0\n#5," + settings[i] + "\n");
            // Each flag is set by name through reflection. A resume with it raised redraws with
            // the new, non-blue colour and clears all three flags.
            Common.class.getField(flags[i]).setBoolean(null, true);
            controller.pause().resume();
            assertNotEquals(Color.BLUE, bitmap(R.id.image_1).getPixel(59, 100));
            assertFalse(Common.userChange2 || Common.setChange || Common.dataChange);
        }
        writePrivate("set.txt", "#1,0\n#5,7\n");
        // With no flag raised the resume keeps the earlier drawing, so the blue setting just
        // written doesn't show.
        controller.pause().resume();
        assertNotEquals(Color.BLUE, bitmap(R.id.image_1).getPixel(59, 100));

        controller.pause().stop().destroy();
        // Destroying the activity leaves image_1 with no drawable.
        assertNull(((ImageView) graph.findViewById(R.id.image_1)).getDrawable());
    }

    @Test
    public void userNo9ShowsTheLoginMessage() throws Exception {
        // userNo 9 makes the screen ask for a log-in as it opens.
        Common.userNo = 9;
        open("#1,0\n");
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
    }
}

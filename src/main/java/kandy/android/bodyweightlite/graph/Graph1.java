/*
 * Renders the frame of a weight chart into a new bitmap. It picks a bitmap format from the screen
 * size and a paint colour from a code, then scans the weight table for its smallest and largest
 * nonzero value and, from their spread, chooses one of three vertical scales. It then draws the
 * axis rules, whole-number labels 100 px apart with decimal tick labels between them, and two
 * footer strings. The bitmap lives in a static field shared by every instance, so getGraph returns
 * whatever the latest constructor left there, null if that allocation failed. Which table columns
 * are scanned depends on the static LineGraph.weightType read during construction.
 */
package kandy.android.bodyweightlite.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import kandy.android.common.Common;

public class Graph1
{
   /**
    * Static, so every Graph1 writes the same slot; building a second graph replaces the first
    * one's bitmap for all callers of getGraph.
    */
   public  static Bitmap       bmp;
   /**
    * Marks a blank table cell; a row whose column 3 equals this is skipped before any number is
    * parsed.
    */
   private final String        EMPTY = "";

   //************************************************************************************************************************
    public Graph1(int          canvasWidth,
                  int          canvasHeight,
                  Context      context,
                  String[][]   query,
                  String[]     footerArr,
                  String       selectedColor)
    {
       // Only the exact string "BIG" selects the 4-byte-per-pixel ARGB_8888 format; any other
       // result uses ARGB_4444 at 2 bytes per pixel, halving memory at the cost of colour depth.
       String screenSize = Common.screenSize(context);

       try {
           if (screenSize.equals("BIG")) {
               bmp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
           } else
               bmp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
       } catch (Exception | OutOfMemoryError e) {
           // No bitmap could be made: none is kept and nothing is drawn.
           bmp = null;
           return;
       }

       Canvas      canvas    = new Canvas(bmp);
       Paint       paint     = new Paint();

       // FILL makes each drawRect below a solid bar rather than an outline.
       paint.setStyle(Paint.Style.FILL);

       // Colour codes "1", "2" and "3" map to red, rgb(255,140,0) and dark green; any other value,
       // including an unknown code, falls back to blue.
       if (selectedColor.equals("1")) {
          paint.setColor(Color.RED);
       }
       else if (selectedColor.equals("2")) {
           paint.setColor(Color.rgb(255, 140, 0));
       }
       else if (selectedColor.equals("3")) {
          paint.setColor(Color.rgb(0, 100, 0));
       }
       else paint.setColor(Color.BLUE);

       // If no nonzero weight is found, both bounds stay 0. The range is then 0, giving SMALL,
       // axisBase 0.2 and labels 1.5, 1.0, 0.5, 0.0.
       double   minWeight = 0;
       double   maxWeight = 0;
       boolean  flagMin = true;
       boolean  flagMax = true;


       // Graph bounds.

       for (int i=0; i<query.length; ++i) {

           // Column 3 must hold a number whenever it is not blank, since Double.valueOf throws
           // NumberFormatException on other text.
           if (!query[i][3].equals(EMPTY)) {

               // Mode "1" reads only column 3, mode "2" only column 4, and any other mode folds
               // both columns into one shared min/max.
               if (LineGraph.weightType.equals("1")) {

                   // Zero readings are ignored so an unrecorded value cannot drag the minimum down
                   // to 0.
                   if (Double.valueOf(query[i][3]) != 0) {

                       // The first nonzero value seeds both bounds; without this, the 0 start
                       // would stay as the minimum.
                       if (flagMin) {

                           maxWeight = minWeight = Double.valueOf(query[i][3]);

                           flagMin = false;
                       }

                       if (Double.valueOf(query[i][3]) < minWeight) minWeight = Double.valueOf(query[i][3]);

                       if (Double.valueOf(query[i][3]) > maxWeight) maxWeight = Double.valueOf(query[i][3]);
                   }
               }

               else if (LineGraph.weightType.equals("2")) {

                   if (Double.valueOf(query[i][4]) != 0) {

                       if (flagMin) {

                           maxWeight = minWeight = Double.valueOf(query[i][4]);

                           flagMin = false;
                       }

                       if (Double.valueOf(query[i][4]) < minWeight) minWeight = Double.valueOf(query[i][4]);

                       if (Double.valueOf(query[i][4]) > maxWeight) maxWeight = Double.valueOf(query[i][4]);
                   }
               }

               else {

                   if (Double.valueOf(query[i][3]) != 0) {

                       // Requiring both flags means the bounds are seeded exactly once: whichever
                       // column first gives a nonzero value clears one flag, and the guard then
                       // fails for the other.
                       if (flagMin && flagMax) {

                           maxWeight = minWeight = Double.valueOf(query[i][3]);

                           flagMin = false;
                       }

                       if (Double.valueOf(query[i][3]) < minWeight) minWeight = Double.valueOf(query[i][3]);

                       if (Double.valueOf(query[i][3]) > maxWeight) maxWeight = Double.valueOf(query[i][3]);
                   }

                   if (Double.valueOf(query[i][4]) != 0) {

                       if (flagMin && flagMax) {

                           maxWeight = minWeight = Double.valueOf(query[i][4]);

                           flagMax = false;
                       }

                       if (Double.valueOf(query[i][4]) < minWeight) minWeight = Double.valueOf(query[i][4]);

                       if (Double.valueOf(query[i][4]) > maxWeight) maxWeight = Double.valueOf(query[i][4]);
                   }
               }
           }
       }


       String   graphSize   = "SMALL";
       // Example: bounds 70.0 and 72.0 give range 2.0, so MIDDLE; 70.0 and 74.0 give 4.0, so BIG.
       // The thresholds sit 0.001 above 1.8 and 3.4, so a range that is a hair over 1.8 through
       // floating-point error still stays SMALL.
       double   weightRange = maxWeight - minWeight;

       if (weightRange >= 1.801) graphSize = "MIDDLE";
       if (weightRange >= 3.401) graphSize = "BIG";


       // Graph "OX".

       canvas.drawRect(0, 460, 58, 462, paint);
       // The three horizontal rules span x 0 to 58, left of the vertical axis at x 58 to 60. The
       // two footer strings are drawn at y 478 and 498, just above the lower two rules.
       canvas.drawRect(0, 480, 58, 481, paint);
       canvas.drawRect(0, 500, 58, 501, paint);


       // Graph "OY".

       canvas.drawRect(58, 0, 60, canvasHeight - 9, paint);


       // Margin added to minWeight before truncating to the lowest whole label: 0.2 on the fine
       // SMALL scale, 0.5 on the coarser ones.
       double basic = 0;

       if (graphSize.equals("SMALL")) {

           basic = 0.2;

       }

       else if (graphSize.equals("MIDDLE")){

           basic = 0.5;

       }

       else {

           basic = 0.5;

       }

       // The axis starts from minWeight plus a margin and is truncated to a whole number. Example,
       // SMALL: minWeight 70.1 gives axisBase 70.3 and max 70. The fraction .3 is below .401, so the
       // labels read 71.5, 71.0, 70.5, 70.0.
       double    axisBase = minWeight + basic;
       // The cast truncates toward zero, which for positive weights is the whole-number part of
       // axisBase.
       int       max      = (int) axisBase;
       int       topOffset;


       if (graphSize.equals("SMALL")) {

           // Example: minWeight 70.3 gives axisBase 70.5. The fraction .5 takes the else branch, so
           // the labels read 72.0, 71.5, 71.0, 70.5 with half-unit steps shifted up.
           if (axisBase - max < 0.401) {

               // Text on the small graph.

               paint.setTextSize(20);
               // A label below 100 is indented 10 px more, so two-digit labels start at x 15 and
               // three-digit ones at x 5. Example: max 99 draws "100.5" at x 5 but "99.0" at x 15.
               topOffset        = max + 1 < 100 ? 10 : 0;
               int upperOffset  = max + 1 < 100 ? 10 : 0;
               int lowerOffset  = max < 100 ? 10 : 0;
               int bottomOffset = max < 100 ? 10 : 0;

               String   t     = String.valueOf(max + 1) + ".5";
               String   t2    = String.valueOf(max + 1) + ".0";
               String   s2    = String.valueOf(max) + ".5";
               String   s     = String.valueOf(max) + ".0";


               // The main labels sit at y 106, 206, 306 and 406. Here each 100 px step is 0.5, so
               // one weight unit spans 200 px.
               canvas.drawText(t, topOffset + 5, 106, paint);
               canvas.drawText(t2, upperOffset + 5, 206, paint);
               canvas.drawText(s2, lowerOffset + 5, 306, paint);
               canvas.drawText(s, bottomOffset + 5, 406, paint);


               paint.setTextSize(14);
               // Decimal-only tick labels at x 38, every 20 px, mark 0.1 steps between the main
               // labels: .9 through .6 above X.5, and .4 through .1 above X.0.
               canvas.drawText(".9", 38, 24, paint);
               canvas.drawText(".8", 38, 44, paint);
               canvas.drawText(".7", 38, 64, paint);
               canvas.drawText(".6", 38, 84, paint);


               canvas.drawText(".4", 38, 124, paint);
               canvas.drawText(".3", 38, 144, paint);
               canvas.drawText(".2", 38, 164, paint);
               canvas.drawText(".1", 38, 184, paint);


               canvas.drawText(".9", 38, 224, paint);
               canvas.drawText(".8", 38, 244, paint);
               canvas.drawText(".7", 38, 264, paint);
               canvas.drawText(".6", 38, 284, paint);


               canvas.drawText(".4", 38, 324, paint);
               canvas.drawText(".3", 38, 344, paint);
               canvas.drawText(".2", 38, 364, paint);
               canvas.drawText(".1", 38, 384, paint);


               canvas.drawText(".9", 38, 424, paint);
               canvas.drawText(".8", 38, 444, paint);
           }

           else {

               // Text on the small graph.

               paint.setTextSize(20);
               // The top label here is max + 2, so its indent tests max + 2 rather than max + 1.
               topOffset        = max + 2 < 100 ? 10 : 0;
               int upperOffset  = max + 1 < 100 ? 10 : 0;
               int lowerOffset  = max + 1 < 100 ? 10 : 0;
               int bottomOffset = max < 100 ? 10 : 0;

               String   t    = String.valueOf(max + 2) + ".0";
               String   t2   = String.valueOf(max + 1) + ".5";
               String   t3   = String.valueOf(max + 1) + ".0";
               String   s    = String.valueOf(max) + ".5";

               canvas.drawText(t, topOffset + 5, 106, paint);
               canvas.drawText(t2, upperOffset + 5, 206, paint);
               canvas.drawText(t3, lowerOffset + 5, 306, paint);
               canvas.drawText(s, bottomOffset + 5, 406, paint);


               paint.setTextSize(14);
               // The ticks are shifted by half a unit against the first branch: .4 to .1 now lead
               // down to a whole label, and .9 to .6 lead down to a half label.
               canvas.drawText(".4", 38, 24, paint);
               canvas.drawText(".3", 38, 44, paint);
               canvas.drawText(".2", 38, 64, paint);
               canvas.drawText(".1", 38, 84, paint);


               canvas.drawText(".9", 38, 124, paint);
               canvas.drawText(".8", 38, 144, paint);
               canvas.drawText(".7", 38, 164, paint);
               canvas.drawText(".6", 38, 184, paint);


               canvas.drawText(".4", 38, 224, paint);
               canvas.drawText(".3", 38, 244, paint);
               canvas.drawText(".2", 38, 264, paint);
               canvas.drawText(".1", 38, 284, paint);


               canvas.drawText(".9", 38, 324, paint);
               canvas.drawText(".8", 38, 344, paint);
               canvas.drawText(".7", 38, 364, paint);
               canvas.drawText(".6", 38, 384, paint);


               canvas.drawText(".4", 38, 424, paint);
               canvas.drawText(".3", 38, 444, paint);
           }
       }

       else if (graphSize.equals("MIDDLE")){

           // Text on the medium graph.

           paint.setTextSize(20);
           // MIDDLE steps one unit per 100 px. Example: minWeight 70.4 gives axisBase 70.9 and max
           // 70, so the labels read 73.0, 72.0, 71.0, 70.0.
           topOffset        = max + 3 < 100 ? 10 : 0;
           int upperOffset  = max + 2 < 100 ? 10 : 0;
           int lowerOffset  = max + 1 < 100 ? 10 : 0;
           int bottomOffset = max < 100 ? 10 : 0;

           String   t    = String.valueOf(max + 3) + ".0";
           String   t2   = String.valueOf(max + 2) + ".0";
           String   t3   = String.valueOf(max + 1) + ".0";
           String   s    = String.valueOf(max) + ".0";

           canvas.drawText(t, topOffset + 5, 106, paint);
           canvas.drawText(t2, upperOffset + 5, 206, paint);
           canvas.drawText(t3, lowerOffset + 5, 306, paint);
           canvas.drawText(s, bottomOffset + 5, 406, paint);


           paint.setTextSize(14);
           // At one unit per 100 px, each 20 px tick is 0.2, so the four ticks read .8, .6, .4,
           // .2.
           canvas.drawText(".8", 38, 24, paint);
           canvas.drawText(".6", 38, 44, paint);
           canvas.drawText(".4", 38, 64, paint);
           canvas.drawText(".2", 38, 84, paint);


           canvas.drawText(".8", 38, 124, paint);
           canvas.drawText(".6", 38, 144, paint);
           canvas.drawText(".4", 38, 164, paint);
           canvas.drawText(".2", 38, 184, paint);


           canvas.drawText(".8", 38, 224, paint);
           canvas.drawText(".6", 38, 244, paint);
           canvas.drawText(".4", 38, 264, paint);
           canvas.drawText(".2", 38, 284, paint);


           canvas.drawText(".8", 38, 324, paint);
           canvas.drawText(".6", 38, 344, paint);
           canvas.drawText(".4", 38, 364, paint);
           canvas.drawText(".2", 38, 384, paint);


           canvas.drawText(".8", 38, 424, paint);
           canvas.drawText(".6", 38, 444, paint);
       }

       else {

           // Text on the big graph.

           paint.setTextSize(20);
           // BIG steps two units per 100 px. Example: minWeight 70.4 gives axisBase 70.9 and max
           // 70, so the labels read 76.0, 74.0, 72.0, 70.0.
           topOffset        = max + 6 < 100 ? 10 : 0;
           int upperOffset  = max + 4 < 100 ? 10 : 0;
           int lowerOffset  = max + 2 < 100 ? 10 : 0;
           int bottomOffset = max < 100 ? 10 : 0;

           String   t    = String.valueOf(max + 6) + ".0";
           String   t2   = String.valueOf(max + 4) + ".0";
           String   t3   = String.valueOf(max + 2) + ".0";
           String   s    = String.valueOf(max) + ".0";

           canvas.drawText(t, topOffset + 5, 106, paint);
           canvas.drawText(t2, upperOffset + 5, 206, paint);
           canvas.drawText(t3, lowerOffset + 5, 306, paint);
           canvas.drawText(s, bottomOffset + 5, 406, paint);


           // Intermediate ".2" labels between the whole-number rows.

           paint.setTextSize(14);
           // The smaller labels use an 8 px indent for values below 100, drawn from x 14, so they
           // start at x 22 or x 14. Example: max 70 draws "77.2" at x 22.
           int minorTopOffset     = max + 7 < 100 ? 8 : 0;
           int minorUpperOffset   = max + 5 < 100 ? 8 : 0;
           int minorMiddleOffset  = max + 3 < 100 ? 8 : 0;
           int minorLowerOffset   = max + 1 < 100 ? 8 : 0;
           int minorBottomOffset  = max - 1 < 100 ? 8 : 0;

           String minorTop      = String.valueOf(max + 7) + ".2";

           String minorUpper    = String.valueOf(max + 5) + ".2";

           String minorMiddle   = String.valueOf(max + 3) + ".2";

           String minorLower    = String.valueOf(max + 1) + ".2";

           String minorBottom   = String.valueOf(max - 1) + ".2";

           canvas.drawText(".6", 38, 24, paint);
           canvas.drawText(minorTop, minorTopOffset + 14, 44, paint);
           canvas.drawText(".8", 38, 64, paint);
           canvas.drawText(".4", 38, 84, paint);

           canvas.drawText(".6", 38, 124, paint);
           canvas.drawText(minorUpper, minorUpperOffset + 14, 144, paint);
           canvas.drawText(".8", 38, 164, paint);
           canvas.drawText(".4", 38, 184, paint);

           canvas.drawText(".6", 38, 224, paint);
           canvas.drawText(minorMiddle, minorMiddleOffset + 14, 244, paint);
           canvas.drawText(".8", 38, 264, paint);
           canvas.drawText(".4", 38, 284, paint);

           canvas.drawText(".6", 38, 324, paint);
           canvas.drawText(minorLower, minorLowerOffset + 14, 344, paint);
           canvas.drawText(".8", 38, 364, paint);
           canvas.drawText(".4", 38, 384, paint);


           canvas.drawText(".6", 38, 424, paint);
           canvas.drawText(minorBottom, minorBottomOffset + 14, 444, paint);
       }

       // Text under X.

       canvas.drawText(footerArr[0], 0, 478, paint);
       // The footer uses the paint as each branch left it: text size 14 in the chosen colour.
       canvas.drawText(footerArr[1], 0, 498, paint);
    }

    //************************************************************************************************************************
    public Bitmap getGraph()
    {
        // This is the static bitmap from the most recent construction of any Graph1. It is null if
        // that construction could not allocate it.
        return bmp;
    }

}//EndOf class

/*
 * Draws a logged-in user's body weight records from the SQLite database as two images, in one of
 * two modes: a whole calendar month (PERIOD) or a run of consecutive days from a start date
 * (DATE). graphMain reads the settings file, inflates the layout, works out today and the start
 * date, and wires the title buttons. graphDay then fixes the mode and the row count maxDate, and
 * bodyWeightGraph or bodyWeightDayGraph reads the rows through a select method and passes the
 * table to Graph1 and Graph2. The select methods leave any user-facing text in message, and each
 * caller toasts it and clears it. graphDay must run before drawing, because maxDate sizes the
 * table.
 */
package kandy.android.bodyweightlite.graph;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kandy.android.bodyweightlite.CalendarList;
import kandy.android.bodyweightlite.R;
import kandy.android.bodyweightlite.database.BodyWeightDba;
import kandy.android.bodyweightlite.database.BodyWeightTable;
import kandy.android.bodyweightlite.database.DatabaseHelper;
import kandy.android.common.Common;

public class LineGraph extends Activity{

    /**
     * Current mode, either PERIOD (one calendar month) or DATE (consecutive days); set by
     * graphMain and graphDay, and read to choose which graph method runs.
     */
    public static String type = "";
    /**
     * Number of rows in the data table and the row limit of the database queries. graphDay sets it
     * to 40 in DATE mode, or to 28 to 31 in PERIOD mode.
     */
    public static int maxDate=40;
    /**
     * Horizontal slot count for the data graph: maxDate, doubled when weightType is "0". Graph2 is
     * built with this count times 40 pixels as its width.
     */
    public static int maxWidth=0;
    /**
     * Setting "#2" from set.txt; graphMain maps it to the number of days before today where a
     * DATE-mode graph starts.
     */
    public static String startType = "9";
	/**
	 * Setting "#3": "1" runs the AM query and "2" the PM query in DATE mode; any other value runs
	 * the combined query and doubles maxWidth. The selection dialog can change it.
	 */
	public static String weightType = "0";
    private AdView mAdView;
    private final String EMPTY = "";
    private final String SET_FILE = "set.txt";
 	private final String PERIOD = "PERIOD";
 	private final String PERIOD_DATE = "DATE";
 	/**
 	 * Days subtracted from today to get the default DATE-mode start; 0 means today.
 	 */
 	private int startDate = 10;
	/**
	 * DATE-mode start as yyyyMMdd; it is the first date passed to the day query.
	 */
	private String date = "";
	/**
	 * Month currently shown, held as yyyyMMdd; only the first six characters (yyyyMM) are used for
	 * queries and for the month length.
	 */
	private String dateMonth = "";
 	/**
 	 * Setting "#1": "0" selects DATE mode, and any other value selects PERIOD mode.
 	 */
 	private String graphType = "0";
 	private String colorType = "0";
	/**
	 * Text set by the select methods when there is nothing to show or no user is logged in.
	 * Callers toast it and reset it to empty, so a stale text is never shown twice.
	 */
	private String message = EMPTY;

	private Button dialogButton = null;
	private Button selectButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// All setup runs in graphMain, so that onResume can rebuild the whole screen through the
    	// same path.
    	graphMain();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // unbind all drawables from the graph layout
        cleanupView(findViewById(R.id.graph));
	}

    @Override
    protected void onResume(){
    	super.onResume();

    	// Another screen raises these flags after changing the user, the settings or the data. The
    	// screen is rebuilt once, and the flags are cleared so later resumes do not redraw again.
    	if(Common.userChange2 || Common.setChange || Common.dataChange) {
			graphMain();
			Common.userChange2 = false;
			Common.setChange = false;
			Common.dataChange = false;
    	}

		if(Common.adGraphStart){
			//広告表示
			if(!Common.testMode){
				// The banner is loaded only while adGraphStart is set and test mode is off.
				MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
				mAdView = (AdView) findViewById(R.id.adView);
				// Request for Ads
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice( "YOUR_TEST_DEVICE_ID" )
						.build();
				// Load Ads into the Banner Ad
				mAdView.loadAd(adRequest);
			}
			// Cleared even in test mode, so the ad setup runs at most once until the flag is
			// raised again.
			Common.adGraphStart = false;
		}
    }

    /**
     * 画面解放
     * @param view
     */
    public final static void cleanupView(View view) {
        // Walks the view tree depth-first and drops every image, progress, thumb and background
        // drawable. Views without one of these special drawables still lose their background.
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageDrawable(null);
        }
        else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        else if (view instanceof SeekBar) {
            ((SeekBar) view).setProgressDrawable(null);
            ((SeekBar) view).setThumb(null);
        }
        view.setBackgroundDrawable(null);
        // Containers recurse into each child, so calling this on the root layout releases the
        // whole screen.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++)
                cleanupView(viewGroup.getChildAt(i));
        }
    }

	/**
	 * 体重・体脂肪率 検索
	 */
	private String[][] selectBodyWeight(String date){
		// Opens the database, reads one month of records for Common.userNo, and closes the
		// database before building the table.
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase db=helper.getWritableDatabase();
		BodyWeightDba bodyWeightDba = new BodyWeightDba(db);
		// date here is yyyyMM, so only that month's rows are read. date.substring(4) is the
		// two-digit month, which is compared against characters 4-5 of each record date.
		List<BodyWeightTable> bodyWeights = bodyWeightDba.findMonthAll(date, Common.userNo);
        db.close();

        // One row per day of the month, sized by maxDate, which graphDay set to that month's
        // length. Columns: date, seqno, height, AM weight, PM weight, AM fat %, PM fat %, comment.
        // Days without a record keep zero placeholders and an empty date.
        String[][] csv = new String[maxDate][8];
        for(int i = 0;i < maxDate; i++){
    		csv[i][0] = EMPTY;		//日付
    		csv[i][1] = "0";		//枝番
    		csv[i][2] = "0.0";		//身長
    		csv[i][3] = "0.0";		//体重AM
    		csv[i][4] = "0.0";		//体重PM
    		csv[i][5] = "0.0";		//体脂肪率AM
    		csv[i][6] = "0.0";		//体脂肪率PM
    		csv[i][7] = "";		    //メモ
    	}
        // If the query returns nothing, message is set to the not-found text.
        if(!bodyWeights.isEmpty()){
    		boolean success = true;
        	int j = 0;
        	for(BodyWeightTable bodyWeight : bodyWeights) {
            	// Only records whose month digits (characters 4 to 5) match the requested month
            	// are placed; others are skipped.
            	if(bodyWeight.getDate().substring(4,6).equals(date.substring(4))){
            		// The row is the day of the month minus one. For example, "20240315" gives
            		// substring(6) "15", so the record goes in row 14.
            		csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][0] = bodyWeight.getDate();
            		csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][1] = String.valueOf(bodyWeight.getSeqno());
            		csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][2] = String.valueOf(Common.decimalFormat(bodyWeight.getBodyHeight(),1));
            		csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][3] = String.valueOf(Common.decimalFormat(bodyWeight.getWeightAm(),1));
            		// Replaces commas with dots, so that a weight formatted as "65,3" is stored as
            		// "65.3". The fat percentage columns get no such replacement.
            		csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][3] = csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][3].replaceAll(",", ".");
            		csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][4] = String.valueOf(Common.decimalFormat(bodyWeight.getWeightPm(),1));
            		csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][4] = csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][4].replaceAll(",", ".");
            		csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][5] = String.valueOf(Common.decimalFormat(bodyWeight.getFatPercentageAm(),1));
            		csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][6] = String.valueOf(Common.decimalFormat(bodyWeight.getFatPercentagePm(),1));
            		csv[Integer.valueOf(bodyWeight.getDate().substring(6))-1][7] = bodyWeight.getComment();
            		// j counts the records placed; the loop stops once more than maxDate have been
            		// placed.
            		j++;
            		if(j > maxDate){
            			success = false;
            			break;
            		}
            		// success ends up true only when no record matched the month, and only then is
            		// the not-found text set.
            		success = false;
            	}
        	}
            if( success ){
                message = (String) getText(R.string.data_notfound_msg);
            }
        }else{
        	message = (String) getText(R.string.data_notfound_msg);
        }
        // userNo 9 replaces any earlier text with the login error, even when rows were found.
        if(Common.userNo == 9) message = (String) getText(R.string.login_err_msg);
		return csv;
	}//selectBodyWeight

	/**
	 * 体重・体脂肪率 検索
	 */
	private String[][] selectBodyWeightDay(String date){
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase db=helper.getWritableDatabase();
		BodyWeightDba bodyWeightDba = new BodyWeightDba(db);
		// The query depends on weightType: "1" runs the AM query, "2" the PM query, and anything
		// else the combined query. Each is limited to maxDate rows starting at date.
		List<BodyWeightTable> bodyWeights = null;
		if(weightType.equals("1")){
			bodyWeights = bodyWeightDba.findMoreDayAm(date, maxDate, Common.userNo);
		}else if(weightType.equals("2")){
			bodyWeights = bodyWeightDba.findMoreDayPm(date, maxDate, Common.userNo);
		}else{
			bodyWeights = bodyWeightDba.findMoreDay(date, maxDate, Common.userNo);
		}
        db.close();

    	String dateBase = "";
        int a = 0;
        // dateSub is the number of rows to advance for the next record. It starts at 1, so the
        // first record lands in row 0 with no padding before it.
        int dateSub = 1;
        String[][] csv = new String[maxDate][8];
        // Rows the loop below never reaches keep empty strings in columns 0 to 6.
        for(int i = 0;i < maxDate; i++){
        	for(int j = 0;j < 7; j++){
        		csv[i][j] = EMPTY;
             }
    	}
    	if(!bodyWeights.isEmpty()){
    		dateBase = "";
        	int i = 0;
        	for(BodyWeightTable bodyWeight : bodyWeights) {
	    		// From the second record on, dateSub becomes the day count that
	    		// Common.differenceDays reports between this record and the previous one. If
	    		// parsing fails, the previous gap is reused.
	    		if(i != 0){
		            try {
		            	dateSub = Common.differenceDays(Common.dateEditYMD(bodyWeight.getDate()),Common.dateEditYMD(dateBase));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}//try
	    		}
	    		// 前回の日付との間の日は空データで埋める
        		for(a = 0;a < dateSub; a++){
	        		// Example: records on 20240301 and 20240304. The first fills row 0. If
	        		// differenceDays reports 3, rows 1 and 2 get placeholders and the second
	        		// record fills row 3.
	        		if(dateSub - 1 == a){
		        		csv[i][0] = bodyWeight.getDate();
		        		csv[i][1] = String.valueOf(bodyWeight.getSeqno());
		        		csv[i][2] = String.valueOf(Common.decimalFormat(bodyWeight.getBodyHeight(),1));
		        		csv[i][3] = String.valueOf(Common.decimalFormat(bodyWeight.getWeightAm(),1));
		        		csv[i][3] = csv[i][3].replaceAll(",", ".");
		        		csv[i][4] = String.valueOf(Common.decimalFormat(bodyWeight.getWeightPm(),1));
		        		csv[i][4] = csv[i][4].replaceAll(",", ".");
		        		csv[i][5] = String.valueOf(Common.decimalFormat(bodyWeight.getFatPercentageAm(),1));
		        		csv[i][6] = String.valueOf(Common.decimalFormat(bodyWeight.getFatPercentagePm(),1));
		        		csv[i][7] = bodyWeight.getComment();

		        		// i advances past the record, and dateBase remembers its date for the next
		        		// gap calculation.
		        		i++;dateBase = bodyWeight.getDate();
	        		}else{
	            		csv[i][0] = EMPTY;		//日付
	            		csv[i][1] = "0";		//枝番
	            		csv[i][2] = "0.0";		//身長
	            		csv[i][3] = "0.0";		//体重AM
	            		csv[i][4] = "0.0";		//体重PM
	            		csv[i][5] = "0.0";		//体脂肪率AM
	            		csv[i][6] = "0.0";		//体脂肪率PM
	            		csv[i][7] = "";		    //メモ
	            		i++;
	        		}
        			// Both loops stop as soon as the table is full, so a large gap near the end is
        			// cut off at maxDate rows.
        			if(i >= maxDate ){break;}
        		}//for a
        		if(i >= maxDate ){break;}
        	}//for i
        }else{
        	message = (String) getText(R.string.data_notfound_msg);
        }
        if(Common.userNo == 9) message = (String) getText(R.string.login_err_msg);
		return csv;
	}//selectBodyWeightDay

	private void bodyWeightGraph(){

		TextView t1 = (TextView)findViewById(R.id.title1);
		TextView t2 = (TextView)findViewById(R.id.title2);

    	// With both AM and PM shown, each day takes two slots. For example, a 31-day month gives
    	// 62 slots, and 62 × 40 = 2480 pixels of graph width.
    	maxWidth = maxDate;
    	if(weightType.equals("0")){
    		maxWidth = maxDate * 2;
    	}

		String []header = {(String) getText(R.string.date_label),(String) getText(R.string.graphweight_label)};

		// Passes yyyyMM; the month query and the day indexing depend on this six-character form.
		String[][] csv = selectBodyWeight(dateMonth.substring(0,6));
		// Graph1 is built at a fixed 60×510, and Graph2 at the computed width by 510. Both receive
		// the same table, and their getGraph results become the two ImageView bitmaps.
		Graph1 lg1 = new Graph1(60, 510, getBaseContext(), csv, header, colorType);
		Graph2 lg2 = new Graph2(maxWidth*40, 510, getBaseContext(), csv, colorType);

		// Label format: Japan, Taiwan, China and Korea use year and month label strings; the US
		// and UK use the month name and then the year; other locales use yyyy/MM.
		if(Locale.JAPAN.equals(Locale.getDefault())){
			dialogButton.setText(dateMonth.substring(0,4) + getText(R.string.year_label) +
					dateMonth.substring(4,6) + getText(R.string.month_label),
					TextView.BufferType.NORMAL);
		}else if(Locale.US.equals(Locale.getDefault()))
		{
			dialogButton.setText(Common.monthName(Integer.valueOf(dateMonth.substring(4,6))) + " " +
					dateMonth.substring(0,4), TextView.BufferType.NORMAL);
		}else if(Locale.UK.equals(Locale.getDefault())){
			dialogButton.setText(Common.monthName(Integer.valueOf(dateMonth.substring(4,6))) + " " +
					dateMonth.substring(0,4), TextView.BufferType.NORMAL);
		}else if(Locale.TAIWAN.equals(Locale.getDefault())){
			dialogButton.setText(dateMonth.substring(0,4) + getText(R.string.year_label) +
					dateMonth.substring(4,6) + getText(R.string.month_label),
					TextView.BufferType.NORMAL);
		}else if(Locale.CHINA.equals(Locale.getDefault())){
			dialogButton.setText(dateMonth.substring(0,4) + getText(R.string.year_label) +
					dateMonth.substring(4,6) + getText(R.string.month_label),
					TextView.BufferType.NORMAL);
		}else if(Locale.KOREA.equals(Locale.getDefault())){
			dialogButton.setText(dateMonth.substring(0,4) + getText(R.string.year_label) +
					dateMonth.substring(4,6) + getText(R.string.month_label),
					TextView.BufferType.NORMAL);
		}else{
			dialogButton.setText(dateMonth.substring(0,4) + "/" + dateMonth.substring(4,6),
					TextView.BufferType.NORMAL);
		}
		// PERIOD titles are set the same way whether or not data was found.
		t1.setText(getText(R.string.graph_title_0_2), TextView.BufferType.NORMAL);
		t2.setText(getText(R.string.graph_title_1_2), TextView.BufferType.NORMAL);

		ImageView v1 = (ImageView) findViewById(R.id.image_1);
		v1.setImageBitmap(lg1.getGraph());
		v1.setAdjustViewBounds(true);

		ImageView v2 = (ImageView) findViewById(R.id.image_2);
		v2.setImageBitmap(lg2.getGraph());
		v2.setAdjustViewBounds(true);

	}//bodyWeightGraph

	private void bodyWeightDayGraph(){

		TextView t1 = (TextView)findViewById(R.id.title1);
		TextView t2 = (TextView)findViewById(R.id.title2);

    	maxWidth = maxDate;
    	if(weightType.equals("0")){
    		maxWidth = maxDate * 2;
    	}


		String []header = {(String) getText(R.string.date_label),(String) getText(R.string.graphweight_label)};

		// date is the DATE-mode start, either from graphMain or from the date picker.
		String[][] csv = selectBodyWeightDay(date);
		Graph1 lg1 = new Graph1(60, 510, getBaseContext(), csv, header, colorType);
		Graph2 lg2 = new Graph2(maxWidth*40, 510, getBaseContext(), csv, colorType);

		// An empty message means rows were found, so row 0 always holds the first fetched record.
		// Its date labels the button, and it can be later than the date asked for.
		if(message.equals("")){
			t1.setText(getText(R.string.graph_title_0_1), TextView.BufferType.NORMAL);
			t2.setText(getText(R.string.graph_title_2_2), TextView.BufferType.NORMAL);

			if(Locale.JAPAN.equals(Locale.getDefault())){
				dialogButton.setText(csv[0][0].substring(0,4) + getText(R.string.year_label) +
						csv[0][0].substring(4,6) + getText(R.string.month_label) +
						csv[0][0].substring(6) + getText(R.string.day_label),
						TextView.BufferType.NORMAL);
			}else if(Locale.US.equals(Locale.getDefault()))
			{
				dialogButton.setText(Common.monthName(Integer.valueOf(csv[0][0].substring(4,6))) + " " +
						csv[0][0].substring(6) + ", " +
						csv[0][0].substring(0,4), TextView.BufferType.NORMAL);
				// Some locales shift the second title with padding.
				t2.setPadding(13, 0, 0, 0);
			}else if(Locale.UK.equals(Locale.getDefault())){
				dialogButton.setText(csv[0][0].substring(6) + " " +
						Common.monthName(Integer.valueOf(csv[0][0].substring(4,6))) + " " +
						csv[0][0].substring(0,4), TextView.BufferType.NORMAL);
				t2.setPadding(13, 0, 0, 0);
			}else if(Locale.TAIWAN.equals(Locale.getDefault())){
				dialogButton.setText(csv[0][0].substring(0,4) + getText(R.string.year_label) +
						csv[0][0].substring(4,6) + getText(R.string.month_label) +
						csv[0][0].substring(6) + getText(R.string.day_label),
						TextView.BufferType.NORMAL);
			}else if(Locale.CHINA.equals(Locale.getDefault())){
				dialogButton.setText(csv[0][0].substring(0,4) + getText(R.string.year_label) +
						csv[0][0].substring(4,6) + getText(R.string.month_label) +
						csv[0][0].substring(6) + getText(R.string.day_label),
						TextView.BufferType.NORMAL);
			}else if(Locale.KOREA.equals(Locale.getDefault())){
				dialogButton.setText(csv[0][0].substring(0,4) + getText(R.string.year_label) +
						csv[0][0].substring(4,6) + getText(R.string.month_label) +
						csv[0][0].substring(6) + getText(R.string.day_label),
						TextView.BufferType.NORMAL);
				t2.setPadding(5, 0, 5, 0);
			}else{
				dialogButton.setText(csv[0][0].substring(0,4) + "/" +
						csv[0][0].substring(4,6) + "/" +
						csv[0][0].substring(6), TextView.BufferType.NORMAL);
				t2.setPadding(13, 0, 0, 0);
			}

		}else{
			// Without data, csv[0][0] is empty, so the label is built from the requested date
			// instead.
			t1.setText(getText(R.string.graph_title_0_1));
			t2.setText(getText(R.string.graph_title_2_2), TextView.BufferType.NORMAL);

			if(Locale.JAPAN.equals(Locale.getDefault())){
				dialogButton.setText(date.substring(0,4) + getText(R.string.year_label) +
						date.substring(4,6) + getText(R.string.month_label) +
						date.substring(6) + getText(R.string.day_label),
						TextView.BufferType.NORMAL);
			}else if(Locale.US.equals(Locale.getDefault()))
			{
				dialogButton.setText(Common.monthName(Integer.valueOf(date.substring(4,6))) + " " +
						date.substring(6) + ", " +
						date.substring(0,4), TextView.BufferType.NORMAL);
				t2.setPadding(13, 0, 0, 0);
			}else if(Locale.UK.equals(Locale.getDefault())){
				dialogButton.setText(date.substring(6) + " " +
						Common.monthName(Integer.valueOf(date.substring(4,6))) + " " +
						date.substring(0,4), TextView.BufferType.NORMAL);
				t2.setPadding(13, 0, 0, 0);
			}else if(Locale.TAIWAN.equals(Locale.getDefault())){
				dialogButton.setText(date.substring(0,4) + getText(R.string.year_label) +
						date.substring(4,6) + getText(R.string.month_label) +
						date.substring(6) + getText(R.string.day_label),
						TextView.BufferType.NORMAL);
			}else if(Locale.CHINA.equals(Locale.getDefault())){
				dialogButton.setText(date.substring(0,4) + getText(R.string.year_label) +
						date.substring(4,6) + getText(R.string.month_label) +
						date.substring(6) + getText(R.string.day_label),
						TextView.BufferType.NORMAL);
			}else if(Locale.KOREA.equals(Locale.getDefault())){
				dialogButton.setText(date.substring(0,4) + getText(R.string.year_label) +
						date.substring(4,6) + getText(R.string.month_label) +
						date.substring(6) + getText(R.string.day_label),
						TextView.BufferType.NORMAL);
			}else{
				dialogButton.setText(date.substring(0,4) + "/" +
						date.substring(4,6) + "/" +
						date.substring(6), TextView.BufferType.NORMAL);
				t2.setPadding(13, 0, 0, 0);
			}
		}

		ImageView v1 = (ImageView) findViewById(R.id.image_1);
		v1.setImageBitmap(lg1.getGraph());
		v1.setAdjustViewBounds(true);

		ImageView v2 = (ImageView) findViewById(R.id.image_2);
		v2.setImageBitmap(lg2.getGraph());
		v2.setAdjustViewBounds(true);

	}//bodyWeightDayGraph

    private void selectDialog(){

        /* カスタムダイアログ */
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getText(R.string.criteria_select_label));
        dialog.setContentView(R.layout.dialog_select);

        Button button1 = (Button)dialog.findViewById(R.id.button_1);
        Button button2 = (Button)dialog.findViewById(R.id.button_2);
        Button button3 = (Button)dialog.findViewById(R.id.button_3);

		// Both-times, AM-only and PM-only choices get the sun-and-moon, sun and moon icons,
		// matching weightType "0", "1" and "2" below.
		Drawable drawables[] = new Drawable[3];
		drawables[0] = getResources().getDrawable( R.drawable.sunmoon);
		drawables[1] = getResources().getDrawable( R.drawable.sun);
		drawables[2] = getResources().getDrawable( R.drawable.moon);

        button1.setCompoundDrawablesWithIntrinsicBounds(null, drawables[0], null, null);
        button2.setCompoundDrawablesWithIntrinsicBounds(null, drawables[1], null, null);
        button3.setCompoundDrawablesWithIntrinsicBounds(null, drawables[2], null, null);

		dialog.findViewById(R.id.button_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared first, so a toast after redrawing shows only a message from this redraw.
				message = "";
	  	    	// From Honeycomb on, one set of button backgrounds is used; older versions use
	  	    	// another. The same split appears for all three choices and in graphMain.
	  	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	  	    		selectButton.setBackgroundResource(R.drawable.button_wbsm);
	  	    	}else{
	  	    		selectButton.setBackgroundResource(R.drawable.button_wysm);
	  	    	}
	  	    	// Changes only the in-memory choice; from this code alone, set.txt is not
	  	    	// rewritten.
	  	    	weightType = "0";
	  	    	// Recomputes the mode and row count before redrawing, in the same order graphMain
	  	    	// uses.
	  	    	graphDay();
	  			if(type.equals(PERIOD)){
	  				bodyWeightGraph();
	  			}else{
	  				bodyWeightDayGraph();
	  			}
				if(!message.equals("")){
		            Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
		            toast.show();
		            message = "";
				}
				dialog.dismiss();
	    	}
    	});

		dialog.findViewById(R.id.button_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message = "";
	  	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	  	    		selectButton.setBackgroundResource(R.drawable.button_wbs);
	  	    	}else{
	  	    		selectButton.setBackgroundResource(R.drawable.button_wys);
	  	    	}
	  	    	weightType = "1";
	  	    	graphDay();
	  			if(type.equals(PERIOD)){
	  				bodyWeightGraph();
	  			}else{
	  				bodyWeightDayGraph();
	  			}
				if(!message.equals("")){
		            Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
		            toast.show();
		            message = "";
				}
				dialog.dismiss();
	    	}
    	});

		dialog.findViewById(R.id.button_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message = "";
	  	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	  	    		selectButton.setBackgroundResource(R.drawable.button_wbm);
	  	    	}else{
	  	    		selectButton.setBackgroundResource(R.drawable.button_wym);
	  	    	}
	  	    	weightType = "2";
	  	    	graphDay();
	  			if(type.equals(PERIOD)){
	  				bodyWeightGraph();
	  			}else{
	  				bodyWeightDayGraph();
	  			}
				if(!message.equals("")){
		            Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
		            toast.show();
		            message = "";
				}
				dialog.dismiss();
	    	}
    	});

		/* ダイアログを表示 */
        dialog.show();

	 }//selectDialog

	private void graphDay(){

        // Example: in PERIOD mode with dateMonth "20240215", the month is "02" and 2024 is a leap
        // year, so maxDate is 29.
        if(graphType.equals("0")){
    		type = PERIOD_DATE;
    		maxDate = 40;
    	}else{
	    	type = PERIOD;

		   	// April, June, September and November have 30 days. February has 28 or 29, depending
		   	// on CalendarList.isLeapYear; every other month has 31.
		   	if(dateMonth.substring(4,6).equals("04") ||
		   			dateMonth.substring(4,6).equals("06") ||
		   			dateMonth.substring(4,6).equals("09") ||
		     	   	dateMonth.substring(4,6).equals("11")){
		   		maxDate = 30;
		   	}else if(dateMonth.substring(4,6).equals("02")){
				if(CalendarList.isLeapYear(Integer.valueOf(dateMonth.substring(0, 4)))){
					maxDate = 29;
				}else{
					maxDate = 28;
				}
		   	}else{
		   		maxDate = 31;
		   	}
    	}
	}

	private void graphMain(){
    	// Settings come from set.txt as rows of key and value. Missing keys keep their current
    	// values, so the field defaults apply on first run.
    	String strData = Common.fileFound(getBaseContext(), SET_FILE);
        if(!strData.equals(EMPTY)) {
        	String[][] csv = Common.csvRead(strData,2);
        	for(int i = 0;i < csv.length;i++){
        		if(csv[i][0].equals("#1")) {graphType = csv[i][1];}
        		if(csv[i][0].equals("#2")) {startType = csv[i][1];}
        		if(csv[i][0].equals("#3")) {weightType = csv[i][1];}
        		if(csv[i][0].equals("#5")) {colorType = csv[i][1];}
        	}//for i
        }//if(!strData.equals(""))

		setContentView(R.layout.graph);

        if(graphType.equals("0"))
        {
    		type = PERIOD_DATE;
    	}else{
	    	type = PERIOD;
    	}
        // Start offsets: "1" gives 5 days, "3" gives 20, "4" gives 30, and "0" gives today. Any
        // other value, including "2" and the default "9", gives 10.
        if(startType.equals("0"))
        {
        	startDate = 0;
        }else if(startType.equals("1")){
        	startDate = 5;
		}else if(startType.equals("3")){
        	startDate = 20;
    	}else if(startType.equals("4")){
        	startDate = 30;
    	}else{
    		startDate = 10;
    	}

        // Today's year, month and day are read before cal.add moves the calendar, so the date
        // picker below opens on today rather than on the start date.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
    	dateMonth = String.format("%04d%02d%02d", year, month + 1, day);

        // Calendar.add rolls back across month and year ends. For example, 20240305 minus 10 days
        // gives 20240224.
        cal.add(Calendar.DATE, -startDate);//startDate日前 0日は当日
        int yearB = cal.get(Calendar.YEAR);
        int monthB = cal.get(Calendar.MONTH);
        int dayB = cal.get(Calendar.DAY_OF_MONTH);
        monthB = monthB + 1;
        date = String.format("%04d%02d%02d", yearB, monthB, dayB);

		dialogButton = (Button) findViewById(R.id.titleButton1);
  	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
  	    	dialogButton.setBackgroundResource(R.drawable.button_wb);
  	    }

		// The picker is created once per graphMain call with today's date; its result is handled
		// by mDateSetListener.
		final DatePickerDialog datedialog = new DatePickerDialog(this, mDateSetListener, year, month, day);
		dialogButton.setOnClickListener(new Button.OnClickListener() {
	    	public void onClick(View v) {
	    		datedialog.show();
	    	}
	    });

		// The second button's background reflects the saved weightType, with the same icons the
		// selection dialog uses.
		selectButton = (Button) findViewById(R.id.titleButton2);
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    	if(weightType.equals("1")){
	    		selectButton.setBackgroundResource(R.drawable.button_wbs);
	    	}else if(weightType.equals("2")){
	    		selectButton.setBackgroundResource(R.drawable.button_wbm);
	    	}else{
	    		selectButton.setBackgroundResource(R.drawable.button_wbsm);
	    	}
	    }else{
	    	if(weightType.equals("1")){
	    		selectButton.setBackgroundResource(R.drawable.button_wys);
	    	}else if(weightType.equals("2")){
	    		selectButton.setBackgroundResource(R.drawable.button_wym);
	    	}else{
	    		selectButton.setBackgroundResource(R.drawable.button_wysm);
	    	}
	    }

		findViewById(R.id.titleButton2).setOnClickListener(new Button.OnClickListener() {
	    	public void onClick(View v) {
				selectDialog();
			}
    	});

  		// graphDay has to run after dateMonth is set, because PERIOD mode reads the month length
  		// from it.
  		graphDay();

  		if(type.equals(PERIOD)){
			bodyWeightGraph();
		}else{
			bodyWeightDayGraph();
		}

		// Shows and clears whatever the select method left in message.
		if(!message.equals("")){
            Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
            toast.show();
            message = "";
		}
	}

	/**
	 * Handles a date chosen in the picker, then redraws through graphDay and the matching graph
	 * method.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year,
	                              int monthOfYear, int dayOfMonth) {

	        	// monthOfYear is zero-based, hence +1. Both fields get the same full date: DATE
	        	// mode starts its days there, and PERIOD mode uses only its yyyyMM part.
	        	date = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
	        	dateMonth = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);

	        	// Needed before redrawing, since the chosen month can have a different length and
	        	// so a different maxDate.
	        	graphDay();

	        	if(type.equals(PERIOD)){
					bodyWeightGraph();
				}else{
					bodyWeightDayGraph();
				}

				if(!message.equals("")){
		            Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
		            toast.show();
		            message = "";
				}

	        }
       };

}

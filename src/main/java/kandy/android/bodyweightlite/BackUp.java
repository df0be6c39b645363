/*
 * Backs up the body-weight rows, along with the app-private set.txt and user.txt files, as CSV
 * files named by a year-month-day-hour-minute stamp in a chosen storage directory, and restores or
 * deletes such backup sets. onCreate builds the storage spinner, the two backup-set spinners and
 * three confirmation dialogs. Each dialog's OK button shows the shared progress dialog and starts
 * a worker Runnable for export, import or delete. The workers share file_to_basedir, message and
 * exportTime with the helper methods, and hand a Bundle with "msg" (and "outfile") to msgHandler
 * or delHandler, which show a toast and update the views. message is both toast text and error
 * flag: helpers set it when something fails, and the workers read it to decide what to write and
 * what to report.
 */
package kandy.android.bodyweightlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import kandy.android.bodyweightlite.database.BodyWeightDba;
import kandy.android.bodyweightlite.database.BodyWeightTable;
import kandy.android.bodyweightlite.database.DatabaseHelper;
import kandy.android.common.Common;

public class BackUp extends Activity {
    // field
    private AdView mAdView;
    /**
     * Used as the blank suffix of the body-weight CSV file and as the "no error" value of message,
     * which callers test with equals.
     */
    private final String EMPTY = "";
    /**
     * Names of app-private files that each export copies into the backup directory with the suffix
     * "_st" or "_ur", and that each import overwrites from those files.
     */
    private final String SET_FILE = "set.txt";
    private final String USER_FILE = "user.txt";
    // Digits with at most one decimal point: the numbers that Double.valueOf reads.
    private static final String NUMBER = "^([0-9]+\\.?[0-9]*|\\.[0-9]+)$";
    /**
     * Filled by msgHandler with the exported file name minus ".csv", and cleared when an export
     * starts or is cancelled and when the storage selection changes.
     */
    private EditText outFile;
    private Spinner inputFileSpinner; // インポートファイル用スピナー
    private Spinner deleteFileSpinner; // 削除ファイル用スピナー
    /**
     * Every worker and file helper resolves its file names against this directory. onCreate and
     * the storage spinner replace it, so the directory chosen when a dialog's OK is pressed is the
     * one used.
     */
    File file_to_basedir = new File(EMPTY); // csv保存ディレクトリ 可変
    /**
     * Stays EMPTY when Common reports no SD-card path; onCreate tests this to decide whether a
     * storage choice is offered.
     */
    private String outSideSDCard =EMPTY; //外部ストレージのバスの比較値。
    private String inSideStorage =EMPTY; //内部ストレージのバスの比較値。
    private String[] subFileName; // SDCard配下のcsvファイルリスト
    /**
     * Written both on the main thread and by the worker threads; helpers set it on failure, and
     * every dialog action resets or overwrites it first.
     */
    private String message = EMPTY; // 任意変数
    private Calendar exportTime; // 一回のエクスポートで共通のタイムスタンプ
    private Button importButton = null;
    private Button deleteButton = null;
    /**
     * One adapter backs both inputFileSpinner and deleteFileSpinner, so removing an entry in
     * delHandler updates both lists at once.
     */
    private ArrayAdapter<String> adapter = null;
    /**
     * One dialog serves export, import and delete; each OK handler sets its title and message
     * before showing it, and the worker dismisses it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * onCreate sets the storage directory first, then builds the views, dialogs and initial lists
     * from it; the storage listener uses fields assigned further down, so those must be set before
     * it runs.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.backup);

        // adMob
        if ( !Common.testMode ) {
            // Ads are only requested when Common.testMode is false, so mAdView stays null in test
            // mode.
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
            mAdView = (AdView) findViewById(R.id.adView);
            String test_device = "YOUR_TEST_DEVICE_ID";
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(test_device).build();
            mAdView.loadAd(adRequest);
        }

        List<String> outsidePathList = Common.getSdCardFilesDirPathListForLollipop(getBaseContext());
        // With an empty list, outSideSDCard keeps EMPTY, which selects the single-entry, disabled
        // spinner below.
        if ( outsidePathList.size() > 0 ) {
            outSideSDCard = outsidePathList.get(0);
        }

        // The list must have at least one entry; get(0) throws IndexOutOfBoundsException on an
        // empty list.
        inSideStorage = Common.getinsideStorageFilesDirPathListForLollipop(getBaseContext()).get(0);

        // 内部ストレージ、外部ストレージの選択スピナー
        Spinner selectStorage = (Spinner) findViewById(R.id.selectstorage);
        selectStorage.setPrompt((String) this.getText(R.string.selectstorage_label));
        ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        selectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entry order matters: position 0 is internal storage and position 1 the SD card, matching
        // the position == 1 test in the listener.
        if( !outSideSDCard.equals(EMPTY)) {
            selectAdapter.add((String) this.getText(R.string.inside_spinner)); //端末内
            selectAdapter.add((String) this.getText(R.string.outside_spinner)); //SDカード
            // 外部ストレージ（が見つかった場合）をここで設定。
            file_to_basedir = new File(outSideSDCard);
        } else {
            selectAdapter.add((String) this.getText(R.string.notfound_spinner));
            // With no SD card there is only one entry, so the spinner is locked and internal
            // storage is the base directory.
            selectStorage.setEnabled(false);
            selectStorage.setFocusable(false);
            file_to_basedir = new File(inSideStorage);
        }
        selectStorage.setAdapter(selectAdapter);
        selectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 1, including the lone "not found" entry, picks internal
                // storage.
                if ( position == 1 ) {
                    file_to_basedir = new File(outSideSDCard);
                } else {
                    file_to_basedir = new File(inSideStorage);
                }

                message = EMPTY;
                // csvディレクトリが見つからない場合は何もしない。
                if (!file_to_basedir.exists()) {
                    // A non-empty message skips the list build below, so the spinners get an empty
                    // adapter and all controls are disabled.
                    message = (String) getText(R.string.sdcard_err_msg);
                }

                // A new adapter replaces the shared one, so the later delete handler removes
                // entries from the list built here.
                adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // list() returns null when the directory does not exist, and the loop below only
                // runs when message is empty, which means the directory was found.
                subFileName = file_to_basedir.list();
                // ディレクトリ配下のファイル一覧を作成（重複ファイル名を抽出する）
                String prefixFilename = EMPTY;

                // インポートファイル用スピナーにcsvファイルを設定
                if (message.equals(EMPTY)) {
                    // The loop compares each name only with the prefix added last, so a backup's
                    // three files merge into one entry only when they come out of
                    // Common.sortStringDesc next to each other.
                    subFileName = Common.sortStringDesc(subFileName);
                    for (int i = 0; i < subFileName.length; i++) {
                        // Backup names begin with a 12-digit yyyyMMddHHmm stamp, so
                        // "yyyyMMddHHmm.csv", "yyyyMMddHHmm_st.csv" and "yyyyMMddHHmm_ur.csv" all
                        // give the same 12-character entry; shorter names are skipped.
                        if (subFileName[i].replaceAll(".csv", "").length() < 12) {
                            continue;
                        } else if (!prefixFilename.equals(subFileName[i].substring(0, 12))) {
                            prefixFilename = subFileName[i].substring(0, 12);
                            adapter.add(prefixFilename);
                        }
                    }
                }
                inputFileSpinner.setAdapter(adapter);
                deleteFileSpinner.setAdapter(adapter);
                // The shown export name belonged to the old directory, so it is cleared.
                outFile.setText(EMPTY,TextView.BufferType.NORMAL);

                // Import and delete are enabled or disabled together, since both depend on there
                // being at least one backup set.
                if (adapter.isEmpty()) {
                    importButton.setEnabled(false);
                    importButton.setFocusable(false);
                    inputFileSpinner.setEnabled(false);
                    inputFileSpinner.setFocusable(false);
                    deleteButton.setEnabled(false);
                    deleteButton.setFocusable(false);
                    deleteFileSpinner.setEnabled(false);
                    deleteFileSpinner.setFocusable(false);
                } else {
                    importButton.setEnabled(true);
                    importButton.setFocusable(true);
                    inputFileSpinner.setEnabled(true);
                    inputFileSpinner.setFocusable(true);
                    deleteButton.setEnabled(true);
                    deleteButton.setFocusable(true);
                    deleteFileSpinner.setEnabled(true);
                    deleteFileSpinner.setFocusable(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        // SDカード有無判定。
        if (!file_to_basedir.exists()) {
            // message stays non-empty here, which stops the initial import list from being built
            // below.
            message = (String) getText(R.string.sdcard_err_msg);
            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
        }

        // スレッド用のプログレスダイアログ
        progressDialog = new ProgressDialog(this);

        // csvファイルにエクスポートするボタンの処理
        // （エクスポートファイル名、アラートダイアログ、OK,Canselボタン、スレッドをここで作成し、）（入力→アラートダイアログ表示→ok→実行→Csvファイルの書き出し→完了メッセージ）
        outFile = (EditText) findViewById(R.id.exportfilename);

        // OK,Cancelボタン スレッドをここで作成し、
        AlertDialog exportDialog = new AlertDialog.Builder(this)
                .setTitle((String)this.getText(R.string.dialog_export_label))
                .setPositiveButton((String)this.getText(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared so an earlier cancel or error text does not make the worker skip
                        // saving the data file.
                        message = EMPTY;
                        progressDialog.setTitle(getText(R.string.exportDialog_label));
                        progressDialog.setMessage(getText(R.string.running_label));
                        progressDialog.show();
                        outFile.setText(EMPTY,TextView.BufferType.NORMAL);
                        // File and database work runs off the main thread; results come back
                        // through msgHandler.
                        new Thread(export_runnable).start();
                    }
                }).setNegativeButton((String)this.getText(R.string.cancel_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        outFile.setText(EMPTY,TextView.BufferType.NORMAL);
                        // The cancel text is left in message; the next OK press resets it.
                        message = (String) getText(R.string.cancel_msg);
                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }).create();

        // 入力→アラートダイアログ表示
        findViewById(R.id.exportButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The export dialog has no message text, only a title and the two buttons.
                        exportDialog.show();
                    }
                });

        // インポート
        // スピナー 作成、入力 csvファイル選択
        inputFileSpinner = (Spinner) findViewById(R.id.input_file);
        inputFileSpinner.setPrompt((String) this.getText(R.string.import_spinner));
        // This first adapter uses R.layout.spinner; the storage listener later replaces it with
        // one using the platform layout.
        adapter = new ArrayAdapter<String>(this, R.layout.spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // インポートファイル名を作成する
        subFileName = new String[(int) file_to_basedir.length()];

        String prefixFilename = EMPTY;
        // subFileName was sized from File.length() on the directory, which is 0 for a missing
        // path; in that case the list stays empty and its length of 0 disables the buttons below.
        if (message.equals(EMPTY)) {
            subFileName = file_to_basedir.list();
            subFileName = Common.sortStringDesc(subFileName);
            for (int i = 0; i < subFileName.length; i++) {
                // Unlike the storage listener, this strips ".csv", "_st" and "_ur", so
                // "yyyyMMddHHmm_ur.csv" becomes "yyyyMMddHHmm". Any other file in the directory
                // appears under its own stripped name.
                if (!prefixFilename.equals(subFileName[i].replace(".csv", "").replace("_st", "").replace("_ur", ""))) {
                    prefixFilename = subFileName[i].replace(".csv", "").replace("_st", "").replace("_ur", "");
                    adapter.add(prefixFilename);
                }
            }
        }
        inputFileSpinner.setAdapter(adapter);
        inputFileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // インポート用アラートダイアログ
        AlertDialog registDialog = new AlertDialog.Builder(this)
                .setTitle((String) this.getText(R.string.dialog_import_label))
                .setMessage((String)this.getText(R.string.time_alert_msg))
                .setPositiveButton((String) this.getText(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        message = EMPTY;
                        progressDialog.setTitle(getText(R.string.importDialog_label));
                        progressDialog.setMessage(getText(R.string.running_label));
                        progressDialog.show();
                        // The import worker reads the name currently selected in inputFileSpinner.
                        new Thread(import_runnable).start();
                    }
                }).setNegativeButton((String) this.getText(R.string.cancel_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        message = (String) getText(R.string.cancel_msg);
                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }).create();

        findViewById(R.id.importButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        registDialog.show();
                    }
                });
        importButton = (Button) findViewById(R.id.importButton);
        // This tests the raw file count, not the number of spinner entries.
        if (subFileName.length == 0) {
            importButton.setEnabled(false);
            importButton.setFocusable(false);
            inputFileSpinner.setEnabled(false);
            inputFileSpinner.setFocusable(false);
        }

        // 削除
        deleteFileSpinner = (Spinner) findViewById(R.id.delete_file);
        deleteFileSpinner.setPrompt((String) this.getText(R.string.delete_spinner));
        // Sharing the import adapter keeps both spinners showing the same backup sets.
        deleteFileSpinner.setAdapter(adapter);
        deleteFileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        AlertDialog deleteDialog = new AlertDialog.Builder(this)
                .setTitle((String) this.getText(R.string.dialog_delete_label))
                .setPositiveButton((String) this.getText(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        message = EMPTY;
                        progressDialog.setTitle(getText(R.string.export_deleteDialog_label));
                        progressDialog.setMessage(getText(R.string.running_label));
                        progressDialog.show();
                        // The delete worker reads the selection of deleteFileSpinner, not
                        // inputFileSpinner.
                        new Thread(delete_runnable).start();
                    }
                }).setNegativeButton((String) this.getText(R.string.cancel_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        message = (String) getText(R.string.cancel_msg);
                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }).create();

        findViewById(R.id.deleteButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        deleteDialog.show();
                    }
                });
        deleteButton = (Button) findViewById(R.id.deleteButton);
        if (subFileName.length == 0) {
            deleteButton.setEnabled(false);
            deleteButton.setFocusable(false);
            deleteFileSpinner.setEnabled(false);
            deleteFileSpinner.setFocusable(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // エクスポート処理
    private Runnable export_runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // Preset so msgHandler always finds "outfile" and can call toString on it, even when
            // the directory is missing.
            bundle.putString("outfile", "");
            if (file_to_basedir.exists()) {
                // Taken once before any file is written, so the data file and both settings files
                // share one stamp even if the minute changes during the export.
                exportTime = Calendar.getInstance();
                // An empty table sets message, which skips the data file below but still copies
                // the settings files and reports the "no data" text.
                String[] bodyweight_data = selectBodyWeight();

                //　セーブ
                if (message.equals(EMPTY)) {
                    // The returned name is shown in the export field by msgHandler, without
                    // ".csv".
                    bundle.putString("outfile", saveData(bodyweight_data, EMPTY));  //プレフィックスはブランク
                }
                // 設定保存
                saveFile("_st", SET_FILE);
                // The settings files are copied whatever message holds; their failures are
                // swallowed inside saveFile and do not change the report.
                saveFile("_ur", USER_FILE);
                // メッセージ
                if (message.equals(EMPTY)) {
                    // Any failure text set by selectBodyWeight or saveData replaces the success
                    // message.
                    bundle.putString("msg", (String) getText(R.string.export_msg));
                } else {
                    bundle.putString("msg", message);
                }
            } else {
                bundle.putString("msg", (String) getText(R.string.sdcard_err_msg));
            }
            // プログレスダイアログを閉じる
            progressDialog.dismiss();
            // The Bundle reaches msgHandler, which shows the toast and sets the file name field.
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
        }
    };

    // インポート処理
    private Runnable import_runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            if (file_to_basedir.exists()) {
                // ボディウエイト
                // 選択したcsvファイルを読み込みテーブルに
                String[] list = loadData(EMPTY).split("\n");

                // The whole file is trimmed and split into lines; a failed read gives one empty
                // line, which checkBodyWeight rejects.
                for (int i = 0; i < list.length; i++) {
                    // 末尾に区切り文字を付加する（区切り文字の数を合わせる）
                    list[i] = list[i] + " ,";
                    // Appending " ," keeps an empty comment field: String.split drops trailing
                    // empty strings, so "d,1,170.0,60.0,60.5,20.0,20.1," would give 7 fields,
                    // while "d,1,170.0,60.0,60.5,20.0,20.1, ," gives 8 with " " as the comment.
                    // Rows that fail the check are skipped without notice.
                    String[] data = list[i].split(",");

                    // データを検証
                    if (checkBodyWeight(data)) {
                        // 登録を行う
                        insertBodyWeight(data);
                    }
                }
                // The report is chosen here, so a missing _st or _ur file that sets message
                // further down does not change the toast.
                if (message.equals(EMPTY)) {
                    bundle.putString("msg", (String) getText(R.string.import_msg));
                } else {
                    bundle.putString("msg", message);
                }
                // 設定、ユーザー情報の復元
                String setContent = loadData("_st");
                // An empty result, from a missing file or an empty one, leaves the private file as
                // it was.
                if (!setContent.equals(EMPTY)) {
                    loadFile(setContent, SET_FILE);
                }
                String userContent = loadData("_ur");
                if (!userContent.equals(EMPTY)) {
                    loadFile(userContent, USER_FILE);
                }
                // Both Common flags are set after every import that finds the directory, even if
                // no row was inserted.
                Common.userChange1=true;
                Common.userChange2=true;
            } else {
                bundle.putString("msg", (String) getText(R.string.sdcard_err_msg));
            }
            // プログレスダイアログを閉じる
            progressDialog.dismiss();
            // An empty name makes msgHandler clear the export name field.
            bundle.putString("outfile", EMPTY);
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
        }
    };

    // 削除処理
    private Runnable delete_runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            if (file_to_basedir.exists()) {
                // This class's deleteFile takes a suffix and removes one file of the selected
                // backup set; its boolean results are ignored.
                deleteFile(EMPTY);
                // 設定、ユーザー情報のファイル削除
                deleteFile("_st");
                deleteFile("_ur");
                bundle.putString("msg", (String) getText(R.string.delete_msg));
                // The spinner lists are not rebuilt from this; delHandler updates them by removing
                // the selected entry.
                subFileName = file_to_basedir.list();
            } else {
                bundle.putString("msg", (String) getText(R.string.sdcard_err_msg));
            }
            // プログレスダイアログを閉じる
            progressDialog.dismiss();
            msg.setData(bundle);
            delHandler.sendMessage(msg);
        }
    };

    // メッセージハンドラ（エクスポート、インポートで使用）
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reported text also becomes message, so the next action starts from it unless it
            // resets message.
            message = msg.getData().get("msg").toString();
            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
            String outfile = msg.getData().get("outfile").toString();
            // ".csv" is removed for display; an empty name clears the field.
            outFile.setText(outfile.replace(".csv", ""), TextView.BufferType.NORMAL);
        }
    };

    // 削除用ハンドラ（インポートファイル削除処理）
    private final Handler delHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Removes whatever is selected now, which matches the deleted set only if the
            // selection has not changed since the worker ran.
            adapter.remove((String)deleteFileSpinner.getSelectedItem());
            // インポートファイル用スピナーにcsvファイルを設定
            inputFileSpinner.setAdapter(adapter);
            deleteFileSpinner.setAdapter(adapter);

            if (adapter.isEmpty()) {
                importButton.setEnabled(false);
                importButton.setFocusable(false);
                inputFileSpinner.setEnabled(false);
                inputFileSpinner.setFocusable(false);
                deleteButton.setEnabled(false);
                deleteButton.setFocusable(false);
                deleteFileSpinner.setEnabled(false);
                deleteFileSpinner.setFocusable(false);
            }

            message = msg.getData().get("msg").toString();
            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Reads every body-weight row and returns one CSV line per row, each ending in "\n"; on an
     * empty table it sets message and returns an empty array.
     */
    private String[] selectBodyWeight() {
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        BodyWeightDba dba = new BodyWeightDba(db);

        List<BodyWeightTable> list = dba.findAll();

        // The database is closed before formatting, since the rows are already in the list.
        db.close();
        String[] bodyweightData = new String[list.size()];

        if (list.isEmpty()) {
            message = (String) getText(R.string.data_notfound_msg);
        } else {
            int i = 0;
            for (BodyWeightTable data : list) {
                String height = EMPTY;
                String weight_am = EMPTY;
                String weight_pm = EMPTY;
                String fat_am = EMPTY;
                String fat_pm = EMPTY;

                // Double型の場合は、小数点が「,」の環境では、小数点以下の値が「,」に置き換えられてしまう。
                // 回避のため、置き換え処理を行う。
                String tmp_height = Common.decimalFormat(data.getBodyHeight(), 1);
                // If Common.decimalFormat gives a comma separator, such as "60,5", it becomes
                // "60.5", which matches NUMBER on import and keeps commas as field separators
                // only.
                height = tmp_height.replaceAll(",", ".");

                String tmp_weight_am = Common.decimalFormat(data.getWeightAm(), 1);
                weight_am = tmp_weight_am.replaceAll(",", ".");

                String tmp_weight_pm = Common.decimalFormat(data.getWeightPm(), 1);
                weight_pm = tmp_weight_pm.replaceAll(",", ".");

                String tmp_fat_am = Common.decimalFormat(data.getFatPercentageAm(), 1);
                fat_am = tmp_fat_am.replaceAll(",", ".");

                String tmp_fat_pm = Common.decimalFormat(data.getFatPercentagePm(), 1);
                fat_pm = tmp_fat_pm.replaceAll(",", ".");

                // Field order here (date, seqno, height, weights, fat percentages, comment) must
                // match the indexes used by checkBodyWeight and insertBodyWeight; commas in the
                // comment become "#KANMA#" so each row keeps 8 fields.
                bodyweightData[i] = data.getDate() + "," + data.getSeqno() + "," + height + "," + weight_am + ","
                        + weight_pm + "," + fat_am + "," + fat_pm + "," + data.getComment().replaceAll(",", "#KANMA#") + "\n";
                i++;
            }
        }
        return bodyweightData;
    }

    // ボディメータ 登録
    private void insertBodyWeight(String[] data) {
        // Each call opens and closes its own database, so one import opens it once per valid row.
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        BodyWeightDba dba = new BodyWeightDba(db);

        BodyWeightTable bodyWeight = new BodyWeightTable();
        bodyWeight.setDate(data[0]);
        // checkBodyWeight has already run, so each number below is one that Double.valueOf reads.
        bodyWeight.setSeqno(Integer.valueOf(data[1]));
        // NUMBER accepts forms such as "60." and ".5", which Double.valueOf also reads.
        bodyWeight.setBodyHeight(Double.valueOf(data[2]));
        bodyWeight.setWeightAm(Double.valueOf(data[3]));
        bodyWeight.setWeightPm(Double.valueOf(data[4]));
        bodyWeight.setFatPercentageAm(Double.valueOf(data[5]));
        bodyWeight.setFatPercentagePm(Double.valueOf(data[6]));
        // trim drops the " " that import_runnable appended, and "#KANMA#" turns back into commas.
        bodyWeight.setComment(data[7].trim().replaceAll("#KANMA#", ","));

        dba.insert(bodyWeight);
        db.close();
    }

    // ファイルセーブ（タイムスタンプ付き）（ファイル名の取得もあり）
    private String saveData(String[] datas, String fix) {
        // The name comes from exportTime, so two exports in the same minute build the same name.
        Calendar now = exportTime;
        int y = now.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH);
        int d = now.get(Calendar.DAY_OF_MONTH);
        int h = now.get(Calendar.HOUR_OF_DAY);
        int mi = now.get(Calendar.MINUTE);

        // Calendar.MONTH counts from 0, hence m + 1, and each part is padded to two digits: month
        // index 0 with hour 9 and minute 5 gives "01…0905".
        String filename = (String.valueOf(y) + String.format("%1$02d", (m + 1))
                + String.format("%1$02d", d) + String.format("%1$02d", h)
                + String.format("%1$02d", mi) + fix + ".csv");
        File outFile = new File(file_to_basedir.getPath(), filename);
        try {
            // createNewFile returns false for an existing file, so nothing is written, no error is
            // set, and the name is still returned.
            if (outFile.createNewFile()) {
                try (FileOutputStream fileWriter = new FileOutputStream(outFile)) {
                    for (int i = 0; i < datas.length; i++) {
                        fileWriter.write(datas[i].getBytes());
                    }
                    fileWriter.flush();
                }
            }
        } catch (IOException e) {
            message = (String) getText(R.string.sdcard_err_msg);
        }
        // The name is returned even after an IOException, while message carries the error.
        return filename;
    }

    // ファイル削除
    @Override
    public boolean deleteFile(String fix) {
        // Overrides Context.deleteFile, so the argument is a suffix: with "_st" and selection
        // "yyyyMMddHHmm" it deletes "yyyyMMddHHmm_st.csv" in file_to_basedir. With no selection
        // the name starts with "null" and delete() returns false.
        String filename = (String) deleteFileSpinner.getSelectedItem() + fix + ".csv";
        return new File(file_to_basedir.getPath(), filename).delete();
    }

    // データの検証 ボディウエイト
    public static boolean checkBodyWeight(String[] data) {
        // データ数
        if (data.length != 8) {
            // Only the row's shape is checked; the comment field at index 7 is never examined.
            return false;
        }
        // date
        if (data[0].length() != 8) {
            // The date must be exactly 8 characters; its content is not checked.
            return false;
        }
        // seqno
        if (data[1].length() == 0) {
            return false;
        }
        // height
        if (data[2].length() == 0) {
            return false;
        }
        // weight_am
        if (data[3].length() == 0) {
            return false;
        }
        // weight_pm
        if (data[4].length() == 0) {
            return false;
        }
        // fat_am
        if (data[5].length() == 0) {
            return false;
        }
        // fat_pm
        if (data[6].length() == 0) {
            return false;
        }
        // seqno
        if (!data[1].matches("^[0-9]+$")) {
            // The sequence number must be digits only, so "-1" or "1.0" fails.
            return false;
        }
        // height
        if (!data[2].matches(NUMBER)) {
            // NUMBER accepts "60", "60.5", "60." and ".5", and rejects "", "-1", "1e3" and "60,5".
            return false;
        }
        // weight_am
        if (!data[3].matches(NUMBER)) {
            return false;
        }
        // weight_am
        if (!data[3].matches(NUMBER)) {
            return false;
        }
        // weight_pm
        if (!data[4].matches(NUMBER)) {
            return false;
        }
        // fat_am
        if (!data[5].matches(NUMBER)) {
            return false;
        }
        // fat_pm
        if (!data[6].matches(NUMBER)) {
            return false;
        }
        return true;
    }

    // インポート用ファイルロード
    private String loadData(String fix) {
        // The name is the selected set plus the suffix, e.g. "yyyyMMddHHmm" with "_st" gives
        // "yyyyMMddHHmm_st.csv".
        String filename = (String) inputFileSpinner.getSelectedItem() + fix + ".csv";
        String fileContent = EMPTY;
        try {
            File inFile = new File(file_to_basedir.getPath(), filename);
            try (FileInputStream fileReader = new FileInputStream(inFile)) {
                // The buffer is sized from the file length, and one read call fills it.
                byte[] buffer = new byte[(int) inFile.length()];
                fileReader.read(buffer);
                fileContent = new String(buffer).trim();
            }
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, an IOException, so message is set and
            // EMPTY is returned.
            message = (String) getText(R.string.sdcard_err_msg);
        }
        return fileContent;
    }


    // ファイルセーブ SET DATA プレフィックス=_xx サフィックス=.csv
    private void saveFile(String prefix, String fix) {
        // The second argument names the private file that is read and the first is the suffix for
        // the backup name, so saveFile("_st", SET_FILE) writes set.txt to "<stamp>_st.csv".
        Calendar now = exportTime;
        int y = now.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH);
        int d = now.get(Calendar.DAY_OF_MONTH);
        int h = now.get(Calendar.HOUR_OF_DAY);
        int mi = now.get(Calendar.MINUTE);

        String filename = (String.valueOf(y)
                + String.format("%1$02d", (m + 1))
                + String.format("%1$02d", d)
                + String.format("%1$02d", h)
                + String.format("%1$02d", mi)
                + prefix + ".csv");
        File outFile = new File(file_to_basedir.getPath(), filename);
        try {
            String fileContent;
            // A missing private file throws here and is swallowed, so no backup file is made and
            // message is not set.
            try (FileInputStream fileReader = this.openFileInput(fix)) {
                byte[] buffer = new byte[fileReader.available()];
                fileReader.read(buffer);
                fileContent = new String(buffer).trim() + "\n";
            }
            // As in saveData, an existing file of the same name is left unchanged.
            if (outFile.createNewFile()) {
                try (FileOutputStream fileWriter = new FileOutputStream(outFile)) {
                    fileWriter.write(fileContent.getBytes());
                    fileWriter.flush();
                }
            }
        } catch (IOException ignored) {
        }
    }

    // ファイルセーブ SET DATA
    private void loadFile(String dataText, String fix) {

        // A newline is added back after the trim that loadData applied.
        String fileContent = dataText + "\n";
        try {
            // MODE_PRIVATE replaces the existing private file's content; any IOException is
            // ignored.
            FileOutputStream fileWriter = this.openFileOutput(fix, Context.MODE_PRIVATE);
            fileWriter.write(fileContent.getBytes());
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException ignored) {
        }
    }
}

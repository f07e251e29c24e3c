/*
 * Ships a prebuilt SQLite file from the app's assets and reads and writes quiz tests in its four
 * tables. getInstance builds one helper; its constructor fixes DB_PATH and records the version and
 * full path through PreferencesManager, then createDataBase copies the asset into place if no file
 * stands there yet. Queries then go through SQLiteOpenHelper's getReadableDatabase or
 * getWritableDatabase, which open the file by DB_NAME. getTestData lists tests, the getTypeXTest
 * methods load one test, and saveTestProgress marks a test taken with its score and time, which
 * the count and sum methods then total per question type.
 */
package com.torratix.caelite.DataLayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.TestData;
import com.torratix.caelite.BusinessLayer.TypeAQuestion;
import com.torratix.caelite.BusinessLayer.TypeBQuestion;
import com.torratix.caelite.BusinessLayer.TypeCQuestion;
import com.torratix.caelite.BusinessLayer.TypeDQuestion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper and stored in preferences by the constructor.
     */
    private static int DB_VERSION = 1;

    public static String TAG = "DataBaseHelper";

    //The Android's default system path of your application database.
    private static String DB_PATH = "";

    /**
     * Name of both the asset that is copied and the database file the helper opens.
     */
    private static String DB_NAME = "FceDB.db3";

    /**
     * Set only by openDataBase and closed in close(); the query methods don't use it and go
     * through the helper's own connection.
     */
    private SQLiteDatabase mDataBase;

    private final Context mContext;

    /**
     * Single shared instance made by getInstance.
     */
    private static DataBaseHelper helper;

    /**
     * Table names are joined straight into the SQL text; determineDbName maps a QuizType to one of
     * them.
     */
    private static final String DB_TYPE_A = "TypeAQuestions";

    private static final String DB_TYPE_B = "TypeBQuestions";

    private static final String DB_TYPE_C = "TypeCQuestions";

    private static final String DB_TYPE_D = "TypeDQuestions";

    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    private final Lock r  = rwl.readLock();

    private final Lock w = rwl.writeLock();

    /**
     * Synchronized so two first callers can't each build a helper; after the first call the passed
     * context is ignored and the same helper is returned.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        if (helper != null )
            return helper;

        helper = new DataBaseHelper(context);

        // The copy runs before the helper is handed out, so the first query finds the asset's
        // tables in place.
        try {

            //Copy the database (if only it is needed)
            helper.createDataBase();

        } catch (IOException e) {
        }

        return helper;
    }

    /**
     * Constructor.
     * Takes and keeps a reference of the passed Context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context) {

        // Nothing is opened here; SQLiteOpenHelper opens the file only when a query asks for a
        // database.
        super(context, DB_NAME, null, DB_VERSION);

        // From API 17 the data folder is read from ApplicationInfo; older versions build it from
        // the package name. DB_PATH is static, so each new helper overwrites it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        else
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";

        this.mContext = context;

        // PreferencesManager.getInstance also creates the device id on its first call.
        PreferencesManager.getInstance(context).saveDbVersion(DB_VERSION);
        PreferencesManager.getInstance(context).saveDbPath(DB_PATH + DB_NAME);
    }


    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException {
        try {
            // Only existence is checked, so a file already at the path is kept whatever its
            // content or version.
            boolean dbExist = checkDataBase();

            if(!dbExist){
                // Only the folder is made here: the database file stands at its path once the copy
                // is whole, so a copy cut short is made again on the next start.
                new File(DB_PATH).mkdirs();

                copyDataBase();
                //database created
                Log.e(TAG, "createDataBase database created");
            }
        } catch (IOException e) {
            // A failed copy or rename leaves this method as an Error, not as an IOException.
            throw new Error("Error in copying DataBase");
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){

        // The same path that copyDataBase renames into and openDataBase opens.
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to a file beside the database in the
     * system folder, then moves it to the database's path, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException{

        // Path of the db, and of the file the copy is written to first
        String outFileName = DB_PATH + DB_NAME;
        File partFile = new File(outFileName + ".part");

        //Open your local db as the input stream, and the part file as the output stream; both
        //are closed however the copy ends
        try (InputStream myInput = mContext.getAssets().open(DB_NAME);
             OutputStream myOutput = new FileOutputStream(partFile)) {

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset, which ends the loop; a short read writes
            // just the bytes it got.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }

        // The whole copy takes the database's path in one step
        if (!partFile.renameTo(new File(outFileName)))
            throw new IOException("Cannot move " + partFile + " to " + outFileName);
    }

    public boolean openDataBase() throws SQLException {
        //Open the database
        String myPath = DB_PATH + DB_NAME;
        // CREATE_IF_NECESSARY makes an empty file if none stands at the path, so the asset's
        // tables are there only if createDataBase has run first.
        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);

        return  mDataBase != null;
    }

    @Override
    public synchronized void close() {

        // mDataBase is null unless openDataBase ran; super.close() then shuts the connection that
        // getReadableDatabase or getWritableDatabase opened.
        if(mDataBase != null)
            mDataBase.close();

        super.close();
    }

    /**
     * Left empty: the tables come from the asset file that createDataBase copies.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Does nothing, so a change of DB_VERSION keeps the existing file as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public int getTotalTypeATests() {

        SQLiteDatabase db = this.getReadableDatabase();
        // COUNT(*) always yields one row, so moveToFirst succeeds and an empty table gives 0.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DB_TYPE_A, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();

        return total;

    }

    public int getTotalTypeBTests() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DB_TYPE_B, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();

        return total;

    }

    public int getTotalTypeCTests() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DB_TYPE_C, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();

        return total;

    }

    public int getTotalTypeDTests() {

        SQLiteDatabase db = this.getReadableDatabase();
        // A type D test spans several rows, one per question, so counting distinct titles gives
        // the number of tests: rows titled X, X, Y give 2.
        Cursor cursor = db.rawQuery("SELECT COUNT(DISTINCT title) FROM " + DB_TYPE_D, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();

        return total;

    }


    public int getTotalTypeACorrectAnswers() {

        SQLiteDatabase db = this.getReadableDatabase();
        // Adds correctAnswers over every row; an empty table leaves 0, and a null value makes
        // parseInt throw.
        Cursor cursor = db.rawQuery("SELECT correctAnswers FROM " + DB_TYPE_A, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            do {
                total += Integer.parseInt(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return total;

    }

    public int getTotalTypeBCorrectAnswers() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT correctAnswers FROM " + DB_TYPE_B, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            do {
                total += Integer.parseInt(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return total;

    }

    public int getTotalTypeCCorrectAnswers() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT correctAnswers FROM " + DB_TYPE_C, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            do {
                total += Integer.parseInt(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return total;

    }

    public int getTotalTypeDCorrectAnswers() {

        SQLiteDatabase db = this.getReadableDatabase();
        // Adds every row of each type D test; saveTestProgress writes only the questionOrder=1
        // row, so the other rows add whatever the shipped file holds.
        Cursor cursor = db.rawQuery("SELECT correctAnswers FROM " + DB_TYPE_D, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            do {
                total += Integer.parseInt(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return total;

    }

    public int getTypeATestsTaken() {

        SQLiteDatabase db = this.getReadableDatabase();
        // Counts the rows whose taken flag saveTestProgress has set to 1.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DB_TYPE_A + " WHERE taken=1", null);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();

        return total;

    }

    public int getTypeBTestsTaken() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DB_TYPE_B + " WHERE taken=1", null);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();

        return total;

    }

    public int getTypeCTestsTaken() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DB_TYPE_C + " WHERE taken=1", null);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();

        return total;

    }

    public int getTypeDTestsTaken() {
        SQLiteDatabase db = this.getReadableDatabase();
        // saveTestProgress sets taken only on a test's questionOrder=1 row, so the rows it marks
        // number one per test.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DB_TYPE_D + " WHERE taken=1", null);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();

        return total;
    }

    /**
     * Builds one TestData per test from id, title, taken, correctAnswers, elapsed and enabled; the
     * first int is the value later passed to saveTestProgress and the getTypeXTest methods.
     */
    public List<TestData> getTestData(QuizData.QuizType testType, boolean sortByEnabled) {

        List<TestData> result = new ArrayList<>();

        String dbName = determineDbName(testType);

        String selectQuery = "";

        // Type D keys tests by testOrder and reads only the questionOrder=1 row, the one
        // saveTestProgress writes, so each test appears once with its progress.
        if (testType == QuizData.QuizType.TYPE_D) {
            selectQuery = "SELECT testOrder, title, taken, correctAnswers, elapsed, enabled FROM "
                    + dbName + " WHERE questionOrder=1 ORDER BY testOrder";
        } else {
            // enabled DESC puts enabled rows (1) before disabled ones (0), each group in `order`;
            // the backticks quote order, which is an SQL keyword.
            if (sortByEnabled) {
                selectQuery = "SELECT id, title, taken, correctAnswers, elapsed, enabled FROM "
                        + dbName + " ORDER BY enabled DESC, `order`";
            } else {
                selectQuery = "SELECT id, title, taken, correctAnswers, elapsed, enabled FROM "
                        + dbName + " ORDER BY `order`";
            }
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // taken and enabled are read as text and compared to "1", so any other value, such
                // as 0, gives false; a null in either column makes equals throw.
                TestData data = new TestData(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2).equals("1"),
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getString(5).equals("1"));
                result.add(data);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return result;
    }

    public TypeAQuestion getTypeATest(int id) {

        TypeAQuestion result = new TypeAQuestion();
        // The id is an int joined into the SQL, so the text added can only be a number.
        String selectQuery = "SELECT * FROM " + DB_TYPE_A + " WHERE id=" + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // With no matching row, the empty TypeAQuestion made above is returned.
        if (cursor.moveToFirst()) {

            List<String> sentenceBlocks = new ArrayList<>();
            List<List<String>> answers = new ArrayList<>();

            // Columns 4..19 alternate: even columns hold '#'-separated answers, odd ones sentence blocks
            for (int i = 4; i <= 19; i++) {
                // Columns 4..19 give 8 answer lists (columns 4, 6, ..., 18) and 8 sentence blocks
                // (5, 7, ..., 19), each list kept in column order.
                if (i % 2 == 0) {
                    // split drops trailing empty strings: "a#b#" gives [a, b], and an empty string
                    // gives one empty entry; Arrays.asList returns a fixed-size list.
                    answers.add(Arrays.asList(cursor.getString(i).split("#")));
                } else {
                    sentenceBlocks.add(cursor.getString(i));
                }
            }

            result = new TypeAQuestion(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    sentenceBlocks,
                    answers
            );
        }

        cursor.close();
        return  result;
    }

    public TypeCQuestion getTypeCTest(int id) {

        TypeCQuestion result = new TypeCQuestion();
        String selectQuery = "SELECT * FROM " + DB_TYPE_C + " WHERE id=" + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            // Columns 4..11 are '#'-separated lists, column 12 is a "1"-or-other flag and column
            // 13 an int; SELECT * ties this to the table's column order.
            result = new TypeCQuestion(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    Arrays.asList(cursor.getString(4).split("#")),
                    Arrays.asList(cursor.getString(5).split("#")),
                    Arrays.asList(cursor.getString(6).split("#")),
                    Arrays.asList(cursor.getString(7).split("#")),
                    Arrays.asList(cursor.getString(8).split("#")),
                    Arrays.asList(cursor.getString(9).split("#")),
                    Arrays.asList(cursor.getString(10).split("#")),
                    Arrays.asList(cursor.getString(11).split("#")),
                    cursor.getString(12).equals("1"),
                    cursor.getInt(13)
            );
        }

        cursor.close();
        return result;
    }


    public TypeBQuestion getTypeBTest(int id) {

        TypeBQuestion result = new TypeBQuestion();
        String selectQuery = "SELECT * FROM " + DB_TYPE_B + " WHERE id=" + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            // Reads the same column layout as getTypeCTest.
            result = new TypeBQuestion(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    Arrays.asList(cursor.getString(4).split("#")),
                    Arrays.asList(cursor.getString(5).split("#")),
                    Arrays.asList(cursor.getString(6).split("#")),
                    Arrays.asList(cursor.getString(7).split("#")),
                    Arrays.asList(cursor.getString(8).split("#")),
                    Arrays.asList(cursor.getString(9).split("#")),
                    Arrays.asList(cursor.getString(10).split("#")),
                    Arrays.asList(cursor.getString(11).split("#")),
                    cursor.getString(12).equals("1"),
                    cursor.getInt(13)
            );
        }

        cursor.close();
        return result;
    }

    public TypeDQuestion getTypeDTest(int testOrder) {

        TypeDQuestion result = new TypeDQuestion();
        // Selects every row of the test, one per question; the query has no ORDER BY, so the lists
        // below follow the order in which SQLite returns the rows.
        String selectQuery = "SELECT * FROM " + DB_TYPE_D + " WHERE testOrder=" + testOrder;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            // The header values come from the first row only: columns 0, 1 and 2, the flag in
            // column 8, and the ints in columns 9 and 10.
            result = new TypeDQuestion(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(8).equals("1"),
                    cursor.getInt(9),
                    cursor.getInt(10)
            );

            // Each row appends one entry to each of the four lists, so they stay the same length
            // and index i refers to the same row in all four.
            do {
                result.getQuestions().add(cursor.getString(4));
                result.getAnswerSentences().add(TypeDQuestion.parseAnswerSentence(cursor.getString(5)));
                result.getFirstAnswers().add(Arrays.asList(cursor.getString(6).split("#")));
                result.getSecondAnswers().add(Arrays.asList(cursor.getString(7).split("#")));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return result;
    }

    /**
     * Maps each of the four QuizType cases to its table; a value not in the switch returns the
     * empty string, and a null type throws when switched on.
     */
    private String determineDbName(QuizData.QuizType type) {
        String table = "";

        switch (type) {
            case TYPE_A:
                table = DB_TYPE_A;
                break;
            case TYPE_B:
                table = DB_TYPE_B;
                break;
            case TYPE_C:
                table = DB_TYPE_C;
                break;
            case TYPE_D:
                table = DB_TYPE_D;
                break;
        }

        return table;
    }

    /**
     * Overwrites any earlier score and time and sets taken to 1; testId is the first value of a
     * TestData from getTestData.
     */
    public void saveTestProgress(QuizData.QuizType type, int testId, int correctAnswers, int elapsedTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("correctAnswers", correctAnswers);
        values.put("taken", 1);
        values.put("elapsed", elapsedTime);

        if (type == QuizData.QuizType.TYPE_D) {
            // For type D, testId is a testOrder, and only the first question's row is written,
            // which is the row that getTestData and getTypeDTestsTaken read.
            db.update(determineDbName(type), values, "testOrder=" + testId + " AND questionOrder=1", null);
        } else {
            db.update(determineDbName(type), values, "id=" + testId, null);
        }
    }
}

/*
 * Keeps the app's settings in one private SharedPreferences file: the database version and path,
 * per-type correct and taken counters, a device id, premium and code status, and three stored
 * dates. getInstance builds a single shared object, and its constructor makes a random UUID device
 * id the first time none is stored. Each getter falls back to a fixed default when its key is
 * missing. The date getters parse the text that the matching save method wrote, using the same
 * format.
 */
package com.torratix.caelite.DataLayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class PreferencesManager {

    private static String KEY_DB_VERSION = "databaseVersion";

    private static String KEY_DB_PATH = "databasePath";

    /**
     * The private file named PREFS_NAME, opened once in the constructor.
     */
    private SharedPreferences prefs;

    private String PREFS_NAME = "com.torratix.fce.PREFS";

    /**
     * Shared instance; getInstance makes it on the first call and later ignores the passed
     * context.
     */
    private static PreferencesManager pm = null;

    private static String KEY_DEVICE_ID = "deviceId";

    /**
     * df stores purchase dates by day only, and df2 stores popup and billing times to the second;
     * each key must be read with the same format it was written with.
     */
    private static SimpleDateFormat df  = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat df2  = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Default text for the popup and billing keys; it parses to an early fixed time, so a date
     * that was never saved reads as long past.
     */
    public static String DEFAULT_DATE = "2000-01-01 01:01:01";

    private static String PREMIUM_STATUS = "premiumStatus";
    private static String KEY_PURCHASE_DATE = "purchaseDate";
    private static String KEY_CODE_ENTERED = "codeEntered";
    private static String KEY_CODE = "codeType";

    private static String KEY_TYPEA_CORRECT = "typeAQuestionsCorrect";
    private static String KEY_TYPEB_CORRECT = "typeBQuestionsCorrect";
    private static String KEY_TYPEC_CORRECT = "typeCQuestionsCorrect";
    private static String KEY_TYPED_CORRECT = "typeDQuestionsCorrect";

    private static String KEY_TYPEA_TAKEN = "typeATestsTaken";
    private static String KEY_TYPEB_TAKEN = "typeBTestsTaken";
    private static String KEY_TYPEC_TAKEN = "typeCTestsTaken";
    private static String KEY_TYPED_TAKEN = "typeDTestsTaken";
    private static String KEY_BILLING_SYNC_DATE = "billingSyncDate";

    private static String KEY_LAST_POPUP_SHOWN = "lastShown";

    private PreferencesManager(Context context){
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // getDeviceId returns "" when no id is stored, so a new UUID is saved once and then kept
        // across later starts.
        if (getDeviceId().isEmpty()) {
            saveDeviceId(UUID.randomUUID().toString());
        }
    }

    public static PreferencesManager getInstance(Context context) {
        if (pm == null) {
            pm= new PreferencesManager(context);
        }

        return pm;
    }

    public void saveDbVersion(int version) {
        // apply queues the write and returns at once, without reporting a result.
        prefs.edit().putInt(KEY_DB_VERSION, version).apply();
    }

    public void saveDbPath(String path) {
        prefs.edit().putString(KEY_DB_PATH, path).apply();
    }

    public int getTypeACorrect() {
        return prefs.getInt(KEY_TYPEA_CORRECT, 0);
    }

    public void saveTypeACorrect(int value) {
        // commit writes at once on the calling thread; the success value it returns is not used.
        prefs.edit().putInt(KEY_TYPEA_CORRECT, value).commit();
    }

    public int getTypeBCorrect() {
        return prefs.getInt(KEY_TYPEB_CORRECT, 0);
    }

    public void saveTypeBCorrect(int value) {
        prefs.edit().putInt(KEY_TYPEB_CORRECT, value).commit();
    }

    public int getTypeCCorrect() {
        return prefs.getInt(KEY_TYPEC_CORRECT, 0);
    }

    public void saveTypeCCorrect(int value) {
        prefs.edit().putInt(KEY_TYPEC_CORRECT, value).commit();
    }

    public int getTypeDCorrect() {
        return prefs.getInt(KEY_TYPED_CORRECT, 0);
    }

    public void saveTypeDCorrect(int value) {
        prefs.edit().putInt(KEY_TYPED_CORRECT, value).commit();
    }

    public int getTypeATaken() {
        return prefs.getInt(KEY_TYPEA_TAKEN, 0);
    }

    public void saveTypeATaken(int value) {
        prefs.edit().putInt(KEY_TYPEA_TAKEN, value).commit();
    }

    public int getTypeBTaken() {
        return prefs.getInt(KEY_TYPEB_TAKEN, 0);
    }

    public void saveTypeBTaken(int value) {
        prefs.edit().putInt(KEY_TYPEB_TAKEN, value).commit();
    }

    public int getTypeCTaken() {
        return prefs.getInt(KEY_TYPEC_TAKEN, 0);
    }

    public void saveTypeCTaken(int value) {
        prefs.edit().putInt(KEY_TYPEC_TAKEN, value).commit();
    }

    public int getTypeDTaken() {
        return prefs.getInt(KEY_TYPED_TAKEN, 0);
    }

    public void saveTypeDTaken(int value) {
        prefs.edit().putInt(KEY_TYPED_TAKEN, value).commit();
    }

    public void saveDeviceId(String deviceId) {
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
    }

    public String getDeviceId() {
        return prefs.getString(KEY_DEVICE_ID, "");
    }

    public void savePremiumStatus(int status) {
        prefs.edit().putInt(PREMIUM_STATUS, status).commit();
    }

    /**
     * Returns 0 when no status has been saved.
     */
    public int getPremiumStatus() {
        return prefs.getInt(PREMIUM_STATUS, 0);
    }

    public void saveDatePurchased(Date date) {
        prefs.edit().putString(KEY_PURCHASE_DATE, df.format(date)).commit();
    }

    public Date getDatePurchased() {

        try {
            // Any parse failure, such as text that df rejects, returns the current time instead.
            return  df.parse(prefs.getString(KEY_PURCHASE_DATE, "0000-00-00"));
        } catch (Exception e) {
            return new Date();
        }
    }

    public void saveCodeEntered(boolean value) {
        prefs.edit().putBoolean(KEY_CODE_ENTERED, value).commit();
    }

    public boolean isCodeEntered() {
        return prefs.getBoolean(KEY_CODE_ENTERED, false);
    }

    public void saveCodeType(String code) {
        prefs.edit().putString(KEY_CODE, code).commit();
    }

    public String getCodeType() {
        return prefs.getString(KEY_CODE, "");
    }

    public void savePopupShownDate(Date date) {
        prefs.edit().putString(KEY_LAST_POPUP_SHOWN, df2.format(date)).apply();
    }

    public Date getPopupShownDate() {

        try {
            // A missing key parses DEFAULT_DATE; any other parse failure returns the current time.
            return  df2.parse(prefs.getString(KEY_LAST_POPUP_SHOWN, DEFAULT_DATE));
        } catch (Exception e) {
            return new Date();
        }
    }

    public void saveBillingSyncDate(Date date) {
        prefs.edit().putString(KEY_BILLING_SYNC_DATE, df2.format(date)).apply();
    }

    public Date getBillingSyncDate() {
        try {
            // Reads the same way as getPopupShownDate, but from the billing key.
            return df2.parse(prefs.getString(KEY_BILLING_SYNC_DATE, DEFAULT_DATE));
        } catch (Exception e) {
            return new Date();
        }
    }


}

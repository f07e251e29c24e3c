/*
 * Caches per-quiz-type progress figures read from DataBaseHelper: test totals, tests taken,
 * correct answers, and question totals derived from tests taken. Every field, including the
 * DataBaseHelper and PreferencesManager handles, is static, so all holders of the singleton see
 * the same numbers. getInstance must run first, since it sets db. It also calls reloadStats on
 * every call, which rereads all counts and overwrites anything set through the setters.
 */
package com.torratix.caelite.BusinessLayer;

import android.content.Context;

import com.torratix.caelite.DataLayer.DataBaseHelper;
import com.torratix.caelite.DataLayer.PreferencesManager;

public class UserStats {
    /**
     * Set only in the constructor; reloadStats dereferences it, so calling reloadStats before any
     * getInstance throws NullPointerException.
     */
    private static DataBaseHelper db;
    private static PreferencesManager pm;
    private static UserStats instance;

    private static int totalTypeATests;
    private static int totalTypeBTests;
    private static int totalTypeCTests;
    private static int totalTypeDTests;

    private static int typeAQuestionsCorrect;
    private static int typeBQuestionsCorrect;
    private static int typeCQuestionsCorrect;
    private static int typeDQuestionsCorrect;

    private static int typeATestsTaken;
    private static int typeBTestsTaken;
    private static int typeCTestsTaken;
    private static int typeDTestsTaken;

    /**
     * Derived in reloadStats from tests taken, not read from the database.
     */
    private static int totalTypeAQuestions;
    private static int totalTypeBQuestions;
    private static int totalTypeCQuestions;
    private static int totalTypeDQuestions;

    /**
     * Questions per A, B or C test; type D tests count 4 more, 12 each.
     */
    private static final int questionsInTest = 8;

    public int getTotalTypeAQuestions() {
        return totalTypeAQuestions;
    }

    /**
     * Setters change the shared static value for every holder, and the next reloadStats replaces
     * it.
     */
    public void setTotalTypeAQuestions(int totalTypeAQuestions) {
        UserStats.totalTypeAQuestions = totalTypeAQuestions;
    }

    public int getTotalTypeBQuestions() {
        return totalTypeBQuestions;
    }

    public void setTotalTypeBQuestions(int totalTypeBQuestions) {
        UserStats.totalTypeBQuestions = totalTypeBQuestions;
    }

    public int getTotalTypeCQuestions() {
        return totalTypeCQuestions;
    }

    public void setTotalTypeCQuestions(int totalTypeCQuestions) {
        UserStats.totalTypeCQuestions = totalTypeCQuestions;
    }

    public int getTotalTypeDQuestions() {
        return totalTypeDQuestions;
    }

    public void setTotalTypeDQuestions(int totalTypeDQuestions) {
        UserStats.totalTypeDQuestions = totalTypeDQuestions;
    }

    public int getTotalTypeATests() {
        return totalTypeATests;
    }

    public void setTotalTypeATests(int totalTypeATests) {
        UserStats.totalTypeATests = totalTypeATests;
    }

    public int getTotalTypeBTests() {
        return totalTypeBTests;
    }

    public void setTotalTypeBTests(int totalTypeBTests) {
        UserStats.totalTypeBTests = totalTypeBTests;
    }

    public int getTotalTypeCTests() {
        return totalTypeCTests;
    }

    public void setTotalTypeCTests(int totalTypeCTests) {
        UserStats.totalTypeCTests = totalTypeCTests;
    }

    public int getTotalTypeDTests() {
        return totalTypeDTests;
    }

    public void setTotalTypeDTests(int totalTypeDTests) {
        UserStats.totalTypeDTests = totalTypeDTests;
    }

    public int getTypeAQuestionsCorrect() {
        return typeAQuestionsCorrect;
    }

    public void setTypeAQuestionsCorrect(int typeAQuestionsCorrect) {
        UserStats.typeAQuestionsCorrect = typeAQuestionsCorrect;
    }

    public int getTypeBQuestionsCorrect() {
        return typeBQuestionsCorrect;
    }

    public void setTypeBQuestionsCorrect(int typeBQuestionsCorrect) {
        UserStats.typeBQuestionsCorrect = typeBQuestionsCorrect;
    }

    public int getTypeCQuestionsCorrect() {
        return typeCQuestionsCorrect;
    }

    public void setTypeCQuestionsCorrect(int typeCQuestionsCorrect) {
        UserStats.typeCQuestionsCorrect = typeCQuestionsCorrect;
    }

    public int getTypeDQuestionsCorrect() {
        return typeDQuestionsCorrect;
    }

    public void setTypeDQuestionsCorrect(int typeDQuestionsCorrect) {
        UserStats.typeDQuestionsCorrect = typeDQuestionsCorrect;
    }

    public int getTypeATestsTaken() {
        return typeATestsTaken;
    }

    public void setTypeATestsTaken(int typeATestsTaken) {
        UserStats.typeATestsTaken = typeATestsTaken;
    }

    public int getTypeBTestsTaken() {
        return typeBTestsTaken;
    }

    public void setTypeBTestsTaken(int typeBTestsTaken) {
        UserStats.typeBTestsTaken = typeBTestsTaken;
    }

    public int getTypeCTestsTaken() {
        return typeCTestsTaken;
    }

    public void setTypeCTestsTaken(int typeCTestsTaken) {
        UserStats.typeCTestsTaken = typeCTestsTaken;
    }

    public int getTypeDTestsTaken() {
        return typeDTestsTaken;
    }

    public void setTypeDTestsTaken(int typeDTestsTaken) {
        UserStats.typeDTestsTaken = typeDTestsTaken;
    }

    /**
     * Private so instances come only from getInstance; the first context decides which database
     * and preferences helpers are used.
     */
    private UserStats(Context context){
        pm = PreferencesManager.getInstance(context);
        db = DataBaseHelper.getInstance(context);
    }

    /**
     * Creates the singleton on first use with that context, and later contexts are ignored. Stats
     * are reloaded on every call, costing twelve DataBaseHelper calls each time.
     */
    public static UserStats getInstance(Context context){
        if(UserStats.instance==null)
            UserStats.instance=new UserStats(context);
        reloadStats();
        return UserStats.instance;
    }

    /**
     * Static and callable directly to refresh after results change, but it needs db, so
     * getInstance must have run.
     */
    public static void reloadStats(){
        // Order among these reads does not matter, but the tests-taken counts must be loaded
        // before the totals below are computed from them.
        totalTypeATests = db.getTotalTypeATests();
        totalTypeBTests = db.getTotalTypeBTests();
        totalTypeCTests = db.getTotalTypeCTests();
        totalTypeDTests = db.getTotalTypeDTests();

        typeAQuestionsCorrect = db.getTotalTypeACorrectAnswers();
        typeBQuestionsCorrect = db.getTotalTypeBCorrectAnswers();
        typeCQuestionsCorrect = db.getTotalTypeCCorrectAnswers();
        typeDQuestionsCorrect = db.getTotalTypeDCorrectAnswers();

        typeATestsTaken = db.getTypeATestsTaken();
        typeBTestsTaken = db.getTypeBTestsTaken();
        typeCTestsTaken = db.getTypeCTestsTaken();
        typeDTestsTaken = db.getTypeDTestsTaken();

        // Question totals assume every taken test was full. Three type A tests taken gives 3*8 =
        // 24, and three type D tests gives 3*(8+4) = 36.
        totalTypeAQuestions = typeATestsTaken*questionsInTest;
        totalTypeBQuestions = typeBTestsTaken*questionsInTest;
        totalTypeCQuestions = typeCTestsTaken*questionsInTest;
        totalTypeDQuestions = typeDTestsTaken*(questionsInTest+4);

    }



}

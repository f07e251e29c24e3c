/*
 * Checks the rules the quiz screens rest on one at a time: scoring, review text, passage parsing,
 * list order, cleanup on destroy and navigation. Most cases start a single screen straight from
 * intent extras instead of walking the whole flow. result() opens the result screen with a type,
 * test id, answers array and 65 elapsed seconds, so scoring cases need no answering UI. Other
 * cases first change database rows or preferences, then start a screen to see the effect.
 */
package com.torratix.caelite;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torratix.caelite.BusinessLayer.QuizData.QuizType;
import com.torratix.caelite.BusinessLayer.TestData;
import com.torratix.caelite.BusinessLayer.TypeBQuestion;
import com.torratix.caelite.BusinessLayer.TypeBQuestionText;
import com.torratix.caelite.BusinessLayer.TypeCQuestion;
import com.torratix.caelite.BusinessLayer.TypeCQuestionText;
import com.torratix.caelite.BusinessLayer.TypeDAnswerSentence;
import com.torratix.caelite.BusinessLayer.TypeDQuestion;
import com.torratix.caelite.UserInterfaceLayer.TestsAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.torratix.caelite.QuizFlowTest.tapGap;
import static com.torratix.caelite.QuizFlowTest.text;
import static com.torratix.caelite.QuizFlowTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the quiz screens rest on. */
public class QuizRulesTest extends AppTest {

    /**
     * These are the key words of Type A test 1 in gap order; passed whole, they score 100%, which
     * the share test reads back.
     */
    private static final String[] TYPE_A_1 = {"lived", "sign", "let", "keep", "gained", "complimented", "take", "rewarding"};

    @Test
    public void typeAAnswersMustMatchExactly() {
        // The array is cloned so the shared key stays intact for the other tests.
        String[] answers = TYPE_A_1.clone();
        answers[0] = "Lived";
        answers[1] = "sign ";
        // "Lived" differs in case and "sign " has a trailing space, so both miss: 6 of 8 = 75.
        assertEquals("75", text(result(QuizType.TYPE_A, 1, answers), R.id.scoredPercent));
    }

    @Test
    public void typeDGivesTwoPointsForBothHalvesAndOneForEither() {
        QuizResultActivity result = result(QuizType.TYPE_D, 1, new String[]{
                "SINCE I LASTSAW", "was so boring", "reminded me to shut", "might have missed", "", "wish"});
        // 2 (spaces and case ignored) + 2 (second alternative) + 1 (first half) + 1 (second half) + 0 + 0
        assertEquals(6, result.getNumberOfCorrectAnswersTypeD(db().getTypeDTest(1), new String[]{
                "SINCE I LASTSAW", "was so boring", "reminded me to shut", "might have missed", "", "wish"}));
        // 6 of 12 points = 50.
        assertEquals("50", text(result, R.id.scoredPercent));
    }

    @Test
    public void typeDReviewsAHalfTypedWithoutItsSpaces() {
        // Item 3 is "reminded me" + "to lock": either half alone earns 1 of 12 points.
        for (String typed : new String[]{"remindedme", "tolock"}) {
            // Only field 3 is filled, so the score is 1 of 12 = 8.33, shown as "8".
            QuizResultActivity result = result(QuizType.TYPE_D, 1, new String[]{"", "", typed, "", "", ""});
            assertEquals("8", text(result, R.id.scoredPercent));
            Spanned review = (Spanned) ((TextView) result.findViewById(R.id.answer3)).getText();
            // The review shows the typed half as it was typed, then a space, then the correct
            // answer.
            assertEquals(typed + " reminded me to lock", review.toString());
            StrikethroughSpan struck = review.getSpans(0, review.length(), StrikethroughSpan.class)[0];
            // The strikethrough ends at the typed text's length, so it crosses out only the typed
            // half and not the correct answer after it.
            assertEquals(typed.length(), review.getSpanEnd(struck));
        }
    }

    @Test
    public void typeDFullCreditNeedsOneFirstAndSecondPair() {
        // Item 5 of test 2 takes "are not allowed" or "arent allowed", then "to use".
        String[] typed = {"", "", "", "", "arent allowed xyz to use", ""};
        // The extra word between the halves leaves 1 of 12 points, 8%.
        QuizResultActivity result = result(QuizType.TYPE_D, 2, typed);
        assertEquals("8", text(result, R.id.scoredPercent));
        Spanned review = (Spanned) ((TextView) result.findViewById(R.id.answer5)).getText();
        // There is exactly one strikethrough span in the review of this item.
        assertEquals(1, review.getSpans(0, review.length(), StrikethroughSpan.class).length);

        TypeDTestActivity test = start(TypeDTestActivity.class, new Intent().putExtra("id", 2));
        ((EditText) test.findViewById(R.id.answer5)).setText(typed[4]);
        test.findViewById(R.id.showMarks).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // The same answer on the test screen gets mark_alert, the icon for less than full credit.
        assertEquals(R.mipmap.mark_alert, shadowOf(((ImageView) test.findViewById(R.id.mark5)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void typeDMarksRewriteAHalfTypedWithoutItsSpaces() {
        // Item 1 of test 2 is "despite being" + "tired", item 4 "have been" + "here for".
        TypeDTestActivity test = start(TypeDTestActivity.class, new Intent().putExtra("id", 2));
        EditText first = test.findViewById(R.id.answer1);
        EditText fourth = test.findViewById(R.id.answer4);
        first.setText("despitebeing so");
        fourth.setText("has been herefor");
        test.findViewById(R.id.showMarks).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // Pressing showMarks rewrites each recognised half into its spaced form, even where the
        // rest of the answer ("has been" for "have been") is wrong.
        assertEquals("despite being so", first.getText().toString());
        assertEquals("has been here for", fourth.getText().toString());
    }

    @Test
    public void testScreensReleaseTimerAndEventsWhenDestroyed() throws Exception {
        for (Class<? extends android.app.Activity> type : Arrays.asList(TypeATestActivity.class,
                TypeBTestActivity.class, TypeCTestActivity.class, TypeDTestActivity.class)) {
            // setup() takes the screen through create, start and resume before destroy, so
            // anything registered on the way must be released by destroy.
            ActivityController<? extends android.app.Activity> screen = Robolectric.buildActivity(type, new Intent().putExtra("id", 1)).setup();
            android.app.Activity test = screen.get();
            screen.destroy();
            assertFalse(type.getName(), EventBus.getDefault().isRegistered(test));
            // getDeclaredField reads the private timer field declared on that screen class itself;
            // if the class has none, NoSuchFieldException fails the test.
            Field timer = type.getDeclaredField("timer");
            timer.setAccessible(true);
            try {
                ((Timer) timer.get(test)).schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 0);
                fail(type.getName() + " keeps its timer");
            } catch (IllegalStateException cancelled) {
                // The timer was cancelled.
            }
        }
    }

    @Test
    public void passagesSplitIntoTextPiecesAndKeywords() {
        TypeBQuestionText b = new TypeBQuestion().parseQuestionText("It was ##1## cold ##2##.");
        // Each ##n## marker splits the passage and is dropped, and the first piece gains a leading
        // newline.
        assertEquals(Arrays.asList("\nIt was ", " cold ", "."), b.getText());
        TypeCQuestionText c = new TypeCQuestion().parseQuestionText("A ##(HAPPY)##1## day and a ##(SAD)##2## night.");
        assertEquals(Arrays.asList("\nA ", " day and a ", " night."), c.getText());
        // Type C keywords come from the ##(WORD)## markers, lowercased and in passage order.
        assertEquals(Arrays.asList("happy", "sad"), c.getKeywords());
        TypeDAnswerSentence d = TypeDQuestion.parseAnswerSentence("She finished the report##DESPITE##");
        assertEquals("despite", d.getKeyword());
        // Type D's keyword comes from the trailing ##WORD## marker, lowercased, and an empty
        // second part is "" rather than null.
        assertEquals("", d.getPart2());
    }

    @Test
    public void listShowsEnabledTestsFirstWithoutPremiumAndSendsDisabledOnesToPurchase() throws Exception {
        ContentValues disabled = new ContentValues();
        disabled.put("enabled", 0);
        // Test 1 is disabled and test 3 enabled by writing straight to the TypeAQuestions table.
        db().getWritableDatabase().update("TypeAQuestions", disabled, "id=?", new String[]{"1"});
        ContentValues enabled = new ContentValues();
        enabled.put("enabled", 1);
        db().getWritableDatabase().update("TypeAQuestions", enabled, "id=?", new String[]{"3"});
        // With the flag true, the enabled tests 2 and 3 come first and the disabled test 1 last;
        // with false, the order is plain id order.
        assertEquals(Arrays.asList(2, 3, 1), ids(db().getTestData(QuizType.TYPE_A, true)));
        assertEquals(Arrays.asList(1, 2, 3), ids(db().getTestData(QuizType.TYPE_A, false)));

        QuizStartActivity list = start(QuizStartActivity.class, new Intent().putExtra("QuizType", QuizType.TYPE_A));
        // The third row is the disabled test 1, and without premium, tapping it leads to the
        // purchase screen.
        View lockedRow = ((RecyclerView) list.findViewById(R.id.testsList)).getChildAt(2);
        lockedRow.performClick();
        next(list, PurchaseActivity.class);
        // The purchase screen's billing sync stores status 0; premium is set after it.
        waitForBillingSync();
        // Status 2 is stored after the sync, so the sync's 0 cannot overwrite it.
        prefs().savePremiumStatus(2);
        // The list is started afresh so that it reads the new premium status.
        list = start(QuizStartActivity.class, new Intent().putExtra("QuizType", QuizType.TYPE_A));
        ((RecyclerView) list.findViewById(R.id.testsList)).getChildAt(0).performClick();
        // Only the started intent is read: with premium, row 0 opens Type A test 1, the disabled
        // one, directly.
        Intent first = shadowOf(list).getNextStartedActivity();
        assertEquals(TypeATestActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(1, first.getIntExtra("id", 0));
    }

    @Test
    public void plainTestsAdapterOpensTheTappedTest() {
        QuizStartActivity list = start(QuizStartActivity.class, new Intent().putExtra("QuizType", QuizType.TYPE_C));
        // A TestsAdapter built by hand with the row layout shows that the plain adapter, not only
        // the list screen, opens a test on click.
        TestsAdapter adapter = new TestsAdapter(list, R.layout.row_tests_data);
        // Index 1 of the enabled-first list is expected to be test 2, the id checked below.
        adapter.add(db().getTestData(QuizType.TYPE_C, true).get(1));
        // getView is given no convertView and no parent, so the adapter must inflate its own row.
        adapter.getView(0, null, null).performClick();
        assertEquals(2, next(list, TypeCTestActivity.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void anOpenTypeAGapHasADashedBorder() {
        TypeATestActivity test = start(TypeATestActivity.class, new Intent().putExtra("id", 1));
        TextView passage = test.findViewById(R.id.questionText1);
        tapGap(passage, 0);
        // Unlike marksShown, this takes the passage size as is; createBitmap fails if the passage
        // was never laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(passage.getWidth(), passage.getHeight(), Bitmap.Config.ARGB_8888));
        passage.draw(canvas);
        boolean dashed = false;
        // Robolectric's canvas shadow records every drawn rect with its paint, and one dashed
        // paint among them is enough.
        for (int i = 0; i < shadowOf(canvas).getRectPaintHistoryCount(); i++)
            dashed |= shadowOf(canvas).getDrawnRect(i).paint.getPathEffect() instanceof DashPathEffect;
        assertTrue(dashed);
    }

    @Test
    public void averagesCountEveryTakenTestOfAType() {
        // Type A test 1 is saved with 6 correct and test 2 with 8, and Type D test 2 with 9.
        db().saveTestProgress(QuizType.TYPE_A, 1, 6, 100);
        db().saveTestProgress(QuizType.TYPE_A, 2, 8, 100);
        db().saveTestProgress(QuizType.TYPE_D, 2, 9, 100);
        MainActivity main = start(MainActivity.class, null);
        // Type A: (6/8 = 75 + 8/8 = 100) / 2 = 87.5, shown as "87". Type D: 9 / 12 = 75.
        assertEquals("87", text(main, R.id.typeAAverage));
        assertEquals("75", text(main, R.id.typeDAverage));
        // 2 of 3 Type A tests taken is 66.7, shown on the bar as 66.
        assertEquals(66, ((android.widget.ProgressBar) main.findViewById(R.id.typeAProgressBar)).getProgress());
    }

    @Test
    public void resultScreenSharesTheScoreAndLeadsBack() {
        QuizResultActivity result = result(QuizType.TYPE_A, 1, TYPE_A_1);
        // The 65 elapsed seconds show as minutes and seconds, "01:05".
        assertEquals("01:05", text(result, R.id.scoredTime));
        result.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        // Share goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying the
        // score text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("100%"));
        result.findViewById(R.id.info).performClick();
        next(result, MainHelpActivity.class);
        result.findViewById(R.id.cancelTest).performClick();
        // Cancel leads back to the list of the same quiz type.
        assertEquals(QuizType.TYPE_A, next(result, QuizStartActivity.class).getIntent().getSerializableExtra("QuizType"));
        // A fresh result screen is started before submitTest is tried.
        result = result(QuizType.TYPE_A, 1, TYPE_A_1);
        result.findViewById(R.id.submitTest).performClick();
        next(result, MainActivity.class);
    }

    @Test
    public void testScreenTogglesAndClose() {
        TypeATestActivity test = start(TypeATestActivity.class, new Intent().putExtra("id", 1));
        View timer = test.findViewById(R.id.timerView);
        // The timer starts hidden, and both toggles react to a bare ACTION_DOWN.
        assertEquals(View.INVISIBLE, timer.getVisibility());
        test.findViewById(R.id.showTimer).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        assertEquals(View.VISIBLE, timer.getVisibility());
        test.findViewById(R.id.showInfo).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        assertEquals(View.VISIBLE, test.findViewById(R.id.typeAhelp).getVisibility());
        test.findViewById(R.id.showInfo).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // A second press of showInfo hides the help again.
        assertEquals(View.GONE, test.findViewById(R.id.typeAhelp).getVisibility());
        test.findViewById(R.id.cancelTest).performClick();
        assertTrue(test.isFinishing());
    }

    private static QuizResultActivity result(QuizType type, int id, String[] answers) {
        // 65 is the elapsed value that the share test reads back as "01:05".
        return start(QuizResultActivity.class, new Intent().putExtra("QuizType", type)
                .putExtra("id", id).putExtra("answers", answers).putExtra("elapsed", 65));
    }

    private static List<Integer> ids(List<TestData> rows) {
        List<Integer> ids = new ArrayList<>();
        for (TestData row : rows)
            ids.add(row.getId());
        return ids;
    }
}

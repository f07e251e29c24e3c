/*
 * Drives each of the four quiz types end to end under Robolectric: the list screen opens the first
 * test, its gaps or fields are answered through simulated taps, typing and clicks, and the
 * submitted result is checked on the result screen, in the database, and on the list and home
 * screens. Every test calls openFirstTest, then its own answering steps, then submit and
 * assertSaved, in that order. tapGap turns a gap index into a point inside the passage's Layout.
 * tap and touch build the raw MotionEvents and idle the main looper, so work the screen posts has
 * run before the next assertion.
 */
package com.torratix.caelite;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torratix.caelite.BusinessLayer.QuizData.QuizType;
import com.torratix.caelite.BusinessLayer.TestData;
import com.torratix.caelite.UserInterfaceLayer.Views.CustomClickableSpan;

import org.junit.Test;

import java.util.Arrays;
import java.util.Comparator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Each quiz type from its test list through answering and submit to the saved result. */
public class QuizFlowTest extends AppTest {

    /**
     * Type A is answered by picking one of four options for each gap; the options panel must be
     * visible while a gap is open and gone once an option is clicked.
     */
    @Test
    public void typeA() throws Exception {
        TypeATestActivity test = openFirstTest(QuizType.TYPE_A, TypeATestActivity.class);
        TextView passage = test.findViewById(R.id.questionText1);
        View options = test.findViewById(R.id.optionsLayout);
        // The loop fills only gaps 0 to 6, so the final empty entry stands for gap 7, which is
        // never answered. Gap 6's "hold" is cleared further down. That leaves 6 of the 8 key words
        // in TYPE_A_1 right, which is 75%.
        String[] chosen = {"lived", "sign", "let", "keep", "gained", "complimented", "hold", ""};
        for (int gap = 0; gap < 7; gap++) {
            tapGap(passage, gap);
            assertEquals(View.VISIBLE, options.getVisibility());
            for (int id : new int[]{R.id.option1, R.id.option2, R.id.option3, R.id.option4}) {
                TextView option = test.findViewById(id);
                // Only the option whose label equals the wanted word is clicked; if no label
                // matched, the panel would stay open and the GONE check below fails.
                if (option.getText().toString().equals(chosen[gap]))
                    option.performClick();
            }
            assertEquals(View.GONE, options.getVisibility());
        }
        // Tapping the text away from the gaps cancels an open gap and leaves it empty.
        tapGap(passage, 7);
        // The point (1, 1) near the passage's top-left corner is assumed to lie on no gap, so the
        // tap closes the open gap instead of opening another.
        tap(passage, 1, 1);
        assertEquals(View.GONE, options.getVisibility());
        // Matching the whole array, including its empty last entry, proves that cancelling the
        // open gap 7 stored nothing.
        assertArrayEquals(chosen, test.answers);
        // Cancelling an answered gap empties it, as it shows.
        tapGap(passage, 6);
        tap(passage, 1, 1);
        assertEquals("", test.answers[6]);

        QuizResultActivity result = submit(test);
        // Gaps 6 and 7 are now empty and the other six match the key: 6 / 8 = 75.
        assertEquals("75", text(result, R.id.scoredPercent));
        String review = text(result, R.id.reviewText);
        // The two unanswered gaps show as underscores before their key words; the review is passed
        // as the failure message so a mismatch prints it.
        assertTrue(review, review.contains("______ take") && review.contains("______ rewarding"));
        // Test 1 must be stored as taken with 6 correct answers, and show 75 both in its list row
        // and as the home screen's Type A average.
        assertSaved(QuizType.TYPE_A, 1, 6, R.id.typeAAverage, "75");
    }

    @Test
    public void typeB() throws Exception {
        // Type B is answered by typing into a box below the passage: clearAnswer empties the box,
        // cancelAnswer1 closes it, and submitAnswer1 or Enter stores the text.
        TypeBTestActivity test = openFirstTest(QuizType.TYPE_B, TypeBTestActivity.class);
        // Case is ignored, and any accepted answer counts: gap 2 also takes "when".
        tapGap(test.findViewById(R.id.questionText1), 0);
        EditText box = test.findViewById(R.id.answerText1);
        box.setText("fro");
        test.findViewById(R.id.clearAnswer).performClick();
        assertEquals("", box.getText().toString());
        test.findViewById(R.id.cancelAnswer1).performClick();
        // Only spaces cancel the gap; Enter on a keyboard submits the answer once.
        tapGap(test.findViewById(R.id.questionText1), 0);
        box.setText("  ");
        test.findViewById(R.id.submitAnswer1).performClick();
        assertEquals(View.GONE, test.findViewById(R.id.answerLayout1).getVisibility());
        tapGap(test.findViewById(R.id.questionText1), 0);
        box.setText("for");
        // Both halves of the key press are sent, as a hardware keyboard would send them; the
        // stored answer must then be "for".
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("for", test.answers.getAnswers()[0]);

        // Seven gaps are filled and gap 7 is left empty, so at most 7 of 8 could score; the
        // expected 75 is 6 of 8.
        String[] typed = {"FOR", "when", "as", "that", "than", "deal", "and", ""};
        answerGaps(test, typed);
        // Typing "FOR" on gap 0 a second time still leaves the stored answer reading "for".
        assertEquals("for", test.answers.getAnswers()[0]);
        // One mark a filled gap: six right, one wrong.
        assertEquals(Arrays.asList(R.mipmap.mark_check, R.mipmap.mark_check, R.mipmap.mark_check, R.mipmap.mark_check,
                R.mipmap.mark_check, R.mipmap.mark_check, R.mipmap.mark_alert), marksShown(test));

        QuizResultActivity result = submit(test);
        assertEquals("75", text(result, R.id.scoredPercent));
        assertSaved(QuizType.TYPE_B, 1, 6, R.id.typeBAverage, "75");
    }

    @Test
    public void typeC() throws Exception {
        // Type C gaps each carry a keyword, shown in R.id.keyword while the gap is open; gap 3's
        // is "explain", compared in lower case.
        TypeCTestActivity test = openFirstTest(QuizType.TYPE_C, TypeCTestActivity.class);
        tapGap(test.findViewById(R.id.questionText1), 3);
        assertEquals("explain", text(test, R.id.keyword).toLowerCase());
        test.findViewById(R.id.cancelAnswer1).performClick();
        assertEquals(View.GONE, test.findViewById(R.id.answerLayout1).getVisibility());
        // An answer of spaces only cancels the gap and leaves its keyword.
        answerGaps(test, new String[]{"", "", "", "  "});
        // The passage still shows gap 3's keyword after the spaces-only answer, so nothing
        // replaced it.
        assertTrue(text(test, R.id.questionText1).toLowerCase().contains("explain"));

        // Seven gaps are typed and gap 7 is left; the expected 75 means 6 of the 8 count as right.
        String[] typed = {"stressed", "nervous", "friendly", "Explanation", "demanding", "information", "achievement", ""};
        answerGaps(test, typed);
        QuizResultActivity result = submit(test);
        assertEquals("75", text(result, R.id.scoredPercent));
        assertSaved(QuizType.TYPE_C, 1, 6, R.id.typeCAverage, "75");
    }

    @Test
    public void typeD() throws Exception {
        // Type D has six sentence fields, each scored as two halves of 1 point, 12 points in all.
        TypeDTestActivity test = openFirstTest(QuizType.TYPE_D, TypeDTestActivity.class);
        assertEquals("last", text(test, R.id.keyword1).toLowerCase());
        int[] fields = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4, R.id.answer5, R.id.answer6};
        // Full, full, first half only, none, full, empty: 2 + 2 + 1 + 0 + 2 + 0 of 12.
        String[] typed = {"since I last saw", "was so boring that", "reminded me to shut", "could miss", "am having my laptop repaired", ""};
        // Fields are filled in order; typed[5] is "", so field 6 stays empty.
        for (int i = 0; i < 6; i++)
            ((EditText) test.findViewById(fields[i])).setText(typed[i]);
        // The input filter keeps letters and single spaces only.
        EditText fourth = test.findViewById(R.id.answer4);
        fourth.setText("could miss 2!");
        assertEquals("could miss ", fourth.getText().toString());
        // This restores the exact value that the expected marks and score were worked out for.
        fourth.setText("could miss");

        // showMarks is pressed with a bare ACTION_DOWN, and the icons are read right after it with
        // no looper idle.
        test.findViewById(R.id.showMarks).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        int[] marks = {R.id.mark1, R.id.mark2, R.id.mark3, R.id.mark4, R.id.mark5, R.id.mark6};
        // 0 stands for the empty sixth field, whose mark must stay INVISIBLE. A full answer shows
        // mark_check; a half or empty answer shows mark_alert.
        int[] icons = {R.mipmap.mark_check, R.mipmap.mark_check, R.mipmap.mark_alert, R.mipmap.mark_alert, R.mipmap.mark_check, 0};
        for (int i = 0; i < 6; i++) {
            View mark = test.findViewById(marks[i]);
            assertEquals(icons[i] == 0 ? View.INVISIBLE : View.VISIBLE, mark.getVisibility());
            if (icons[i] != 0)
                assertEquals(icons[i], shadowOf(((android.widget.ImageView) mark).getDrawable()).getCreatedFromResId());
        }

        QuizResultActivity result = submit(test);
        // 7 of 12 points is 58.33, shown as "58", and the saved row holds the 7 points.
        assertEquals("58", text(result, R.id.scoredPercent));
        assertSaved(QuizType.TYPE_D, 1, 7, R.id.typeDAverage, "58");
    }

    /**
     * Opens the list screen for the type and checks its fresh state (0 of 3 taken, 3 rows). It
     * then clicks the first row and returns the test screen that click started, typed as the
     * caller's class.
     */
    private static <T extends android.app.Activity> T openFirstTest(QuizType type, Class<T> screen) {
        QuizStartActivity list = start(QuizStartActivity.class,
                new Intent().putExtra("QuizType", type));
        assertEquals("0/3", text(list, R.id.testTakenText));
        RecyclerView rows = list.findViewById(R.id.testsList);
        assertEquals(3, rows.getAdapter().getItemCount());
        // getChildAt(0) is the first row laid out, which on a fresh, unscrolled list is test 1.
        rows.getChildAt(0).performClick();
        return next(list, screen);
    }

    /** Types into the answer box of each gap and submits it; an empty string leaves the gap. */
    private static void answerGaps(android.app.Activity test, String[] typed) {
        TextView passage = test.findViewById(R.id.questionText1);
        for (int gap = 0; gap < typed.length; gap++) {
            // Only an empty string skips a gap; a string of spaces is still typed and submitted.
            if (typed[gap].isEmpty())
                continue;
            tapGap(passage, gap);
            // The answer panel must open on the tap and close on submit, including for a
            // spaces-only answer that cancels the gap.
            assertEquals(View.VISIBLE, test.findViewById(R.id.answerLayout1).getVisibility());
            ((EditText) test.findViewById(R.id.answerText1)).setText(typed[gap]);
            test.findViewById(R.id.submitAnswer1).performClick();
            assertEquals(View.GONE, test.findViewById(R.id.answerLayout1).getVisibility());
        }
    }

    /** Draws the passage, as the screen does, then turns the marks on. */
    private static java.util.List<Integer> marksShown(android.app.Activity test) {
        // The gaps report where they stand when the text is drawn.
        TextView passage = test.findViewById(R.id.questionText1);
        // createBitmap rejects a zero width or height, so each size is kept at least 1 in case the
        // passage has not been measured.
        passage.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, passage.getWidth()), Math.max(1, passage.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        // The looper idle after the press runs whatever the press posted before the icons are
        // read.
        test.findViewById(R.id.showMarks).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        shadowOf(getMainLooper()).idle();
        android.view.ViewGroup marks = test.findViewById(R.id.questionLayout);
        java.util.List<Integer> icons = new java.util.ArrayList<>();
        // Every child of questionLayout is read as an ImageView, in child order; a child of any
        // other type would throw ClassCastException.
        for (int i = 0; i < marks.getChildCount(); i++)
            icons.add(shadowOf(((android.widget.ImageView) marks.getChildAt(i)).getDrawable()).getCreatedFromResId());
        return icons;
    }

    private static QuizResultActivity submit(android.app.Activity test) {
        test.findViewById(R.id.submitTest).performClick();
        // Submitting must finish the test screen; the result screen is then taken from what it
        // started.
        assertTrue(test.isFinishing());
        return next(test, QuizResultActivity.class);
    }

    /** The score is saved on the test's row, and the home screen's average follows it. */
    private static void assertSaved(QuizType type, int id, int correct, int average, String percent) {
        // The first row of getTestData(type, true) is expected to be the test just taken, which
        // the id check confirms.
        TestData row = db().getTestData(type, true).get(0);
        assertEquals(id, row.getId());
        assertTrue(row.isTaken());
        assertEquals(correct, row.getCorrectAnswers());
        QuizStartActivity list = start(QuizStartActivity.class, new Intent().putExtra("QuizType", type));
        // One of the three tests is now taken.
        assertEquals("1/3", text(list, R.id.testTakenText));
        RecyclerView rows = list.findViewById(R.id.testsList);
        assertEquals(percent, ((TextView) rows.getChildAt(0).findViewById(R.id.testProgressText)).getText().toString());
        // With a single taken test of the type, the home screen's average must equal that test's
        // score.
        assertEquals(percent, text(start(MainActivity.class, null), average));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the passage on the given gap, as a finger would. */
    static void tapGap(TextView passage, int gap) {
        Spanned text = (Spanned) passage.getText();
        CustomClickableSpan[] gaps = text.getSpans(0, text.length(), CustomClickableSpan.class);
        // getSpans promises no positional order, so the spans are sorted by start offset to make
        // the gap index count from the start of the passage.
        Arrays.sort(gaps, Comparator.comparingInt(text::getSpanStart));
        // An index past the last gap throws ArrayIndexOutOfBoundsException.
        int start = text.getSpanStart(gaps[gap]);
        // getLayout is null until the view is laid out, so the passage must be laid out before
        // this is called.
        Layout layout = passage.getLayout();
        int line = layout.getLineForOffset(start);
        // Moving 3 pixels right of the gap's first character keeps the point inside the span
        // rather than on its left edge.
        float x = layout.getPrimaryHorizontal(start) + 3;
        // The y value is the middle of the gap's line.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // Layout coordinates start at the text area, so adding the total padding gives the view
        // coordinates that dispatchTouchEvent expects.
        tap(passage, x + passage.getTotalPaddingLeft(), y + passage.getTotalPaddingTop());
    }

    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        // Idling runs any work the touch handlers posted to the main looper before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the meta state is 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}

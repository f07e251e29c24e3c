/*
 * Runs one type-D test screen: it loads a question by the intent's id, fills six rows with
 * question text, keyword and answer-sentence parts, and lets the user type one answer per row
 * while a one-second timer counts up. Three toolbar toggles show or hide a help panel, the timer
 * text and per-answer marks. The marks toggle and the Enter or Done key both call invalidateMarks,
 * which compares each answer with pairs of stored first and second answers, rewrites the matched
 * parts and colors them. Submitting stops the timer and hands the six answers, the id, the elapsed
 * seconds and the quiz type to QuizResultActivity. The question field must be loaded before
 * updateQuestionUI or invalidateMarks run, and timer and timerText must be set before startTimer.
 */
package com.torratix.caelite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.TypeDAnswerSentence;
import com.torratix.caelite.BusinessLayer.TypeDQuestion;
import com.torratix.caelite.DataLayer.DataBaseHelper;
import com.torratix.caelite.UserInterfaceLayer.Views.TwoStateImageView;
import com.torratix.caelite.UserInterfaceLayer.Views.TypefaceSpan;
import com.torratix.caelite.Utils.TestUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TypeDTestActivity extends AppCompatActivity {
    /**
     * Shows the elapsed time; it is assigned in onCreate just before startTimer, because every
     * tick writes to it on the UI thread.
     */
    TextView timerText;
    /**
     * Seconds counted by the timer task; only the timer thread increments it, and volatile lets
     * the UI thread and the submit handler read its newest value.
     */
    volatile int elapsed = 0;
    /**
     * Test id read from the launching intent's extras and passed on unchanged to the result
     * screen.
     */
    int id;
    /**
     * Mirrors the marks toggle's pressed state; when false, invalidateMarks clears the coloring
     * and hides every mark instead of checking answers.
     */
    private boolean showMarks = false;
    /**
     * Created once in onCreate; a cancelled Timer cannot schedule again, so startTimer must run
     * before any stopTimer.
     */
    Timer timer;
    /**
     * Loaded from the database in onCreate; supplies the row texts and the first and second
     * answers used for marking.
     */
    TypeDQuestion question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_d_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is cleared here and set again below with the question's styled title once it
        // is loaded.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the Cancel button and onBackPressed: stop counting, close, then
                // play the slide-back animation.
                stopTimer();
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        // Bundle.getInt returns 0 when the key is absent, so a missing id still reaches
        // getTypeDTest; getExtras itself must not be null.
        id = getIntent().getExtras().getInt("id");
        question = DataBaseHelper.getInstance(this).getTypeDTest(id);
        SpannableString str = new SpannableString(question.getTitle());
        // The span covers the whole title, from 0 to its length.
        str.setSpan(new TypefaceSpan (this, "museo-slab-500.ttf"), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(str);
        final TwoStateImageView showInfo = findViewById(R.id.showInfo);
        showInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-down event flips the toggle, so one tap toggles once; returning
                // true claims the touch, and later events of the gesture return false.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The pressed state serves as the stored on/off flag, flipped by hand on each
                    // tap.
                    showInfo.setPressed(!showInfo.isPressed());
                    LinearLayout help = findViewById(R.id.typeDhelp);
                    if(showInfo.isPressed())
                        help.setVisibility(View.VISIBLE);
                    else
                        help.setVisibility(View.GONE);
                    return true;
                }
                else
                    return false;
            }
        });
        final TwoStateImageView showMarksBtn = findViewById(R.id.showMarks);
        showMarksBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    showMarksBtn.setPressed(!showMarksBtn.isPressed());
                    // The flag follows the view's pressed state, and the fields are re-marked at
                    // once so colors and marks appear or disappear with the toggle.
                    showMarks = showMarksBtn.isPressed();
                    invalidateMarks();
                    return true;
                }
                else
                    return false;
            }
        });
        final TwoStateImageView showTimer = findViewById(R.id.showTimer);
        showTimer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    showTimer.setPressed(!showTimer.isPressed());
                    // INVISIBLE keeps the timer's space in the layout, unlike the GONE used for
                    // the help panel.
                    if(showTimer.isPressed())
                        timerText.setVisibility(View.VISIBLE);
                    else
                        timerText.setVisibility(View.INVISIBLE);
                    return true;
                }
                else
                    return false;
            }
        });
        // Rows are filled and input filters attached before the keyboard is requested.
        updateQuestionUI();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state; with SHOW_IMPLICIT it opens a hidden
        // keyboard.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        Button cancel = findViewById(R.id.cancelTest);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        Button submit = findViewById(R.id.submitTest);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped first so elapsed no longer changes once it is put into the
                // intent.
                stopTimer();
                EditText answer1 = findViewById(R.id.answer1);
                EditText answer2 = findViewById(R.id.answer2);
                EditText answer3 = findViewById(R.id.answer3);
                EditText answer4 = findViewById(R.id.answer4);
                EditText answer5 = findViewById(R.id.answer5);
                EditText answer6 = findViewById(R.id.answer6);
                // All six fields are read whatever the question count; a row with no question
                // contributes whatever text its field holds.
                String[] answers = new String[]{answer1.getText().toString(),
                        answer2.getText().toString(),
                        answer3.getText().toString(),
                        answer4.getText().toString(),
                        answer5.getText().toString(),
                        answer6.getText().toString()};
                for (int i = 0; i < 6; i++) {
                    answers[i] = answers[i].replace(" i ", " I ");
                }
                Intent i = new Intent(TypeDTestActivity.this, QuizResultActivity.class);
                i.putExtra("id", id);
                i.putExtra("answers", answers);
                i.putExtra("elapsed", elapsed);
                // The enum extra travels as a Serializable.
                i.putExtra("QuizType", QuizData.QuizType.TYPE_D);
                startActivity(i);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                // finish comes after startActivity so the test screen leaves the back stack and
                // Back on the result screen does not return here.
                finish();
            }
        });
        // The first timer run happens without delay, so timerText is looked up before startTimer
        // posts its first update.
        timer = new Timer();
        timerText = findViewById(R.id.timerView);
        startTimer();
    }

    /**
     * Fills the rows from question and gives each answer field a filter, an editor-action listener
     * and a focus listener. Rows are matched by index across the six view arrays, so the question
     * list may hold at most six entries and the answer sentences at least as many as the
     * questions; rows beyond the list keep what the layout gives them.
     */
    private void updateQuestionUI()
    {
        TextView[] questions = new TextView[]{findViewById(R.id.question1),
                                      findViewById(R.id.question2),
                                      findViewById(R.id.question3),
                                      findViewById(R.id.question4),
                                      findViewById(R.id.question5),
                                      findViewById(R.id.question6)};
        TextView[] keywords = new TextView[]{findViewById(R.id.keyword1),
                                      findViewById(R.id.keyword2),
                                      findViewById(R.id.keyword3),
                                      findViewById(R.id.keyword4),
                                      findViewById(R.id.keyword5),
                                      findViewById(R.id.keyword6)};
        TextView[] part1s = new TextView[]{findViewById(R.id.answer1Part1),
                                    findViewById(R.id.answer2Part1),
                                    findViewById(R.id.answer3Part1),
                                    findViewById(R.id.answer4Part1),
                                    findViewById(R.id.answer5Part1),
                                    findViewById(R.id.answer6Part1)};
        TextView[] part2s = new TextView[]{findViewById(R.id.answer1Part2),
                                    findViewById(R.id.answer2Part2),
                                    findViewById(R.id.answer3Part2),
                                    findViewById(R.id.answer4Part2),
                                    findViewById(R.id.answer5Part2),
                                    findViewById(R.id.answer6Part2)};
        final EditText[] answers = new EditText[]{findViewById(R.id.answer1),
                                            findViewById(R.id.answer2),
                                            findViewById(R.id.answer3),
                                            findViewById(R.id.answer4),
                                            findViewById(R.id.answer5),
                                            findViewById(R.id.answer6)};
        final RelativeLayout[] questionLayouts = new RelativeLayout[]{findViewById(R.id.question1Layout),
                                                                findViewById(R.id.question2Layout),
                                                                findViewById(R.id.question3Layout),
                                                                findViewById(R.id.question4Layout),
                                                                findViewById(R.id.question5Layout),
                                                                findViewById(R.id.question6Layout)};
        for(int i=0;i<question.getQuestions().size();i++) {
            // idx is a final copy of i so each row's listeners keep their own index.
            final int idx = i;
            // Accepts only letters and single spaces between words
            InputFilter filter = new InputFilter() {
                // Kept per field and across calls, so whether a space may start the next insertion
                // depends on how the previous call ended; any call that handled at least one
                // character leaves it true.
                boolean canEnterSpace = true;
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // A space is refused when the field is empty or when the insertion point
                    // touches an existing space on either side; otherwise the value left by the
                    // previous call stands. For example, a space typed after "has " is dropped.
                    if(answers[idx].getText().toString().equals(""))
                        canEnterSpace = false;
                    else if(dstart > 0 && !source.equals("") && dest.subSequence(dstart - 1, dstart).toString().equals(" "))
                    canEnterSpace = false;
                    else if(dstart < dest.length() && !source.equals("") && dest.subSequence(dstart, dstart + 1).toString().equals(" "))
                        canEnterSpace = false;
                    // Only letters and allowed whitespace are kept. Every character, kept or not,
                    // re-enables spaces for the next one, but a space never follows a kept one.
                    StringBuilder sb = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        char ch = source.charAt(i);
                        // Digits and punctuation, apostrophes included, fail both tests and are
                        // dropped.
                        if (Character.isLetter(ch))
                        {
                            sb.append(ch);
                            canEnterSpace = true;
                        }
                        // For a pasted "a  b" the second space fails because the last kept
                        // character is already a space, giving "a b".
                        if(Character.isWhitespace(ch) && canEnterSpace && (sb.length() == 0 || !Character.isWhitespace(sb.charAt(sb.length() - 1))))
                        {
                            sb.append(ch);
                            canEnterSpace = true;
                        } else {
                            canEnterSpace = true;
                        }
                    }
                    // The returned text replaces the whole inserted range; an empty result, as for
                    // a deletion, simply removes that range.
                    SpannableString sp = new SpannableString(sb.toString());
                    if (source instanceof Spanned) {
                        // setText also runs through this filter, so copying ForegroundColorSpan
                        // from the source is what keeps the colors invalidateMarks sets at its
                        // end; other span types are dropped.
                        TextUtils.copySpansFrom((Spanned) source, 0, source.length(), ForegroundColorSpan.class, sp, 0);
                    }
                    return sp;
                }
            };
            answers[i].setFilters(new InputFilter[]{filter});
            answers[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Either a hardware Enter key or the IME Done action re-marks the fields;
                    // event is null for IME actions, hence the null check.
                    if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                    {
                        answers[idx].requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        invalidateMarks();
                    }
                    // Returning false leaves the default editor-action handling in place as well.
                    return false;
                }
            });
            answers[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if(focused)
                    {
                        final ScrollView scrollView = findViewById(R.id.mainScroll);
                        // After 300 ms on a Handler of the UI thread, the scroll view moves to
                        // questionLayouts[idx].getTop(), the focused row's top offset within its
                        // parent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, questionLayouts[idx].getTop());
                            }
                        }, 300);
                    }
                }
            });
            questions[i].setText(question.getQuestions().get(i));
            keywords[i].setText(question.getAnswerSentences().get(i).getKeyword());
            part1s[i].setText(question.getAnswerSentences().get(i).getPart1());
            // Only the second part is trimmed; the first part is shown as stored.
            part2s[i].setText(question.getAnswerSentences().get(i).getPart2().trim());
        }
    }

    /**
     * Re-marks all six fields. Each field's text is compared, ignoring spaces and case, with every
     * first-plus-second answer pair for its row; a full match rewrites the field to the stored
     * pair, while a matching start or end rewrites just that part and records correctStart and
     * halfCorrectLength for coloring. It runs only from the marks toggle and the Enter or Done
     * action, not on each keystroke.
     */
    private void invalidateMarks()
    {
        int start;
        int end;
        EditText answer1 = findViewById(R.id.answer1);
        EditText answer2 = findViewById(R.id.answer2);
        EditText answer3 = findViewById(R.id.answer3);
        EditText answer4 = findViewById(R.id.answer4);
        EditText answer5 = findViewById(R.id.answer5);
        EditText answer6 = findViewById(R.id.answer6);
        ImageView mark1 = findViewById(R.id.mark1);
        ImageView mark2 = findViewById(R.id.mark2);
        ImageView mark3 = findViewById(R.id.mark3);
        ImageView mark4 = findViewById(R.id.mark4);
        ImageView mark5 = findViewById(R.id.mark5);
        ImageView mark6 = findViewById(R.id.mark6);
        EditText[] answers = new EditText[]{answer1, answer2, answer3, answer4, answer5, answer6};
        ImageView[] marks = new ImageView[]{mark1, mark2, mark3, mark4, mark5, mark6};
        int correctStart;
        boolean correct;
        int halfCorrectLength;
        // The loop is fixed at six, so question must hold first and second answer lists for every
        // row whose field has text while marks are shown.
        for(int j=0;j<6;j++) {
            // setText with a plain String replaces the content without spans, so colors from an
            // earlier pass are gone before this one decides; the new text also passes through the
            // field's input filter.
            answers[j].setText(answers[j].getText().toString().replace(" i ", " I "));
            if(showMarks && answers[j].getText().length() > 0) {
                correct = false;
                // 1: first part matches, -1: second part matches, 0: no match
                correctStart = 0;
                // In a half match this is the boundary between the two colors: the end of the
                // first answer, or the start of the second.
                halfCorrectLength = 0;
                // Pairs are tried first answer by first answer; for each pair the full match is
                // tested before the start and then the end, and only the first branch that applies
                // runs.
                for (int i = 0; i < question.getFirstAnswers().get(j).size(); i++)
                {
                    for (int k = 0; k < question.getSecondAnswers().get(j).size(); k++) {
                        // The half-match rewrites change only spaces and letter case, so a pair
                        // met later can still reach this full match; "hasbeenTOLD" with "has been"
                        // and "told" becomes "has been told".
                        if(answers[j].getText().toString().replace(" ","").equalsIgnoreCase(question.getFirstAnswers().get(j).get(i).replace(" ","") + question.getSecondAnswers().get(j).get(k).replace(" ",""))) {

                            answers[j].setText(question.getFirstAnswers().get(j).get(i) + " " + question.getSecondAnswers().get(j).get(k));
                            correct = true;
                            // break leaves only the k loop; the check on correct below ends the
                            // outer loop too.
                            break;
                        }
                        else if(answers[j].getText().toString().replace(" ","").toLowerCase().startsWith(question.getFirstAnswers().get(j).get(i).replace(" ","").toLowerCase())) {
                            // A second answer already matched through another pair leaves a half:
                            // only one pair matched as a whole is correct.
                            if (correctStart == -1) {
                                continue;
                            }
                            correctStart = 1;
                            // The typed characters up to the first answer's last letter are
                            // overwritten with the stored first answer. For example "Has been told"
                            // with first answer "has been" becomes "has been told", "hasbeen told"
                            // becomes "has been told", and halfCorrectLength is 8.
                            end = 0;
                            // The earlier startsWith test guarantees enough non-space characters,
                            // so end stays inside the text.
                            for (int n = 0; n < question.getFirstAnswers().get(j).get(i).replace(" ","").length(); end++)
                                if (answers[j].getText().charAt(end) != ' ')
                                    n++;
                            answers[j].setText(answers[j].getText().replace(0, end, question.getFirstAnswers().get(j).get(i)));
                            // The stored answer's own length, spaces included, is used because the
                            // prefix now holds exactly that answer.
                            halfCorrectLength = question.getFirstAnswers().get(j).get(i).length();
                        }
                        else if(answers[j].getText().toString().replace(" ","").toLowerCase().endsWith(question.getSecondAnswers().get(j).get(k).replace(" ","").toLowerCase()))
                        {
                            if (correctStart == 1) {
                                continue;
                            }
                            correctStart = -1;
                            // Trimming first makes the backward walk start at the last letter
                            // rather than at a trailing space.
                            answers[j].setText(answers[j].getText().toString().trim());
                            // The stored second answer replaces the tail of the trimmed text from
                            // the second answer's first letter. For "has bein told" with second
                            // answer "told", start is 9 and end is 13; "has bein hereFor" with
                            // "here for" gives start 9. halfCorrectLength then marks where that
                            // answer begins.
                            end = answers[j].getText().length();
                            start = end;
                            // As with the forward walk, the endsWith test guarantees enough
                            // non-space characters, so start never drops below zero.
                            for (int n = 0; n < question.getSecondAnswers().get(j).get(k).replace(" ","").length(); start--)
                                if (answers[j].getText().charAt(start - 1) != ' ')
                                    n++;
                            answers[j].setText(answers[j].getText().replace(start, end, question.getSecondAnswers().get(j).get(k)));
                            halfCorrectLength = answers[j].getText().length() - question.getSecondAnswers().get(j).get(k).length();
                        }
                    }
                    if(correct)
                        break;
                }
                // Spans are built on a copy and applied in one setText at the end.
                SpannableString strTmp = new SpannableString(answers[j].getText());
                // Every branch shows a mark: the check image only for a full match, the alert
                // image for a half match or no match.
                if(correct) {
                    strTmp.setSpan(new ForegroundColorSpan(0xFF106433), 0, answers[j].getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    marks[j].setImageResource(R.mipmap.mark_check);
                    marks[j].setVisibility(View.VISIBLE);
                }else if (correctStart == 1) {
                    // With correctStart 1 the 0xFF106433 span covers the first answer and the
                    // 0xFFE58D25 span the rest; for "has been told" with halfCorrectLength 8 that
                    // is 0 to 8 and 8 to 13.
                    strTmp.setSpan(new ForegroundColorSpan(0xFF106433), 0, halfCorrectLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strTmp.setSpan(new ForegroundColorSpan(0xFFE58D25), halfCorrectLength, answers[j].getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    marks[j].setImageResource(R.mipmap.mark_alert);
                    marks[j].setVisibility(View.VISIBLE);
                }
                else if (correctStart == -1) {
                    // The -1 case mirrors it: 0xFFE58D25 up to where the second answer begins,
                    // 0xFF106433 from there to the end; for "has bein told" with "told", 0 to 9
                    // and 9 to 13.
                    strTmp.setSpan(new ForegroundColorSpan(0xFFE58D25), 0, halfCorrectLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strTmp.setSpan(new ForegroundColorSpan(0xFF106433), halfCorrectLength, answers[j].getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    marks[j].setImageResource(R.mipmap.mark_alert);
                    marks[j].setVisibility(View.VISIBLE);
                }
                else
                {
                    strTmp.setSpan(new ForegroundColorSpan(0xFFE58D25), 0, answers[j].getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    marks[j].setImageResource(R.mipmap.mark_alert);
                    marks[j].setVisibility(View.VISIBLE);
                }
                // This text passes through the input filter, whose span copy keeps the colors.
                answers[j].setText(strTmp);
            }
            else
            {
                // With marks off or an empty field, every ForegroundColorSpan is removed and the
                // mark hidden; INVISIBLE keeps the mark's space in the row.
                ForegroundColorSpan[] spans = answers[j].getText().getSpans(0, answers[j].getText().length(), ForegroundColorSpan.class);
                for(int i=0;i<spans.length;i++)
                    answers[j].getText().removeSpan(spans[i]);
                marks[j].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Counts whole seconds on the Timer's background thread at a fixed rate, starting at once, so
     * elapsed is 1 right after the start; each tick posts the formatted value to the UI thread.
     * Call it once only, because a cancelled Timer rejects new tasks.
     */
    private void startTimer()
    {
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                elapsed++;
                // At 3599 the timer cancels itself; the current run still finishes, so 3599 is
                // posted and shown, and no later tick comes.
                if(elapsed == 3599)
                    stopTimer();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the UI thread may touch timerText, hence runOnUiThread.
                        timerText.setText(TestUtils.parseElapsed(elapsed));
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Timer.cancel may be called repeatedly, later calls having no effect, so every close path and
     * onDestroy can call this.
     */
    private void stopTimer()
    {
        timer.cancel();
    }

    /**
     * Back behaves like Cancel and the toolbar arrow: stop, close, and play the same slide-back
     * animation.
     */
    @Override
    public void onBackPressed() {
        stopTimer();
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /** The timer ends with the screen, however it is closed. */
    @Override
    protected void onDestroy() {
        // Also covers closes that bypass the handlers above, such as the system destroying the
        // screen.
        stopTimer();
        super.onDestroy();
    }
}

/*
 * Runs a timed fill-in test whose passage is built from nine text parts with eight keywords
 * between them, each keyword turned into a clickable span. Tapping a keyword splits the passage
 * into two text views after that keyword's line, places an answer box with an arrow under it and
 * opens the keyboard. Submitting puts the answer in the keyword's place and cancelling puts the
 * keyword back. Both go through the shared `editMode`, `selectedIndex`, `spans` and `answers`
 * state. A one-second timer counts `elapsed`, and the submit button hands the answers and elapsed
 * seconds to `QuizResultActivity`. Mark icons are placed from coordinates that arrive as
 * `SpanCoordinateEvent`s over EventBus.
 */
package com.torratix.caelite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.TypeCQuestion;
import com.torratix.caelite.BusinessLayer.TypeCUserAnswer;
import com.torratix.caelite.DataLayer.DataBaseHelper;
import com.torratix.caelite.UserInterfaceLayer.SpanCoordinate;
import com.torratix.caelite.UserInterfaceLayer.SpanCoordinateEvent;
import com.torratix.caelite.UserInterfaceLayer.Views.BorderedSpan;
import com.torratix.caelite.UserInterfaceLayer.Views.CustomClickableSpan;
import com.torratix.caelite.UserInterfaceLayer.Views.CustomTypefaceSpan;
import com.torratix.caelite.UserInterfaceLayer.Views.TwoStateImageView;
import com.torratix.caelite.UserInterfaceLayer.Views.TypefaceManager;
import com.torratix.caelite.UserInterfaceLayer.Views.ViewUtils;
import com.torratix.caelite.Utils.TestUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TypeCTestActivity extends AppCompatActivity {
    /**
     * One entry per keyword, indexed 0 to 7; an empty string means that keyword has no answer yet,
     * which every marking loop checks before styling.
     */
    final TypeCUserAnswer answers = new TypeCUserAnswer();
    Timer timer;
    TextView timerText;
    /**
     * Seconds since the test started; the Timer thread increments it and the UI thread reads it,
     * so it is volatile.
     */
    volatile int elapsed = 0;
    private boolean showMarks = false;
    /**
     * True while the answer box is open; keyword clicks and the submit button do nothing in this
     * state, and the marks button stays disabled.
     */
    private boolean editMode = false;
    DrawerLayout drawer;
    float answer1BaseY = 0;
    /**
     * Index of the last line ending at or before the selected keyword's end; the keyboard listener
     * scrolls to the top of this line.
     */
    int scrollLineNum = 0;
    /**
     * Line index, within the upper text view after the split, whose bottom edge is used to
     * position the answer box.
     */
    int spanLine = 0;
    int id;
    TypeCQuestion test;
    /**
     * Height difference between the window root and the content root at the first layout, taken as
     * the value with no keyboard shown.
     */
    int baseRootHeight;
    /**
     * Index of the keyword being edited, set by a span click and read by the shared submit and
     * cancel listeners.
     */
    static int selectedIndex;
    /**
     * Screen-related positions of each keyword, filled by onEvent by span id and read by drawMarks
     * to place icons.
     */
    final SpanCoordinate[] spanCoordinates = new SpanCoordinate[8];
    /**
     * The clickable span for each keyword; the same object is moved onto the answer or the
     * restored keyword, so its offsets keep locating that slot.
     */
    final CustomClickableSpan[] spans = new CustomClickableSpan[8];
    /**
     * Whether the keyboard was judged open at the last layout pass, so the scroll happens once per
     * opening.
     */
    boolean isOpened = false;
    /**
     * Set after the first layout pass has recorded baseRootHeight.
     */
    boolean isMeasured = false;

    /**
     * The test row is loaded from the database by the `id` extra before updateQuestion reads it,
     * and the Timer is created before startTimer schedules on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_c_test);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationIcon(R.mipmap.back);

        // Every way out of the screen stops the timer before finishing, so no tick runs against a
        // finished activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        // setStatusBarColor exists from API 21 only, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.type3Color));
        }

        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("id");
        test = DataBaseHelper.getInstance(this).getTypeCTest(id);

        // Registration lets onEvent receive span coordinates; onDestroy unregisters.
        EventBus.getDefault().register(this);

        timerText = findViewById(R.id.timerView);
        timer = new Timer();


        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        // The toolbar shows this inflated view with the HTML-formatted test title instead of the
        // default title.
        View v = inflator.inflate(R.layout.titleview, null);

        TextView title = v.findViewById(R.id.title);
        title.setText(Html.fromHtml(test.getTitle()));
        getSupportActionBar().setCustomView(v);

        //set quiz name
        ((TextView) findViewById(R.id.quizName)).setText(QuizData.getQuizName(QuizData.QuizType.TYPE_C));

        startTimer();

        updateQuestion();

        findViewById(R.id.cancelTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        // Submit is ignored while an answer is being typed. Otherwise it passes the answers array,
        // the elapsed seconds and the quiz type to the result screen.
        findViewById(R.id.submitTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    stopTimer();
                    Intent intent = new Intent(TypeCTestActivity.this, QuizResultActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("answers", answers.getAnswers());
                    intent.putExtra("elapsed", elapsed);
                    intent.putExtra("QuizType", QuizData.QuizType.TYPE_C);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                    finish();
                }
            }
        });

        // The pressed state works as a toggle: each ACTION_DOWN flips it and consumes the event,
        // and the new state decides whether the help layout is shown.
        final TwoStateImageView showInfo = findViewById(R.id.showInfo);
        showInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfo.setPressed(!showInfo.isPressed());
                    LinearLayout hintLayout = findViewById(R.id.typeChelp);
                    if (showInfo.isPressed()) {
                        hintLayout.setVisibility(View.VISIBLE);
                    } else {
                        hintLayout.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });

        final TwoStateImageView showMarksBtn = findViewById(R.id.showMarks);
        showMarksBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showMarksBtn.setPressed(!showMarksBtn.isPressed());
                    // showMarks mirrors the toggle, and invalidateMarks restyles every answered
                    // slot to match.
                    showMarks = showMarksBtn.isPressed();
                    invalidateMarks();
                    return true;
                }
                return false;
            }
        });

        final TwoStateImageView showTimer = findViewById(R.id.showTimer);
        showTimer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showTimer.setPressed(!showTimer.isPressed());
                    if (showTimer.isPressed()) {
                        timerText.setVisibility(View.VISIBLE);
                    } else {
                        timerText.setVisibility(View.INVISIBLE);
                    }
                    return true;
                }
                return false;
            }
        });
        // Installs the keyboard detector that scrolls the selected keyword's line into view.
        setListenerToRootView();
    }

    /**
     * Clears every mark icon from the overlay layout; called when marks are switched off or when
     * editing starts.
     */
    private void removeMarks() {
        RelativeLayout layout = findViewById(R.id.questionLayout);
        layout.removeAllViews();
    }

    /**
     * Restyles the text in place. With marks shown, each answered slot gets a correct or wrong
     * colour and the icons are drawn; otherwise answered slots get the neutral colour and the
     * icons are removed. The cast assumes the view holds a SpannableString, which every setText in
     * this class supplies. New spans are layered over the earlier ones at offsets reported by each
     * clickable span, and setText is called again so the view redraws.
     */
    private void invalidateMarks() {
        final TextView questionText = findViewById(R.id.questionText1);
        SpannableString currentText = (SpannableString) questionText.getText();
        if (showMarks) {
            for (int i = 0; i < answers.getAnswers().length; i++) {
                currentText.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(TypeCTestActivity.this).robotoSansRegularTF), spans[i].getStartOffset(), spans[i].getEndOffset(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!answers.getAnswers()[i].equals("")) {
                    if (TestUtils.containsCaseInsensitive(answers.getAnswers()[i], test.getAnswer(i + 1))) {
                        currentText.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.CORRECT_ANSWER, i), spans[i].getStartOffset(), spans[i].getEndOffset(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        currentText.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.WRONG_ANSWER, i), spans[i].getStartOffset(), spans[i].getEndOffset(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            drawMarks();
        } else {
            for (int i = 0; i < spans.length; i++) {
                if (!answers.getAnswers()[i].equals("")) {
                    currentText.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.UNKNOWN_ANSWER, i), spans[i].getStartOffset(), spans[i].getEndOffset(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            removeMarks();
        }
        questionText.setText(currentText);
    }

    /**
     * Builds the passage and its eight keyword spans, and wires the clear, submit, cancel and
     * keyboard-action handlers that share the answer box.
     */
    private void updateQuestion() {
        final TextView questionText1 = findViewById(R.id.questionText1);
        final TextView questionText2 = findViewById(R.id.questionText2);
        final RelativeLayout answerLayout1 = findViewById(R.id.answerLayout1);
        final EditText answerText1 = findViewById(R.id.answerText1);
        // On KitKat the answer box is pulled up by 20 dp, which the later positioning code
        // accounts for by skipping its 16 dp gap on that version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) answerLayout1.getLayoutParams();
            mlp.topMargin = -ViewUtils.dpToPx(TypeCTestActivity.this, 20);
        }
        final ImageView cancelAnswer1 = findViewById(R.id.cancelAnswer1);
        final ImageView submitAnswer1 = findViewById(R.id.submitAnswer1);
        final TextView keywordHint = findViewById(R.id.keyword);

        // Clears only the input field; the stored answer changes only on submit or cancel.
        final ImageView clearAnswer = findViewById(R.id.clearAnswer);
        clearAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerText1.setText("");
            }
        });

        SpannableString tempString = new SpannableString("");
        int startOffsets[] = new int[8];
        int endOffsets[] = new int[8];

        // Build the text from its parts, each followed by its keyword; remember where each keyword sits
        for (int i = 0; i < 8; i++) {
            // Parts after the first get a leading space unless they start with a period, comma or
            // exclamation mark. For example "Paris is the capital" followed by the part ", a city"
            // joins without a space.
            if (i != 0 && !Html.fromHtml(test.getText().getText().get(i)).toString().startsWith(".") && !Html.fromHtml(test.getText().getText().get(i)).toString().startsWith(",") && !Html.fromHtml(test.getText().getText().get(i)).toString().startsWith("!")) {
                String keyword = test.getText().getKeywords().get(i);
                // The keyword is capitalised when its part ends a sentence with a period, or when
                // it is one of the listed words. For example "scotland" becomes "Scotland".
                if (Html.fromHtml(test.getText().getText().get(i)).toString().trim().endsWith(".")|| test.getText().getKeywords().get(i).equals("scotland") || test.getText().getKeywords().get(i).equals("europe") || test.getText().getKeywords().get(i).equals("north") || test.getText().getKeywords().get(i).equals("west")) {
                    keyword = test.getText().getKeywords().get(i).substring(0, 1).toUpperCase() + test.getText().getKeywords().get(i).substring(1);
                }
                tempString = new SpannableString(TextUtils.concat(tempString, " ", Html.fromHtml(test.getText().getText().get(i)), keyword));
            } else {
                String keyword = test.getText().getKeywords().get(i);
                if (Html.fromHtml(test.getText().getText().get(i)).toString().trim().endsWith(".")|| test.getText().getKeywords().get(i).equals("scotland") || test.getText().getKeywords().get(i).equals("europe") || test.getText().getKeywords().get(i).equals("north") || test.getText().getKeywords().get(i).equals("west")) {
                    keyword = test.getText().getKeywords().get(i).substring(0, 1).toUpperCase() + test.getText().getKeywords().get(i).substring(1);
                }
                tempString = new SpannableString(TextUtils.concat(tempString, Html.fromHtml(test.getText().getText().get(i)), keyword));
            }
            // Offsets are measured back from the end using the keyword's stored length, which
            // capitalising one letter does not change. For example, a length of 30 with "west"
            // gives start 26 and end 30.
            startOffsets[i] = tempString.length() - test.getText().getKeywords().get(i).length();
            endOffsets[i] = tempString.length();

        }
        // The ninth part closes the passage with no keyword after it; a space is added unless it
        // starts with a period or comma.
        SpannableString quizText = (Html.fromHtml(test.getText().getText().get(8)).toString().startsWith(".") || Html.fromHtml(test.getText().getText().get(8)).toString().startsWith(",")) ? new SpannableString(TextUtils.concat(tempString, Html.fromHtml(test.getText().getText().get(8)))) :
                new SpannableString(TextUtils.concat(tempString, " ", Html.fromHtml(test.getText().getText().get(8))));
        // A copy of the assembled text that receives the keyword spans.
        SpannableString newQuizText = new SpannableString(quizText);
        for (int i = 0; i < 8; i++) {
            // Enter or the Done action submits the typed answer. Returning false leaves the
            // default editor handling in place.
            answerText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        submitAnswer1.performClick();
                    }
                    return false;
                }
            });

            // Captured so each span's click knows its own keyword index.
            final int idx = i;
            CustomClickableSpan span = new CustomClickableSpan(questionText1) {
                @Override
                public void onClick(View widget) {
                    // A second keyword cannot be opened while one is being answered.
                    if (editMode) {
                        return;
                    }
                    TwoStateImageView showMarksBtn = findViewById(R.id.showMarks);
                    // Marks stay off during editing and their icons are removed; submit or cancel
                    // re-enables the button.
                    showMarksBtn.setEnabled(false);
                    editMode = true;
                    removeMarks();
                    keywordHint.setText(test.getText().getKeywords().get(idx));
                    answerText1.setText("");
                    selectedIndex = idx;
                    TextView textView = (TextView) widget;
                    Rect bounds = new Rect();
                    SpannableString str = (SpannableString) textView.getText();
                    Layout layout = textView.getLayout();
                    // The span's current position is read from the text, because answers put in
                    // earlier slots change the lengths before it.
                    double startOffset = str.getSpanStart(this);
                    double endOffset = str.getSpanEnd(this);
                    double startXCoordinate = layout.getPrimaryHorizontal((int) startOffset);
                    double endXCoordinate = layout.getPrimaryHorizontal((int) endOffset);
                    int currentLine = layout.getLineForOffset((int) startOffset);
                    layout.getLineBounds(currentLine, bounds);
                    int[] location = {0, 0};
                    textView.getLocationOnScreen(location);
                    double lineYCoordinate = location[1] - textView.getScrollY() + textView.getCompoundPaddingTop();
                    bounds.top += lineYCoordinate;
                    bounds.bottom += lineYCoordinate;
                    bounds.left += location[0] + startXCoordinate + textView.getCompoundPaddingLeft() - textView.getScrollX();
                    bounds.right = (int) (bounds.left + (endXCoordinate - startXCoordinate));
                    int lineCnt = textView.getLineCount();
                    int lineShift = (int) endOffset;
                    scrollLineNum = 0;
                    spanLine = 0;
                    // Split the text after the line holding the keyword so the answer box fits below it
                    for (int j = 0; j < lineCnt; j++) {
                        // Finds the line after the keyword's last line. For example, with lines
                        // ending at 40, 80 and 120 and a keyword ending at 60, the loop takes j=0
                        // (sets lineShift to 80, scrollLineNum 0, spanLine 1), then breaks at j=1.
                        // With a keyword ending at 30, the loop breaks at j=0 with lineShift 40.
                        if ((int) endOffset >= textView.getLayout().getLineEnd(j)) {
                            lineShift = textView.getLayout().getLineEnd((j == lineCnt - 1) ? j : j + 1);
                            scrollLineNum = j;
                            spanLine = j + 1;
                        } else {
                            lineShift = (j == 0) ? textView.getLayout().getLineEnd(0) : lineShift;
                            break;
                        }
                    }
                    // Both halves keep their spans, so the keyword's clickable span stays in the
                    // upper view.
                    SpannableString text1 = (SpannableString) str.subSequence(0, lineShift);
                    SpannableString text2 = (SpannableString) str.subSequence(lineShift, str.length());
                    // The dashed border shows which keyword is being answered.
                    text1.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.DASHED_BORDER, BorderedSpan.BackgroundColor.ANSWERING, BorderedSpan.TextColor.SELECTED_KEYWORD, idx), (int) startOffset, (int) endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    questionText1.setText(text1);
                    questionText2.setText(text2);

                    Rect lineBounds = new Rect();
                    questionText1.getPaint().getTextBounds(questionText1.getText().toString(), 0, questionText1.getText().length(), lineBounds);
                    final ImageView arrow = findViewById(R.id.arrow);
                    // Centres the arrow on the keyword's horizontal extent in layout coordinates;
                    // for example, x from 100 to 160 puts it at 130.
                    arrow.setX((float) (startXCoordinate + (endXCoordinate - startXCoordinate) / 2.0));

                    // Delayed by 600 ms so the positions read below come after the split text and
                    // the newly visible answer box have been laid out.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Rect arrowBounds = new Rect();
                            arrow.getGlobalVisibleRect(arrowBounds);
                            Rect textBounds = new Rect();
                            questionText1.getGlobalVisibleRect(textBounds);
                            int selectedTextPosition = textBounds.top;
                            // Bottom of the upper view's last line, in the same global coordinates
                            // as the arrow.
                            int selectedTextEndPosition = questionText1.getLayout().getLineBottom(spanLine) + textBounds.top;
                            ViewGroup.LayoutParams frm = answerLayout1.getLayoutParams();
                            ScrollView mainScroll = findViewById(R.id.mainScroll);
                            int scrollPos = mainScroll.getScrollY();
                            int bottomMargin = ViewUtils.dpToPx(getApplicationContext(), 20);
                            // The box is moved only when the arrow sits more than 18 dp below that
                            // line. For example, arrow top 900, line bottom 700, scroll 100 and 16
                            // dp = 48 px give newSEP 648 and top margin -252.
                            if ((arrowBounds.top - (selectedTextEndPosition - scrollPos)) > ViewUtils.dpToPx(getApplicationContext(), 18)) {
                                int newSEP = (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) ? selectedTextEndPosition - scrollPos + ViewUtils.dpToPx(TypeCTestActivity.this, 16) : selectedTextEndPosition - scrollPos;
                                int newTopMargin = -(arrowBounds.top - newSEP);
                                ((ViewGroup.MarginLayoutParams) frm).topMargin = newTopMargin;
                                answerLayout1.setLayoutParams(frm);
                            }
                        }
                    }, 600);
                    // Shows the box and forces the keyboard up when the field takes focus.
                    answerLayout1.setVisibility(View.VISIBLE);
                    if (answerText1.requestFocus()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keywords and answers are drawn without the underline a clickable span gets
                    // by default.
                    ds.setUnderlineText(false);
                }
            };
            // Kept so submit and cancel can move this span onto new text and look up its offsets.
            spans[i] = span;
            // Every loop pass installs the same submit handler, which always acts on selectedIndex
            // rather than the loop index.
            submitAnswer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Answers are numbered from 1 in the test, so slot i is checked against answer
                    // i+1. For example, typing "paris" against "Paris" stores "Paris".
                    if (TestUtils.containsCaseInsensitive(answerText1.getText().toString().trim(), test.getAnswer(selectedIndex + 1))) {
                        // Store the answer with the spelling of the matching correct answer
                        for (String correctAnswer : test.getAnswer(selectedIndex + 1)) {
                            if (correctAnswer.equalsIgnoreCase(answerText1.getText().toString().trim())) {
                                answers.getAnswers()[selectedIndex] = correctAnswer;
                            }
                        }
                    } else {
                        // A non-matching answer is stored as typed, without surrounding spaces.
                        answers.getAnswers()[selectedIndex] = answerText1.getText().toString().trim();
                    }
                    SpannableString answerSpan = new SpannableString(answers.getAnswers()[selectedIndex]);
                    // An empty field, or one of spaces only, cancels.
                    if (answerText1.getText().toString().trim().equals("")) {
                        cancelAnswer1.performClick();
                    } else {

                        // The keyword's clickable span moves onto the answer text, so tapping the
                        // answer opens it again for editing.
                        answerSpan.setSpan(spans[selectedIndex], 0, answerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The marks button is disabled during editing, so showMarks still holds
                        // its value from before the box opened.
                        if (!showMarks) {
                            answerSpan.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(TypeCTestActivity.this).robotoSansRegularTF), 0, answerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            answerSpan.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.UNKNOWN_ANSWER, selectedIndex), 0, answerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            answerSpan.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(TypeCTestActivity.this).robotoSansRegularTF), 0, answerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (TestUtils.containsCaseInsensitive(answerText1.getText().toString().trim(), test.getAnswer(selectedIndex + 1))) {
                                answerSpan.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.CORRECT_ANSWER, selectedIndex), 0, answerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                answerSpan.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.WRONG_ANSWER, selectedIndex), 0, answerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        SpannableString quizTxt = (SpannableString) questionText1.getText();
                        // Rebuilds one text from the upper view before the slot, the styled
                        // answer, the rest of the upper view and the whole lower view, then
                        // empties the lower view.
                        questionText1.setText(TextUtils.concat((SpannableString) quizTxt.subSequence(0, spans[selectedIndex].getStartOffset()), answerSpan, quizTxt.subSequence(spans[selectedIndex].getEndOffset(), quizTxt.length()), questionText2.getText()));
                        questionText2.setText("");
                        // LinkMovementMethod is what routes taps to the clickable spans.
                        questionText1.setMovementMethod(LinkMovementMethod.getInstance());
                        answerText1.setText("");
                        answerText1.clearFocus();


                        // The top margin is reset so the next positioning starts from zero.
                        ViewGroup.LayoutParams frm = answerLayout1.getLayoutParams();
                        ((ViewGroup.MarginLayoutParams) frm).topMargin = 0;
                        answerLayout1.setLayoutParams(frm);
                        answerLayout1.setVisibility(View.GONE);
                        // Toggling again hides the keyboard that the span click showed.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                        TwoStateImageView showMarksBtn = findViewById(R.id.showMarks);
                        showMarksBtn.setEnabled(true);
                        editMode = false;
                    }
                }
            });
            // Each keyword gets its click handler, keyword background, red colour and italic face
            // over the offsets recorded while building.
            newQuizText.setSpan(span, startOffsets[i], endOffsets[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            newQuizText.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.NO_BORDER, BorderedSpan.BackgroundColor.KEYWORD, BorderedSpan.TextColor.UNSELECTED_KEYWORD, i), startOffsets[i], endOffsets[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            newQuizText.setSpan(new ForegroundColorSpan(Color.RED), startOffsets[i], endOffsets[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            newQuizText.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(TypeCTestActivity.this).robotoSansItalicTF), startOffsets[i], endOffsets[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        questionText1.setText(newQuizText);
        questionText1.setMovementMethod(LinkMovementMethod.getInstance());

        // Clears the slot's answer, hides the box and keyboard, and puts back the stored keyword
        // with its click, background and italic spans. It also rejoins the two text views and ends
        // edit mode. Submit calls this when the field is empty or holds only spaces.
        cancelAnswer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answers.getAnswers()[selectedIndex] = "";
                answerText1.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                ViewGroup.LayoutParams frm = answerLayout1.getLayoutParams();
                ((ViewGroup.MarginLayoutParams) frm).topMargin = 0;
                answerLayout1.setLayoutParams(frm);
                answerLayout1.setVisibility(View.GONE);
                SpannableString keySpan = new SpannableString(test.getText().getKeywords().get(selectedIndex));
                keySpan.setSpan(spans[selectedIndex], 0, keySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                keySpan.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.NO_BORDER, BorderedSpan.BackgroundColor.KEYWORD, BorderedSpan.TextColor.UNSELECTED_KEYWORD, selectedIndex), 0, keySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                keySpan.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(getApplicationContext()).robotoSansItalicTF), 0, keySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString quizTxt = new SpannableString(questionText1.getText());
                // Same rejoin as submit: the part before the slot, the keyword, the rest of the
                // upper view, then the lower view.
                questionText1.setText(TextUtils.concat((SpannableString) quizTxt.subSequence(0, spans[selectedIndex].getStartOffset()), keySpan, quizTxt.subSequence(spans[selectedIndex].getEndOffset(), quizTxt.length()), questionText2.getText()));
                questionText2.setText("");
                TwoStateImageView showMarksBtn = findViewById(R.id.showMarks);
                showMarksBtn.setEnabled(true);
                editMode = false;
            }
        });
    }

    /**
     * Redraws every icon: a 12 dp check for a correct answer or an alert for a wrong one, one per
     * answered slot. Each icon sits at the coordinates from onEvent, shifted by line height. For
     * example, a line height of 60 moves it 20 px left and 10 px down.
     */
    public void drawMarks() {
        RelativeLayout layout = findViewById(R.id.questionLayout);
        final TextView questionText = findViewById(R.id.questionText1);
        layout.removeAllViews();
        for (int i = 0; i < answers.getAnswers().length; i++) {
            if (!answers.getAnswers()[i].equals("")) {
                ImageView imageView = new ImageView(this);
                if (TestUtils.containsCaseInsensitive(answers.getAnswers()[i], test.getAnswer(i + 1))) {
                    imageView.setImageResource(R.mipmap.mark_check);
                } else {
                    imageView.setImageResource(R.mipmap.mark_alert);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(getApplicationContext(), 12), ViewUtils.dpToPx(getApplicationContext(), 12));
                params.leftMargin = (int) spanCoordinates[i].getX() - questionText.getLineHeight() / 3;
                params.topMargin = (int) spanCoordinates[i].getY() + questionText.getLineHeight() / 6;
                layout.addView(imageView, params);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so no menu entries appear.
        return true;
    }

    @Override
    public void onBackPressed() {
        stopTimer();
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /** The timer and the event subscription end with the screen, however it is closed. */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopTimer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item stops the timer and finishes, then falls through to the superclass
        // handling.
        if (id == R.id.action_menu) {
            drawer.openDrawer(GravityCompat.END);
            return true;
        } else if (id == android.R.id.home) {
            stopTimer();
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }

        return super.onOptionsItemSelected(item);
    }

    private void startTimer() {
        // The first tick runs at once and later ones every second on the Timer thread. At 3599
        // seconds, which shows as 59:59, the timer is cancelled. The text is updated through
        // runOnUiThread because views can only be touched on the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                elapsed++;
                if (elapsed == 3599) {
                    stopTimer();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerText.setText(parseElapsed());
                    }
                });
            }
        }, 0L, 1000L);
    }

    private void stopTimer() {
        // A cancelled java.util.Timer cannot schedule again, and startTimer is called once, from
        // onCreate.
        timer.cancel();
    }

    @Subscribe
    public void onEvent(SpanCoordinateEvent event) {
        // Coordinates are stored by span id. When id 7, the last of the eight, arrives with marks
        // shown and no edit open, the icons are redrawn. EventBus's default mode delivers on the
        // posting thread, so the redraw is moved to the UI thread.
        spanCoordinates[event.getSpanId()] = event.getCoordinates();
        if (event.getSpanId() == 7 && showMarks && !editMode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawMarks();
                }
            });

        }
    }

    private String parseElapsed() {
        // The hour cap keeps minutes below 60 without a modulo. For example, 125 seconds gives
        // "02:05".
        int hours = elapsed / 3600;
        int minutes = elapsed / 60;
        int seconds = elapsed % 60;
        if (hours >= 1) {
            return "59:59";
        } else {
            return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }
    }

    /**
     * Detects the keyboard by comparing the root view's height with the content view's height on
     * every layout pass. When it opens, the listener scrolls after 300 ms to the top of the
     * selected keyword's line.
     */
    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(R.id.contentRoot);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // A height difference above the first measured one means the soft keyboard is shown
                        final int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        // The first measured difference, for example 150 px of system bars, is the
                        // baseline; a keyboard raising it to 950 px counts as open.
                        if (!isMeasured) {
                            baseRootHeight = heightDiff;
                            isMeasured = true;
                        }
                        if (heightDiff > baseRootHeight) {
                            // Scrolls only on the change from closed to open, not on every layout
                            // while the keyboard stays up.
                            if (!isOpened) {
                                final TextView questionText1 = findViewById(R.id.questionText1);
                                final ScrollView scrollView = findViewById(R.id.mainScroll);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.smoothScrollTo(0, questionText1.getLayout().getLineTop(scrollLineNum));
                                    }
                                }, 300);

                            }
                            isOpened = true;
                        } else if (isOpened) {
                            isOpened = false;
                        }
                    }
                });
    }
}

/*
 * Runs a fill-in-the-blank test screen: it loads one question by the id in the launch intent,
 * builds a passage from nine text pieces with eight tappable blanks, times the attempt and sends
 * the typed answers and elapsed seconds to the result screen. Tapping a blank enters an edit mode.
 * That mode splits the passage across two text views around the blank's line, shows an input box
 * and opens the keyboard. Confirming or cancelling writes into the shared answers array and joins
 * the passage back into the first view. A mark toggle recolours filled blanks as correct or wrong
 * and places icons at blank positions that arrive as bus events, while a once-per-second
 * background timer runs until one of the exit paths handled here cancels it.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.TypeBQuestion;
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

public class TypeBTestActivity extends AppCompatActivity {

    /**
     * Height gap between the window's root view and the content root, recorded on the first layout
     * pass; a later, larger gap is read as the soft keyboard being open.
     */
    int baseRootHeight;
    DrawerLayout drawer;
    /**
     * Question id from the launch extras; it is also passed on to the result screen.
     */
    int id;
    TypeBQuestion test;
    Timer timer;
    TextView timerText;
    /**
     * Slots are indexed like spans and spanCoordinates, and the code treats an empty string as an
     * unanswered blank.
     */
    final TypeCUserAnswer answers = new TypeCUserAnswer();
    /**
     * Whole seconds since the screen opened; written on the timer's thread and read on the UI
     * thread and by the submit handler, hence volatile.
     */
    volatile int elapsed = 0;
    int scrollToY = 0;
    /**
     * Index of the blank being edited, set when a blank is tapped and read by the submit and
     * cancel handlers; being static, it is shared by every instance of this screen.
     */
    static int selectedIndex;
    /**
     * scrollLineNum is the layout line the scroll view moves to when the keyboard opens; spanLine
     * is the line whose bottom the input box is aligned under. Both are recomputed on each blank
     * tap.
     */
    int scrollLineNum = 0, spanLine = 0;
    /**
     * showMarks mirrors the mark toggle; editMode is true while the input box is open and blocks
     * submit, further blank taps and the mark toggle.
     */
    private boolean showMarks=false, editMode=false;
    /**
     * Screen positions of the eight blanks, written by onEvent and read by drawMarks.
     */
    final SpanCoordinate[] spanCoordinates = new SpanCoordinate[8];
    /**
     * The clickable span of each blank, created once in updateQuestion and reattached whenever a
     * blank is answered or cancelled; their start and end offsets are what the other methods use
     * to find each blank in the text.
     */
    final CustomClickableSpan[] spans = new CustomClickableSpan[8];

    /**
     * isOpened records whether the keyboard is currently judged open, so the scroll fires once per
     * opening; isMeasured marks that the baseline gap has been recorded.
     */
    boolean isOpened = false, isMeasured = false;

    /**
     * The question must be loaded before the title and updateQuestion use it. The extras are read
     * without a null check, so the launching intent must carry an int under "id".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_b_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled before leaving so its thread stops posting updates to a
                // finished screen.
                stopTimer();
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });


        // Status bar colouring needs API 21 or newer; older versions keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // colour the status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.type2Color));

        }

        Bundle b = getIntent().getExtras();
        id = b.getInt("id");
        // Loads the question synchronously on the UI thread; everything below depends on it.
        test = DataBaseHelper.getInstance(this).getTypeBTest(id);
        // Registered here and unregistered in onDestroy, so blank coordinates posted while the
        // screen lives reach onEvent.
        EventBus.getDefault().register(this);
        timerText = findViewById(R.id.timerView);


        // One Timer serves the whole screen; once cancelled it cannot take new tasks, and
        // startTimer is called only from here.
        timer = new Timer();

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        // The title view is inflated without a parent and handed to the action bar as its custom
        // view, replacing the plain title hidden above.
        View mCustomView = mInflater.inflate(R.layout.titleview, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.title);

        // The title is stored as HTML markup and rendered with Html.fromHtml.
        mTitleTextView.setText(Html.fromHtml(test.getTitle()));

        mActionBar.setCustomView(mCustomView);

        ((TextView)findViewById(R.id.quizName)).setText(QuizData.getQuizName(QuizData.QuizType.TYPE_B));
        startTimer();
        updateQuestion();

        Button cancelBtn = findViewById(R.id.cancelTest);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                finish();
                overridePendingTransition(R.anim.left_to_right,
                        R.anim.right_to_left);
            }
        });

        Button submitBtn = findViewById(R.id.submitTest);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an answer is being typed the submit button does nothing, so a half-edited
                // blank is never sent.
                if(editMode)
                    return;
                stopTimer();

                Intent intent = new Intent(TypeBTestActivity.this,
                        QuizResultActivity.class);


                intent.putExtra("id", id);

                // The raw answer array, the elapsed seconds and the quiz type go to the result
                // screen under these keys.
                intent.putExtra("answers", answers.getAnswers());
                intent.putExtra("elapsed", elapsed);
                intent.putExtra("QuizType", QuizData.QuizType.TYPE_B);


                startActivity(intent);
                overridePendingTransition(R.anim.activity_enter,
                        R.anim.activity_exit);
                // Finishing after starting the result screen means back from the results does not
                // return to this test.
                finish();
            }
        });

        final TwoStateImageView showInfo = findViewById(R.id.showInfo);
        showInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view works as a sticky toggle: each ACTION_DOWN flips its pressed state and
                // is consumed, while other actions are not handled here.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfo.setPressed(!showInfo.isPressed());
                    LinearLayout infoLayout = findViewById(R.id.typeBhelp);
                    if(showInfo.isPressed()){
                        infoLayout.setVisibility(View.VISIBLE);
                    } else {
                        infoLayout.setVisibility(View.GONE);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });


        final TwoStateImageView showMarksBtn = findViewById(R.id.showMarks);
        showMarksBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showMarksBtn.setPressed(!showMarksBtn.isPressed());

                    // The toggle state becomes the showMarks flag before invalidateMarks reads it.
                    showMarks = showMarksBtn.isPressed();
                    invalidateMarks();

                    return true;

                } else {
                    return false;
                }
            }
        });
        final TwoStateImageView showTimer = findViewById(R.id.showTimer);
        showTimer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showTimer.setPressed(!showTimer.isPressed());

                    // INVISIBLE rather than GONE keeps the timer's space in the layout when it is
                    // hidden.
                    if (showTimer.isPressed()) {
                        timerText.setVisibility(View.VISIBLE);
                    } else {
                        timerText.setVisibility(View.INVISIBLE);
                    }

                    return true;

                } else {
                    return false;
                }
            }
        });


        // Installs the keyboard watcher that scrolls the tapped blank's line into view.
        setListenerToRootView();


    }

    /**
     * Removes every mark icon by clearing the overlay layout that drawMarks fills.
     */
    private void removeMarks(){

        RelativeLayout marksLayout = findViewById(R.id.questionLayout);
        marksLayout.removeAllViews();

    }

    /**
     * Restyles the answered blanks on the current passage text and sets it back on the view. With
     * marks shown, each answered blank gets a correct or wrong fill and the icons are drawn. With
     * marks hidden, answered blanks get the neutral answered fill and the icons are removed.
     * Blanks with an empty answer get no bordered span.
     */
    private void invalidateMarks(){

        final TextView qText = findViewById(R.id.questionText1);
        SpannableString quest = (SpannableString) qText.getText();

        if(showMarks){
            for(int i=0; i<answers.getAnswers().length; i++){



                // A regular typeface span is laid over the blank first, so marked answers show
                // upright rather than in the italic used for empty blanks.
                quest.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(TypeBTestActivity.this).robotoSansRegularTF), spans[i].getStartOffset(), spans[i].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if(!answers.getAnswers()[i].equals("")){

                    // Answers in the question are numbered from 1, so blank i is checked against
                    // answer i+1.
                    if(TestUtils.containsCaseInsensitive(answers.getAnswers()[i], test.getAnswer(i+1))){

                        quest.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.CORRECT_ANSWER, i), spans[i].getStartOffset(), spans[i].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }else{

                        quest.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.WRONG_ANSWER, i), spans[i].getStartOffset(), spans[i].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                }

            }
            // Icons are placed after the spans, from the coordinates already received for each
            // blank.
            drawMarks();
        }
        else{

            for(int i=0; i<spans.length; i++){
                if(!answers.getAnswers()[i].equals("")){
                    quest.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.UNKNOWN_ANSWER, i), spans[i].getStartOffset(), spans[i].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            removeMarks();
        }

        // Setting the text again makes the view pick up the new spans.
        qText.setText(quest);

    }

    /**
     * Builds the passage, the eight blank spans and every editing handler, then shows the passage
     * in the first text view. The blanks are laid out here and edited later by the span click,
     * submit and cancel handlers, which share selectedIndex, editMode and the two text views.
     */
    private void updateQuestion(){
        final TextView q1Text = findViewById(R.id.questionText1);
        final TextView q2Text = findViewById(R.id.questionText2);
        final RelativeLayout answerLayout1 = findViewById(R.id.answerLayout1);
        final EditText answer1ET = findViewById(R.id.answerText1);
        // On KitKat the input box starts 16dp higher through a negative top margin; the delayed
        // alignment further down skips its 16dp adjustment on that version to match.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT){
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) answerLayout1.getLayoutParams();
            marginParams.topMargin = - ViewUtils.dpToPx(this, 16);
        }
        final ImageView cancelAnswer1 = findViewById(R.id.cancelAnswer1);
        final ImageView submitAnswer1 = findViewById(R.id.submitAnswer1);
        final ImageView clearAnswer1 = findViewById(R.id.clearAnswer);
        // Clears only the typed text; the stored answer changes only on submit or cancel.
        clearAnswer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer1ET.setText("");
            }
        });
        SpannableString question = new SpannableString("");

        // Offsets of each blank's five no-break spaces in the built passage, later used to attach
        // the spans.
        int[] startOffsets = new int[8];
        int[] endOffsets = new int[8];
        for(int i=0; i<8; i++){
            // Pieces starting with '.' or ',' follow the previous blank directly, others get a
            // separating space, and piece 0 never gets one. Each piece is HTML rendered through
            // Html.fromHtml, and the list must hold at least nine entries.
            if(i==0 || Html.fromHtml(test.getText().getText().get(i)).toString().startsWith(".") || Html.fromHtml(test.getText().getText().get(i)).toString().startsWith(",")){
                question = new SpannableString(TextUtils.concat(question, Html.fromHtml(test.getText().getText().get(i)), "\u00a0\u00a0\u00a0\u00a0\u00a0"));
            }else{
                question = new SpannableString(TextUtils.concat(question, " ", Html.fromHtml(test.getText().getText().get(i)), "\u00a0\u00a0\u00a0\u00a0\u00a0"));
            }
            // The blank is the last five characters just appended. Example: piece 0 rendering as
            // "The cat" (7 characters) makes the text 12 long, so blank 0 covers offsets 7 to 12.
            startOffsets[i] = question.length() - 5;
            endOffsets[i] = question.length();
        }

        // Piece 8 closes the passage and has no blank after it.
        if(Html.fromHtml(test.getText().getText().get(8)).toString().startsWith(".") || Html.fromHtml(test.getText().getText().get(8)).toString().startsWith(",")){
            question = new SpannableString(TextUtils.concat(question, Html.fromHtml(test.getText().getText().get(8))));
        } else{
            question = new SpannableString(TextUtils.concat(question, " ", Html.fromHtml(test.getText().getText().get(8))));
        }

        SpannableString underlinedQuestion = new SpannableString(question);


        // Each pass creates the span for blank i. The editor and submit listeners set inside the
        // loop are replaced on every pass, and they read selectedIndex rather than the loop index,
        // so the one left in place serves every blank.
        for (int i = 0; i < 8; i++) {
            final int idx = i;
            // Created on the UI thread, since updateQuestion runs from onCreate, so the delayed
            // alignment below also runs there.
            final Handler handler = new Handler();
            answer1ET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Enter on a hardware keyboard or the IME Done action confirms the answer by
                    // clicking the submit icon; returning false leaves the default handling in
                    // place.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        submitAnswer1.performClick();
                    }
                    return false;
                }
            });
            final CustomClickableSpan clickableSpan = new CustomClickableSpan(q1Text) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Blanks are styled by the bordered and colour spans, so the link underline is
                    // turned off.
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View view) {
                    // A second tap while an answer is being typed is ignored; the mark toggle
                    // stays disabled until submit or cancel re-enables it.
                    if(editMode) return;
                    TwoStateImageView showMarksBtn = findViewById(R.id.showMarks);
                    showMarksBtn.setEnabled(false);
                    editMode=true;
                    // Mark icons are positioned for the unsplit passage, so they are removed
                    // before it is split.
                    removeMarks();
                    answer1ET.setText("");
                    // Records which blank is being answered for the shared submit and cancel
                    // handlers.
                    selectedIndex = idx;
                    final TextView textView = (TextView) view;


                    Rect bounds = new Rect();
                    SpannableString spannableString = (SpannableString) textView.getText();

                    Layout layout = textView.getLayout();
                    // The span's position is looked up in the current text, so it follows earlier
                    // blanks that were replaced by answers of other lengths.
                    double startOffsetOfClickedText = spannableString.getSpanStart(this);
                    double endOffsetOfClickedText = spannableString.getSpanEnd(this);
                    boolean isMultiline = false;

                    double startXCoordinatesOfClickedText = layout.getPrimaryHorizontal((int) startOffsetOfClickedText);
                    double endXCoordinatesOfClickedText = layout.getPrimaryHorizontal((int) endOffsetOfClickedText);



                    // A blank whose end offset falls on another line than its start is flagged as
                    // multiline.
                    int currentLine = layout.getLineForOffset((int) startOffsetOfClickedText);
                    if (currentLine != layout.getLineForOffset((int) endOffsetOfClickedText)) {
                        isMultiline = true;
                    }

                    layout.getLineBounds(currentLine, bounds);
                    int[] location = new int[2];
                    textView.getLocationOnScreen(location);

                    // Converts the line bounds from layout coordinates to screen coordinates by
                    // adding the view's screen position and top padding and removing its scroll.
                    double topLeftY = location[1] - textView.getScrollY() + textView.getCompoundPaddingTop();
                    double bottomLeftY = topLeftY;
                    double topLeftX, bottomLeftX;

                    topLeftY += bounds.top;
                    bottomLeftY += bounds.bottom;

                    topLeftX = location[0] +
                            startXCoordinatesOfClickedText +
                            textView.getCompoundPaddingLeft() - textView.getScrollX();
                    bottomLeftX = topLeftX + endXCoordinatesOfClickedText - startXCoordinatesOfClickedText;
                    bounds.top = (int) topLeftY;
                    bounds.bottom = (int) bottomLeftY;
                    bounds.left = (int) topLeftX;
                    bounds.right = (int) bottomLeftX;

                    int arrowX = (bounds.left + bounds.right) / 2;
                    int arrowY = bounds.bottom;

                    if (isMultiline) {
                        arrowX = bounds.left;
                    }


                    int linesCount = textView.getLineCount();




                    // endLineInd becomes the offset where the passage is split, the end of the
                    // line holding the blank.
                    int endLineInd = (int) endOffsetOfClickedText;


                    scrollLineNum = 0;
                    spanLine = 0;
                    for(int lineInd = 0; lineInd<linesCount; lineInd++) {
                        if (((int) endOffsetOfClickedText) >= textView.getLayout().getLineEnd(lineInd)) {
                            int splitLine = lineInd;
                            if (splitLine == linesCount - 1) {
                                splitLine = lineInd;
                            } else splitLine++;
                            endLineInd = textView.getLayout().getLineEnd(splitLine);
                            scrollLineNum = lineInd;
                            spanLine = lineInd+1;
                        } else {
                            if (lineInd == 0) {
                                endLineInd = textView.getLayout().getLineEnd(0);
                            }
                            break;
                        }
                    }

                    scrollToY = arrowY;

                    // Lines up to the blank's line stay in q1Text and the rest moves to q2Text;
                    // the dashed border marks the blank being answered, and submit or cancel joins
                    // the two parts back.
                    SpannableString endPart = (SpannableString) spannableString.subSequence(0, endLineInd);
                    SpannableString restPart = (SpannableString) spannableString.subSequence(endLineInd, spannableString.length());
                    endPart.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.DASHED_BORDER, BorderedSpan.BackgroundColor.ANSWERING, BorderedSpan.TextColor.INVISIBLE_KEYWORD, idx), (int) startOffsetOfClickedText, (int) endOffsetOfClickedText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    q1Text.setText(endPart);
                    q2Text.setText(restPart);

                    Rect bounds1 = new Rect();
                    TextPaint q1TextPainter = q1Text.getPaint();
                    String q1TextString = q1Text.getText().toString();
                    q1TextPainter.getTextBounds(q1TextString, 0, q1Text.getText().length(), bounds1);

                    ImageView keywordArrow = findViewById(R.id.arrow);
                    // Puts the arrow under the middle of the blank, using x positions measured in
                    // the text layout.
                    keywordArrow.setX((float) (startXCoordinatesOfClickedText + (endXCoordinatesOfClickedText-startXCoordinatesOfClickedText)/2.0));

                    // Runs after 600 ms so the split text and arrow are laid out before their
                    // on-screen rectangles are read.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Rect r1 = new Rect();
                            r1.setEmpty();
                            keywordArrow.getGlobalVisibleRect(r1);
                            Rect r2 = new Rect();
                            r2.setEmpty();
                            q1Text.getGlobalVisibleRect(r2);
                            int baseLeftY = r2.top;

                            // Bottom of the blank's line on screen, corrected below for the scroll
                            // view's offset.
                            int lineBottomY = r2.top + q1Text.getLayout().getLineBottom(spanLine);

                            // calculate top view
                            ViewGroup.LayoutParams layoutParams = answerLayout1.getLayoutParams();


                            int scrollY = ((ScrollView) findViewById(R.id.mainScroll)).getScrollY();
                            lineBottomY -= scrollY;

                            int medLayoutHeight = ViewUtils.dpToPx(getApplicationContext(), 20);
                            // The box is only pulled up when the gap between the arrow top and the
                            // line bottom exceeds 18dp. Example: arrow top 900px, line bottom
                            // 600px and 16dp equal to 48px give 648 after the adjustment and a top
                            // margin of -252.
                            if(r1.top-lineBottomY>ViewUtils.dpToPx(getApplicationContext(), 18)) {


                                if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.KITKAT){
                                    lineBottomY += ViewUtils.dpToPx(TypeBTestActivity.this, 16);
                                }


                                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                                marginParams.topMargin = -(r1.top - lineBottomY);
                                answerLayout1.setLayoutParams(layoutParams);
                            }
                        }
                    }, 600);

                    // The box is shown at once; the delayed task only corrects its margin.
                    answerLayout1.setVisibility(View.VISIBLE);
                    if (answer1ET.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Forcing the keyboard on makes the box editable right away; the keyboard
                        // watcher then scrolls to scrollLineNum.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }

                }
            };
            // Stored by index so invalidateMarks, submit and cancel can find each blank's span and
            // offsets.
            spans[i] = clickableSpan;
            submitAnswer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the accepted-answer check passes, the stored value is the accepted
                    // entry equal to the trimmed text ignoring case, so " paris " is stored as
                    // "Paris"; otherwise the trimmed typed text is stored as it is.
                    if(TestUtils.containsCaseInsensitive(answer1ET.getText().toString().trim(), test.getAnswer(selectedIndex + 1))){
                        for(String a : test.getAnswer(selectedIndex + 1)){
                            if(a.equalsIgnoreCase(answer1ET.getText().toString().trim())){
                                answers.getAnswers()[selectedIndex] = a;
                            }
                        }
                    }else {
                        answers.getAnswers()[selectedIndex] = answer1ET.getText().toString().trim();
                    }

                    SpannableString newSpan = new SpannableString(
                            answers.getAnswers()[selectedIndex]
                    );
                    // An empty box, or one of spaces only, counts as a cancel, and the cancel
                    // handler then resets the stored answer to "".
                    if(answer1ET.getText().toString().trim().equals("")){
                        cancelAnswer1.performClick();
                        return;
                    }
                    // The blank's own clickable span is reattached over the answer so tapping it
                    // reopens the box; its offsets now cover the answer text.
                    newSpan.setSpan(spans[selectedIndex], 0, newSpan.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // With marks hidden the answer gets the neutral fill; with marks shown it is
                    // coloured as correct or wrong straight away.
                    if(!showMarks){
                        newSpan.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(TypeBTestActivity.this).robotoSansRegularTF), 0, newSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        newSpan.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.UNKNOWN_ANSWER, selectedIndex), 0, newSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    else{
                        newSpan.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(TypeBTestActivity.this).robotoSansRegularTF), 0, newSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if(TestUtils.containsCaseInsensitive(answer1ET.getText().toString().trim(), test.getAnswer(selectedIndex + 1))){

                            newSpan.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.CORRECT_ANSWER, selectedIndex), 0, newSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }else{
                            newSpan.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.WRONG_ANSWER, selectedIndex), 0, newSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                    }



                    SpannableString spannableString = (SpannableString) q1Text.getText();
                    // Cuts the old blank out of q1Text by the span's offsets and rejoins head,
                    // answer, tail and the second view's text into one passage in q1Text.
                    SpannableString headString = (SpannableString) spannableString.subSequence(0, spans[selectedIndex].getStartOffset());
                    SpannableString restString = (SpannableString) spannableString.subSequence(spans[selectedIndex].getEndOffset(), spannableString.length());

                    q1Text.setText(TextUtils.concat(headString, newSpan, restString, q2Text.getText()));
                    q2Text.setText("");
                    q1Text.setMovementMethod(LinkMovementMethod.getInstance());
                    answer1ET.setText("");
                    answer1ET.clearFocus();

                    // The margin from the alignment step is reset so the next opening starts from
                    // zero.
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) answerLayout1.getLayoutParams();
                    p.topMargin = 0;
                    answerLayout1.setLayoutParams(p);
                    answerLayout1.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // This second toggle closes the keyboard that the blank tap opened.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    TwoStateImageView showMarksBtn = findViewById(R.id.showMarks);
                    showMarksBtn.setEnabled(true);
                    editMode=false;
                }
            });

            // Blank i gets its click handler, a borderless keyword background, red text and the
            // italic typeface over its five no-break spaces.
            underlinedQuestion.setSpan(clickableSpan, startOffsets[i], endOffsets[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            underlinedQuestion.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.NO_BORDER, BorderedSpan.BackgroundColor.KEYWORD, BorderedSpan.TextColor.INVISIBLE_KEYWORD, i), startOffsets[i], endOffsets[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            underlinedQuestion.setSpan(new ForegroundColorSpan(Color.RED), startOffsets[i], endOffsets[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            underlinedQuestion.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(TypeBTestActivity.this).robotoSansItalicTF), startOffsets[i], endOffsets[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        }



        q1Text.setText(underlinedQuestion);
        // LinkMovementMethod routes taps on the text to the clickable spans.
        q1Text.setMovementMethod(LinkMovementMethod.getInstance());

        cancelAnswer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored answer, closes the box and keyboard, restores the empty-blank
                // styling over the span's offsets and joins the two text views back into q1Text.
                answers.getAnswers()[selectedIndex] = "";
                answer1ET.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) answerLayout1.getLayoutParams();
                params.topMargin = 0;
                answerLayout1.setLayoutParams(params);
                answerLayout1.setVisibility(View.GONE);
                SpannableString passage = (SpannableString) q1Text.getText();
                passage.setSpan(spans[selectedIndex], spans[selectedIndex].getStartOffset(), spans[selectedIndex].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(!answers.getAnswers()[selectedIndex].equals("")){
                    passage.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.NO_BORDER, BorderedSpan.BackgroundColor.KEYWORD, BorderedSpan.TextColor.UNSELECTED_KEYWORD, selectedIndex), spans[selectedIndex].getStartOffset(), spans[selectedIndex].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    passage.setSpan(new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.NO_BORDER, BorderedSpan.BackgroundColor.KEYWORD, BorderedSpan.TextColor.INVISIBLE_KEYWORD, selectedIndex), spans[selectedIndex].getStartOffset(), spans[selectedIndex].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                passage.setSpan(new ForegroundColorSpan(Color.RED), spans[selectedIndex].getStartOffset(), spans[selectedIndex].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                passage.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(getApplicationContext()).robotoSansItalicTF), spans[selectedIndex].getStartOffset(), spans[selectedIndex].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                q1Text.setText(TextUtils.concat(q1Text.getText(), q2Text.getText()));
                q2Text.setText("");
                TwoStateImageView showMarksBtn = findViewById(R.id.showMarks);
                showMarksBtn.setEnabled(true);
                editMode=false;
            }
        });
    }

    /**
     * Rebuilds the overlay with one 12dp icon per answered blank, a check or an alert depending on
     * the answer check. Each answered blank needs coordinates already received through onEvent.
     * Example: a 60px line height and a blank reported at (300, 150) place the icon at left 280
     * and top 160.
     */
    public void drawMarks(){
        RelativeLayout marksLayout = findViewById(R.id.questionLayout);
        TextView qText = findViewById(R.id.questionText1);
        marksLayout.removeAllViews();
        for(int i=0; i<answers.getAnswers().length; i++){
            if(!answers.getAnswers()[i].equals("")){
                ImageView answerMark = new ImageView(this);
                if(TestUtils.containsCaseInsensitive(answers.getAnswers()[i], test.getAnswer(i+1))){
                    answerMark.setImageResource(R.mipmap.mark_check);
                }
                else{
                    answerMark.setImageResource(R.mipmap.mark_alert);
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(getApplicationContext(),12), ViewUtils.dpToPx(getApplicationContext(),12));
                layoutParams.leftMargin = (int) spanCoordinates[i].getX()-qText.getLineHeight()/3;
                layoutParams.topMargin = (int) spanCoordinates[i].getY()+qText.getLineHeight()/6;

                marksLayout.addView(answerMark, layoutParams);
            }
        }
    }

    /**
     * Watches layout passes on the content root to tell when the keyboard opens, and then scrolls
     * the passage so the tapped blank's line is visible.
     */
    public void setListenerToRootView(){
        final View activityRootView = getWindow().getDecorView().findViewById(R.id.contentRoot);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout(){
                        // The gap between the full root view and the content root grows when the
                        // keyboard shrinks the content area.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        int contentViewTop =
                                getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
                        if(!isMeasured){
                            // The first pass's gap is taken as the keyboard-closed baseline.
                            baseRootHeight = heightDiff;
                            isMeasured=true;
                        }
                        if(heightDiff > baseRootHeight){
                            // Scrolls only on the change from closed to open; the 300 ms delay
                            // lets the resize settle before scrolling.
                            if(!isOpened){
                                final TextView q1Text = findViewById(R.id.questionText1);
                                final ScrollView wrappingScrollView = findViewById(R.id.mainScroll);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        wrappingScrollView.smoothScrollTo(0, q1Text.getLayout().getLineTop(scrollLineNum));
                                    }
                                }, 300);
                            }
                            isOpened=true;
                        }
                        else if(isOpened){
                            // Once the gap is back at the baseline, the next opening may scroll
                            // again.
                            isOpened=false;
                        }
                    }

                });
    }

    /**
     * Back behaves like the toolbar arrow: it stops the timer, finishes and plays the reverse
     * slide.
     */
    @Override
    public void onBackPressed(){
        stopTimer();
        this.finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /** The timer and the event subscription end with the screen, however it is closed. */
    @Override
    protected void onDestroy(){
        EventBus.getDefault().unregister(this);
        stopTimer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_menu) {
            drawer.openDrawer(Gravity.END);
            return true;
        }

        // The up button leaves the test the same way as back, and the call still falls through to
        // the superclass.
        if(id == android.R.id.home) {
            stopTimer();
            this.finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ticks every second starting at once on the Timer's own thread, so elapsed is 1 right after
     * opening; the text update is posted to the UI thread. At 3599 the timer cancels itself,
     * capping the count just under an hour.
     */
    private void startTimer() {
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                elapsed++;
                if(elapsed==3599){
                    stopTimer();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerText.setText(parseElapsed());
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Timer.cancel may be called more than once; later calls have no effect.
     */
    private void stopTimer() {
        timer.cancel();
    }

    /**
     * Stores each blank's reported position by span id. The handler may run on whichever thread
     * posted the event, so the redraw, triggered when blank 7 reports while marks are shown and no
     * answer is being typed, is moved to the UI thread.
     */
    @Subscribe
    public void onEvent(SpanCoordinateEvent event){
        spanCoordinates[event.getSpanId()] = event.getCoordinates();
        if(event.getSpanId()==7 && showMarks && !editMode)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawMarks();

                }
            });
    }

    /**
     * Formats elapsed as mm:ss. Example: 125 gives 2 minutes and 5 seconds, "02:05". Minutes are
     * not taken modulo 60, so from 3600 on the fixed "59:59" is returned instead.
     */
    private String parseElapsed(){
        int hours, minutes, seconds;
        hours = elapsed / 3600;

        minutes = elapsed / 60;
        seconds = elapsed % 60;
        if(hours>=1){
            return "59:59";
        }
        return (String.format("%02d", minutes) +
                ":" + String.format("%02d", seconds));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}

/*
 * Runs a timed fill-in-the-gap test: the question is loaded by the "id" extra, and its nine text
 * fragments are joined around eight tappable blanks. Tapping a blank opens a panel of four
 * options, and the chosen one is written into the blank and stored in answers. The marks toggle
 * re-styles the answered blanks as correct or wrong and overlays icons placed from coordinates
 * that arrive as SpanCoordinateEvents. A background Timer counts seconds in elapsed, and
 * submitting hands answers and elapsed to QuizResultActivity. editMode is true while an options
 * panel is open, and it blocks submitting, other blank taps and the marks toggle.
 */
package com.torratix.caelite;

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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.TypeAQuestion;
import com.torratix.caelite.DataLayer.DataBaseHelper;
import com.torratix.caelite.UserInterfaceLayer.SpanCoordinate;
import com.torratix.caelite.UserInterfaceLayer.SpanCoordinateEvent;
import com.torratix.caelite.UserInterfaceLayer.Views.BorderedSpan;
import com.torratix.caelite.UserInterfaceLayer.Views.ClickPreventableTextView;
import com.torratix.caelite.UserInterfaceLayer.Views.CustomClickableSpan;
import com.torratix.caelite.UserInterfaceLayer.Views.CustomTypefaceSpan;
import com.torratix.caelite.UserInterfaceLayer.Views.TwoStateImageView;
import com.torratix.caelite.UserInterfaceLayer.Views.TypefaceManager;
import com.torratix.caelite.UserInterfaceLayer.Views.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TypeATestActivity extends AppCompatActivity {
    /**
     * Question loaded in onCreate; updateQuestion and every marking step read its fragments,
     * options and correct answers, so it must be set before any of them runs.
     */
    TypeAQuestion test;
    /**
     * Incremented on the Timer's thread and read on the UI thread by parseElapsed and the submit
     * button, hence volatile; only the timer task writes it.
     */
    volatile int elapsed = 0;
    int id;
    TextView timerText;

    DrawerLayout drawer;

    /**
     * One chosen answer per blank, by blank index; an empty string means the blank is unanswered,
     * and each check below treats null the same way.
     */
    String answers[] = new String[8];
    /**
     * Mirrors the pressed state of the showMarks button; decides whether newly chosen answers are
     * styled as correct/wrong or as neutral.
     */
    private boolean showMarks = false;
    /**
     * True from a blank tap until an option is picked or the text is tapped to cancel.
     */
    private boolean editMode = false;

    Timer timer;
    /**
     * Text line that the delayed scroll targets; it is a field because the Runnable reads it 300
     * ms after the tap that sets it.
     */
    int scrollLineNum = 0;


    /**
     * Filled by onEvent, indexed by the span id carried in each event; drawMarks reads it to place
     * icons.
     */
    final SpanCoordinate[] spanCoordinates = new SpanCoordinate[8];
    /**
     * Clickable span of each blank. The same object is reattached whenever a blank's text is
     * replaced, so its start/end offsets locate the blank in whatever text is current.
     */
    final CustomClickableSpan[] spans = new CustomClickableSpan[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_a_test);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationIcon(R.mipmap.back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.type1Color));
        }

        // Pre-fills every slot with "" so that submitting with unanswered blanks still sends eight
        // non-null strings.
        for(int i = 0; i < 8; i++)
            answers[i] = "";

        // The launching Intent must carry extras with an int "id"; without extras getExtras()
        // returns null and this line throws.
        id = getIntent().getExtras().getInt("id");
        test = DataBaseHelper.getInstance(this).getTypeATest(id);

        // Must precede updateQuestion so span coordinate events are received from the first
        // layout; onDestroy unregisters.
        EventBus.getDefault().register(this);

        timerText = findViewById(R.id.timerView);
        timer = new Timer();

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        LayoutInflater inflator = LayoutInflater.from(this);
        View view = inflator.inflate(R.layout.titleview, null);

        TextView title = view.findViewById(R.id.title);
        title.setText(Html.fromHtml(test.getTitle()));
        getSupportActionBar().setCustomView(view);

        TextView quizName = findViewById(R.id.quizName);
        quizName.setText(QuizData.getQuizName(QuizData.QuizType.TYPE_A));

        // The timer uses a zero initial delay, so elapsed becomes 1 almost at once.
        startTimer();
        // Needs test, set above, and the layout views already inflated.
        updateQuestion();


        Button btn = findViewById(R.id.cancelTest);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                stopTimer();
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        Button btn2 = findViewById(R.id.submitTest);
        btn2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Запретим завершить тест, если редактируется ответ
                if (editMode)
                    return;

                // Cancelled before elapsed is read so no further ticks change the value put in the
                // Intent.
                stopTimer();

                Intent intent = new Intent(TypeATestActivity.this, QuizResultActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("answers", answers);
                intent.putExtra("elapsed", elapsed);
                intent.putExtra("QuizType", QuizData.QuizType.TYPE_A);
                startActivity(intent);

                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                finish();
            }
        });

        final TwoStateImageView showInfo = findViewById(R.id.showInfo);
        showInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN and returns true to consume it; the view's pressed
                // state serves as the on/off flag, flipped once per touch.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    showInfo.setPressed(!showInfo.isPressed());
                    LinearLayout helpLayout = findViewById(R.id.typeAhelp);

                    if(showInfo.isPressed())
                        helpLayout.setVisibility(View.VISIBLE);
                    else
                        helpLayout.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        final TwoStateImageView showMarksBtn = findViewById(R.id.showMarks);
        showMarksBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // setEnabled(false) during an edit means this listener is not called then, so
                    // showMarks cannot change while a blank is open.
                    showMarksBtn.setPressed(!showMarksBtn.isPressed());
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
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // INVISIBLE rather than GONE keeps the timer's space in the layout.
                    showTimer.setPressed(!showTimer.isPressed());

                    if(showTimer.isPressed())
                        timerText.setVisibility(View.VISIBLE);
                    else
                        timerText.setVisibility(View.INVISIBLE);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Drops every icon overlay from questionLayout; the blank styling in the text is left as is.
     */
    private void removeMarks() {
        RelativeLayout layout = findViewById(R.id.questionLayout);
        layout.removeAllViews();
    }

    /**
     * Re-styles all answered blanks for the current showMarks value, then shows or removes the
     * icons to match.
     */
    private void invalidateMarks() {
        TextView text = findViewById(R.id.questionText1);
        SpannableString ss = (SpannableString)text.getText();

        // Comparison is an exact String.equals between the stored answer and the question's answer
        // at the same index.
        if (showMarks) {
            for (int i = 0; i < answers.length; i++) {
                // Возвращаем пробелам шрифт Roboto
                ss.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(this).robotoSansRegularTF), spans[i].getStartOffset(), spans[i].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (answers[i] != null && !answers[i].equals("")) {
                    BorderedSpan a1;

                    if (test.getAnswers().get(i).equals(answers[i]))
                        a1 = new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.CORRECT_ANSWER, i);
                    else
                        a1 = new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.WRONG_ANSWER, i);
                    ss.setSpan(a1, spans[i].getStartOffset(), spans[i].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Icons use the coordinates already received; they are not recomputed here.
            drawMarks();
        } else {
            for (int i = 0; i < spans.length; i++) {
                if (answers[i] != null && !answers[i].equals("")) {
                    BorderedSpan a1 = new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.UNKNOWN_ANSWER, i);
                    ss.setSpan(a1, spans[i].getStartOffset(), spans[i].getEndOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            removeMarks();
        }

        // Setting the same SpannableString again makes the TextView redraw with the spans just
        // added.
        text.setText(ss);
    }


    /**
     * Builds the question text and attaches a clickable, styled span to each of the eight blanks.
     * Fragment i precedes blank i and fragment 8 follows blank 7, so the question must provide
     * nine fragments, eight option lists and eight answers.
     */
    private void updateQuestion() {
        TextView text = findViewById(R.id.questionText1);
        Spanned spanned = new SpannableString("");

        int[] keywordStart = new int[8];
        int[] keywordEnd = new int[8];

        // A fragment gets a leading space unless it is the first or begins with '.', ',' or '’'.
        // Example: "The cat" then "sat" gives "The cat_____ sat_____".
        for(int i = 0; i < 8; i++) {
            if(i == 0 || Html.fromHtml(test.getText().getText().get(i)).toString().startsWith(".")
                    || Html.fromHtml(test.getText().getText().get(i)).toString().startsWith(",") || Html.fromHtml(test.getText().getText().get(i)).toString().startsWith("’"))
                spanned = new SpannableString(TextUtils.concat(spanned, Html.fromHtml(test.getText().getText().get(i)), "_____"));
            else
                spanned = new SpannableString(TextUtils.concat(spanned," ", Html.fromHtml(test.getText().getText().get(i)), "_____"));

            // The blank is the last five characters just appended; for "The cat_____" that is
            // offsets 7 to 12. Later appends go after it, so the offsets stay valid.
            keywordStart[i] = spanned.length() - 5;
            keywordEnd[i] = spanned.length();
        }

        SpannableString ss;

        // The closing fragment is not followed by a blank and skips the space only for '.' or ','.
        if(Html.fromHtml(test.getText().getText().get(8)).toString().startsWith(".") || Html.fromHtml(test.getText().getText().get(8)).toString().startsWith(","))
            ss = new SpannableString(TextUtils.concat(spanned, Html.fromHtml(test.getText().getText().get(8))));
        else
            ss = new SpannableString(TextUtils.concat(spanned," ", Html.fromHtml(test.getText().getText().get(8))));


        final LinearLayout layout = findViewById(R.id.optionsLayout);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text while the options are shown cancels the edit. The slot goes
                // back to a styled blank, its answer is cleared and the marks button is enabled
                // again.
                if(layout.getVisibility() == View.VISIBLE) {
                    answers[selectedIndex] = "";
                    SpannableString keywordSpan = new SpannableString("_____");
                    keywordSpan.setSpan(spans[selectedIndex], 0, keywordSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    BorderedSpan a1 = new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.NO_BORDER, BorderedSpan.BackgroundColor.KEYWORD, BorderedSpan.TextColor.INVISIBLE_KEYWORD, selectedIndex);
                    keywordSpan.setSpan(a1, 0, keywordSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    keywordSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, keywordSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    keywordSpan.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(getApplicationContext()).robotoSansItalicTF), 0, keywordSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    SpannableString ss2 = (SpannableString)text.getText();

                    // Splices the styled blank over the range the slot's span currently covers, so
                    // the clickable span moves into the new text and stays tappable.
                    CharSequence part1 = ss2.subSequence(0, spans[selectedIndex].getStartOffset());
                    CharSequence part2 = ss2.subSequence(spans[selectedIndex].getEndOffset(), ss2.length());

                    text.setText(TextUtils.concat(part1, keywordSpan, part2));
                    text.setMovementMethod(LinkMovementMethod.getInstance());

                    TwoStateImageView btn = findViewById(R.id.showMarks);
                    btn.setEnabled(true);
                    editMode = false;
                    layout.setVisibility(View.GONE);
                }
            }
        });

        for(int i = 0; i < 8; i++) {
            final int idx = i;

            // Shared handler for blank idx: it enters edit mode, highlights the blank, fills the
            // options panel and scrolls the text.
            CustomClickableSpan cs1 = new CustomClickableSpan(text) {
                @Override
                public void onClick(@NonNull View widget) {
                    // The text view's own click listener cancels an open edit, and the calls on
                    // ClickPreventableTextView here run before the options panel is shown.
                    if(widget instanceof ClickPreventableTextView && ((ClickPreventableTextView)widget).ignoreSpannableClick())
                        return;

                    if(widget instanceof ClickPreventableTextView)
                        ((ClickPreventableTextView)widget).preventNextClick();

                    // Only one blank can be edited at a time; taps on other blanks are ignored
                    // until the edit ends.
                    if(editMode)
                        return;

                    // Disabling the marks button and clearing icons keeps overlays from sitting on
                    // text that is about to change.
                    TwoStateImageView btn = findViewById(R.id.showMarks);
                    btn.setEnabled(false);
                    editMode = true;

                    removeMarks();

                    // Stored so the option and cancel listeners know which slot to write.
                    selectedIndex = idx;
                    TextView tv = (TextView) widget;

                    Rect bounds = new Rect();

                    SpannableString s = (SpannableString)tv.getText();
                    Layout l = tv.getLayout();

                    // Span range in the current text; after an answer is filled in it covers the
                    // answer, not five underscores.
                    int start = s.getSpanStart(this);
                    int end = s.getSpanEnd(this);

                    double x1 = l.getPrimaryHorizontal(start);
                    double x2 = l.getPrimaryHorizontal(end);

                    int startLine = l.getLineForOffset(start);
                    int endLine = l.getLineForOffset(end);

                    boolean onSeveralLines = startLine != endLine;

                    l.getLineBounds(startLine, bounds);

                    int[] textViewLocation = {0,0};
                    tv.getLocationOnScreen(textViewLocation);

                    double y = textViewLocation[1] - tv.getScrollY() + tv.getCompoundPaddingTop();

                    bounds.top = (int) (bounds.top + y);
                    bounds.bottom = (int) (bounds.bottom + y);

                    bounds.left = (int) (bounds.left + ((textViewLocation[0] + x1 + tv.getCompoundPaddingLeft() - tv.getScrollX())));
                    bounds.right = (int) (bounds.left + x2 - x1);

                    int x = (bounds.left + bounds.right) / 2;


                    int y2 = bounds.bottom;

                    if(onSeveralLines)
                        x = bounds.left;


                    // Прокручиваем к строке перед той, на которой заканчивается пропуск
                    final int lineCount = tv.getLineCount();
                    scrollLineNum = 0;
                    for(int i = 0; i < lineCount; i++) {
                        if(end >= tv.getLayout().getLineEnd(i)) {
                            scrollLineNum = i;
                            continue;
                        }
                        break;
                    }

                    // Для выделения пропуска где щелкнули спэном
                    BorderedSpan a1 = new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.DASHED_BORDER, BorderedSpan.BackgroundColor.TYPEA_ANSWERING, BorderedSpan.TextColor.INVISIBLE_KEYWORD, idx);
                    // Added on top of the existing spans, so the blank shows the dashed answering
                    // style until an option or cancel rebuilds it.
                    s.setSpan(a1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setText(s);

                    final LinearLayout layout =findViewById(R.id.optionsLayout);

                    TextView[] options = {
                            findViewById(R.id.option1),
                            findViewById(R.id.option2),
                            findViewById(R.id.option3),
                            findViewById(R.id.option4),
                    };

                    // Показываем варианты возможных пропусков
                    for(int i = 0; i < 4; i++) {
                        // Expects at least four options for the selected blank; listeners are
                        // replaced on every blank tap, so each refers to the latest selectedIndex.
                        options[i].setText(test.getOptions().get(selectedIndex).get(i));

                        options[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The option's displayed text becomes the stored answer, so it
                                // must match the question's answer string exactly to count as
                                // correct.
                                answers[selectedIndex] = ((TextView)v).getText().toString();

                                SpannableString answerSpan = new SpannableString(answers[selectedIndex]);
                                // Reattaches the same clickable span so the filled answer can be
                                // tapped again to change it.
                                answerSpan.setSpan(spans[selectedIndex], 0, answerSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // With marks on, the new answer is coloured right or wrong at
                                // once; the icons come back only when onEvent sees span 7 again.
                                if(!showMarks) {
                                    answerSpan.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(TypeATestActivity.this).robotoSansRegularTF), 0, answerSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    BorderedSpan a2 = new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.UNKNOWN_ANSWER, selectedIndex);
                                    answerSpan.setSpan(a2, 0, answerSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    answerSpan.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(TypeATestActivity.this).robotoSansRegularTF), 0, answerSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    BorderedSpan a3;
                                    if(test.getAnswers().get(selectedIndex).equals(answers[selectedIndex]))
                                        a3 = new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.CORRECT_ANSWER, selectedIndex);
                                    else
                                        a3 = new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.FILL_BORDER, BorderedSpan.BackgroundColor.ANSWERED, BorderedSpan.TextColor.WRONG_ANSWER, selectedIndex);
                                    answerSpan.setSpan(a3, 0, answerSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                // Same splice as the cancel path: text before and after the span's
                                // current range is kept, and the dashed blank is replaced by the
                                // answer.
                                SpannableString ss2 = (SpannableString)text.getText();

                                CharSequence part1 = ss2.subSequence(0, spans[selectedIndex].getStartOffset());
                                CharSequence part2 = ss2.subSequence(spans[selectedIndex].getEndOffset(), ss2.length());

                                text.setText(TextUtils.concat(part1, answerSpan, part2));
                                text.setMovementMethod(LinkMovementMethod.getInstance());

                                TwoStateImageView btn = findViewById(R.id.showMarks);
                                btn.setEnabled(true);
                                editMode = false;

                                layout.setVisibility(View.GONE);
                            }
                        });
                    }

                    // The scroll is posted 300 ms later, so it runs after this visibility change
                    // has been handled.
                    layout.setVisibility(View.VISIBLE);
                    final DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    final TextView questionText = findViewById(R.id.questionText1);
                    final ScrollView scrollview = findViewById(R.id.mainScroll);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollview.smoothScrollTo(0, questionText.getLayout().getLineTop(scrollLineNum));
                        }
                    }, 300);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            // Stored by index so the cancel and option listeners can find this blank's range
            // later.
            spans[i] = cs1;
            // Each blank starts with the clickable span, a borderless keyword BorderedSpan tagged
            // with its index, red colour and the italic typeface.
            ss.setSpan(cs1, keywordStart[i], keywordEnd[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            BorderedSpan a1 = new BorderedSpan(getApplicationContext(), BorderedSpan.BorderType.NO_BORDER, BorderedSpan.BackgroundColor.KEYWORD, BorderedSpan.TextColor.INVISIBLE_KEYWORD, i);
            ss.setSpan(a1, keywordStart[i], keywordEnd[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.RED), keywordStart[i], keywordEnd[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new CustomTypefaceSpan(TypefaceManager.getInstance(this).robotoSansItalicTF), keywordStart[i], keywordEnd[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod is what delivers taps to the clickable spans; every later setText
        // call sets it again.
        text.setText(ss);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Static, so it is shared by every instance of this activity rather than held per screen.
     */
    static int selectedIndex = 0;

    /**
     * Places a 12 dp check or alert icon over each answered blank in questionLayout, clearing
     * earlier icons first.
     */
    public void drawMarks() {
        RelativeLayout layout = findViewById(R.id.questionLayout);
        TextView text = findViewById(R.id.questionText1);

        layout.removeAllViews();

        for(int i = 0; i < answers.length; i++) {
            if (answers[i] != null && !answers[i].equals("")) {
                ImageView img = new ImageView(this);
                if (test.getAnswers().get(i).equals(answers[i]))
                    img.setImageResource(R.mipmap.mark_check);
                else
                    img.setImageResource(R.mipmap.mark_alert);

                RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
                        ViewUtils.dpToPx(getApplicationContext(), 12),
                        ViewUtils.dpToPx(getApplicationContext(), 12));

                // Offsets the icon from the blank's reported point; with a 60 px line height and a
                // point at (200, 300), the margins are 180 left and 310 top.
                rel_btn.leftMargin = (int) (spanCoordinates[i].getX()) - text.getLineHeight() / 3;
                rel_btn.topMargin =  (int) (spanCoordinates[i].getY()) + text.getLineHeight() / 6;

                layout.addView(img, rel_btn);
            }
        }


    }


    @Override
    public void onBackPressed() {
        // Back stops the timer and leaves without results, the same as the cancel and navigation
        // buttons.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the end-side drawer for the action_menu item.
        if (id == R.id.action_menu) {
            drawer.openDrawer(GravityCompat.END);
            return true;
        }

        // Home leaves like Back, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            stopTimer();
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ticks once a second from time zero on the Timer's own thread and posts each new display text
     * to the UI thread.
     */
    private void startTimer() {
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                elapsed++;

                // Stops counting at 3599 seconds; cancelling from inside the task lets this tick
                // finish, so 59:59 is still shown.
                if(elapsed == 3599)
                    stopTimer();


                TypeATestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerText.setText(parseElapsed());
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Timer.cancel may be called more than once, so Back followed by onDestroy is harmless; a
     * cancelled Timer cannot be restarted.
     */
    private void stopTimer() {
        timer.cancel();
    }

    /**
     * Records each blank's reported coordinates by span id. Span 7, the last blank, triggers a
     * redraw on the UI thread only if marks are on and no edit is open, whichever thread delivered
     * the event.
     */
    @Subscribe
    public void onEvent(SpanCoordinateEvent event) {
        spanCoordinates[event.getSpanId()] = event.getCoordinates();

        if(event.getSpanId() == 7)
            if(showMarks && !editMode) {
                TypeATestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        drawMarks();
                    }
                });
            }
    }

    /**
     * Formats elapsed as MM:SS; 754 seconds gives 12:34. Minutes are not reduced modulo 60, so
     * anything of an hour or more is shown as 59:59.
     */
    private String parseElapsed() {
        int hours = elapsed / 3600;
        int minutes = elapsed / 60;
        int seconds = elapsed % 60;

        if(hours >= 1)
            return "59:59";

        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }
}

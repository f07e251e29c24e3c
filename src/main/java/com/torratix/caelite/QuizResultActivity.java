/*
 * Shows the outcome of a finished quiz. onCreate reads the quiz type, test id, submitted answers
 * and elapsed seconds from the launching Intent, then loads the matching test through
 * DataBaseHelper. It scores the answers with that type's counting method, saves the score and
 * fills the header views. The per-answer review goes to a type-specific result fragment that gets
 * the same id and answers. The fields keep the Intent values so parseElapsed and getQuizTypeName
 * can read them, and the share button reuses the percent already written into the score view.
 */
package com.torratix.caelite;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.TypeAQuestion;
import com.torratix.caelite.BusinessLayer.TypeBQuestion;
import com.torratix.caelite.BusinessLayer.TypeCQuestion;
import com.torratix.caelite.BusinessLayer.TypeDQuestion;
import com.torratix.caelite.DataLayer.DataBaseHelper;

import java.util.List;

public class QuizResultActivity extends AppCompatActivity {
    /**
     * Requires the Intent to carry "QuizType" as a serialized QuizData.QuizType plus an extras
     * Bundle with "id", "answers" and "elapsed". These are read into fields first because
     * parseElapsed and the scoring switch below depend on them.
     */
    @Override
    /**
     * Initializes the layout, attaches the result fragment, handles the toolbar presentation and the share icon.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.back);

        // getSerializableExtra returns Object, so this cast relies on the sender having put a
        // QuizData.QuizType under this key.
        quizType = (QuizData.QuizType) getIntent().getSerializableExtra("QuizType");
        id = getIntent().getExtras().getInt("id");
        answers = getIntent().getExtras().getStringArray("answers");
        elapsed = getIntent().getExtras().getInt("elapsed");

        // Handle toolbar back action
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        DataBaseHelper dbh = DataBaseHelper.getInstance(this);

        // Final so the share listener below can still read the percentage text after onCreate has
        // returned.
        final TextView progressText = findViewById(R.id.scoredPercent);
        TextView scoredTimeText = findViewById(R.id.scoredTime);
        TextView testNameText = findViewById(R.id.testName);
        ImageView quizLogo = findViewById(R.id.quizLogo);
        TextView quizNameText = findViewById(R.id.quizName);
        RelativeLayout bottomButtons = findViewById(R.id.buttonsLayout);

        quizNameText.setText(Html.fromHtml(QuizData.getQuizName(quizType)));
        scoredTimeText.setText(parseElapsed());

        // Each case runs the same steps for its own test type: set the logo, load the test, count
        // correct answers, and save the raw count with the elapsed seconds. It then shows the
        // title and percent and attaches the matching result fragment.
        switch(quizType)
        {
            case TYPE_A:
            {

                quizLogo.setImageResource(R.mipmap.mark_1);
                // Get typeATest info
                TypeAQuestion typeATest = dbh.getTypeATest(id);

                int numberOfCorrectAnswers = getNumberOfCorrectAnswersTypeA(typeATest, answers);
                dbh.saveTestProgress(quizType, id, numberOfCorrectAnswers, elapsed);

                testNameText.setText(Html.fromHtml(typeATest.getTitle()));
                // Integer division by 8, so 5 correct gives 500 / 8 = 62 and any fraction is
                // dropped.
                progressText.setText(Integer.toString(numberOfCorrectAnswers * 100 / 8));
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, TypeAResultFragment.newInstance(id, answers)).commit();
                break;
            }
            case TYPE_B:
            {
                quizLogo.setImageResource(R.mipmap.mark_2);
                TypeBQuestion typeBtest = dbh.getTypeBTest(id);

                int numberOfCorrectAnswers = getNumberOfCorrectAnswersTypeB(typeBtest, answers);
                dbh.saveTestProgress(quizType, id, numberOfCorrectAnswers, elapsed);

                testNameText.setText(Html.fromHtml(typeBtest.getTitle()));
                progressText.setText(Integer.toString(numberOfCorrectAnswers * 100 / 8));
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, TypeBResultFragment.newInstance(id, answers)).commit();
                break;
            }
            case TYPE_C:
            {
                quizLogo.setImageResource(R.mipmap.mark_3);
                TypeCQuestion typeCtest = dbh.getTypeCTest(id);

                int numberOfCorrectAnswers = getNumberOfCorrectAnswersTypeC(typeCtest, answers);
                dbh.saveTestProgress(quizType, id, numberOfCorrectAnswers, elapsed);

                testNameText.setText(Html.fromHtml(typeCtest.getTitle()));
                progressText.setText(Integer.toString(numberOfCorrectAnswers * 100 / 8));
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, TypeCResultFragment.newInstance(id, answers)).commit();
                break;
            }
            case TYPE_D:
            {
                quizLogo.setImageResource(R.mipmap.mark_4);
                TypeDQuestion typeDtest = dbh.getTypeDTest(id);

                int numberOfCorrectAnswers = getNumberOfCorrectAnswersTypeD(typeDtest, answers);
                dbh.saveTestProgress(quizType, id, numberOfCorrectAnswers, elapsed);

                // Here the title is set as plain text instead of being passed through
                // Html.fromHtml as in the other cases.
                testNameText.setText(typeDtest.getTitle());
                // The type D count can reach 2 points per item, so it is divided by 12 instead of
                // 8. For example, 7 points gives 700 / 12 = 58.
                progressText.setText(Integer.toString(numberOfCorrectAnswers * 100 / 12));
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, TypeDResultFragment.newInstance(id, answers)).commit();
                break;
            }
        }

        // The help screen opens with the enter/exit animation pair, not the slide used when going
        // back.
        ImageView infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new ImageView.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), MainHelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });
        ImageView share = findViewById(R.id.share);
        share.setOnClickListener(new ImageView.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Both texts read progressText when the button is tapped, so they carry the
                // percent set in the switch above. The chooser lets the user pick the receiving
                // app.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "I just scored " + progressText.getText() + "% in CAE Academy!");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I just scored " + progressText.getText() + "% in an CAE Academy "+ getQuizTypeName() + " test! @exampleapp http://share.example/app");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
    }

    /**
     * Maps the quiz type to the label used in the share text. The default branch covers TYPE_D and
     * any other value.
     */
    private String getQuizTypeName()
    {
        String name;
        switch (quizType)
        {
            case TYPE_A:
                name = "Multiple choice cloze";
                break;
            case TYPE_B:
                name = "Open cloze";
                break;
            case TYPE_C:
                name = "Word formation";
                break;
            default:
                name ="Key word transformations";break;
        }

        return name;
    }

    /**
     * Counts exact, case-sensitive String.equals matches between answers[i] and the test's answer
     * at the same 0-based index. test.getAnswers() must have at least answers.length entries.
     */
    public int getNumberOfCorrectAnswersTypeA(TypeAQuestion test, String[] answers)
    {
        int correctAnswersNo = 0;
        for(int i = 0; i < answers.length; i++)
        {
            if(test.getAnswers().get(i).equals(answers[i]))
                correctAnswersNo++;
        }

        return correctAnswersNo;
    }

    /**
     * Walks answers with a 0-based index but asks the test with a 1-based one, so answers[0] is
     * checked against getAnswer(1). An answer counts when the returned value's contains accepts
     * it.
     */
    public int getNumberOfCorrectAnswersTypeC(TypeCQuestion test, String[] answers)
    {
        int correctAnswersNo = 0;
        for(int i = 0; i < answers.length; i++)
        {
            if(test.getAnswer(i + 1).contains(answers[i]))
                correctAnswersNo++;
        }
        return correctAnswersNo;
    }

    /**
     * Same rule as the type C count: answers[i] is checked against getAnswer(i + 1) through
     * contains.
     */
    public int getNumberOfCorrectAnswersTypeB(TypeBQuestion test, String[] answers)
    {
        int correctAnswersNo = 0;

        for(int i = 0 ; i < answers.length; i++)
        {
            if (test.getAnswer(i + 1).contains(answers[i]))
                correctAnswersNo++;
        }

        return correctAnswersNo;
    }

    /**
     * Each item scores 0, 1 or 2. The loop is bounded by the test's first-answer lists, so answers
     * must have at least that many entries. Item i holds alternative first halves and second
     * halves, and every first/second pairing is tried.
     */
    public int getNumberOfCorrectAnswersTypeD(TypeDQuestion test, String[] answers)
    {
        int correctAnswersNo = 0;
        for(int i = 0; i < test.getFirstAnswers().size(); i++)
        {
            // A full match of one pair scores 2, a matched half scores 1
            int status = 0;
            // An empty answer skips all checks and leaves status at 0.
            if (answers[i].length() > 0)
            {
                status = 2;
                int partial = 0;
                // Trace with first halves ["put up"] and second halves ["with"]. "put up with"
                // hits the full match and keeps 2. "put up to" only matches the start, so partial
                // becomes 1. "bear with" only matches the end, so partial becomes -1. Both half
                // cases end as 1 point after Math.abs.
                answerCheck:
                {
                    for(int j = 0; j < test.getFirstAnswers().get(i).size(); j++)
                    {
                        for(int k = 0; k < test.getSecondAnswers().get(i).size(); k++)
                        {
                            // Spaces are stripped from both sides and case is ignored, so "Put up
                            // with" matches the pair "put up" and "with". The labelled break skips
                            // "status = partial" below and leaves status at 2.
                            if(answers[i].replace(" ", "").equalsIgnoreCase(test.getFirstAnswers().get(i).get(j).replace(" ", "") + test.getSecondAnswers().get(i).get(k).replace(" ", "")))
                            {
                                break answerCheck;
                            }
                            else if (answers[i].replace(" ", "").startsWith(test.getFirstAnswers().get(i).get(j).replace(" ", "")))
                            {
                                // The second half was already matched through another pair: that
                                // is still one half, as only one pair matched as a whole scores 2.
                                if(partial == -1)
                                {
                                    continue;
                                }
                                partial = 1;
                            }
                            else if (answers[i].replace(" ", "").endsWith(test.getSecondAnswers().get(i).get(k).replace(" ", "")))
                            {
                                // Mirror of the check above: once a first half has set partial to
                                // 1, a matching second half leaves it at 1.
                                if(partial == 1)
                                {
                                    continue;
                                }
                                partial = -1;
                            }
                        }
                    }
                    // Reached only when no pairing matched in full, so status ends as 0, 1 or -1.
                    status = partial;
                }
            }

            // Math.abs turns the -1 marker for a matched second half into 1 point.
            correctAnswersNo += Math.abs(status);
        }

        return correctAnswersNo;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    /**
     * The menu item opens the drawer from the end edge and consumes the event. The home item
     * finishes with the back slide and still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_menu)
        {
            drawer.openDrawer(GravityCompat.END);
            return true;
        }

        if(id == android.R.id.home)
        {
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes directly instead of calling super, using the same slide as the toolbar back arrow.
     */
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Formats elapsed seconds as zero-padded mm:ss. Minutes are not wrapped at 60, so 3725 seconds
     * gives 62 minutes and 5 seconds, shown as "62:05".
     */
    private String parseElapsed()
    {
        int hours   =  elapsed / 3600;
        int minutes = (elapsed / 60);
        int seconds = (elapsed % 60);

        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    DrawerLayout drawer;
    private QuizData.QuizType quizType;
    /**
     * Test id from the Intent, used for the database lookup, the saved progress and the result
     * fragment.
     */
    private int id = 0;
    /**
     * Submitted answers in question order; they are scored here and passed unchanged to the result
     * fragment.
     */
    private String[] answers;
    /**
     * Time taken in seconds, saved with the score and shown through parseElapsed.
     */
    private int elapsed;
}

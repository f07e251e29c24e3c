/*
 * Shows the graded review of a type D test. newInstance stores a test id and the typed answers as
 * fragment arguments, and onCreate reads them back. onViewCreated loads the question from
 * DataBaseHelper and calls prepareResultReview, which fills up to six rows with the question,
 * keyword, sentence parts and a coloured copy of each typed answer. Each answer is compared, with
 * spaces removed and case ignored, against every pairing of the accepted first and second halves,
 * and the best match decides the colours, the strikethrough and whether the solution is appended.
 * The two buttons either restart the type D quiz or return to MainActivity.
 */
package com.torratix.caelite;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.TypeDAnswerSentence;
import com.torratix.caelite.BusinessLayer.TypeDQuestion;
import com.torratix.caelite.DataLayer.DataBaseHelper;

import java.util.List;

public class TypeDResultFragment extends Fragment {

    /**
     * Loaded in onViewCreated before prepareResultReview runs, which reads it without a null
     * check.
     */
    private TypeDQuestion question;
    private int testId;
    /**
     * Parallel to the question's lists by index; prepareResultReview reads answers[i] for every
     * sentence, so it needs at least that many non-null entries.
     */
    private String[] answers;
    private static final String ARG_TEST_ID = "testId";
    private static final String ARG_ANSWERS = "answers";

    public TypeDResultFragment() {
        // Required empty public constructor
    }

    /**
     * The values go through the argument Bundle rather than fields, so onCreate can read them
     * again when the framework re-creates the fragment.
     */
    public static TypeDResultFragment newInstance(int testId, String[] answers) {
        TypeDResultFragment fragment = new TypeDResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEST_ID, testId);
        args.putStringArray(ARG_ANSWERS, answers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, testId stays 0 and answers stays null.
        if (getArguments() != null) {
            testId = getArguments().getInt(ARG_TEST_ID);
            answers = getArguments().getStringArray(ARG_ANSWERS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_type_dresult, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        DataBaseHelper db = DataBaseHelper.getInstance(getActivity());

        // This is done here and not in onCreate because prepareResultReview looks up views through
        // getView(), which is only set once onCreateView has returned.
        question = db.getTypeDTest(testId);

        prepareResultReview();

        Button cancelButton = view.findViewById(R.id.cancelTest);
        // Restarts the quiz as TYPE_D through QuizStartActivity, then finishes the current
        // activity so Back does not return to this review.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sIntent = new Intent(getContext(), QuizStartActivity.class);
                sIntent.putExtra("QuizType", QuizData.QuizType.TYPE_D);
                startActivity(sIntent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();
            }
        });

        Button submitButton = view.findViewById(R.id.submitTest);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the static QuizStartActivity.state before leaving for MainActivity; the
                // cancel path above keeps it.
                QuizStartActivity.state = null;
                Intent sIntent = new Intent(getContext(), MainActivity.class);
                startActivity(sIntent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();
            }
        });
    }

    public void prepareResultReview()
    {
        // Each of the five arrays holds six views, and index i in every array belongs to sentence
        // i. A question with more than six sentences would index past these arrays.
        TextView[] questions = {getView().findViewById(R.id.question1),getView().findViewById(R.id.question2),getView().findViewById(R.id.question3),getView().findViewById(R.id.question4),getView().findViewById(R.id.question5),getView().findViewById(R.id.question6)};
        TextView[] keywords = {getView().findViewById(R.id.keyword1),getView().findViewById(R.id.keyword2),getView().findViewById(R.id.keyword3),getView().findViewById(R.id.keyword4),getView().findViewById(R.id.keyword5),getView().findViewById(R.id.keyword6)};
        TextView[] answerPart1s = {getView().findViewById(R.id.answer1Part1),getView().findViewById(R.id.answer2Part1),getView().findViewById(R.id.answer3Part1),getView().findViewById(R.id.answer4Part1),getView().findViewById(R.id.answer5Part1),getView().findViewById(R.id.answer6Part1)};
        TextView[] answerPart2s = {getView().findViewById(R.id.answer1Part2),getView().findViewById(R.id.answer2Part2),getView().findViewById(R.id.answer3Part2),getView().findViewById(R.id.answer4Part2),getView().findViewById(R.id.answer5Part2),getView().findViewById(R.id.answer6Part2)};
        TextView[] answerViews = {getView().findViewById(R.id.answer1),getView().findViewById(R.id.answer2),getView().findViewById(R.id.answer3),getView().findViewById(R.id.answer4),getView().findViewById(R.id.answer5),getView().findViewById(R.id.answer6)};


        // The loop bound comes from getFirstAnswers, so getQuestions, getAnswerSentences and
        // getSecondAnswers must each have at least as many entries.
        for(int i = 0; i<question.getFirstAnswers().size(); i++) {


            questions[i].setText(question.getQuestions().get(i));
            keywords[i].setText(question.getAnswerSentences().get(i).getKeyword());
            answerPart1s[i].setText(question.getAnswerSentences().get(i).getPart1());
            answerPart2s[i].setText(question.getAnswerSentences().get(i).getPart2());


            // An empty answer skips grading and goes to the "___" branch below.
            if(answers[i].length()>0) {


                // Both values are reset for each sentence, so a partial match in one row never
                // carries over to the next.
                int type = 0;
                int pos = 0;

                // type: 2 = fully correct, 1 = first part correct, -1 = second part correct, 0 = wrong
                search:
                for (int k = 0; k < question.getFirstAnswers().get(i).size(); k++) {
                    for (int l = 0; l < question.getSecondAnswers().get(i).size(); l++) {

                        // Both sides drop all spaces before the case-insensitive compare. For
                        // example, "Had been told" and the halves "had been" + "told" both become
                        // "hadbeentold". The labelled break leaves both loops at once, so no later
                        // pairing can lower the result.
                        if (answers[i].replace(" ", "").equalsIgnoreCase(question.getFirstAnswers().get(i).get(k).replace(" ", "") + question.getSecondAnswers().get(i).get(l).replace(" ", ""))) {
                            type = 2;
                            break search;
                        }

                        // Within one pair, the end is only checked when the start fails. A start
                        // match found in one pair and an end match in another (either order) keep
                        // the half found first: only one pair matched as a whole is type 2.
                        if (answers[i].replace(" ", "").toLowerCase().startsWith(question.getFirstAnswers().get(i).get(k).replace(" ", "").toLowerCase())) {
                            if (type != -1) {
                                type = 1;
                                // pos is the end of the green prefix, taken from the stored first
                                // answer's length including its spaces, at most the typed length.
                                pos = Math.min(question.getFirstAnswers().get(i).get(k).length(), answers[i].length());
                            }
                        } else if (answers[i].replace(" ", "").toLowerCase().endsWith(question.getSecondAnswers().get(i).get(l).replace(" ", "").toLowerCase())) {
                            if (type != 1) {
                                type = -1;
                                // pos indexes the raw typed text, so a trailing space is skipped.
                                // For example, "had been told " (14 chars) with second part "told"
                                // (4) gives pos = 14 - 4 - 1 = 9. pos is at least 0.
                                if (answers[i].endsWith(" "))
                                    pos = Math.max(0, answers[i].length() - question.getSecondAnswers().get(i).get(l).length() - 1);
                                else
                                    pos = Math.max(0, answers[i].length() - question.getSecondAnswers().get(i).get(l).length());
                            }
                        }
                    }
                }


                // The spans below index the raw typed text, including its spaces, which is why pos
                // is measured on answers[i] rather than on the stripped string.
                SpannableString answer = new SpannableString(answers[i]);
                // The solution shown is always the first accepted first half and the first
                // accepted second half, joined by one space and coloured green.
                SpannableString solution = new SpannableString(question.getFirstAnswers().get(i).get(0) + " " + question.getSecondAnswers().get(i).get(0));
                solution.setSpan(new ForegroundColorSpan(Color.parseColor("#106433")), 0, solution.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                // Fully correct: the whole answer is green and no solution is appended.
                if (type == 2) {
                    answer.setSpan(new ForegroundColorSpan(Color.parseColor("#106433")), 0, answers[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    answerViews[i].setText(answer);
                } else if (type == 1) {
                    // First half right: green up to pos, orange after it. For example, the stored
                    // first half "had been" (8 chars) and the typed "had been tell" (13) give pos
                    // 8, so "had been" is green and " tell" is orange. The whole answer is then
                    // struck through and followed by the solution.
                    answer.setSpan(new ForegroundColorSpan(Color.parseColor("#106433")), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    answer.setSpan(new ForegroundColorSpan(Color.parseColor("#e58d25")), pos, answers[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    answer.setSpan(new StrikethroughSpan(), 0, answers[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    answerViews[i].setText(TextUtils.concat(answer, " ", solution));
                } else if (type == -1) {
                    // This mirrors the case above: the typed start is orange up to pos and the
                    // matched end is green from pos.
                    answer.setSpan(new ForegroundColorSpan(Color.parseColor("#e58d25")), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    answer.setSpan(new ForegroundColorSpan(Color.parseColor("#106433")), pos, answers[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    answer.setSpan(new StrikethroughSpan(), 0, answer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    answerViews[i].setText(TextUtils.concat(answer, " ", solution));
                } else {
                    // No half matched, so the whole answer is orange and struck through, followed
                    // by the solution.
                    answer.setSpan(new ForegroundColorSpan(Color.parseColor("#e58d25")), 0, answers[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    answer.setSpan(new StrikethroughSpan(), 0, answers[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    answerViews[i].setText(TextUtils.concat(answer, " ", solution));
                }
            }
            else
            {
                // A blank answer is shown as an orange "___" followed by the same solution text
                // that is built for typed answers.
                SpannableString answer = new SpannableString("___");
                answer.setSpan(new ForegroundColorSpan(Color.parseColor("#e58d25")), 0, answer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString solution = new SpannableString(question.getFirstAnswers().get(i).get(0) + " " + question.getSecondAnswers().get(i).get(0));
                solution.setSpan(new ForegroundColorSpan(Color.parseColor("#106433")), 0, solution.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                answerViews[i].setText(TextUtils.concat(answer, " ", solution));
            }
        }
    }
}

/*
 * Shows a finished type A fill-in test as one styled paragraph. Each of the user's eight inputs
 * sits inside the passage text: green and bold when it matches, orange and struck through when
 * wrong, or an orange blank when left empty, with the expected answer added after it in green.
 * newInstance stores the test id and inputs in the fragment arguments, and onCreate reads them
 * back. onViewCreated then loads the question from DataBaseHelper and calls prepareResultReview,
 * which needs the created view. One button restarts the type A quiz; the other clears
 * QuizStartActivity.state and opens MainActivity, and both finish the host activity.
 */
package com.torratix.caelite;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.TypeAQuestion;
import com.torratix.caelite.DataLayer.DataBaseHelper;
import com.torratix.caelite.UserInterfaceLayer.Views.CustomTypefaceSpan;
import com.torratix.caelite.UserInterfaceLayer.Views.TypefaceManager;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TypeAResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TypeAResultFragment extends Fragment {
    // the fragment initialization parameters;
    private static final String ARG_ANSWERS = "answers";
    /**
     * Both keys are read back in onCreate; newInstance is the only place that writes them.
     */
    private static final String ARG_TEST_ID = "testId";

    /**
     * The user's inputs, one per blank. prepareResultReview reads indexes 0 to 7 and calls equals
     * and length on each, so the array needs at least eight non-null entries.
     */
    private String[] answers;
    /**
     * Loaded in onViewCreated. The review needs at least nine text segments (0 to 8) and at least
     * eight expected answers.
     */
    private TypeAQuestion question;
    private int testId;

    public TypeAResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param testId typeA test id.
     * @param answers typeA input text strings.
     * @return A new instance of fragment TypeAResultFragment.
     */
    public static TypeAResultFragment newInstance(int testId, String[] answers) {
        TypeAResultFragment fragment = new TypeAResultFragment();
        // Arguments are kept when the framework recreates the fragment through the empty
        // constructor, so the id and inputs survive where plain fields set by the caller would
        // not.
        Bundle args = new Bundle();
        args.putInt(ARG_TEST_ID, testId);
        args.putStringArray(ARG_ANSWERS, answers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, testId stays 0 and answers stays null, and the review cannot be
        // built.
        if (getArguments() != null) {
            testId = getArguments().getInt(ARG_TEST_ID);
            answers = getArguments().getStringArray(ARG_ANSWERS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_type_aresult, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(getActivity());
        question = dbHelper.getTypeATest(testId);
        // The question is loaded first because the review reads it. The review runs here and not
        // in onCreate because it finds reviewText through getView(), which is only set once the
        // view exists.
        prepareResultReview();

        // cancel test button
        Button cancelTest = view.findViewById(R.id.cancelTest);
        cancelTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the type A quiz, with the enum extra telling QuizStartActivity which
                // quiz to open. Unlike the submit path, QuizStartActivity.state is left as it is.
                Intent mainIntent = new Intent(getContext(), QuizStartActivity.class);
                mainIntent.putExtra("QuizType", QuizData.QuizType.TYPE_A);
                startActivity(mainIntent);
                // Add transition animation
                getActivity().overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
                // Finishing the host activity keeps Back from returning to this result screen.
                getActivity().finish();
            }
        });

        // submit test button
        Button submitTest = view.findViewById(R.id.submitTest);
        submitTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static state held on QuizStartActivity before going home; the cancel
                // path does not do this.
                QuizStartActivity.state = null;
                Intent mainIntent = new Intent(getContext(), MainActivity.class);
                startActivity(mainIntent);
                // Add transition animation
                getActivity().overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
                getActivity().finish();
            }
        });
    }

    /**
     * Builds the review by repeatedly appending to the view's own text and wrapping it in a new
     * SpannableString. Each span is therefore set on the piece just added and located by counting
     * back from the end.
     */
    private void prepareResultReview() {

        // make reference to the result review text view
        TextView rt = getView().findViewById(R.id.reviewText);

        // creating a spannable
        SpannableString spannableResultText = new SpannableString("");

        // Eight blanks: segment i comes before input i, and segment 8 is appended after the loop.
        for (int i = 0; i < 8; i++) {

            // adding space between words
            if (i == 0 || Html.fromHtml(question.getText().getText().get(i)).toString().startsWith(".") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith(",") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith(":") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith("!") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith("?") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith(";") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith("'") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith("\u2019")
            ) {
                // The first segment, or one starting with . , : ! ? ; or an apostrophe, joins with
                // no space. For example, a segment ", then" gives "word, then" and not "word ,
                // then". Any other segment gets one leading space.
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        Html.fromHtml(question.getText().getText().get(i))
                ));

            } else {
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        " ",
                        Html.fromHtml(question.getText().getText().get(i))
                ));
            }

            // The input is appended directly after the segment, with no space between them.
            rt.setText(TextUtils.concat(
                    new SpannableString(rt.getText()),
                    answers[i]
            ));

            // Rewrapping the view's current text carries forward the spans from earlier rounds and
            // any from Html.fromHtml. It also gives setSpan the text that now ends with the input.
            spannableResultText = new SpannableString(rt.getText());

            // if correct
            if (question.getAnswers().get(i).equals(answers[i])) {
                // Correct means case-sensitive equality with the expected answer at the same
                // index. This is tested before the empty case, so an empty input matching an empty
                // expected answer counts as correct. Spans run back from the end by the input's
                // length: a 30-char text ending in a 4-char input marks 26 to 30.
                spannableResultText.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#106433")), spannableResultText.length() - answers[i].length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new CustomTypefaceSpan(TypefaceManager.getInstance(getActivity()).robotoBoldTF), spannableResultText.length() - answers[i].length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Set on the view now because the next round, and the final segment, start from
                // rt.getText().
                rt.setText(spannableResultText);

            // if left empty
            } else if (answers[i].equals("")) {
                // An empty input added no characters, so a space and a six-underscore blank stand
                // in for it. The offset 6 covers only the underscores and leaves the space
                // unstyled.
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        " ",
                        "______"
                ));
                spannableResultText = new SpannableString(rt.getText());

                spannableResultText.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#E58D25")), spannableResultText.length() - 6, spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new CustomTypefaceSpan(TypefaceManager.getInstance(getActivity()).robotoBoldTF), spannableResultText.length() - 6, spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The expected answer follows after a space. The green span below is measured with
                // that same string, so it covers exactly the answer.
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        " ",
                        question.getAnswers().get(i)
                ));

                spannableResultText = new SpannableString(rt.getText());
                spannableResultText.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#106433")), spannableResultText.length() - question.getAnswers().get(i).length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new CustomTypefaceSpan(TypefaceManager.getInstance(getActivity()).robotoBoldTF), spannableResultText.length() - question.getAnswers().get(i).length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rt.setText(spannableResultText);
            }
            // if wrong
            else {
                // A wrong input keeps its characters but is marked orange, struck through and bold
                // before the expected answer is added after it.
                spannableResultText.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#E58D25")), spannableResultText.length() - answers[i].length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new StrikethroughSpan(), spannableResultText.length() - answers[i].length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new CustomTypefaceSpan(TypefaceManager.getInstance(getActivity()).robotoBoldTF), spannableResultText.length() - answers[i].length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        " ",
                        question.getAnswers().get(i)
                ));

                spannableResultText = new SpannableString(rt.getText());
                spannableResultText.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#106433")), spannableResultText.length() - question.getAnswers().get(i).length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new CustomTypefaceSpan(TypefaceManager.getInstance(getActivity()).robotoBoldTF), spannableResultText.length() - question.getAnswers().get(i).length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rt.setText(spannableResultText);
            }
        }
        // Trailing segment 8 closes the text, with no leading space before the same punctuation
        // and apostrophes as in the loop.
        rt.setText(TextUtils.concat(
                rt.getText(),
                (Html.fromHtml(question.getText().getText().get(8)).toString().startsWith(".") ||
                        Html.fromHtml(question.getText().getText().get(8)).toString().startsWith(",") ||
                                Html.fromHtml(question.getText().getText().get(8)).toString().startsWith(":") ||
                                        Html.fromHtml(question.getText().getText().get(8)).toString().startsWith("!") ||
                                                Html.fromHtml(question.getText().getText().get(8)).toString().startsWith("?") ||
                                                        Html.fromHtml(question.getText().getText().get(8)).toString().startsWith(";") ||
                                                                Html.fromHtml(question.getText().getText().get(8)).toString().startsWith("'") ||
                                                                        Html.fromHtml(question.getText().getText().get(8)).toString().startsWith("\u2019")) ?
                        "" :
                        " ",
                Html.fromHtml(question.getText().getText().get(8))
        ));



    }
}

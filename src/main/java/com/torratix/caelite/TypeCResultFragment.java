/*
 * Renders a finished type C test as one styled passage. Each text segment is followed by its
 * keyword in grey italics and then the user's input, which is checked against the accepted answers
 * for that blank. newInstance passes the test id and inputs through the fragment arguments to
 * onCreate. onViewCreated then loads the TypeCQuestion from DataBaseHelper before
 * prepareResultReview writes into the created view. Segments, keywords and inputs use the loop
 * index i, while accepted answers use getAnswer(i+1). Cancel restarts the type C quiz; submit
 * clears QuizStartActivity.state and opens MainActivity, and both finish the host activity.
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
import com.torratix.caelite.BusinessLayer.TypeCQuestion;
import com.torratix.caelite.DataLayer.DataBaseHelper;
import com.torratix.caelite.UserInterfaceLayer.Views.CustomTypefaceSpan;
import com.torratix.caelite.UserInterfaceLayer.Views.TypefaceManager;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TypeCResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TypeCResultFragment extends Fragment {
    // the fragment initialization parameters;
    private static final String ARG_ANSWERS = "answers";
    /**
     * Both keys are read back in onCreate; newInstance is the only place that writes them.
     */
    private static final String ARG_TEST_ID = "testId";

    /**
     * Inputs for the eight blanks; each must be non-null. An empty entry adds no characters of its
     * own to the passage.
     */
    private String[] answers;
    /**
     * Filled in onViewCreated. The review reads text segments and keywords 0 to 7, segment 8, and
     * accepted answers 1 to 8.
     */
    private TypeCQuestion question;
    private int testId;

    public TypeCResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param testId typeC test id.
     * @param answers typeC input text strings.
     * @return A new instance of fragment TypeCResultFragment.
     */
    public static TypeCResultFragment newInstance(int testId, String[] answers) {
        TypeCResultFragment fragment = new TypeCResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEST_ID, testId);
        args.putStringArray(ARG_ANSWERS, answers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, testId stays 0 and answers stays null, so the review cannot be
            // built.
            testId = getArguments().getInt(ARG_TEST_ID);
            answers = getArguments().getStringArray(ARG_ANSWERS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_type_cresult, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(getActivity());
        question = dbHelper.getTypeCTest(testId);
        // Called after the question is loaded and only once the view exists, since the review
        // finds reviewText through getView().
        prepareResultReview();

        // cancel test button
        Button cancelTest = view.findViewById(R.id.cancelTest);
        cancelTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(getContext(), QuizStartActivity.class);
                // Reopens the type C quiz through its enum extra. QuizStartActivity.state is kept
                // on this path.
                mainIntent.putExtra("QuizType", QuizData.QuizType.TYPE_C);
                startActivity(mainIntent);
                // Add transition animation
                getActivity().overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
                getActivity().finish();
            }
        });

        // submit test button
        Button submitTest = view.findViewById(R.id.submitTest);
        submitTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the submit path resets this static field before going to MainActivity.
                QuizStartActivity.state = null;
                Intent mainIntent = new Intent(getContext(), MainActivity.class);
                startActivity(mainIntent);
                // Add transition animation
                getActivity().overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
                // Finishing removes the result screen so Back does not return to it.
                getActivity().finish();
            }
        });
    }

    /**
     * Grows the review by appending to the view's text and rewrapping it at each step. Every span
     * is placed on the newest tail by counting back from the end.
     */
    private void prepareResultReview() {

        // make reference to the result review text view
        TextView rt = getView().findViewById(R.id.reviewText);

        // creating a spannable
        SpannableString spannableResultText = new SpannableString("");

        for (int i = 0; i < 8; i++) {

            // adding keyword and space between words
            if (i == 0 || Html.fromHtml(question.getText().getText().get(i)).toString().startsWith(".") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith(",") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith(":") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith("!") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith("?") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith(";") ||
                    Html.fromHtml(question.getText().getText().get(i)).toString().startsWith("'")
            ) {
                // The keyword is lowercased and appended right after the segment with no space.
                // The segment itself gets no leading space when it is first or starts with . , : !
                // ? ; or '.
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        Html.fromHtml(question.getText().getText().get(i)),
                        question.getText().getKeywords().get(i).toLowerCase()
                ));

            } else {
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        " ",
                        Html.fromHtml(question.getText().getText().get(i)),
                        question.getText().getKeywords().get(i).toLowerCase()
                ));
            }

            // Rewrapped so the keyword, now at the end of the text, can be styled.
            spannableResultText = new SpannableString(rt.getText());
            // Grey italic over the keyword, located by its length: a 25-char text ending in "run"
            // is styled from 22 to 25. The length is taken from the keyword before lowercasing.
            spannableResultText.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#B8B8B8")), spannableResultText.length() - question.getText().getKeywords().get(i).length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // These spans stay on spannableResultText and reach the view only through the concat
            // below, since setText is not called in between.
            spannableResultText.setSpan(
                    new CustomTypefaceSpan(TypefaceManager.getInstance(getActivity()).robotoSansItalicTF), spannableResultText.length() - question.getText().getKeywords().get(i).length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // done with keyword

            if (!answers[i].equals("")) {
                // A non-empty input gets a space after the keyword. An empty one adds nothing
                // here, so the blank case below supplies its own leading space.
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        " ",
                        answers[i]
                ));
            } else {
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        answers[i]
                ));
            }

            // Rewrapped so the input, now at the end, can be marked while the keyword spans carry
            // forward.
            spannableResultText = new SpannableString(rt.getText());

            // if correct
            if (question.getAnswer(i+1).contains(answers[i])) {
                // Correct means the input is one of the accepted answers for blank i+1. This is
                // tested before the empty case, so an empty input passes if "" is accepted. For
                // example, a 30-char text ending in a 4-char input is marked from 26 to 30.
                spannableResultText.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#106433")), spannableResultText.length() - answers[i].length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new CustomTypefaceSpan(TypefaceManager.getInstance(getActivity()).robotoBoldTF), spannableResultText.length() - answers[i].length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rt.setText(spannableResultText);

                // if answer is empty string
            } else if (answers[i].equals("")) {
                // A space and a six-underscore blank stand in for the missing input. The offset 6
                // below covers only the underscores.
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

                // A skipped blank shows only the first accepted answer, get(0), and the green span
                // uses that string's length.
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        " ",
                        question.getAnswer(i+1).get(0)
                ));

                spannableResultText = new SpannableString(rt.getText());
                spannableResultText.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#106433")), spannableResultText.length() - question.getAnswer(i+1).get(0).length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new CustomTypefaceSpan(TypefaceManager.getInstance(getActivity()).robotoBoldTF), spannableResultText.length() - question.getAnswer(i+1).get(0).length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rt.setText(spannableResultText);

                // if wrong
            } else {
                // The wrong input stays visible, marked orange, struck through and bold.
                spannableResultText.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#E58D25")), spannableResultText.length() - answers[i].length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new StrikethroughSpan(), spannableResultText.length() - answers[i].length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new CustomTypefaceSpan(TypefaceManager.getInstance(getActivity()).robotoBoldTF), spannableResultText.length() - answers[i].length(), spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A wrong input is followed by every accepted answer: the string form of
                // getAnswer(i+1) minus its first and last character. If that form is "[go, went]"
                // (10 chars), "go, went" (8 chars) is added.
                rt.setText(TextUtils.concat(
                        spannableResultText,
                        " ",
                        question.getAnswer(i+1).toString().substring(1, question.getAnswer(i+1).toString().length() - 1)
                ));

                spannableResultText = new SpannableString(rt.getText());
                // The start is length − 10 + 2 in that example, so the green span covers just the
                // 8 added chars.
                spannableResultText.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#106433")), spannableResultText.length() - question.getAnswer(i+1).toString().length() + 2, spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResultText.setSpan(
                        new CustomTypefaceSpan(TypefaceManager.getInstance(getActivity()).robotoBoldTF), spannableResultText.length() - question.getAnswer(i+1).toString().length() + 2, spannableResultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rt.setText(spannableResultText);
            }
        }
        // Segment 8 closes the passage. It gets no space before it only when it starts with one of
        // the six punctuation marks listed here, so an apostrophe-led final segment is preceded by
        // a space.
        rt.setText(TextUtils.concat(
                rt.getText(),
                (Html.fromHtml(question.getText().getText().get(8)).toString().startsWith(".") ||
                        Html.fromHtml(question.getText().getText().get(8)).toString().startsWith(",") ||
                        Html.fromHtml(question.getText().getText().get(8)).toString().startsWith(":") ||
                        Html.fromHtml(question.getText().getText().get(8)).toString().startsWith("!") ||
                        Html.fromHtml(question.getText().getText().get(8)).toString().startsWith("?") ||
                        Html.fromHtml(question.getText().getText().get(8)).toString().startsWith(";")) ?
                        "" :
                        " ",
                Html.fromHtml(question.getText().getText().get(8))
        ));

    }
}

/*
 * ArrayAdapter that renders each TestData as a row_tests_data row with its title and, once the
 * test is taken, its score as a percentage of 8 answers. Tapping a row opens TypeCTestActivity
 * with the test's id and then plays a custom enter and exit animation on the hosting Activity.
 */
package com.torratix.caelite.UserInterfaceLayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torratix.caelite.BusinessLayer.TestData;
import com.torratix.caelite.R;
import com.torratix.caelite.TypeCTestActivity;

import java.util.List;

public class TestsAdapter extends ArrayAdapter<TestData> {
    Activity context;

    public TestsAdapter(Context context, int resource) {
        super(context, resource);
        this.context = (Activity) context;
    }

    public TestsAdapter(Context context, int resource, List<TestData> items) {
        super(context, resource, items);
        // Both constructors need an Activity, because the click handler calls
        // overridePendingTransition on it.
        this.context = (Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(getContext());
            // A row is inflated only when no recycled view is offered. With a null root, the
            // root's layout_ attributes have no parent to apply to.
            convertView = inflater.inflate(R.layout.row_tests_data, null);

        }

        final TestData data = getItem(position);

        if (data != null) {
            TextView testTitleTextView = convertView.findViewById(R.id.testTitle);
            TextView testProgressTextView = convertView.findViewById(R.id.testProgressText);

            testTitleTextView.setText(data.getTitle());

            if (data.isTaken()) {
                // Integer division truncates the score: 6 correct gives 600 / 8 = 75, shown as
                // "75%", and 7 gives 87 rather than 87.5.
                testProgressTextView.setText((data.getCorrectAnswers() * 100) / 8 + "%");
            } else {
                // Cleared explicitly because a recycled row may still show the previous test's
                // percentage.
                testProgressTextView.setText("");
            }
        }

        // Set again on every call so that a recycled row opens the test now bound to it, which the
        // listener captures through data.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TypeCTestActivity.class);
                intent.putExtra("id", data.getId());

                getContext().startActivity(intent);

                context.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });

        return convertView;
    }

}

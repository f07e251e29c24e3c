/*
 * RecyclerView adapter that lists the tests of a single quiz type and binds each TestData into a
 * row_tests_data row. A taken test gets a type-colored background, a white title, a percent score
 * and its elapsed time. An untaken test gets a neutral look and, when it is locked for a
 * non-premium user, the second child of the stats switcher. A tap goes either to PurchaseActivity
 * for a locked test or to the activity for the adapter's quiz type with the test id. Because the
 * type is adapter-wide, one instance serves one type only.
 */
package com.torratix.caelite.UserInterfaceLayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.TestData;
import com.torratix.caelite.DataLayer.PreferencesManager;
import com.torratix.caelite.PurchaseActivity;
import com.torratix.caelite.R;
import com.torratix.caelite.TypeATestActivity;
import com.torratix.caelite.TypeBTestActivity;
import com.torratix.caelite.TypeCTestActivity;
import com.torratix.caelite.TypeDTestActivity;
import com.torratix.caelite.Utils.TestUtils;

import java.util.List;

public class TestsRecyclerAdapter extends RecyclerView.Adapter<TestsRecyclerAdapter.ViewHolder> {
    /**
     * The list is shared by every row and kept by reference as passed to the constructor, so the
     * adapter sees later changes made to that same list.
     */
    List<TestData> items;
    QuizData.QuizType type;
    Activity context;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Sets each view property in both branches so that a recycled holder keeps nothing from
         * the item it showed before.
         */
        public void bindItem(final Activity context, final TestData data, final QuizData.QuizType type) {
            if (data != null) {
                TextView testTitleTextView = itemView.findViewById(R.id.testTitle);
                TextView testProgressTextView = itemView.findViewById(R.id.testProgressText);
                TextView testPercentTextView = itemView.findViewById(R.id.testPercentSign);
                TextView testElapsedTextView = itemView.findViewById(R.id.testElapsed);
                LinearLayout statsLayout = itemView.findViewById(R.id.statsLayout);
                ViewSwitcher statsSwitcherLayout = itemView.findViewById(R.id.statsSwitcher);

                // The title may carry HTML markup, which is rendered as styled text.
                testTitleTextView.setText(Html.fromHtml(data.getTitle()));

                if (data.isTaken()) {
                    statsSwitcherLayout.setVisibility(View.VISIBLE);
                    // Child 0 of the switcher holds the stats, and child 1 serves locked tests in
                    // the other branch.
                    statsSwitcherLayout.setDisplayedChild(0);
                    // Stays transparent if the type matches no case.
                    int bgColor = Color.TRANSPARENT;
                    switch (type) {
                        case TYPE_A:
                            bgColor = context.getResources().getColor(R.color.type1Color);
                            break;
                        case TYPE_B:
                            bgColor = context.getResources().getColor(R.color.type2Color);
                            break;
                        case TYPE_C:
                            bgColor = context.getResources().getColor(R.color.type3Color);
                            break;
                        case TYPE_D:
                            bgColor = context.getResources().getColor(R.color.type4Color);
                            break;
                    }
                    itemView.setBackgroundColor(bgColor);
                    testTitleTextView.setTextColor(Color.WHITE);
                    if (type == QuizData.QuizType.TYPE_D) {
                        // TYPE_D tests are scored out of 12 and all other types out of 8, both
                        // with integer division: 9 of 12 gives 900 / 12 = 75, and 5 of 8 gives 500
                        // / 8 = 62.
                        testProgressTextView.setText(Integer.toString(data.getCorrectAnswers() * 100 / 12));

                    } else {
                        testProgressTextView.setText(Integer.toString(data.getCorrectAnswers() * 100 / 8));
                    }
                    testPercentTextView.setVisibility(View.VISIBLE);
                    // The elapsed value is turned into display text by TestUtils.parseElapsed.
                    testElapsedTextView.setText(TestUtils.parseElapsed(data.getElapsed()));
                    statsLayout.setVisibility(View.VISIBLE);

                } else {
                    // The lock child appears only when the test is disabled and the premium status
                    // is exactly 0.
                    if (!data.isEnabled() && PreferencesManager.getInstance(context).getPremiumStatus() == 0) {
                        statsSwitcherLayout.setVisibility(View.VISIBLE);
                        statsSwitcherLayout.setDisplayedChild(1);
                    } else {
                        statsSwitcherLayout.setVisibility(View.GONE);
                    }
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.testBgColor));
                    // Resets the title color, because a recycled row that showed a taken test had
                    // set it to white.
                    testTitleTextView.setTextColor(0xff064a7f);
                    testProgressTextView.setText("");
                    testPercentTextView.setVisibility(View.GONE);
                    testElapsedTextView.setText("");
                    statsLayout.setVisibility(View.GONE);
                }

            }

            // Chosen apart from the visual branch above. This check uses <= 0, so any non-positive
            // premium status sends taps on a disabled test to PurchaseActivity.
            if (!data.isEnabled() && PreferencesManager.getInstance(context).getPremiumStatus() <= 0) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PurchaseActivity.class);
                        context.startActivity(intent);
                    }
                });
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        // The target activity comes from the adapter-wide type, not from the test
                        // itself, with one case for each of the four QuizType values.
                        switch (type) {
                            case TYPE_A:
                                intent = new Intent(context, TypeATestActivity.class);
                                break;
                            case TYPE_B:
                                intent = new Intent(context, TypeBTestActivity.class);
                                break;
                            case TYPE_C:
                                intent = new Intent(context, TypeCTestActivity.class);
                                break;
                            case TYPE_D:
                                intent = new Intent(context, TypeDTestActivity.class);
                                break;
                        }
                        // The test id travels under the "id" extra, the same key that TestsAdapter
                        // uses.
                        intent.putExtra("id", data.getId());
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                    }
                });
            }
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public TestsRecyclerAdapter(Context context, List<TestData> items, QuizData.QuizType type) {
        this.items = items;
        // The cast requires an Activity, because the click handler calls overridePendingTransition
        // on it.
        this.context = (Activity) context;
        this.type = type;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public TestsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tests_data, parent, false);
        TestsRecyclerAdapter.ViewHolder vh = new TestsRecyclerAdapter.ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every row receives the same Activity and quiz type, together with the item at this
        // position.
        holder.bindItem(context, items.get(position), type);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

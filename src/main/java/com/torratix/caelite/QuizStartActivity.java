/*
 * Lists the tests of one quiz type along with how many of them the user has taken. onCreate reads
 * the type from the Intent and themes the header with its icon, colors and collapsed title. On
 * each return to the screen, onResume refills the taken/total counter, the progress bar and the
 * test list through TestsRecyclerAdapter. The list's scroll position lives in a static field
 * shared across instances. onPause and onSaveInstanceState store it, onResume restores it after
 * the list is rebuilt, and the exit paths and onDestroy clear it when the screen is finishing.
 */
package com.torratix.caelite;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.UserStats;
import com.torratix.caelite.DataLayer.DataBaseHelper;
import com.torratix.caelite.DataLayer.PreferencesManager;
import com.torratix.caelite.UserInterfaceLayer.TestsRecyclerAdapter;
import com.torratix.caelite.UserInterfaceLayer.Views.TypefaceManager;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class QuizStartActivity extends AppCompatActivity {
    /**
     * Requires "QuizType" in the Intent as a serialized QuizData.QuizType. Both the switch below
     * and displayUserStats depend on it being set here.
     */
    @Override
    /**
     * Initializes the views, the QuizType enum value and the toolbar (icon, title).
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_start);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                // Cleared after finish so that no saved position is restored the next time this
                // screen opens. onDestroy clears it again when finishing.
                state = null;
            }
        });

        quizType = (QuizData.QuizType) getIntent().getSerializableExtra("QuizType");

        final ImageView quizIcon = findViewById(R.id.quizIcon);

        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        // Sets the header icon, and sets both the scrim and the background to the type's color, so
        // the bar keeps the same color collapsed or expanded.
        switch(quizType)
        {
            case TYPE_A:
            {
                quizIcon.setImageResource(R.mipmap.mark_1);
                collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.type1Color));
                collapsingToolbarLayout.setBackgroundColor(getResources().getColor(R.color.type1Color));
                // Only TYPE_A swaps the progress bar drawable; the other types keep the one from
                // the layout.
                ProgressBar pb = findViewById(R.id.quizStartProgressBar);
                pb.setProgressDrawable(getResources().getDrawable(R.drawable.type_a_progress_bar));
                break;
            }
            case TYPE_B:
            {
                quizIcon.setImageResource(R.mipmap.mark_2);
                collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.type2Color));
                collapsingToolbarLayout.setBackgroundColor(getResources().getColor(R.color.type2Color));
                break;
            }
            case TYPE_C:
            {
                quizIcon.setImageResource(R.mipmap.mark_3);
                collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.type3Color));
                collapsingToolbarLayout.setBackgroundColor(getResources().getColor(R.color.type3Color));
                break;
            }
            case TYPE_D:
            {
                quizIcon.setImageResource(R.mipmap.mark_4);
                collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.type4Color));
                collapsingToolbarLayout.setBackgroundColor(getResources().getColor(R.color.type4Color));
                break;
            }
        }

        CollapsingToolbarLayout mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        mCollapsingToolbarLayout.setCollapsedTitleTypeface(TypefaceManager.getInstance(this).robotoBoldTF);
        mCollapsingToolbarLayout.setTitle(QuizData.getQuizName(quizType));
        // With the expanded title transparent, the toolbar title shows only when collapsed. The
        // quizName view below shows the name in the expanded header.
        mCollapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        TextView quizName = findViewById(R.id.quizName);
        quizName.setText(QuizData.getQuizName(quizType));
    }

    @Override
    /**
     * On resume, information about the user progress is retrieved and the existing tests are displayed in a RecyclerView.
     */
    public void onResume()
    {
        // displayUserStats installs a new LinearLayoutManager and adapter, so the restore has to
        // come after it to act on the list actually shown.
        super.onResume();
        displayUserStats();
        if (state != null)
        {
            RecyclerView recyclerView = findViewById(R.id.testsList);
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        RecyclerView recyclerView = findViewById(R.id.testsList);
        // Stored in the static field rather than in outState, so the position lasts only as long
        // as the process does.
        state = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    /**
     * The percent of tests taken uses integer division: 3 taken of 8 gives 300 / 8 = 37. A total
     * of 0 shows 0 instead of dividing by zero.
     */
    public void displayUserStats()
    {
        UserStats us = UserStats.getInstance(this);
        DataBaseHelper dbh = DataBaseHelper.getInstance(this);

        TextView testTakenText = findViewById(R.id.testTakenText);
        ProgressBar progressBar = findViewById(R.id.quizStartProgressBar);

        switch(quizType)
        {
            case TYPE_A:
                testTakenText.setText(us.getTypeATestsTaken() + "/" + us.getTotalTypeATests());
                if(us.getTotalTypeATests() != 0)
                    progressBar.setProgress(us.getTypeATestsTaken() * 100 / us.getTotalTypeATests());
                else
                    progressBar.setProgress(0);
                break;
            case TYPE_B:
                testTakenText.setText(us.getTypeBTestsTaken() + "/" + us.getTotalTypeBTests());
                if(us.getTotalTypeBTests() != 0)
                    progressBar.setProgress(us.getTypeBTestsTaken() * 100 / us.getTotalTypeBTests());
                else
                    progressBar.setProgress(0);
                break;
            case TYPE_C:
                testTakenText.setText(us.getTypeCTestsTaken() + "/" + us.getTotalTypeCTests());
                if(us.getTotalTypeCTests() != 0)
                    progressBar.setProgress(us.getTypeCTestsTaken() * 100 / us.getTotalTypeCTests());
                else
                    progressBar.setProgress(0);
                break;
            case TYPE_D:
                testTakenText.setText(us.getTypeDTestsTaken() + "/" + us.getTotalTypeDTests());
                if(us.getTotalTypeDTests() != 0)
                    progressBar.setProgress(us.getTypeDTestsTaken() * 100 / us.getTotalTypeDTests());
                else
                    progressBar.setProgress(0);
                break;
        }

        // getTestData receives true only when the stored premium status is 0.
        boolean filter = PreferencesManager.getInstance(this).getPremiumStatus() != 0;

        RecyclerView testsList = findViewById(R.id.testsList);
        testsList.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is built on every call, so the list is re-read from the database each time
        // the screen resumes.
        testsList.setAdapter(new TestsRecyclerAdapter(this, dbh.getTestData(quizType, !filter), quizType));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The menu item opens the drawer from the end edge. Home finishes with the back slide, drops
     * the saved position and still falls through to the superclass.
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
            state = null;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The default back handling finishes the activity; then the slide animation is applied and the
     * shared position is reset.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        super.finish();
        state = null;
    }

    @Override
    /**
     * When the activity is paused the state of the RecyclerView (position in the list of tests) is saved.
     */
    public void onPause()
    {
        // Saved before super.onPause, so the position is captured each time the screen leaves the
        // foreground.
        RecyclerView recyclerView = findViewById(R.id.testsList);
        state = recyclerView.getLayoutManager().onSaveInstanceState();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The shared position is cleared when the list is closed, and kept when this instance is
        // only made again, as on rotation.
        if (isFinishing())
            state = null;
    }

    DrawerLayout drawer;
    /**
     * Scroll position of the test list. It is static so it outlives the activity instance and can
     * be restored by the next one in onResume.
     */
    static Parcelable state;
    /**
     * Set once in onCreate from the Intent and read by displayUserStats on each resume.
     */
    private QuizData.QuizType quizType;
}

/*
 * Checks the launcher screen: the scores and lite look of a fresh install, the full look once
 * premium status is stored, the highlight on a pressed tile, and the intents that a tile, the info
 * icon and the get-full-app button start. The look is checked by comparing the ConstantState of
 * the main layout's background with that of the expected mipmap.
 */
package com.torratix.caelite;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.torratix.caelite.BusinessLayer.QuizData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.torratix.caelite.QuizFlowTest.text;
import static com.torratix.caelite.QuizFlowTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTest {

    @Test
    public void freshInstallShowsFourTilesWithNoScoresAndTheLiteLook() {
        MainActivity main = start(MainActivity.class, null);
        int[] averages = {R.id.typeAAverage, R.id.typeBAverage, R.id.typeCAverage, R.id.typeDAverage};
        int[] bars = {R.id.typeAProgressBar, R.id.typeBProgressBar, R.id.typeCProgressBar, R.id.typeDProgressBar};
        // Nothing has been answered on a fresh install, so each of the four averages reads "0" and
        // each bar reads 0.
        for (int i = 0; i < 4; i++) {
            assertEquals("0", text(main, averages[i]));
            assertEquals(0, ((ProgressBar) main.findViewById(bars[i])).getProgress());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.get_full_app).getVisibility());
        assertBackground(main, R.mipmap.hometitle_lite);
    }

    @Test
    public void premiumStatusGivesTheFullLook() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The billing sync started by setup writes status 0; waiting for it first keeps it from
        // overwriting the 2 that is saved next.
        waitForBillingSync();
        prefs().savePremiumStatus(2);
        // The test expects resume to apply the new status to the same screen, without rebuilding
        // it.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.get_full_app).getVisibility());
        assertBackground(main, R.mipmap.hometitle1);
    }

    @Test
    public void pressingATileHighlightsItAndOpensItsTestList() {
        MainActivity main = start(MainActivity.class, null);
        View tile = main.findViewById(R.id.typeCLayout);
        View highlight = main.findViewById(R.id.typeCBlackout);
        // Down shows the dark overlay; up hides it again (INVISIBLE, not GONE) and opens
        // QuizStartActivity with TYPE_C as the QuizType extra.
        tile.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals(View.VISIBLE, highlight.getVisibility());
        tile.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(View.INVISIBLE, highlight.getVisibility());
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(QuizStartActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(QuizData.QuizType.TYPE_C, list.getSerializableExtra("QuizType"));
    }

    @Test
    public void infoIconOpensHelp() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.mainInfo).performClick();
        next(main, MainHelpActivity.class);
    }

    @Test
    public void getFullAppOpensThePurchaseScreen() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.get_full_app).performClick();
        next(main, PurchaseActivity.class);
    }

    /**
     * Drawables loaded from the same resource share a ConstantState, so equal states show that the
     * layout uses that mipmap.
     */
    private static void assertBackground(MainActivity main, int mipmap) {
        assertEquals(main.getResources().getDrawable(mipmap).getConstantState(),
                main.findViewById(R.id.main_layout).getBackground().getConstantState());
    }
}

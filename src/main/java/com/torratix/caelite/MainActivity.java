/*
 * Drives the home screen: four quiz-type tiles that each open QuizStartActivity with their
 * QuizType, an info icon for the help screen, and a button to PurchaseActivity, plus per-type
 * score and progress figures read from UserStats. onCreate wires the touch highlights and clicks,
 * then starts the shared BillingRepository with a callback. Most billing events, and every
 * onResume, run invalidatePremiumStatus, which copies the stored premium status into the static
 * PurchaseActivity.premiumStatus and switches the screen between its full and lite look. In the
 * lite state it may show a discount dialog, once a billing sync has been recorded and at least
 * three calendar days have passed since the last showing.
 */
package com.torratix.caelite;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.SkuDetails;
import com.torratix.caelite.BusinessLayer.QuizData;
import com.torratix.caelite.BusinessLayer.UserStats;
import com.torratix.caelite.DataLayer.PreferencesManager;
import com.torratix.caelite.billing.BillingCallback;
import com.torratix.caelite.billing.BillingRepository;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public static final String LOG_TAG = "MainActivity";
    /**
     * Minimum number of whole calendar days, as counted by getDaysFromDate, between two showings
     * of the discount dialog.
     */
    public static final int DISCOUNT_POPUP_DISPLAY_INTERVAL_DAYS = 3;

    DrawerLayout drawer;
    /**
     * Shared billing instance fetched in onCreate; it receives the callback that refreshes the
     * premium state.
     */
    BillingRepository billingRepository;
    /**
     * Last discount dialog shown; the weak reference does not keep the dialog alive, so get() can
     * return null and each use checks for that.
     */
    WeakReference<AlertDialog> mAlertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_main);
        RelativeLayout typeALayout =  findViewById(R.id.typeALayout);
        final View taHiliteLayout = findViewById(R.id.typeABlackout);

        // Returning true on ACTION_DOWN claims the gesture, so this listener also gets the later
        // UP or CANCEL that hides the dark overlay again. Because the listener consumes the
        // events, the view's own click handling does not run, which is why ACTION_UP calls
        // performClick to reach the click listener set further down.
        typeALayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        taHiliteLayout.setVisibility(View.VISIBLE);
                        return true;

                    // CANCEL only hides the overlay; no click is fired.
                    case MotionEvent.ACTION_CANCEL:
                        taHiliteLayout.setVisibility(View.INVISIBLE);
                        return true;

                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        taHiliteLayout.setVisibility(View.INVISIBLE);
                        return true;

                    default:
                        return false;
                }
            }
        });

        // Tiles B, C and D repeat the tile A pattern, each toggling its own blackout overlay view.
        RelativeLayout typeBLayout =  findViewById(R.id.typeBLayout);
        final View tbHiliteLayout = findViewById(R.id.typeBBlackout);

        typeBLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        tbHiliteLayout.setVisibility(View.VISIBLE);
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        tbHiliteLayout.setVisibility(View.INVISIBLE);
                        return true;

                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        tbHiliteLayout.setVisibility(View.INVISIBLE);
                        return true;

                    default:
                        return false;
                }

            }
        });

        RelativeLayout typeCLayout =  findViewById(R.id.typeCLayout);
        final View tcHiliteLayout = findViewById(R.id.typeCBlackout);
        typeCLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        tcHiliteLayout.setVisibility(View.VISIBLE);
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        tcHiliteLayout.setVisibility(View.INVISIBLE);
                        return true;

                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        tcHiliteLayout.setVisibility(View.INVISIBLE);
                        return true;

                    default:
                        return false;
                }

            }
        });

        RelativeLayout typeDLayout =  findViewById(R.id.typeDLayout);
        final View tdHiliteLayout = findViewById(R.id.typeDBlackout);
        typeDLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        tdHiliteLayout.setVisibility(View.VISIBLE);
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        tdHiliteLayout.setVisibility(View.INVISIBLE);
                        return true;

                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        tdHiliteLayout.setVisibility(View.INVISIBLE);
                        return true;

                    default:
                        return false;
                }

            }
        });

        // The info icon uses the same gesture pattern but dims itself to half opacity instead of
        // showing an overlay.
        ImageView mainInfo = findViewById(R.id.mainInfo);
        mainInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.5f);
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1.0f);
                        return true;

                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        view.setAlpha(1.0f);
                        return true;

                    default:
                        return false;
                }

            }
        });

        mainInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this.getApplicationContext(), MainHelpActivity.class);
                    startActivity(intent);
                    // overridePendingTransition has to come right after startActivity to replace
                    // the default transition with these enter and exit animations.
                    MainActivity.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

                }
            });

        // Each tile starts QuizStartActivity with its QuizData.QuizType under the "QuizType" extra
        // key; the four handlers differ only in that value.
        typeALayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), QuizStartActivity.class);
                intent.putExtra("QuizType",QuizData.QuizType.TYPE_A);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });

        typeBLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), QuizStartActivity.class);
                intent.putExtra("QuizType",QuizData.QuizType.TYPE_B);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

            }
        });

        typeCLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), QuizStartActivity.class);
                intent.putExtra("QuizType",QuizData.QuizType.TYPE_C);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });

        typeDLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), QuizStartActivity.class);
                intent.putExtra("QuizType",QuizData.QuizType.TYPE_D);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });

        Button getFullApp = findViewById(R.id.get_full_app);

        getFullApp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Opens the purchase screen without the SPECIAL extra that the discount dialog
                // adds.
                Intent intent = new Intent(MainActivity.this,PurchaseActivity.class);
                startActivity(intent);
            }
        });



        // The repository is obtained with the Application rather than this activity, a context
        // that outlives the screen.
        billingRepository = BillingRepository.Companion.getInstance(getApplication());
        // Success, failure, refresh and product-detail responses all re-read the stored premium
        // status and redraw; a pending purchase leaves the screen unchanged.
        final BillingCallback billingCallback = new BillingCallback() {
            @Override public void onPurchaseSuccess() {
                invalidatePremiumStatus();
            }

            @Override public void onPurchaseFailure() {
                invalidatePremiumStatus();
            }

            @Override public void onPurchasePending() {

            }

            @Override public void onPurchaseRefresh() {
                invalidatePremiumStatus();
            }

            @Override public void onSkuDetailsResponse(List<? extends SkuDetails> list) {
                invalidatePremiumStatus();
            }
        };
        // From here on, billing events drive invalidatePremiumStatus alongside onResume.
        billingRepository.startDataSourceConnections(billingCallback);






    }

    /**
     * Reads the stored premium status into the public static PurchaseActivity.premiumStatus, then
     * shows either the full background or the lite background with the purchase button. Any value
     * above zero counts as premium; zero or below gives the lite state and a popup check. It can
     * run several times per visit, from onResume and from billing callbacks, so showPopupIfNeeded
     * relies on its saved date to avoid repeats.
     */
    private void invalidatePremiumStatus() {
        PurchaseActivity.premiumStatus = PreferencesManager.getInstance(MainActivity.this).getPremiumStatus();
        Log.d(LOG_TAG, "premiumStatus = " + PurchaseActivity.premiumStatus);
        Button getFullApp = findViewById(R.id.get_full_app);
        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        if (PurchaseActivity.premiumStatus > 0) {
            getFullApp.setVisibility(View.GONE);
            mainLayout.setBackgroundResource(R.mipmap.hometitle1);
        } else {
            getFullApp.setVisibility(View.VISIBLE);
            mainLayout.setBackgroundResource(R.mipmap.hometitle_lite);
            showPopupIfNeeded();
        }
    }

    /**
     * premiumSynced is false while the sync date, formatted with df2, still equals
     * PreferencesManager.DEFAULT_DATE; the dialog needs that to be false-free and the interval to
     * have passed.
     */
    private void showPopupIfNeeded() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(MainActivity.this);
        Date dateBillingSynced = preferencesManager.getBillingSyncDate();
        boolean premiumSynced = !PreferencesManager.df2.format(dateBillingSynced).equals(PreferencesManager.DEFAULT_DATE);
        Date dateMainActivityPopupShown = preferencesManager.getPopupShownDate();
        if (premiumSynced && getDaysFromDate(dateMainActivityPopupShown) >= DISCOUNT_POPUP_DISPLAY_INTERVAL_DAYS) {
            // The date is saved before the dialog appears, so a second call later the same day
            // counts zero days and skips it. Example: shown on a Monday, it is next eligible on
            // Thursday, three calendar days later.
            preferencesManager.savePopupShownDate(new Date());
            showPopup();
        }
    }

    /**
     * Counts calendar days rather than 24-hour spans, because both ends are first moved to local
     * midnight. Example: last shown at 23:50 yesterday and checked at 00:10 today gives 1.
     */
    private int getDaysFromDate(Date date) {
        Calendar start = toCalendar(date.getTime());
        Calendar end = toCalendar(System.currentTimeMillis());
        long startTimeMillis = start.getTimeInMillis();
        long endTimeMillis = end.getTimeInMillis();
        long diff = Math.abs(endTimeMillis - startTimeMillis);
        // 86,400,000 ms per day, rounded, so a day that a daylight-saving change shortens still
        // counts. Math.abs makes a date in the future count the same as one in the past.
        long differenceDates = Math.round(diff / (24.0 * 60 * 60 * 1000));
        return (int) differenceDates;
    }

    /**
     * A dialog still on screen is cancelled before a new one is built, so offers do not stack.
     */
    private void showPopup() {
        if (mAlertDialog != null && mAlertDialog.get() != null && mAlertDialog.get().isShowing()) {
            mAlertDialog.get().cancel();
            mAlertDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.special_offer);
        builder.setMessage(R.string.offer_text);
        builder.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.redeem_offer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
                // The SPECIAL extra set to true separates this launch from the plain get_full_app
                // button, which sends no extra.
                intent.putExtra("SPECIAL", true);
                startActivity(intent);
            }
        });
        // show() builds and displays the dialog in one step; only a weak reference to it is kept.
        mAlertDialog = new WeakReference<>(builder.show());
    }

    /**
     * Whole calendar days between the stored purchase date and today, both taken at local
     * midnight. Unlike getDaysFromDate, the integer division truncates instead of rounding, so any
     * span under 86,400,000 ms counts as 0.
     */
    public int getTimeFromPurchase() {
        Calendar start = toCalendar(PreferencesManager.getInstance(MainActivity.this).getDatePurchased().getTime());
        Calendar end = toCalendar(System.currentTimeMillis());
        long startTimeMillis = start.getTimeInMillis();
        long endTimeMillis = end.getTimeInMillis();
        long diff = Math.abs(endTimeMillis - startTimeMillis);
        long differenceDates = diff / (24 * 60 * 60 * 1000);
        return (int) differenceDates;
    }

    /**
     * Moves a timestamp to 00:00:00.000 of the same day in the device's default time zone; for
     * example, 14:37:12.500 becomes midnight that morning. Both day-count methods use it so the
     * time of day does not change the count.
     */
    private Calendar toCalendar(long timestamp){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }



    /**
     * Refreshes stats and premium state each time the screen comes back to the front, such as
     * after a quiz or purchase screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        displayUserStats();
        invalidatePremiumStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_menu item opens the drawer from the end edge; any other item falls through to
        // the default handling.
        if (id == R.id.action_menu) {
            drawer.openDrawer(Gravity.END);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the four score labels and progress bars from the UserStats singleton. Each score is
     * the truncated integer percentage of questions answered correctly: 7 correct out of 9 gives
     * 700 / 9 = 77. Progress is tests taken as a percentage of that type's total tests.
     */
    public void displayUserStats(){
        UserStats userStats = UserStats.getInstance(this);

        TextView typeAAverage = findViewById(R.id.typeAAverage);
        TextView typeBAverage = findViewById(R.id.typeBAverage);
        TextView typeCAverage = findViewById(R.id.typeCAverage);
        TextView typeDAverage = findViewById(R.id.typeDAverage);

        ProgressBar typeAProgressBar = findViewById(R.id.typeAProgressBar);
        ProgressBar typeBProgressBar = findViewById(R.id.typeBProgressBar);
        ProgressBar typeCProgressBar = findViewById(R.id.typeCProgressBar);
        ProgressBar typeDProgressBar = findViewById(R.id.typeDProgressBar);


        // A zero total would make the integer division throw ArithmeticException, so 0 is shown
        // instead; each following check guards its division the same way.
        if (userStats.getTotalTypeAQuestions()!=0){
            typeAAverage.setText(Integer.toString((100 * userStats.getTypeAQuestionsCorrect())/userStats.getTotalTypeAQuestions()));
        } else {
            typeAAverage.setText("0");
        }

        if (userStats.getTotalTypeATests()!=0){
            // Multiplying by 100 before dividing keeps integer precision: 3 of 10 gives 300 / 10 =
            // 30, whereas 3 / 10 * 100 would give 0.
            typeAProgressBar.setProgress((100 * userStats.getTypeATestsTaken())/userStats.getTotalTypeATests());
        } else {
            typeAProgressBar.setProgress(0);
        }

        if (userStats.getTotalTypeBQuestions()!=0){
            typeBAverage.setText(Integer.toString((100 * userStats.getTypeBQuestionsCorrect())/userStats.getTotalTypeBQuestions()));
        } else {
            typeBAverage.setText("0");
        }

        if (userStats.getTotalTypeBTests()!=0){
            typeBProgressBar.setProgress((100 * userStats.getTypeBTestsTaken())/userStats.getTotalTypeBTests());
        } else {
            typeBProgressBar.setProgress(0);
        }

        if (userStats.getTotalTypeCQuestions()!=0){
            typeCAverage.setText(Integer.toString((100 * userStats.getTypeCQuestionsCorrect())/userStats.getTotalTypeCQuestions()));
        } else {
            typeCAverage.setText("0");
        }

        if (userStats.getTotalTypeCTests()!=0){
            typeCProgressBar.setProgress((100 * userStats.getTypeCTestsTaken())/userStats.getTotalTypeCTests());
        } else {
            typeCProgressBar.setProgress(0);
        }

        if (userStats.getTotalTypeDQuestions()!=0){
            typeDAverage.setText(Integer.toString((100 * userStats.getTypeDQuestionsCorrect())/userStats.getTotalTypeDQuestions()));
        } else {
            typeDAverage.setText("0");
        }

        if (userStats.getTotalTypeDTests()!=0){
            typeDProgressBar.setProgress((100 * userStats.getTypeDTestsTaken())/userStats.getTotalTypeDTests());
        } else {
            typeDProgressBar.setProgress(0);
        }

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog and drops the reference to it when the activity is destroyed.
        if (mAlertDialog != null && mAlertDialog.get() != null) mAlertDialog.get().dismiss();
        if (mAlertDialog != null) mAlertDialog.clear();
    }

    /**
     * Only defers to the default back handling.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();

    }


}

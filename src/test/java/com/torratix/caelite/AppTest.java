package com.torratix.caelite;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torratix.caelite.DataLayer.DataBaseHelper;
import com.torratix.caelite.DataLayer.PreferencesManager;
import com.torratix.caelite.BusinessLayer.UserStats;
import com.torratix.caelite.UserInterfaceLayer.Views.TypefaceManager;
import com.torratix.caelite.billing.BillingRepository;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts as a fresh install: the app's singletons, which outlive one test in
 * Robolectric, are dropped so they are made again on this test's Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    @Before
    public void freshInstall() throws Exception {
        clear(PreferencesManager.class, "pm");
        DataBaseHelper last = (DataBaseHelper) clear(DataBaseHelper.class, "helper");
        if (last != null)
            last.close();
        clear(UserStats.class, "instance");
        clear(TypefaceManager.class, "tfManager");
        clear(BillingRepository.class, "INSTANCE");
        clear(EventBus.class, "defaultInstance");
        PurchaseActivity.premiumStatus = 0;
        QuizStartActivity.state = null;
    }

    /**
     * A screen that started billing has a sync running on another thread, which stores premium
     * status 0: it ends within the test that started it.
     */
    @After
    public void finishBillingSync() throws Exception {
        Field repository = BillingRepository.class.getDeclaredField("INSTANCE");
        repository.setAccessible(true);
        if (repository.get(null) != null)
            waitForBillingSync();
    }

    /**
     * The billing stand-in owns nothing, so its sync stores premium status 0 and then the date.
     * The wait looks for the date's key alone: the sync thread formats it with the shared df2,
     * which is not safe to parse with at the same time.
     */
    static void waitForBillingSync() throws Exception {
        waitUntil(() -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.torratix.fce.PREFS", 0).contains("billingSyncDate"));
    }

    private static Object clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        Object last = f.get(null);
        f.set(null, null);
        return last;
    }

    static PreferencesManager prefs() {
        return PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    static DataBaseHelper db() {
        return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName()))
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        return start(type, intent);
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}

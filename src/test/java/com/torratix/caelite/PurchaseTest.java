/*
 * Exercises PurchaseActivity and the special-offer popup on MainActivity, with one partner-code
 * server started for the whole class on the port named by partner.server.port. Tests read the
 * server's received() log, where each entry is the request path, a space, then its JSON body, to
 * see what the app sent. Prices are awaited with waitUntil because they arrive after the screen
 * starts. prefs() sets the status, code type and popup date before a screen is started or resumed.
 */
package com.torratix.caelite;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torratix.caelite.Api.ApiFactory;
import com.torratix.caelite.Api.IFceApi;
import com.torratix.caelite.Api.models.PurchaseInitiatedRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import partnerserver.PartnerCodeServer;

import static com.torratix.caelite.QuizFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The purchase screen, partner codes against the stand-in server, and the special offer. */
public class PurchaseTest extends AppTest {

    private static PartnerCodeServer server;

    @BeforeClass
    public static void startServer() {
        server = new PartnerCodeServer(Integer.getInteger("partner.server.port"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheUpgradePriceAndATapEndsUnpaid() throws Exception {
        PurchaseActivity purchase = start(PurchaseActivity.class, null);
        // Once the label shows the product price, a tap starts a purchase that buys nothing: after
        // the sync the status is still 0 and the screen stays open.
        waitUntil(() -> text(purchase, R.id.upgrade_full).equals("Unlock all tests for \u00a39.99"));
        purchase.findViewById(R.id.upgrade_full).performClick();
        waitForBillingSync();
        assertEquals(0, prefs().getPremiumStatus());
        assertFalse(purchase.isFinishing());
    }

    @Test
    public void specialOfferStrikesTheFullPriceAndHidesCodeEntry() throws Exception {
        // The SPECIAL extra hides code entry and shows the full price struck through, followed by
        // the offer price.
        PurchaseActivity purchase = start(PurchaseActivity.class, new Intent().putExtra("SPECIAL", true));
        assertEquals(View.GONE, purchase.findViewById(R.id.enter_code).getVisibility());
        TextView price = purchase.findViewById(R.id.upgrade_full);
        waitUntil(() -> price.getText().toString().equals("Unlock all tests for \u00a39.99 \u00a37.49"));
        Spanned shown = (Spanned) price.getText();
        // The one strikethrough span must cover exactly the full price text, not the offer price
        // after it.
        StrikethroughSpan struck = shown.getSpans(0, shown.length(), StrikethroughSpan.class)[0];
        assertEquals("\u00a39.99", shown.subSequence(shown.getSpanStart(struck), shown.getSpanEnd(struck)).toString());
    }

    @Test
    public void partnerCodesAreRefusedWhenEmptyOrByTheServer() throws Exception {
        PurchaseActivity purchase = start(PurchaseActivity.class, null);
        purchase.findViewById(R.id.enter_code).performClick();
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.enterCodeLayout).getVisibility());
        EditText code = purchase.findViewById(R.id.partnerCode);
        // A code of only whitespace counts as empty: a toast asks for a code, and the empty server
        // log shows nothing was sent.
        code.setText("   ");
        purchase.findViewById(R.id.submitCode).performClick();
        assertEquals("Please enter code", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received().isEmpty());

        code.setText("PARTNER-7");
        purchase.findViewById(R.id.submitCode).performClick();
        // The server refuses this code. The request must carry the code, this install's device id
        // and a handle field; no code type is saved, and the entry form stays open for another
        // try.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("The code you have entered is either not valid"));
        List<String> received = server.received();
        String request = received.get(received.size() - 1);
        assertTrue(request, request.startsWith("/api/registerCode ") && request.contains("\"code\":\"PARTNER-7\"")
                && request.contains("\"deviceId\":\"" + prefs().getDeviceId() + "\"") && request.contains("\"handle\":"));
        assertEquals("", prefs().getCodeType());
        assertFalse(purchase.isFinishing());
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.enterCodeLayout).getVisibility());
    }

    @Test
    public void aSavedCodeTypeShowsItsOnePurchaseButton() {
        // A saved "050" is expected to leave purchase50 as the only one of the five price buttons
        // shown, and to replace code entry with the entered-code notice.
        prefs().saveCodeType("050");
        PurchaseActivity purchase = start(PurchaseActivity.class, null);
        assertEquals(View.GONE, purchase.findViewById(R.id.enter_code).getVisibility());
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.codeEnteredTV).getVisibility());
        for (int id : new int[]{R.id.purchase00, R.id.purchase10, R.id.purchase25, R.id.purchase50, R.id.purchase75})
            assertEquals(id == R.id.purchase50 ? View.VISIBLE : View.GONE, purchase.findViewById(id).getVisibility());
    }

    @Test
    public void specialOfferPopupAfterBillingSyncThenHeldBackAndRedeemable() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // With status 0 the popup is expected once the billing sync started by setup is done,
        // hence the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, prefs().getPremiumStatus());
        popup.dismiss();

        ShadowDialog.reset();
        // Right after being shown, the popup is held back on resume.
        home.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());

        // Two days on it is still held back; three days on it shows again.
        prefs().savePopupShownDate(daysAgo(2));
        home.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        prefs().savePopupShownDate(daysAgo(3));
        home.pause().resume();
        popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is expected to start PurchaseActivity with SPECIAL set to true; idle
        // lets queued main-thread work run before the intent is read.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent offer = org.robolectric.Shadows.shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getBooleanExtra("SPECIAL", false));

        // Never for premium users.
        ShadowDialog.reset();
        prefs().savePopupShownDate(daysAgo(30));
        // A popup date 30 days back would allow the popup, so only the premium status keeps it
        // away.
        prefs().savePremiumStatus(1);
        home.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchaseNoticesReachTheServerWithTheHandle() {
        IFceApi api = ApiFactory.getFceApi(RuntimeEnvironment.getApplication());
        // toBlocking waits for each call to finish, so both requests are in the log before it is
        // read. Neither request sets a handle, so the test expects the client from ApiFactory to
        // add one.
        api.purchase(new PurchaseInitiatedRequest()).toBlocking().lastOrDefault(null);
        api.purchaseCancelled(new PurchaseInitiatedRequest()).toBlocking().lastOrDefault(null);
        List<String> received = server.received();
        assertEquals("/api/purchase {\"handle\":\"YOUR_API_HANDLE\"}", received.get(received.size() - 2));
        assertEquals("/api/purchaseCancelled {\"handle\":\"YOUR_API_HANDLE\"}", received.get(received.size() - 1));
    }

    private static java.util.Date daysAgo(int days) {
        // Moves now back by whole calendar days in the default time zone, e.g. 3 gives this time
        // three days ago.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }
}

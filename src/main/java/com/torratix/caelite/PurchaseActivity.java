/*
 * Runs the upgrade screen, which offers in-app purchases through a BillingRepository and unlocks
 * content with partner codes checked by a remote API. onCreate reads whether the screen was opened
 * as a special offer, then either hides code entry or shows the purchase button that matches a
 * previously saved code type. It builds a BillingCallback and starts the billing connection with
 * it. When product details arrive, the upgrade label gets a price and launches the purchase flow
 * on tap; onDestroy ends the connection. A submitted code's returned type is saved and used to
 * redraw the screen, and one type grants premium directly through the static premiumStatus that
 * MainHelpActivity reloads.
 */
package com.torratix.caelite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.SkuDetails;
import com.torratix.caelite.Api.ApiFactory;
import com.torratix.caelite.Api.models.RegisterCodeRequest;
import com.torratix.caelite.Api.models.RegisterCodeResponse;
import com.torratix.caelite.DataLayer.PreferencesManager;
import com.torratix.caelite.billing.BillingCallback;
import com.torratix.caelite.billing.BillingRepository;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class PurchaseActivity extends AppCompatActivity {
    public static final String TAG = "PurchaseActivity";

    /**
     * Set once in onCreate from the boolean extra "SPECIAL" (false when absent) and read again
     * when product details arrive, to choose the discounted product.
     */
    private boolean isSpecialOffer = false;

    TextView enterCode;
    LinearLayout enterCodeLayout;
    EditText partnerCode;
    Button submitCode;
    /**
     * One button per recognised partner code type; invalidateCodeEntered reveals the one matching
     * the saved type and never hides any of them again.
     */
    Button purchase25;
    Button purchase50;
    Button purchase75;
    Button purchase10;
    Button purchase00;
    TextView codeEnteredTV;
    TextView upgradeFullPrice;
    /**
     * Obtained in onCreate, where its connections are started with the callback below; they are
     * ended in onDestroy.
     */
    BillingRepository billingRepository;

    /**
     * Process-wide premium level, 0 by default and set to 2 when a code of type "100" is accepted;
     * onPartnerCodeValidated also saves it through PreferencesManager, from which MainHelpActivity
     * reloads it and treats any positive value as premium.
     */
    public static int premiumStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // getSupportActionBar can return null, so the title and Up arrow are set only when a bar
        // exists.
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
        }
        this.isSpecialOffer = getIntent().getBooleanExtra("SPECIAL", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        }

        upgradeFullPrice = findViewById(R.id.upgrade_full);
        enterCode = findViewById(R.id.enter_code);
        partnerCode = findViewById(R.id.partnerCode);
        submitCode = findViewById(R.id.submitCode);
        purchase25 = findViewById(R.id.purchase25);
        purchase50 = findViewById(R.id.purchase50);
        purchase75 = findViewById(R.id.purchase75);
        purchase10 = findViewById(R.id.purchase10);
        purchase00 = findViewById(R.id.purchase00);
        enterCodeLayout = findViewById(R.id.enterCodeLayout);
        codeEnteredTV = findViewById(R.id.codeEnteredTV);
        View line = findViewById(R.id.enter_code_line);

        // In special-offer mode code entry is hidden and the saved code type is not applied, so no
        // discount purchase button is made visible here.
        if (isSpecialOffer) {
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            enterCode.setVisibility(View.GONE);
            TextView textView = findViewById(R.id.iap_text);
            if (textView != null) {
                textView.setText(R.string.iap_text_offer);
            }
        } else {
            invalidateCodeEntered();
        }

        // Tapping the link tints it and reveals the code input; nothing here hides the input
        // again.
        enterCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCode.setTextColor(0xff76caec);
                enterCodeLayout.setVisibility(View.VISIBLE);
            }
        });

        submitCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only input is rejected locally; otherwise the untrimmed text
                // is sent, so leading or trailing spaces reach the server.
                if (partnerCode.getText().toString().trim().isEmpty()) {

                    Toast.makeText(PurchaseActivity.this, "Please enter code", Toast.LENGTH_LONG).show();

                    return;
                }
                enterCode(partnerCode.getText().toString());

            }
        });

        // Named reference for the nested anonymous classes, where this would mean the callback or
        // the Runnable instead of the activity.
        final PurchaseActivity activity = this;
        billingRepository = BillingRepository.Companion.getInstance(getApplication());
        BillingCallback callback = new BillingCallback() {
            @Override
            public void onPurchaseSuccess() {
                // Work is posted with runOnUiThread, which runs the Runnable at once if the caller
                // is already on the UI thread and queues it otherwise.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.purchase_success_message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            @Override
            public void onPurchasePending() {
                // Pending purchases also close the screen, with their own message; premium status
                // is not changed here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.purchase_pending_message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            // Left empty: a refresh causes no change on this screen.
            @Override
            public void onPurchaseRefresh() {

            }

            // Failure only shows a message and keeps the screen open, so the user can try again.
            @Override
            public void onPurchaseFailure() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.purchase_failure_message, Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onSkuDetailsResponse(List<? extends SkuDetails> skuDetailsList) {
                // Prices start empty so the special-offer branch can tell whether the full-price
                // product was found; if a product ID appears more than once, the last entry wins.
                String fullPrice = "";
                SkuDetails fullSku = null;
                String discountPrice = "";
                SkuDetails discountSku = null;
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (skuDetails.getSku().equals("com.caeacademy.upgrade")) {
                        fullPrice = skuDetails.getPrice();
                        fullSku = skuDetails;
                    }
                    if (skuDetails.getSku().equals("com.caeacademy.partner25")) {
                        discountPrice = skuDetails.getPrice();
                        discountSku = skuDetails;
                    }
                }

                // Special offer with the discount product present: the label shows the full price
                // struck through, followed by the discount price, and a tap buys the discount
                // product. If the full price is empty, the label text is left unchanged but the
                // tap still buys the discount product.
                if (isSpecialOffer && discountSku != null) {
                    if (!fullPrice.isEmpty()) {
                        SpannableString ss = new SpannableString(fullPrice);
                        ss.setSpan(new StrikethroughSpan(), 0, ss.length(), 0);
                        upgradeFullPrice.setVisibility(View.VISIBLE);
                        upgradeFullPrice.setText(TextUtils.concat("Unlock all tests for ", ss, " ", discountPrice));
                    }
                    // Copied to a final local because anonymous classes may capture only final or
                    // effectively final variables, and discountSku is reassigned in the loop.
                    final SkuDetails finalSku25 = discountSku;
                    upgradeFullPrice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            billingRepository.launchBillingFlow(activity, finalSku25);
                        }
                    });
                } else if (fullSku != null) {
                    // Reached when this is not a special offer or the discount product is absent:
                    // the plain full price is shown and a tap buys the full product. If neither
                    // product is found, the label and its click handler are left as they were.
                    upgradeFullPrice.setText("Unlock all tests for " + fullPrice);
                    final SkuDetails finalFullSku = fullSku;
                    upgradeFullPrice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            billingRepository.launchBillingFlow(activity, finalFullSku);
                        }
                    });
                }

            }

        };

        // Billing starts only after the callback is built, because product details and purchase
        // results arrive through it.
        billingRepository.startDataSourceConnections(callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the connections started in onCreate, whether or not a purchase took place.
        billingRepository.endDataSourceConnections();
    }

    private void invalidateCodeEntered() {

        // The saved code type must be non-null, since switching on a null String throws
        // NullPointerException.
        String codeEntered = PreferencesManager.getInstance(this).getCodeType();

        // Each listed type hides the code link and input, shows the confirmation text and reveals
        // its own purchase button; the empty string and any unlisted type, such as "100", change
        // nothing.
        switch (codeEntered) {
            case "000": {
                enterCode.setVisibility(View.GONE);
                enterCodeLayout.setVisibility(View.GONE);
                codeEnteredTV.setVisibility(View.VISIBLE);
                purchase00.setVisibility(View.VISIBLE);
                break;


            }
            case "010": {
                enterCode.setVisibility(View.GONE);
                enterCodeLayout.setVisibility(View.GONE);
                codeEnteredTV.setVisibility(View.VISIBLE);
                purchase10.setVisibility(View.VISIBLE);
                break;


            }

            case "025": {
                enterCode.setVisibility(View.GONE);
                enterCodeLayout.setVisibility(View.GONE);
                codeEnteredTV.setVisibility(View.VISIBLE);
                purchase25.setVisibility(View.VISIBLE);
                break;


            }
            case "050": {
                enterCode.setVisibility(View.GONE);
                enterCodeLayout.setVisibility(View.GONE);
                codeEnteredTV.setVisibility(View.VISIBLE);
                purchase50.setVisibility(View.VISIBLE);
                break;


            }
            case "075": {

                enterCode.setVisibility(View.GONE);
                enterCodeLayout.setVisibility(View.GONE);
                codeEnteredTV.setVisibility(View.VISIBLE);
                purchase75.setVisibility(View.VISIBLE);

                break;


            }

            case "": {

                break;


            }


        }
    }

    /**
     * Validates a partner code remotely, pairing it with the stored device ID.
     */
    private void enterCode(String codeInput) {

        final RegisterCodeRequest request = new RegisterCodeRequest(codeInput,
                PreferencesManager.getInstance(this).getDeviceId());

        // The dialog is dismissed in both onError and onNext; onCompleted leaves it alone.
        final ProgressDialog progress = ProgressDialog.show(this, "Checking partner code", "", true);

        // observeOn delivers results on the main thread, so the subscriber can update views and
        // show Toasts directly.
        ApiFactory.getFceApi(this).registerCode(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterCodeResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.dismiss();
                        // Network failures and rejected codes share the same message; the error
                        // itself is not inspected.
                        Toast.makeText(PurchaseActivity.this, "The code you have entered is either not valid or " +
                                "you do not have the required internet access to proceed. Please try again when " +
                                "connected to a network and, if the code still does not work, speak with the FCE " +
                                "Academy Partner who gave this to you. ", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(RegisterCodeResponse registerCodeResponse) {
                        progress.dismiss();
                        onPartnerCodeValidated(registerCodeResponse.getCodeType());
                    }
                });
    }

    /**
     * Saves the type first so that invalidateCodeEntered, and later launches of this screen, see
     * it. For "100" the premium status becomes 2 in both preferences and the static field, and the
     * screen finishes. finish does not return early, so invalidateCodeEntered still runs, but
     * "100" matches no case and leaves the views unchanged; a type such as "025" instead reveals
     * purchase25.
     */
    private void onPartnerCodeValidated(String codeType) {
        PreferencesManager.getInstance(this).saveCodeType(codeType);
        if (codeType.equals("100")){
            PreferencesManager.getInstance(this).savePremiumStatus(2);
            premiumStatus = 2;
            finish();
        }
        invalidateCodeEntered();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same Up handling as the help screen: finish, then the slide animation.
        if (item.getItemId() == android.R.id.home) {

            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Back sets the transition before finish, the reverse order of the Up handler;
     * super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {

        this.overridePendingTransition(R.anim.left_to_right,
                R.anim.right_to_left);
        finish();

    }
}

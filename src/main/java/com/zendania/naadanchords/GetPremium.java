/*
 * Runs the premium subscription screen on top of Google Play Billing. onCreate builds a
 * BillingClient whose purchase listener acknowledges a fresh "nc_pro" purchase, then connects.
 * Once connected, it checks for an existing "nc_pro" subscription and, separately, fetches that
 * product's offer to fill the price views and wire the buy button to launchBillingFlow.
 * showPremiumState switches the layout to the subscribed view, and showMessage reports connection
 * problems. The state these pieces share is the billingClient field used by every callback, the
 * source extra that decides where to go after a purchase, and the static MainActivity.isAdFree
 * flag set on success.
 */
package com.zendania.naadanchords;

import app.ui.LayoutIds;
import app.ui.StringIds;
import app.ui.ViewIds;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.time.Period;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.naadanchords.analytics.Analytics;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class GetPremium extends androidx.appcompat.app.AppCompatActivity{

    /**
     * Name of the launching screen, taken from the "source" extra; it is compared with
     * "PostDetailActivity" after a purchase to decide whether to return to MainActivity.
     */
    private String source;
    /**
     * Built in onCreate before startConnection. Every billing callback and the buy click use it,
     * so it must exist before any of them run.
     */
    private BillingClient billingClient;

    /**
     * Reports an error by hiding the progress layout and showing s as a toast. It also rewires the
     * buy button so that each press repeats the same toast instead of starting a purchase;
     * whichever listener was set last on the button wins.
     */
    public void showMessage(String s){
        Button tBtn = (Button) findViewById(ViewIds.buyButton);
        final String msg = s;
        tBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getBaseContext(),msg, Toast.LENGTH_LONG).show();
                    }
                }
        );
        LinearLayout tMLinear = (LinearLayout) findViewById(ViewIds.progressLayout);
        tMLinear.setVisibility(View.GONE);

        Toast.makeText(getBaseContext(),s, Toast.LENGTH_LONG).show();
    }

    /**
     * Switches the screen to the subscribed layout. The work is posted with runOnUiThread because
     * this is called both from a billing callback and from code already on the UI thread.
     */
    public void showPremiumState(){
        GetPremium.this.runOnUiThread(

                new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout tMLinear = (LinearLayout) findViewById(ViewIds.progressLayout);
                        TextView tJText= (TextView) findViewById(ViewIds.premiumText);
                        LinearLayout tSLinear = (LinearLayout) findViewById(ViewIds.subscribeLayout);
                        LinearLayout tFLinear = (LinearLayout) findViewById(ViewIds.premiumLayout);
                        Button tBtn = (Button) findViewById(ViewIds.buyButton);
                        Button tCBtn = (Button) findViewById(ViewIds.manageSubscriptionButton);
                        // Google Play's subscription management page, which the manage button
                        // opens with ACTION_VIEW.
                        String url = "https://play.google.com/store/account/subscriptions";


                        // Hides the progress indicator and the purchase controls, then shows the
                        // premium text, premium layout and manage button; nothing in this class
                        // switches back to the subscribe view.
                        tMLinear.setVisibility(View.GONE);
                        tJText.setVisibility(View.VISIBLE);
                        tSLinear.setVisibility(View.GONE);
                        tFLinear.setVisibility(View.VISIBLE);
                        tBtn.setVisibility(View.GONE);
                        tCBtn.setVisibility(View.VISIBLE);
                        tCBtn.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(i);
                                    }
                                }
                        );
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityGetPremium);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        Intent in = getIntent();
        String title = in.getStringExtra("title");
        // Read before the billing callbacks are set up, because the acknowledgement callback
        // compares it after a purchase.
        source = in.getStringExtra("source");
        setTitle(Html.fromHtml("<b>"+title+"</b>"));


        // Receives the outcome of launchBillingFlow, as well as purchases that Google Play reports
        // while the client is connected.
        PurchasesUpdatedListener purchasesUpdatedListener =
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(
                            BillingResult billingResult,
                            List<Purchase> purchases
                    ) {
                        // Response code 0 is BillingResponseCode.OK, and only the first purchase
                        // in the list is examined. A cancel, an error, or an OK result with no
                        // purchases goes to the failure toast, while an OK result for a different
                        // product does nothing.
                        if (billingResult.getResponseCode() == 0 && purchases != null && !purchases.isEmpty()) {
                            //Check whether this is for MAIN SUB
                            if (purchases.get(0).getProducts().contains("nc_pro")) {
                                // Pending purchases, which enablePendingPurchases allows, and
                                // purchases that are already acknowledged skip this block, so
                                // nothing is granted until payment completes. Google Play refunds
                                // subscriptions that are never acknowledged.
                                if(purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchases.get(0).isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgeParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchases.get(0).getPurchaseToken())
                                                    .build();
                                    billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            // The acknowledgement callback may arrive off the UI
                                            // thread, so the toast, the navigation and the layout
                                            // change are posted to it.
                                            GetPremium.this.runOnUiThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(getBaseContext(),"Thank you for your Purchase. Enjoy the ad free experience :)", Toast.LENGTH_LONG).show();
                                                            // A static flag that other screens read, such as
                                                            // CategoryActivity on its next creation, to hide
                                                            // banners; this class does not store it anywhere.
                                                            MainActivity.isAdFree = true;
                                                            // When the purchase began from a post detail screen,
                                                            // MainActivity is reopened with
                                                            // FLAG_ACTIVITY_CLEAR_TOP. If MainActivity already
                                                            // exists in the task, this finishes every activity
                                                            // above it, including this one.
                                                            if (source.equals("PostDetailActivity")) {
                                                                Intent intent = new Intent(GetPremium.this, MainActivity.class);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(intent);
                                                            }
                                                            showPremiumState();
                                                        }

                                                    }
                                            );

                                        }
                                    });
                                }
                            }
                        } else {
                            Toast.makeText(getBaseContext(),"Purchase not successful. Please try again.", Toast.LENGTH_LONG).show();
                        }

                    }
                };
        // With pending purchases enabled, slower payment methods can finish later; those purchases
        // come back through the listener above in PENDING state and only count once they reach
        // PURCHASED.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The connection is made asynchronously, and every query below waits for
        // onBillingSetupFinished.
        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // On a good connection, two queries start independently: one for owned
                        // subscriptions and one for the product's offer. Either may answer first,
                        // so the premium layout can appear before or after the price views are
                        // filled.
                        if (billingResult.getResponseCode() == 0) {



                            //Check for Existing Purchases
                            billingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder()
                                            .setProductType("subs")
                                            .build(),
                                    new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                            // Only the first owned subscription is checked. It
                                            // must be PURCHASED, not PENDING, and include nc_pro
                                            // before the premium layout is shown; an empty list
                                            // leaves the purchase screen as it is.
                                            if(!purchases.isEmpty()){
                                                if (purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                    if (purchases.get(0).getProducts().contains("nc_pro")) {
                                                        showPremiumState();
                                                    }
                                                }
                                            }
                                        }
                                    }
                            );


                            //Connection to Google Play Established. Fetch Item Details
                            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                            // Requests the details of the single subscription product, nc_pro. The
                            // response drives the price text, the offer description and the buy
                            // button.
                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("nc_pro")
                                    .setProductType("subs")
                                    .build());
                            QueryProductDetailsParams queryProductDetailsParams =
                                    QueryProductDetailsParams.newBuilder()
                                            .setProductList(productList)
                                            .build();
                            billingClient.queryProductDetailsAsync(
                                    queryProductDetailsParams,
                                    new ProductDetailsResponseListener() {
                                        @Override
                                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                            // Posted to the UI thread because everything inside
                                            // reads or changes views.
                                            GetPremium.this.runOnUiThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            TextView tPriceText = (TextView) findViewById(ViewIds.priceText);
                                                            TextView tPeriodText = (TextView) findViewById(ViewIds.periodText);
                                                            TextView tMsgText = (TextView) findViewById(ViewIds.offerDescriptionText);

                                                            // A null or empty list, for example when the product
                                                            // is not found, shows the retry message. A product
                                                            // that has no offers leaves the screen unchanged.
                                                            if (productDetailsList != null && !productDetailsList.isEmpty()) {

                                                                List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetailsList.get(0).getSubscriptionOfferDetails();

                                                                if (offerDetails != null && !offerDetails.isEmpty() ) {
                                                                    // Only the first offer is used, both for the price
                                                                    // shown here and for the offer token used at
                                                                    // purchase time, so the two always match.
                                                                    List<ProductDetails.PricingPhase> pricingPhaseList =
                                                                            offerDetails.get(0).getPricingPhases().getPricingPhaseList();

                                                                    //If introductory free phase, skip to paid phase
                                                                    ProductDetails.PricingPhase finalPricingPhase = pricingPhaseList.get(0);
                                                                    // Keeps the last phase with a non-zero price,
                                                                    // because the loop does not stop at the first match.
                                                                    // The phases [7-day free trial at 0 micros, monthly
                                                                    // at 99,000,000 micros] end on the monthly phase. If
                                                                    // every phase is free, the first phase is kept.
                                                                    for (int i = 0; i < pricingPhaseList.size(); i++) {
                                                                        if (pricingPhaseList.get(i).getPriceAmountMicros() != 0L) {
                                                                            finalPricingPhase = pricingPhaseList.get(i);
                                                                        }
                                                                    }

                                                                    String priceInRS = finalPricingPhase.getFormattedPrice();
                                                                    // Billing periods are ISO 8601 strings, and
                                                                    // Period.parse turns weeks into days. P1W gives "7
                                                                    // days" and "daily", P1M gives "1 months" and
                                                                    // "monthly", and P1Y gives "1 year" and "yearly".
                                                                    // Days are checked first, then months, so P1Y6M
                                                                    // gives "6 months".
                                                                    Period billingPeriod = Period.parse(finalPricingPhase.getBillingPeriod());
                                                                    String periodInWords = "";
                                                                    String billingDuration = "";
                                                                    if(billingPeriod.getDays() != 0){
                                                                        periodInWords = billingPeriod.getDays() + " days";
                                                                        billingDuration = "daily";
                                                                    } else if(billingPeriod.getMonths() != 0) {
                                                                        periodInWords = billingPeriod.getMonths() + " months";
                                                                        billingDuration = "monthly";
                                                                    } else {
                                                                        periodInWords = billingPeriod.getYears() + " year";
                                                                        billingDuration = "yearly";
                                                                    }


                                                                    tPriceText.setText(priceInRS);
                                                                    tPeriodText.setText(String.format("for %s", periodInWords));
                                                                    // Fills the ${price}, ${period} and
                                                                    // ${billing_period} placeholders in the offer
                                                                    // template with the values worked out above; P1M,
                                                                    // for instance, puts "1 months" and "monthly" in.
                                                                    tMsgText.setText(getResources().getString(StringIds.offerDescription).replace("${price}", priceInRS).replace("${period}", periodInWords).replace("${billing_period}",billingDuration));
                                                                    tMsgText.setVisibility(View.VISIBLE);

                                                                    //Handle Buy click
                                                                    Button tBtn = (Button) findViewById(ViewIds.buyButton);
                                                                    // The buy button starts a purchase only after this
                                                                    // listener replaces any earlier one, such as the
                                                                    // toast listener set by showMessage.
                                                                    tBtn.setOnClickListener(
                                                                            new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    // A subscription purchase needs an offer token to
                                                                                    // tell Play which offer to sell; this token comes
                                                                                    // from the same first offer whose price is
                                                                                    // displayed.
                                                                                    String offerToken = offerDetails.get(0).getOfferToken();
                                                                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                                                                            new ArrayList<>();
                                                                                    productDetailsParamsList.add(
                                                                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                                                    .setProductDetails(productDetailsList.get(0))
                                                                                                    .setOfferToken(offerToken)
                                                                                                    .build()
                                                                                    );
                                                                                    BillingFlowParams billingFlowParams =
                                                                                            BillingFlowParams.newBuilder()
                                                                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                                                                    .build();
                                                                                    // Opens Google Play's purchase sheet. The result
                                                                                    // arrives later in purchasesUpdatedListener, not
                                                                                    // here.
                                                                                    billingClient.launchBillingFlow(GetPremium.this, billingFlowParams);

                                                                                }
                                                                            }
                                                                    );
                                                                }


                                                            }else{
                                                                // Reached on the UI thread; the buy button now
                                                                // repeats this message instead of buying.
                                                                showMessage("Problem connecting to Google Play. Please retry.");
                                                            }
                                                        }
                                                    }
                                            );
                                        }
                                    }
                            );




                        }else{
                            // Any setup response code other than OK lands here.
                            showMessage("Problem connecting to Google Play. Please retry.");
                        }

                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Called when the connection to the Play service drops. The screen stays
                        // in its error state until it is opened again.
                        showMessage("Problem connecting to Google Play. Please retry.");
                    }


                }

        );
        // Logged straight after the connection starts, without waiting for billing, and uses the
        // title extra in the screen name.
        new Analytics().logScreen("Get Premium Page - " + title);



    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Answers the up arrow enabled in onCreate by closing this screen.
            case android.R.id.home:
                this.finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}

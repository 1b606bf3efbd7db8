/*
 * Only a setup result of OK makes the activity query purchases; any other response code does
 * nothing here.
 */
package unnamed;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.zendania.naadanchords.MainActivity;

/**
 * Once the billing connection is ready, the subscription is looked up.
 */
public class BillingReadyListener implements BillingClientStateListener {

    private final MainActivity activity;

    public BillingReadyListener(int code, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            activity.queryPurchases();
        }
    }

    /**
     * Left empty: a lost connection is neither reported nor reconnected from this class.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}

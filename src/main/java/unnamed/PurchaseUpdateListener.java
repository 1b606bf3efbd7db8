package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The main screen starts no purchase; subscribing happens on the premium screen, and the
 * subscription is read by the purchase query on the next resume.
 */
public class PurchaseUpdateListener implements PurchasesUpdatedListener {

    public PurchaseUpdateListener(int code) {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
}

/*
 * Reads the answer to a purchases query and sets the static MainActivity.isAdFree to true when any
 * purchase holds the "nc_pro" product in PURCHASED state.
 */
package unnamed;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.zendania.naadanchords.MainActivity;

import java.util.List;

/**
 * Only an active, purchased "nc_pro" subscription makes the user ad-free.
 */
public class PurchasesQueryCallback implements PurchasesResponseListener {

    /**
     * Neither the code nor the activity is kept; the result goes to a static field.
     */
    public PurchasesQueryCallback(int code, MainActivity activity) {
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Any response other than OK leaves isAdFree as it was.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        // Pending purchases do not count. Nothing here sets isAdFree back to false, so a true
        // value stays once it is set.
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains("nc_pro")
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                MainActivity.isAdFree = true;
            }
        }
    }
}

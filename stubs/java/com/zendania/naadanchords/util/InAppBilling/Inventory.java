/* Stand-in for the old in-app billing helper (not served here): it answers unpaid. */
package com.zendania.naadanchords.util.InAppBilling;

/** What the user owns: nothing here. */
public class Inventory {

    /** The purchase of this product, or null when it was not bought (always, here). */
    public Object getPurchase(String sku) {
        return null;
    }
}

package com.echo.typesetter.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play in-app billing helper's inventory: the purchases owned, by product id.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** Returns null when the product is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}

package com.echo.typesetter.billing;

/**
 * Stand-in for the Play in-app billing helper's purchase: the product id that was bought.
 */
public class Purchase {
    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}

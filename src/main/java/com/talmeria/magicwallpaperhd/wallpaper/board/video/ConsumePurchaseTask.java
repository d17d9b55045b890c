package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.os.AsyncTask;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Consumes a purchase off the main thread, so the product can be bought again.
 */
public class ConsumePurchaseTask extends AsyncTask<Void, Void, Boolean> {
    private final BillingProcessor billingProcessor;
    private final String productId;

    public ConsumePurchaseTask(BillingProcessor billingProcessor, String productId) {
        this.billingProcessor = billingProcessor;
        this.productId = productId;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return billingProcessor.consumePurchase(productId);
    }
}

// Stand-in for the store's billing service (billing is not rebuilt here). It answers unpaid: the
// purchase list stays empty unless a test's own call adds a purchase, and nothing completes one.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class StoreBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final ArrayList<String> purchases = new ArrayList<>();

    public StoreBillingService(Context context) {
        this.context = context;
    }

    public void addPurchase(String purchaseData) {
        purchases.add(purchaseData);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Type and token are ignored, and no item or signature lists are sent, unlike the real
        // service.
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }
}

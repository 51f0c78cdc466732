/*
 * Keeps the set of in-app products the user owns, keyed by SKU, through the Play Billing client.
 * Init connects once and, on a good setup, loads what is already owned into the map. Each new
 * purchase reaches onPurchasesUpdated, which adds it to the same map. BuyIAP, ConsumeIap and
 * GetIap do nothing, or give an empty string, until Init has run and the client is ready.
 */
package org.libsdl.app;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.LinkedHashMap;
import java.util.List;

public class IAPimp implements PurchasesUpdatedListener {
    BillingClient billingClient=null;
    /**
     * One entry per SKU, in the order first seen; buying a SKU again replaces its entry in place,
     * so GetIap lists each SKU once.
     */
    LinkedHashMap<String,Purchase> purchases=new LinkedHashMap<String,Purchase>();


    void Init()
    {
        // Only the first call builds a client; later calls return at once.
        if(billingClient!=null)return;
        billingClient = BillingClient.newBuilder(SDLActivity.mSingleton).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A failed setup leaves the map as it was, and isReady decides whether the other
                // methods act.
                if(responseCode!=BillingClient.BillingResponse.OK)return;
                // Take the in-app purchases the user already owns
                KeepPurchases(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    void KeepPurchases(List<Purchase> list)
    {
        if(list==null)return;
        for(Purchase purchase : list)
        {
            purchases.put(purchase.getSku(), purchase);
        }
    }

    void BuyIAP(String sku)
    {
        if(billingClient==null||!billingClient.isReady())return;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.launchBillingFlow(SDLActivity.mSingleton, flowParams);
    }

    void ConsumeIap(final String sku)
    {
        if(billingClient==null||!billingClient.isReady())return;
        Purchase purchase = purchases.get(sku);
        // A SKU never bought, or already consumed, is ignored.
        if(purchase==null)return;
        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                // If the store refuses, the entry stays, so GetIap still lists the product.
                if(responseCode==BillingClient.BillingResponse.OK)purchases.remove(sku);
            }
        });
    }

    String GetIap()
    {
        if(billingClient==null||!billingClient.isReady())return "";
        // With coins_100 then no_ads owned this gives "coins_100,no_ads"; with nothing owned it
        // gives an empty string.
        return TextUtils.join(",", purchases.keySet());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> list) {
        // A cancelled or failed flow adds nothing.
        if(responseCode!=BillingClient.BillingResponse.OK)return;
        KeepPurchases(list);
    }
}

/*
 * Adapts the Google Play billing flow to the InAppManager interface, sending every store call
 * through a BillingService created in the constructor. A purchase serializes the developer payload
 * map to JSON and hands the service a callback. That callback turns the returned Bundle either
 * into a PurchaseData for validation or into a numeric error for the listener, then consumes the
 * purchase when the inherited consumable flag is set. Item data lookups split SKUs into batches,
 * restores page through results with a continuation token while accumulating transactions, and
 * small JSON helpers pull fields out of receipts and product details.
 */
package com.ralvavan.store.inapp.google;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppBillManager extends InAppManager {
    
    
 
    private static final String LOG_TAG = "GoogleInAppBillManager";
    /**
     * Batch boundary for requestItemData: a call is issued when the loop index is a nonzero
     * multiple of this value, so the first batch holds one more SKU than later ones (indices 0 to
     * 19, then 20 to 38).
     */
    private final int ITEM_DATA_SKU_NUMBER_LIMIT = 19;
    /**
     * Private attributes
     * 
     */
    private BillingService _billingService;
    /**
     * Kept for the lifetime of the manager and handed to the billing service once, in the
     * constructor.
     */
    private Context _context;

    /**
     * Setup the GoogleIAB module
     * 
     * @param context
     *            to be used all along the module lifecycle.
     * 
     */
    public GoogleInAppBillManager(Context context) {
        super(context);

        _context = context;

        // Activate the GoogleIAB
        _billingService = new BillingService();
        // The service gets its context here, before any billing call; every other method relies on
        // this having run.
        _billingService.setContext(_context);

    }

    /**
     * Gets the in-app store profile
     * 
     * @return the profile, see {@link InAppManagerFactory.InAppStoreProfile}
     */
    @Override
    public InAppManagerFactory.InAppStoreProfile getInAppStoreProfile() {
        return InAppManagerFactory.InAppStoreProfile.GOOGLE;
    }

    @Override
    public boolean isRestoreTransactionsEnabled() {
        return true;
    }

    @Override
    public boolean isItemDataSupported() {
        return true;
    }

    @Override
    public void requestInAppBillingSupported(final InAppBillingSupportedListener inAppBillingSupportedListener) {
        // The result arrives through the callback; the third argument passed on is always false,
        // and a null listener simply drops the result.
        _billingService.checkBillingSupported(new BillingService.BillingSupportedListener() {
            @Override
            public void onBillingSupportedResult(boolean isBillingSupported) {
                if (inAppBillingSupportedListener != null) {
                    inAppBillingSupportedListener.onInAppBillingSupported(GoogleInAppBillManager.this,
                            isBillingSupported, false);
                }
            }
        });
        
    }

    @Override
    public void requestPurchase(String itemSku, InAppItemType type, final HashMap<String, String> developerPayload,
            final InAppBillingPurchaseListener inAppBillingPurchaseListener) {

        new StringBuilder().append("Google purchase devPayload = ").append(developerPayload).append(" ").append(itemSku);
        
        String developerPayloadStr = null;
        
        if (developerPayload != null) {
            // The map becomes a JSON object string, so a map holding issueId=12 yields
            // {"issueId":"12"}; a null map leaves the payload null.
            developerPayloadStr = new JSONObject(developerPayload).toString();
        }
        String itemTypeStr = null;
        // Only the two known enum values map to store type strings; anything else stays null and
        // is resolved to inapp just below.
        if (type == InAppItemType.inapp) {
            itemTypeStr = "inapp";
        }
        else if (type == InAppItemType.subs) {
            itemTypeStr = "subs";
        }
        
        // Unknown types and the static test SKU are handled as in-app items
        if (itemTypeStr == null || itemSku.equals("android.test.purchased")) {
            itemTypeStr = "inapp";
        }
       
        
        // A false return means the request could not be started and is reported as error 0.
        // Otherwise the outcome comes later through the callback, which branches on RESPONSE_CODE
        // in the returned Bundle.
        if (!_billingService.purchase(itemSku, itemTypeStr, developerPayloadStr, INAPP_IS_CONSUMABLE,new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseResult(Bundle purchaseResponse) {
               // A missing Bundle is treated like an unrecognised response code and reported as
               // error 0 with the flag false.
               if (purchaseResponse != null) {
                   
                   // 0: OK
                   if (purchaseResponse.getInt("RESPONSE_CODE") == 0) {
                       
                       new StringBuilder().append("onPurchaseResponse : ").append(bundleToString(purchaseResponse));
                       // A success code without purchase data is reported as error 2, and nothing
                       // is validated or consumed.
                       if (purchaseResponse.containsKey("INAPP_PURCHASE_DATA")) {
                           String purchaseData = purchaseResponse.getString("INAPP_PURCHASE_DATA");
                           // The receipt JSON and its signature are kept unparsed so the listener
                           // can validate them; only the developerPayload field is extracted from
                           // the receipt.
                           String purchaseDataSignature = purchaseResponse.getString("INAPP_DATA_SIGNATURE");
                                                      
                           PurchaseData purchase = new PurchaseData();
                           // The request id and API version are fixed values for every purchase
                           // made through this path.
                           purchase.setRequestId("0");
                           purchase.setReceipJson(purchaseData);
                           purchase.setSignature(purchaseDataSignature);
                           purchase.setPayload(payloadFromGoogleReceip(purchaseData));
                           purchase.setApiVersion("3");
                           
                           // These values come from the caller's original map, not from the
                           // receipt; keys absent from the map leave the fields null.
                           if (developerPayload != null) {
                               purchase.setIssueId(developerPayload.get("issueId"));
                               purchase.setSubscriptionId(developerPayload.get("subscriptionId"));
                               purchase.setTitleId(developerPayload.get("titleId"));
                           }
                           
                           if (inAppBillingPurchaseListener != null) {
                               // Validation is signalled before consumption starts, so the
                               // listener sees the receipt even if consuming it later fails.
                               inAppBillingPurchaseListener.onRequestShouldBeValidated(purchase);
                           }
                           
                           if (INAPP_IS_CONSUMABLE) {
                                try {
                                    // The token is read from the receipt JSON; if the JSON is
                                    // malformed or lacks purchaseToken, the exception is swallowed
                                    // and the purchase stays unconsumed.
                                    JSONObject jsonReceip = new JSONObject(purchaseData);
                                    final String purchaseToken = jsonReceip.getString("purchaseToken");
                                    consumePurchase(purchaseToken);                                    
                                }
                                catch (JSONException e) {
                                }
                              
                            }
                       }
                       else {
                           inAppBillingPurchaseListener.onInAppPurchaseError(2, null, false);
                       }
                       
                       
                   }
                   // 7: item already owned
                   else if (purchaseResponse.getInt("RESPONSE_CODE") == 7) {
                       // An already owned item reports error 5 when purchases are consumable and
                       // error 2 otherwise, both with the third flag true.
                       if(INAPP_IS_CONSUMABLE){
                           inAppBillingPurchaseListener.onInAppPurchaseError(5, null, true);
                       }else{
                           inAppBillingPurchaseListener.onInAppPurchaseError(2, null, true);
                       }
                   }
                   // 1: user canceled
                   else if (purchaseResponse.getInt("RESPONSE_CODE") == 1) {
                       // ProxyActivity also puts code 1 into the Bundle when checkout ends with
                       // RESULT_CANCELED, so a backed-out flow lands here as error 3.
                       inAppBillingPurchaseListener.onInAppPurchaseError(3, null, true);
                   }
                   // 5: developer error
                   else if (purchaseResponse.getInt("RESPONSE_CODE") == 5) {
                       inAppBillingPurchaseListener.onInAppPurchaseError(1, null, false);
                   }
                   // 4: item unavailable
                   else if (purchaseResponse.getInt("RESPONSE_CODE") == 4) {
                       inAppBillingPurchaseListener.onInAppPurchaseError(4, null, true);
                   }
                   else {
                       inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
                   }
                   
               }
               else {
                   inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
               }
            }
        })) {
            inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
        }

    }
    

    /**
     * The consume callback receives a result code but does nothing with it, so callers get no
     * signal of success or failure.
     */
    public void consumePurchase(final String purchaseToken) {
        _billingService.consumePurchase(purchaseToken, new BillingService.ConsumePurchaseListener() {
            @Override
            public void onConsumePurchaseResult(int result) {
             new StringBuilder().append("onConsumePurchaseListener : ").append(purchaseToken);
            }
        });
    }
    
    @Override
    public void requestItemData(Set<String> skus, final InAppBillingItemDatasListener listener) {
        
        // Empty or null SKUs are dropped first, since TextUtils.isEmpty covers both. Indices below
        // refer to this filtered list, taken in the set's iteration order.
        final List<String> skusList = new ArrayList<String>();
        for (String sku : skus) {
            if (!TextUtils.isEmpty(sku))
                skusList.add(sku);
        }

        // This list is shared across every batch callback; each callback appends in-app details,
        // then subscription details.
        final List<ItemData> itemDatas = new ArrayList<ItemData>();
        List<String> subSKUList = new ArrayList<String>();
        
        for (int i = 0; i < skusList.size(); i++) {
            String sku = skusList.get(i);
            if (TextUtils.isEmpty(sku)) {
                itemDatas.add(null);
            }
            else {
                subSKUList.add(sku);
               
                // Skips the call until the index is a nonzero multiple of the limit or the last
                // SKU is reached. With 45 SKUs and a limit of 19, calls happen at index 19 (20
                // SKUs), index 38 (19 SKUs) and index 44 (6 SKUs). A single SKU is sent at once,
                // because index 0 is also the last.
                if (((i == 0) || (i % ITEM_DATA_SKU_NUMBER_LIMIT != 0)) && !(i == skusList.size() - 1))
                    continue;
                
                
                // SKUS LIST (for one set) filled up or last sku reached
                _billingService.getInformations(subSKUList, new BillingService.GetInformationsListener() {
                    @Override
                    public void onGetInformationsResult(Bundle skuDetailsInapp, Bundle skuDetailsSubs) {
                        
                        // Each callback receives separate in-app and subscription detail Bundles,
                        // and both are read from their DETAILS_LIST entry.
                        List<ItemData> itemDatasInApp = jsonToItemDataList(skuDetailsInapp
                                .getStringArrayList("DETAILS_LIST"));
                        
                        
                        
                        List<ItemData> itemDatasSubs = jsonToItemDataList(skuDetailsSubs
                                .getStringArrayList("DETAILS_LIST"));
                        
                        
                        for (ItemData iteminapp : itemDatasInApp) {
                            itemDatas.add(iteminapp);
                            
                        }

                        for (ItemData itemsub : itemDatasSubs) {
                            itemDatas.add(itemsub);
                            
                        }
                        
                        
                    }
                });
                // A fresh list is started so the list already handed to the service is not changed
                // by later additions.
                subSKUList = new ArrayList<String>();
                
            }

        }
            
        new StringBuilder().append("skus asked : ").append(skus.size()).append(", itemData responded : ").append(itemDatas.size());
    
        // The listener gets the shared list as it stands when the loop ends; batch results are
        // appended to that same list object whenever their callbacks run.
        listener.onItemDataReceived(itemDatas);
    
    }

    /**
     * Restores the user's transactions
     * 
     * @param inAppBillingRestoreListener
     *            the listener to warn the result
     */

    @Override
    public void requestRestoreTransactions(InAppBillingRestoreListener inAppBillingRestoreListener) {
        // Starts the first page with no continuation token and nothing accumulated yet.
        restoreTransactions(inAppBillingRestoreListener, null, null);
    }
    
    /**
     * Each page builds a new listener that copies the transactions from earlier pages, appends its
     * own, and then either recurses with the next token or delivers the full list. For example,
     * pages of 3 and 2 purchases produce one onTransactionsRestored call with 5 transactions.
     */
    private void restoreTransactions(final InAppBillingRestoreListener inAppBillingRestoreListener, final String continuationToken, final List<TransactionData> transactionsAlreadyRestored) {
        BillingService.RestorePurchasesListener listener = new BillingService.RestorePurchasesListener() {

            @Override
            public void onRestorePurchasesResult(Bundle restoreResponse) {
                new StringBuilder().append("onRestorePurchaseResult : ").append(bundleToString(restoreResponse));
                
                List<TransactionData> transactions = new ArrayList<TransactionData>();
                
                ArrayList<String> itemList = restoreResponse.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> dataList = restoreResponse.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> sigList = restoreResponse.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
    
                if (transactionsAlreadyRestored != null) {
                    transactions.addAll(transactionsAlreadyRestored);
                }
                                    
                // The three lists are parallel by index. The item list's size drives the loop, so
                // the data and signature lists must be at least as long.
                for (int i = 0; i < itemList.size(); i++) {
                    TransactionData trans = new TransactionData();
                    trans.setReceipJson(dataList.get(i));
                    trans.setSignature(sigList.get(i));
                    // Only the raw receipt JSON and signature are stored; the SKU from the item
                    // list is not copied into the transaction.
                    trans.setApiVersion("3");
                    transactions.add(trans);
                }
                
                // More pages to fetch: keep accumulating before notifying the listener
                if (restoreResponse.getString("INAPP_CONTINUATION_TOKEN") != null) {
                    restoreTransactions(inAppBillingRestoreListener, restoreResponse.getString("INAPP_CONTINUATION_TOKEN"), transactions);
                }
                else if (inAppBillingRestoreListener != null) {
                    inAppBillingRestoreListener.onTransactionsRestored(transactions);
                }
                
                
            }
        };

        // If any page fails to start, including a later one, error 0 is reported with an empty
        // message, and pages already gathered are not delivered.
        if (!_billingService.restorePurchases(listener, continuationToken) && inAppBillingRestoreListener != null)
            inAppBillingRestoreListener.onTransactionsFailed(0, "");
    }

    /**
     * Gets a list of {@link ItemData} object according to google json datas.
     * 
     * @param jsonDatas
     *            json datas coming from Google API.
     * @return List of {@link ItemData}
     */
    private List<ItemData> jsonToItemDataList(List<String> jsonDatas) {
        // Parsing stops at the first entry that throws and keeps the items parsed before it: if
        // the third entry lacks price, two items are returned. A null input list throws inside the
        // try and yields an empty list.
        List<ItemData> itemDataList = new ArrayList<ItemData>();

        try {
            for (String receipJson : jsonDatas) {
                JSONObject json = new JSONObject(receipJson);
                String productID = json.getString("productId");
                String title = json.getString("title");
                String desc = json.getString("description");
                String price = json.getString("price");
                // The type field is passed as the last ItemData argument, and the fifth argument
                // is always null.
                String periode = json.getString("type");

                itemDataList.add(new ItemData(productID, title, desc, price, null, periode));
            }
        }
        catch (Exception e) {

        }
        return itemDataList;
    }

    private static final String bundleToString(Bundle b) {
        // Builds key:value pairs with no separator, so a Bundle holding only RESPONSE_CODE 0 gives
        // Bundle--RESPONSE_CODE:0.
        String result = "Bundle--";
        for (String key : b.keySet())                    
            result += key + ":" + (b.get(key)).toString();
        return result;
    }
    
    /**
     * Returns null when the receipt is not valid JSON or has no developerPayload field, since
     * getString throws in both cases.
     */
    private static String payloadFromGoogleReceip(String googleReceip) {
        String payload = null;
        
        try {
            JSONObject jsonReceip = new JSONObject(googleReceip);                           
            payload = jsonReceip.getString("developerPayload");
            
        }
        catch (JSONException e) {

        }

        return payload;
    }
    
    @Override
    public void runTest(String integratingCompanyTestProductID, String uniqueHashProductID) {
    }
    
    /**
     * Fetches only the first page of owned purchases, with no continuation token, and starts a
     * consume request for each receipt. Receipts whose JSON or purchaseToken cannot be read are
     * skipped.
     */
    private void consumeAllPurchases() {
    
        BillingService.RestorePurchasesListener listener = new BillingService.RestorePurchasesListener() {
            
            @Override
            public void onRestorePurchasesResult(Bundle restoreResponse) {
                ArrayList<String> dataList = restoreResponse.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                
                for (String receipData : dataList) {
                    
                    try {
                        JSONObject jsonReceip = new JSONObject(receipData);
                        final String purchaseToken = jsonReceip.getString("purchaseToken");
                        consumePurchase(purchaseToken);
                        new StringBuilder().append(jsonReceip.getString("productId")).append(" consumed");
                    }
                    catch (JSONException e) {
                    }
                }
            }
        };
        _billingService.restorePurchases(listener, null);

    }
    
    /**
     * The set drops the repeated SKUs and keeps 35 distinct ones, so requestItemData issues two
     * batches: 20 SKUs at index 19, then the remaining 15 at the last index, 34.
     */
    private void testItemData() {
        Set<String> skus = new HashSet<String>();
        
        skus.add("android.purchased.test");
        skus.add("com.avecomics.test");
        skus.add("androtehjkfghjvfld");
        skus.add("android.purchased.test");
        
        skus.add("com.ralvavan.managedtest2");
        skus.add("com.ralvavan.managedtest2");
        skus.add("com.ralvavan.android.testabo4");
        
        skus.add("com.ralvavan.managedtest10");
        skus.add("com.ralvavan.managedtest11");
        skus.add("com.ralvavan.managedtest12");
        skus.add("com.ralvavan.managedtest13");
        skus.add("com.ralvavan.managedtest14");
        skus.add("com.ralvavan.managedtest15");
        skus.add("com.ralvavan.managedtest16");
        skus.add("com.ralvavan.managedtest17");
        skus.add("com.ralvavan.managedtest18");
        skus.add("com.ralvavan.managedtest19");
        
        skus.add("com.ralvavan.managedtest20");
        skus.add("com.ralvavan.managedtest21");
        skus.add("com.ralvavan.managedtest22");
        skus.add("com.ralvavan.managedtest23");
        skus.add("com.ralvavan.managedtest24");
        skus.add("com.ralvavan.managedtest25");
        skus.add("com.ralvavan.managedtest26");
        skus.add("com.ralvavan.managedtest27");
        skus.add("com.ralvavan.managedtest28");
        skus.add("com.ralvavan.managedtest29");
        
        skus.add("com.ralvavan.managedtest30");
        skus.add("com.ralvavan.managedtest31");
        skus.add("com.ralvavan.managedtest32");
        skus.add("com.ralvavan.managedtest33");
        skus.add("com.ralvavan.managedtest34");
        skus.add("com.ralvavan.managedtest35");
        skus.add("com.ralvavan.managedtest36");
        skus.add("com.ralvavan.managedtest37");
        skus.add("com.ralvavan.managedtest38");
        skus.add("com.ralvavan.managedtest39");
        
        requestItemData(skus, new InAppBillingItemDatasListener() {
            
            @Override
            public void onItemDataReceived(List<ItemData> itemDatas) {
                new StringBuilder().append("request item data OK : ").append(itemDatas.size()).append(" itemDatas retrieved");
            }
        });
        
    }

    
   

}

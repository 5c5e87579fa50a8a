/*
 * Formats stored prices for display and refreshes them from the in-app store. The formatting
 * methods add a space and the default locale's currency symbol only to prices that look like bare
 * numbers. The update methods drop empty SKUs and ask KioskKitController.retrievePrice for current
 * prices. In the listener they copy each returned price into the matching Product or Issue and
 * save it through the same controller. An error result leaves stored prices unchanged.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitRetrievePriceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.store.inapp.model.ItemData;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class KioskKitProductController {

    private static KioskKitProductController instance;

    public static KioskKitProductController getInstance() {
        if (instance == null) {
            instance = new KioskKitProductController();
        }
        return instance;
    }

    public String getFormatedPriceForIssue(Context context, Issue issue) {

        String price = issue.getPrice();

        // Empty text and the exact string "0" both become "", so a zero price shows nothing.
        if (TextUtils.isEmpty(price) || price.contentEquals("0")) {
            price = "";
        } else {
            // Only a price ending in a digit gets a symbol. For example, "2.99" becomes "2.99 "
            // plus the symbol, while "2.99 USD" ends in a letter and is returned as stored.
            if (price.length() > 0 && TextUtils.isDigitsOnly(price.substring(price.length() - 1, price.length()))) {
                try {
                    price += " ";
                    // The currency is the one of the default locale; when that lookup throws
                    // (a locale without country), the exception is caught and the price keeps
                    // only the trailing space added just before.
                    price += Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());
                } catch (Exception e) {
                }
            }
        }
        return price;
    }

    public String getFormatedPriceForProduct(Context context, Product product) {

        String price = product.getPrice();

        // "0" is not blanked here, and the check below also needs a leading digit. So "0" becomes
        // "0 " plus a symbol, while "$2.99" stays unchanged.
        if (TextUtils.isEmpty(price)) {
            price = "";
        } else {
            if ( price.length() > 0 && TextUtils.isDigitsOnly(price.substring(price.length() - 1, price.length())) && TextUtils.isDigitsOnly(price.substring(0,1))) {
                try {
                    price += " ";
                    price += Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());
                } catch (Exception e) {
                }
            }
        }
        return price;
    }

    public void updatePricesForProducts(final Context context, Set<String> skus) {

        // skus must not be null, because isEmpty is called before withoutEmptyStrings applies its
        // null check. A set holding only empty strings still reaches retrievePrice, as an empty
        // set.
        if (!skus.isEmpty()) {

            final Set<String> skusToUpdate = withoutEmptyStrings(skus);
            KioskKitController.getInstance(context).retrievePrice(skusToUpdate, new KioskKitRetrievePriceListener() {
                @Override
                public void onPricesRetrieved(List<ItemData> inApp, ConnectionError error) {

                    // For any error type other than NoError the callback does nothing.
                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

                        for (int i = 0; i < inApp.size(); i++) {

                            ItemData itemData = inApp.get(i);
                            itemData.getPrice();

                            // Each returned item is matched to a stored product by SKU and saved
                            // on its own. Items whose SKU has no product are skipped.
                            Product p = KioskKitController.getInstance(context).getProductWithSku(itemData.getSku());
                            if(p != null){
                                p.setPrice(itemData.getPrice());
                                KioskKitController.getInstance(context).saveProduct(p);
                            }
                        }
                    }
                }
            });
        }
    }

    public void updatePricesForIssues(final Context context, Set<String> skus) {

        if (!skus.isEmpty()) {

            final Set<String> skusToUpdate = withoutEmptyStrings(skus);
            KioskKitController.getInstance(context).retrievePrice(skusToUpdate, new KioskKitRetrievePriceListener() {
                @Override
                public void onPricesRetrieved(List<ItemData> inApp, ConnectionError error) {

                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

                        // Maps each SKU to its returned price, skipping null items and null SKUs.
                        // If a SKU appears twice, the later price wins.
                        Map<String, String> skuservice = new HashMap<String, String>();

                        for (int i = 0; i < inApp.size(); i++) {

                            ItemData itemData = inApp.get(i);
                            if (itemData != null && itemData.getSku() != null) {
                                skuservice.put(itemData.getSku(), itemData.getPrice());
                            }
                        }

                        // Only issues that received a price are collected, so issues missing from
                        // the response keep their old price.
                        List<Issue> issuesdb = KioskKitController.getInstance(context).getIssuesWithSkus(skusToUpdate);
                        List<Issue> issuetoUpdatedb = new ArrayList<Issue>();
                        if (issuesdb.size() > 0) {
                            for (Issue issue : issuesdb) {
                                if (issue != null && issue.getSku() != null) {
                                    String newPrice = skuservice.get(issue.getSku());
                                    if (newPrice != null) {
                                        issue.setPrice(newPrice);
                                        issuetoUpdatedb.add(issue);
                                    }
                                }
                            }
                        }
                        // Saves all collected issues in one call, which also runs when the list is
                        // empty.
                        KioskKitController.getInstance(context).saveIssues(issuetoUpdatedb);
                    }
                }
            });
        }
    }


    /**
     * Returns a new set, never the input. A null input gives an empty set, and null or "" entries
     * are dropped, so {"a", ""} gives {"a"}.
     */
    private static Set<String> withoutEmptyStrings(Set<String> skus) {
        Set<String> skusToUpdate = new HashSet<String>();
        if (skus != null) {
            for (String sku : skus) {
                if (!TextUtils.isEmpty(sku)) {
                    skusToUpdate.add(sku);
                }
            }
        }

        return skusToUpdate;
    }
}

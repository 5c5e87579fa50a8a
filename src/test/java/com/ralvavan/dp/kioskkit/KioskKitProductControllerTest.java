/*
 * Checks how KioskKitProductController formats the price of an issue and of a product under a
 * French default locale, which setUp sets and tearDown restores. An issue price gets the euro sign
 * once, whether or not the price text already has it, and a zero or null price gives an empty
 * string. A product price of bare digits gets the sign, zero included. A price that starts with
 * another character is returned unchanged, and an empty price gives an empty string.
 */
package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskKitProductControllerTest {

    private Locale defaultLocale;

    @Before
    public void setUp() {
        // Saved for tearDown, because Locale.setDefault changes the whole JVM and would carry into
        // later tests.
        defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    private static String issuePrice(String price) {
        Issue issue = new Issue();
        issue.setPrice(price);
        return KioskKitProductController.getInstance().getFormatedPriceForIssue(RuntimeEnvironment.getApplication(), issue);
    }

    private static String productPrice(String price) {
        Product product = new Product();
        product.setPrice(price);
        return KioskKitProductController.getInstance().getFormatedPriceForProduct(RuntimeEnvironment.getApplication(), product);
    }

    @Test
    public void issuePriceTakesTheLocalCurrencyAndFreeIssuesShowNone() {
        assertEquals("4,99 \u20ac", issuePrice("4,99"));
        assertEquals("4,99 \u20ac", issuePrice("4,99 \u20ac"));
        // For an issue, a price of 0 means free and shows nothing; for a product, a price of 0
        // still gives "0 €".
        assertEquals("", issuePrice("0"));
        assertEquals("", issuePrice(null));
    }

    @Test
    public void productPriceTakesTheCurrencyOnlyWhenItStartsAndEndsWithADigit() {
        assertEquals("0 \u20ac", productPrice("0"));
        assertEquals("12 \u20ac", productPrice("12"));
        // The leading "$" is kept as the currency, and no euro sign is added.
        assertEquals("$12", productPrice("$12"));
        assertEquals("", productPrice(""));
    }
}

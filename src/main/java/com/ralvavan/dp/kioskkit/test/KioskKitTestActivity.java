/*
 * Test screen for KioskKitController. It shows issues, products and titles in three side-by-side
 * lists, and when the controller reports an updated issue list it fills them from the first title
 * and runs a series of controller queries. onCreate registers the activity as a listener, starts
 * the connection and builds the UI, and onIssueListUpdated calls launchTests. The issues and
 * products lists are created in buildUI and shared with their adapters, so launchTests refreshes
 * those views by refilling the same lists and calling notifyDataSetChanged.
 */
package com.ralvavan.dp.kioskkit.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KioskKitTestActivity extends Activity implements KioskKitControllerListener
{
    private KioskKitController controller;

    private List<Issue> _issues;
    private AFGenAdapter<Issue> _issuesAdapter;

    private List<Product> _products;
    private AFGenAdapter<Product> _productsAdapter;

    private List<Title> _titles;
    private AFGenAdapter<Title> _titlesAdapter;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The controller is shared through getInstance. This activity registers as a listener
        // until it is destroyed.
        controller = KioskKitController.getInstance(this);
        controller.addKioskKitControllerListener(this);
        // launchTests relies on the lists and adapters that buildUI creates just below.
        controller.connect();

        buildUI();
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the addKioskKitControllerListener call in onCreate.
        controller.removeKioskKitControllerListener(this);
        super.onDestroy();
    }

    /**
     * Launch tests
     */
    private void launchTests()
    {
        /*
         * Titles
         */
        _titles = controller.getTitles();
        // The titles adapter is pointed straight at the list returned by getTitles, because
        // _titles no longer refers to the list the adapter was built with.
        _titlesAdapter._dataItems = _titles;
        _titlesAdapter.notifyDataSetChanged();

        /*
         * Issues
         */
        List<Issue> issues = _titles.get(0).getIssues();
        // Clearing and refilling keeps the same list object the issues adapter holds, so
        // notifyDataSetChanged picks up the new rows; replacing the list would leave the adapter
        // on the old one.
        _issues.clear();
        _issues.addAll(issues);
        _issuesAdapter.notifyDataSetChanged();

        /*
         * Products
         */
        _products.clear();
        // getProducts copies the lazy collection into a new ArrayList on each call, so the first
        // title's products are read again here.
        _products.addAll(_titles.get(0).getProducts());
        _productsAdapter.notifyDataSetChanged();

        /*
         * Tests
         */
        if (!issues.isEmpty())
        {
            // Looks up the first issue again by its id.
            controller.getIssue(issues.get(0).getId());
        }
        // The results of these controller queries are not kept, so they only exercise the calls.
        controller.getIssues(-1);

        controller.getFirstDate();

        // The same filter map, keyed by "name", goes to two getIssues calls that differ only in
        // the availability value: ReadyForSale, then SoldOut.
        HashMap<String, Object> dicoTest = new HashMap<String, Object>();
        dicoTest.put("name", "guigui tome 1");
        controller.getIssues(2, dicoTest, ConnectionGlobals.IssueAvailability.ReadyForSale);

        controller.getIssues(2, dicoTest, ConnectionGlobals.IssueAvailability.SoldOut);

        // Three date-range queries with fixed millisecond timestamps; new Date(0) is the start of
        // the epoch and new Date() is the current time.
        controller.getIssuesBetweenDates(new Date(0), new Date(1330985084000L));

        controller.getIssuesBetweenDates(new Date(1331078624000L), new Date());

        controller.getIssuesBetweenDates(new Date(1330988400000L), new Date(1331078624000L));

        controller.getLastIssue();

        controller.numberOfPurchasedIssues();

        // The product queries run only when the first title has a product, as the issue query
        // above runs only when it has an issue.
        if (!_titles.get(0).getProducts().isEmpty())
        {
            // The first product's id is looked up through the controller, and the returned
            // product's type of issue feeds getProductWithTypeOfIssue.
            Product product = controller.getProductWithId(_titles.get(0).getProducts().get(0).getId());
            controller.getProductWithTypeOfIssue(product.getTypeOfIssue());
        }
    }

    protected void buildUI()
    {
        /*
         * Intialize Adapters and Lists
         */
        _issues = new ArrayList<Issue>();
        // Each adapter is given its list here. launchTests later assigns _titles a new list, which
        // it hands to the titles adapter.
        _issuesAdapter = new AFGenAdapter<Issue>(this, _issues, IssueItem.class);

        _products = new ArrayList<Product>();
        _productsAdapter = new AFGenAdapter<Product>(this, _products, ProductItem.class);

        _titles = new ArrayList<Title>();
        _titlesAdapter = new AFGenAdapter<Title>(this, _titles, TitleItem.class);

        /*
         * Create an intialize ListView
         */
        ListView widget_issues = new ListView(this);
        // One params object, with wrap-content width, fill-parent height and weight 1, is shared
        // by all three ListViews, so each gets an equal share of the horizontal container's spare
        // width.
        LinearLayout.LayoutParams stretchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        stretchParams.weight = 1;
        widget_issues.setLayoutParams(stretchParams);
        widget_issues.setFastScrollEnabled(true);
        widget_issues.setCacheColorHint(Color.TRANSPARENT);
        widget_issues.setSelector(android.R.color.transparent);
        widget_issues.setLongClickable(true);
        widget_issues.setAdapter(_issuesAdapter);

        ListView widget_products = new ListView(this);
        widget_products.setLayoutParams(stretchParams);
        widget_products.setFastScrollEnabled(true);
        widget_products.setCacheColorHint(Color.TRANSPARENT);
        widget_products.setSelector(android.R.color.transparent);
        widget_products.setLongClickable(true);
        widget_products.setAdapter(_productsAdapter);

        ListView widget_titles = new ListView(this);
        widget_titles.setLayoutParams(stretchParams);
        widget_titles.setFastScrollEnabled(true);
        widget_titles.setCacheColorHint(Color.TRANSPARENT);
        widget_titles.setSelector(android.R.color.transparent);
        widget_titles.setLongClickable(true);
        widget_titles.setAdapter(_titlesAdapter);

        /*
         * Main container for all above
         */

        LinearLayout container = new LinearLayout(this);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        container.setLayoutParams(containerParams);
        // Horizontal orientation puts the lists left to right in the order they are added: issues,
        // products, titles.
        container.setOrientation(LinearLayout.HORIZONTAL);

        container.addView(widget_issues);
        container.addView(widget_products);
        container.addView(widget_titles);

        setContentView(container);
    }

    @Override
    public void onLoginCompleted(KioskKitController kioskKitController)
    {
        /* Do nothing */
    }

    @Override
    public void onLoginFailed(KioskKitController kioskKitController, ConnectionError connectionError)
    {
        /* Do nothing */
    }

    /**
     * This is the only callback that does anything, and it reruns launchTests on each issue-list
     * update.
     */
    @Override
    public void onIssueListUpdated(KioskKitController kioskKitController)
    {
        /* Launch tests */
        launchTests();
    }

    @Override
    public void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue)
    {
    }

    @Override
    public void onError(KioskKitController kioskKitController, ConnectionError error)
    {
    }

    @Override
    public void canRemoveDataForIssue(List<Issue> issues)
    {
    }
}

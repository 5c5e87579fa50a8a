/*
 * Builds a one-row view for a Product: the constructor creates a single full-width TextView, and
 * updateModel writes the product's label into it, so AFGenAdapter can be given this class, as
 * KioskKitTestActivity does for its products list.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * Adapter item for Product collections.
 */
public class ProductItem extends LinearLayout implements AFIGenItem<Product>
{
    private TextView labelView;

    public ProductItem(Context context)
    {
        super(context);
        // buildUI must run here, because updateModel writes to labelView, which is null until
        // buildUI creates it.
        buildUI();
    }

    protected void buildUI()
    {
        labelView = new TextView(getContext());
        labelView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        addView(labelView);
    }

    /**
     * 
     * @see com.ralvavan.utils.adapter.AFIGenItem#updateModel(java.lang.Object)
     */
    @Override
    public void updateModel(Product product)
    {
        // A null product leaves the text as it was, so the row keeps the label it last showed.
        if (product != null)
        {
            labelView.setText(product.getLabel());
        }
    }

}

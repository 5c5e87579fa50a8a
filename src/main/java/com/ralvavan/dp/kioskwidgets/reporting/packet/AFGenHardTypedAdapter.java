/*
 * Generic list adapter whose row item class must implement AFIGenItem for the element type; it
 * passes everything on to AFGenAdapter.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;

import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.AFIGenItem;

import java.util.List;

public class AFGenHardTypedAdapter<T> extends AFGenAdapter<T>
{

    public <C extends AFIGenItem<T>> AFGenHardTypedAdapter(Context context, List<T> objects, Class<C> itemView)
    {
        super(context, objects, itemView);
    }

}

/*
 * Fires the description's page-appears actions each time the element's content starts.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;

public class LEPageActions extends LEDefault
{

    public LEPageActions(Context context)
    {
        super(context);
    }

    @Override
    public final void onStartContent()
    {
        // The base start runs first, and the page-appears actions are dispatched after it.
        super.onStartContent();

        dispatchActions(((LEPageActionsDescription) layoutElementDescription).getPageAppearsActions());
    }
}

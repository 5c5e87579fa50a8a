/*
 * Marks a support library ActionMode.Callback as an action mode listener.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.textselection;

import android.support.v7.view.ActionMode;

public interface ActionModeListener extends ActionMode.Callback
{
}

/*
 * Contract for a view to report the single action description, or the list of them, that it
 * triggered.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public interface ActionListener {

    void onAction(View sender, AveActionDescription action);

    void onActions(View sender, List<AveActionDescription> actions);
}

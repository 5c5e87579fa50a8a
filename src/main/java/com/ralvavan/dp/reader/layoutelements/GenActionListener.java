package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * Receives items loaded for a generic action, and view-triggered generic actions.
 */
public interface GenActionListener<T> {
    /**
     * Method called to fetch result.
     *
     * @param action generic action where is hold the data
     * @param result the loaded items
     */
    void onResult(AveGenAction action, List<T> result);


    void onViewAction(View sender, AveGenAction action);

}

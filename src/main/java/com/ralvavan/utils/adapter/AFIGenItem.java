package com.ralvavan.utils.adapter;

/**
 * Row view of the generic adapters: it shows the model of its row.
 * 
 * @param <T>
 *            type of the model
 */
public interface AFIGenItem<T> {

    /**
     * Shows the model of the row.
     */
    void updateModel(T model);
}

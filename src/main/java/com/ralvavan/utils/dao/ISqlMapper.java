package com.ralvavan.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Extends IMapper with Cursor as the source type, and adds the write side: values to store a model
 * and its id.
 */
@SuppressWarnings("UnusedDeclaration")
public interface ISqlMapper<T> extends IMapper<Cursor, T>
{
    /**
     * Create save values from the model object
     *
     * @param model the model object
     * @return ContentValues
     */
    public ContentValues createSaveValues(T model);

    /**
     * Return the id of the model object
     *
     * @param model the model object
     * @return id string
     */
	public String getId(T model);
	
}

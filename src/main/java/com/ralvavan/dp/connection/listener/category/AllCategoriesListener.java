/*
 * Declares the single callback through which a category list request delivers its categories
 * together with an error value.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;
import java.util.List;

/**
 * Callback for the category list.
 */
public interface AllCategoriesListener {

    public void onAllCategoriesFinished(List<CategoryInfo> categories, ConnectionError error);

}

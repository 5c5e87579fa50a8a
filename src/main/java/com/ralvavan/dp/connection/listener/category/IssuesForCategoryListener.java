package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.HashMap;
import java.util.List;

/**
 * Callback for the issues of categories, with the categories and the request information.
 */
public interface IssuesForCategoryListener {

    /**
     * Categories and request information come back with the issues, so callers can tell which
     * request answered.
     */
    public void onIssuesForCategoriesFinished(List<IssueInfo> issues, List<CategoryInfo> categories, HashMap<String, Object> requestInfos, ConnectionError error);

}

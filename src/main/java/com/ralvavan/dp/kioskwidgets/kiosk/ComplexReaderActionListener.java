package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.dp.kioskwidgets.issues.IssuesController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

/**
 * Opens the reader for an issue with extra parameters
 */
public interface ComplexReaderActionListener extends ReaderActionListener {
    /**
     * Like the plain onStartReader, with extra parameters for the reader.
     */
    void onStartReader(IssuesController controller, IssueKiosk issue, boolean isPreview, Map<String, Object> params);
}

/*
 * Declares the single callback through which a title list request delivers its titles with an
 * error value.
 */
package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.TitleInfo;
import java.util.List;

/**
 * Callback for the title list.
 */
public interface AllTitlesListener {

    public void onAllTitlesFinished(List<TitleInfo> titles, ConnectionError error);

}

package com.ralvavan.dp.kioskwidgets.titles;

import com.ralvavan.dp.kioskkit.model.Title;

/**
 * Receives the title chosen by the user
 */
public interface TitlesActionListener {
    /**
     * Receives the chosen title.
     */
    void onTitlesSelected(Title title);
}

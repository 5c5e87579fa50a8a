package com.ralvavan.dp.kioskwidgets.debug;

import java.util.List;

/**
 * Provides the shown columns and receives the columns chosen
 */
public interface ColumnChoiceProvider<E> extends MultipleChoiceAlertDialog.OnMultipleChoiceResultListener<E> {
    /**
     * Returns the columns currently shown, offered as the starting choice.
     */
    List<E> provideShownColumn();
}

package com.ralvavan.dp.reader.model.stats;

/**
 * Enum to define stats type.
 */
public enum StatsType  {
    /**
     * The order of the constants sets their ordinal values, so reordering changes ordinal() and
     * any data that relies on it.
     */
    DISABLED, RALVAVAN, XITI, ATXITI, GOOGLE, FLURRY, URL
}

/*
 * Exposes the engine configuration's debug switch as a constant for reader classes.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.engine.ReaderConfig;

public final class ReaderFlags {

    public static final boolean debugEnabled = ReaderConfig.debugEnabled;

}

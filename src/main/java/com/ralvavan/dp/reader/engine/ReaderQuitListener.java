/*
 * Callbacks for requests to quit all readers, the current reader, or the nested readers.
 */
package com.ralvavan.dp.reader.engine;

public interface ReaderQuitListener
{
    public void onQuitAllReadersRequest();

    public void onQuitCurrentReaderRequest();

    public void onQuitNestedReadersRequest();

}

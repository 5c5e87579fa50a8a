/*
 * Receives a page render result: the output path, possibly null, or failure.
 */
package com.ralvavan.dp.reader.services.rendering;

public interface RenderCallback {
    void onSuccess(String path);
    void onFailure();
}

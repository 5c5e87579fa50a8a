/*
 * Runs image processors as a chain: processImage passes each processor's output to the next in
 * array order, and getProcessId joins the class name with every processor's id, so different
 * chains produce different ids.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

public class ChainImageProcessor implements ImageProcessor {

    ImageProcessor[] mProcessors;
    /**
     * Buffer reused across getProcessId calls and reset to length zero at the start of each call.
     */
    StringBuilder _stringBuilder;

    public ChainImageProcessor(ImageProcessor... processors) {
        mProcessors = processors;
        _stringBuilder = new StringBuilder();
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        // With no processors, the input bitmap is returned unchanged.
        Bitmap result = bitmap;
        for (ImageProcessor processor : mProcessors) {
            result = processor.processImage(result);
        }
        return result;
    }

    @Override
    public String getProcessId() {
        _stringBuilder.setLength(0);
        _stringBuilder.append(getClass().getName());
        for (ImageProcessor processor : mProcessors) {
            _stringBuilder.append(processor.getProcessId());
        }
        return _stringBuilder.toString();
    }
}

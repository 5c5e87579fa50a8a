package com.ralvavan.utils.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * BufferedInputStream reading through a buffer given by the caller, so that one buffer serves many streams read one
 * after the other instead of a new one for each.
 */
public class SharedBufferedInputStream extends BufferedInputStream {

    /**
     * @param in
     *            stream read
     * @param buffer
     *            buffer used to read it; it must not be used by another stream until this one is closed
     */
    public SharedBufferedInputStream(InputStream in, byte[] buffer) {
        // Size 1 keeps the superclass from allocating a buffer of its own. buf is then replaced by
        // the shared one, whose length becomes the buffer size.
        super(in, 1);
        buf = buffer;
    }
}

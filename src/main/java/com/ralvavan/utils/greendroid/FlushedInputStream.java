/*
 * Wraps a stream so that skip keeps skipping until n bytes are passed or the stream ends.
 */
package com.ralvavan.utils.greendroid;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class FlushedInputStream extends FilterInputStream
{

    public FlushedInputStream(InputStream inputStream)
    {
        super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException
    {
        long totalBytesSkipped = 0L;

        long bytesSkipped;
        // The wrapped stream's skip may skip fewer bytes than asked, so loop until the total
        // reaches n.
        while (totalBytesSkipped < n) {
            bytesSkipped = this.in.skip(n - totalBytesSkipped);
            if (bytesSkipped == 0L) {
                // Nothing skipped: read one byte to detect the end of the stream
                if (read() < 0) {
                    break;
                }
                // The read above consumed one byte, which counts as skipped.
                bytesSkipped = 1L;
            }
            totalBytesSkipped += bytesSkipped;
        }
        // Less than n only when the end of the stream was reached.
        return totalBytesSkipped;
    }
}

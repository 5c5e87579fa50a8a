/*
 * Copies an input stream into a file in two ways: a buffered stream copy handed to Commons IO, and
 * a channel copy that moves data through a 4 KB direct buffer. Both create the destination when it
 * is missing, and both close the source stream along with the output. copyFileFromNIOMethod relies
 * on fastChannelCopy, which works with any pair of channels.
 */
package com.ralvavan.zip;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Helpers to copy a stream into a file.
 */
public class UnzipUtils {

    /**
     * Method to copy a file from an external source.
     */
    public static void copyFileFromApacheMethod(InputStream src, File dest) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        // The result of createNewFile is not checked; opening the FileOutputStream creates the
        // file anyway.
        if (!dest.exists()) {
            dest.createNewFile();
        }

        try {

            in = new BufferedInputStream(src);
            out = new BufferedOutputStream(new FileOutputStream(dest));

            IOUtils.copy(in, out);
            out.flush();

        } finally {
            // Each close is guarded separately, so a failure closing the output still lets the
            // input close and does not replace an exception from the copy.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                    // Just Ignore
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                    // Just Ignore
                }
            }
        }
    }

    public static void copyFileFromNIOMethod(InputStream src, File dest) throws IOException {
        ReadableByteChannel readableByteChannel = null;
        WritableByteChannel writableByteChannel = null;

        if (!dest.exists()) {
            dest.createNewFile();
        }

        try {

            readableByteChannel = Channels.newChannel(src);
            writableByteChannel = new FileOutputStream(dest).getChannel();

            fastChannelCopy(readableByteChannel, writableByteChannel);
        } finally {
            // Closing this channel also closes src, so callers cannot reuse the stream afterwards.
            if (readableByteChannel != null) {
                readableByteChannel.close();
            }

            if (writableByteChannel != null) {
                writableByteChannel.close();
            }

        }
    }

    public static void fastChannelCopy(final ReadableByteChannel src, final WritableByteChannel dest) throws IOException {

        final ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 1024);
        while (src.read(buffer) != -1) {
            ((Buffer) buffer).flip();

            dest.write(buffer);
            // compact moves bytes that a partial write left behind to the front of the buffer, so
            // nothing is lost before the next read.
            buffer.compact();
        }

        ((Buffer) buffer).flip();

        // Once the source reaches its end, this drains whatever the last writes did not consume.
        while (buffer.hasRemaining()) {
            dest.write(buffer);
        }

    }
}

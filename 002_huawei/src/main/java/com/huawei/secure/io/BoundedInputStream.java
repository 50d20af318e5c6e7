/*
 * Stream wrapper that counts the bytes returned by both read methods and throws
 * InputStreamSizeLimitExceededException once the total passes maxSize; exactly maxSize bytes are
 * allowed.
 */
package com.huawei.secure.io;

import com.huawei.secure.io.exception.InputStreamSizeLimitExceededException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 有界输入流：读取的字节数超过上限时抛出InputStreamSizeLimitExceededException
 */
public class BoundedInputStream extends FilterInputStream {
    private final long maxSize;

    private long readSize;

    public BoundedInputStream(InputStream in, long maxSize) {
        super(in);
        this.maxSize = maxSize;
    }

    @Override
    public int read() throws IOException {
        int data = super.read();
        if (data != -1) {
            count(1);
        }
        return data;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int readBytes = super.read(buffer, off, len);
        // End of stream (-1) and zero-length reads add nothing to the count.
        if (readBytes > 0) {
            count(readBytes);
        }
        return readBytes;
    }

    /**
     * Adds before checking, so the bytes that cross the limit are already in the buffer when it
     * throws; e.g. with maxSize 10, reads of 6 then 5 throw at 11.
     */
    private void count(long readBytes) throws InputStreamSizeLimitExceededException {
        readSize += readBytes;
        if (readSize > maxSize) {
            throw new InputStreamSizeLimitExceededException("input stream exceeds the limit of " + maxSize + " bytes");
        }
    }
}

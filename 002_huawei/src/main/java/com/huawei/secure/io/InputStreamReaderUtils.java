/*
 * Reads an input stream up to a size cap and decodes it as UTF-8. The text goes to an
 * IDataStoreAdapter, which gathers it into one string or a list of lines. readBoundedStream works
 * line by line and drops line terminators. readBoundedByteStream passes the text on in chunks with
 * its line breaks intact. Both close the caller's stream in a finally block, whether reading
 * succeeds or throws.
 */
package com.huawei.secure.io;

import com.huawei.secure.io.adapter.IDataStoreAdapter;
import com.huawei.secure.io.adapter.Stream2List;
import com.huawei.secure.io.adapter.Stream2String;
import com.huawei.secure.io.exception.InputStreamSizeLimitExceededException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 有界安全读取输入流内容
 * <p>
 * 
 */
public class InputStreamReaderUtils {

    public static String readBoundedString(InputStream inputStream, long streamMaxSize)
            throws InputStreamSizeLimitExceededException, IOException {

        // Lines are joined with no separator, so a stream holding "a\nb" returns "ab"; use
        // readBoundedByteToString to keep the breaks.
        return readBoundedStream(new Stream2String(), inputStream, streamMaxSize);

    }

    public static List<String> readBoundedLines(InputStream inputStream, long streamMaxSize) throws IOException {

        // One entry per line without its terminator; an empty stream gives an empty list.
        return readBoundedStream(new Stream2List(), inputStream, streamMaxSize);

    }

    public static <T> T readBoundedStream(IDataStoreAdapter<T> dataStore, 
            InputStream inputStream, long streamMaxSize) throws IOException {
        BufferedReader reader = null;
        try {
            // The cap wraps the raw stream, beneath the decoder and the buffer, so it counts bytes
            // taken from the source rather than decoded characters.
            BoundedInputStream bis = new BoundedInputStream(inputStream, streamMaxSize);
            InputStreamReader streamReader = new InputStreamReader(bis, Charset.forName("UTF-8"));
            // The 2048 is the buffer size in chars; readLine still returns lines longer than that
            // whole.
            reader = new BufferedReader(streamReader, 2048);
            String content = null;
            while (null != (content = reader.readLine())) {
                dataStore.append(content);
            }
            return dataStore.getResult();
        } finally {
            // The source stream is closed even if wrapping it failed; reader may still be null at
            // that point.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(reader);
        }
    }

    public static String readBoundedByteToString(InputStream inputStream, long streamMaxSize) throws InputStreamSizeLimitExceededException, IOException {
        // Keeps line breaks, so "a\nb" comes back as "a\nb".
        return readBoundedByteStream(new Stream2String(), inputStream, streamMaxSize);
    }

    /**
     * The bytes are decoded as one UTF-8 text, read in chunks of up to 2048 chars. Line breaks are
     * kept here, unlike in readBoundedStream.
     */
    public static <T> T readBoundedByteStream(IDataStoreAdapter<T> dataStore, InputStream inputStream,
            long streamMaxSize)
            throws IOException {
        try {
            BoundedInputStream bis = new BoundedInputStream(inputStream, streamMaxSize);
            InputStreamReader streamReader = new InputStreamReader(bis, StandardCharsets.UTF_8);
            char[] buffer = new char[2048];
            int readChars = 0;
            // The reader keeps a character split between two reads whole. The loop ends only when
            // read() returns -1.
            while ((readChars = streamReader.read(buffer)) > -1) {
                dataStore.append(new String(buffer, 0, readChars));
            }
            return dataStore.getResult();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }
}

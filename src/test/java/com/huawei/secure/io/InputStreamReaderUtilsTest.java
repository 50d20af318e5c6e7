/*
 * Checks the bounded readers against a byte limit. The line-based readers drop line breaks, the
 * byte-to-string reader keeps them, and input longer than the limit throws
 * InputStreamSizeLimitExceededException.
 */
package com.huawei.secure.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.secure.io.exception.InputStreamSizeLimitExceededException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class InputStreamReaderUtilsTest {
    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void readsWithinLimitAndThrowsPastIt() throws Exception {
        // "ab\ncd" is 5 bytes. Joining its lines without the break gives "abcd", so a limit of 5
        // passes and the limit of 4 below throws.
        assertEquals("abcd", InputStreamReaderUtils.readBoundedString(stream("ab\ncd"), 5));
        assertEquals(Arrays.asList("ab", "cd"), InputStreamReaderUtils.readBoundedLines(stream("ab\ncd"), 5));
        assertEquals("ab\ncd", InputStreamReaderUtils.readBoundedByteToString(stream("ab\ncd"), 5));
        // "a" plus 1500 two-byte UTF-8 characters makes 3001 bytes, with every multi-byte
        // character starting at an odd offset. The result must equal the input, so no character
        // may be split or lost.
        String split = "a" + String.join("", Collections.nCopies(1500, "\u00e9"));
        assertEquals(split, InputStreamReaderUtils.readBoundedByteToString(stream(split), 4096));
        assertThrows(InputStreamSizeLimitExceededException.class,
            () -> InputStreamReaderUtils.readBoundedString(stream("ab\ncd"), 4));
        assertThrows(InputStreamSizeLimitExceededException.class,
            () -> InputStreamReaderUtils.readBoundedByteToString(stream("ab\ncd"), 4));
    }
}

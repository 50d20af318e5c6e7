/*
 * Checks HmacUtils against a known HMAC-SHA256 vector in hex and in Base64, and checks that empty
 * data is refused.
 */
package com.huawei.devecospace.commoncbb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.space.trace.exception.MyException;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;

/**
 * C6: HmacSHA256 against RFC 4231 test case 2.
 */
class HmacUtilsTest {
    /**
     * The expected hex digest of the message below under the key "Jefe".
     */
    private static final String MAC = "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843";

    @Test
    void hmacSha256AndEmptyInput() {
        String data = "what do ya want for nothing?";
        assertEquals(MAC, Hex.encodeHexString(HmacUtils.digest2Byte(data, "Jefe")));
        // The expected Base64 output for the same message and key.
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=", HmacUtils.digest2Base64(data, "Jefe"));
        // Empty data raises MyException with the invalid-params code instead of a digest of
        // nothing.
        MyException empty = assertThrows(MyException.class, () -> HmacUtils.digest2Base64("", "Jefe"));
        assertEquals(ErrorCode.INVALID_PARAMS.getErrorCode(), empty.getErrorCode());
    }
}

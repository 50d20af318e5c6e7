/*
 * Computes HMAC-SHA256 over UTF-8 text with a UTF-8 secret, returning either raw bytes or Base64
 * text. Null or empty inputs are rejected with MyException. Failures in setting up the algorithm
 * are only logged and produce an empty result.
 */
package com.huawei.devecospace.commoncbb.util;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.space.trace.exception.MyException;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HmacUtils {
    private static final Logger log = LoggerFactory.getLogger(HmacUtils.class);
    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final String C_UTF_8 = "UTF-8";

    private HmacUtils() {
    }

    /**
     * A 32-byte MAC encodes to 44 Base64 characters ending in one '='. The empty array returned
     * after a setup failure encodes to an empty string.
     */
    public static String digest2Base64(String data, String secretKey) {
        byte[] macData = digest2Byte(data, secretKey);
        byte[] base64Byte = Base64.getEncoder().encode(macData);
        return new String(base64Byte, Charset.forName(C_UTF_8));
    }

    public static byte[] digest2Byte(String data, String secretKey) {
        // StringUtils.isEmpty treats both null and "" as missing.
        if (StringUtils.isEmpty(data) || StringUtils.isEmpty(secretKey)) {
            log.error("params can not be null");
            throw new MyException(ErrorCode.INVALID_PARAMS, "params can not be null");
        }
        byte[] dataBytes = data.getBytes(Charset.forName(C_UTF_8));
        byte[] secretBytes = secretKey.getBytes(Charset.forName(C_UTF_8));
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretBytes, HMAC_SHA256);
        try {
            // A new Mac is created per call because Mac instances hold state and are not
            // thread-safe.
            Mac mac = Mac.getInstance(secretKeySpec.getAlgorithm());
            mac.init(secretKeySpec);
            return mac.doFinal(dataBytes);
        } catch (NoSuchAlgorithmException e) {
            log.error("NoSuchAlgorithmException" + e);
        } catch (InvalidKeyException e) {
            log.error("InvalidKeyException" + e);
        }
        // Reached only after NoSuchAlgorithmException or InvalidKeyException.
        return new byte[0];
    }


}

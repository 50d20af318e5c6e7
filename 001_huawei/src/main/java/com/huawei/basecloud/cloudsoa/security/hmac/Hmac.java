package com.huawei.basecloud.cloudsoa.security.hmac;

import com.huawei.basecloud.cloudsoa.security.codec.Decoder;
import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.exception.HmacException;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.storage.HmacKeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.util.HmacAlg;
import com.huawei.basecloud.cloudsoa.security.util.SystemCharsets;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Computes and checks HMACs with a key given directly or looked up by label in KeyStorage. The
 * algorithm defaults to HMAC-SHA256 when none is passed.
 */
public class Hmac {
    private static final int LEGACY_VERSION = 0;

    private HmacKeyEntry keyEntry;
    private HmacAlg hmacAlg;

    private Hmac(HmacKeyEntry keyEntry, HmacAlg hmacAlg) {
        this.keyEntry = keyEntry;
        this.hmacAlg = hmacAlg;
    }

    public static Hmac newInstance(byte[] key) {
        return newInstance(key, HmacAlg.HMAC_SHA256);
    }

    public static Hmac newInstance(byte[] key, HmacAlg hmacAlg) {
        // The key bytes are wrapped as given under the algorithm's name. A key from this path has
        // no standby, so verification tries only this key.
        SecretKey secretKey = new SecretKeySpec(key, hmacAlg.getName());
        HmacKeyEntry keyEntry = new SingleHmacKeyEntry(secretKey);
        return new Hmac(keyEntry, hmacAlg);
    }

    public static Hmac newInstance(String label) throws KeyProviderException {
        return newInstance(label, HmacAlg.HMAC_SHA256);
    }

    public static Hmac newInstance(String label, HmacAlg hmacAlg) throws KeyProviderException {
        HmacKeyEntry keyEntry = KeyStorage.getInstance().getHmacKey(label);
        return new Hmac(keyEntry, hmacAlg);
    }

    /**
     * Each call gets a fresh Mac initialised with the primary key, so handlers never share state.
     * A missing primary key is an error here, not an empty result.
     */
    public HmacHandler hmac() throws HmacException {
        try {
            SecretKey secretKey = keyEntry.getPrimary();
            if (secretKey == null) {
                throw new HmacException("Empty hmac key");
            }

            Mac mac = Mac.getInstance(hmacAlg.getName());
            mac.init(secretKey);
            return new HmacHandler(mac);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new HmacException("Fail to init hmac", e);
        }
    }

    /**
     * The Mac is left uninitialised here because each check initialises it with the key being
     * tried.
     */
    public VerifyHandler verify() throws HmacException {
        try {
            Mac mac = Mac.getInstance(hmacAlg.getName());
            return new VerifyHandler(mac, keyEntry);
        } catch (NoSuchAlgorithmException e) {
            throw new HmacException("Fail to init hmac", e);
        }
    }

    /**
     * Input accumulates across from calls. to() finalises and resets the Mac, so the same handler
     * can then hash a new message with the same key.
     */
    public static class HmacHandler {
        private final Mac mac;

        public HmacHandler(Mac mac) {
            this.mac = mac;
        }

        public HmacHandler from(String input) {
            return from(input.getBytes(SystemCharsets.UTF_8));
        }

        /**
         * Bytes are appended, so calling from twice hashes the concatenation.
         */
        public HmacHandler from(byte[] input) {
            mac.update(input);
            return this;
        }

        public String toHex() throws CodecException {
            return to(Encoder.HEX);
        }

        public String toBase64() throws CodecException {
            return to(Encoder.BASE64);
        }

        public byte[] to() {
            return mac.doFinal();
        }

        private String to(Encoder encoder) throws CodecException {
            return encoder.encode(to());
        }
    }

    /**
     * Unlike HmacHandler, from replaces the input rather than appending, so only the last input
     * given is checked.
     */
    public static class VerifyHandler {
        private final Mac mac;
        private final HmacKeyEntry keyEntry;
        private byte[] inputBytes;

        public VerifyHandler(Mac mac, HmacKeyEntry keyEntry) {
            this.mac = mac;
            this.keyEntry = keyEntry;
        }

        public VerifyHandler from(String input) {
            this.inputBytes = input.getBytes(SystemCharsets.UTF_8);
            return this;
        }

        public VerifyHandler from(byte[] input) {
            // A copy is kept so later changes to the caller's array do not alter what is verified.
            this.inputBytes = ArrayUtils.clone(input);
            return this;
        }

        /**
         * Re-initialises the shared Mac with this key, so a failed primary attempt leaves nothing
         * behind for the standby attempt.
         */
        private boolean doVerify(SecretKey key, byte[] expect) throws HmacException {
            try {
                mac.init(key);
            } catch (InvalidKeyException e) {
                throw new HmacException("Fail to init Hmac with invalid key", e);
            }
            byte[] actual = mac.doFinal(inputBytes);

            // avoid NPE
            if (null == actual || null == expect || actual.length != expect.length) {
                return false;
            }

            // isEqual compares without stopping at the first differing byte.
            return MessageDigest.isEqual(actual, expect);
        }

        /**
         * The primary key is tried first. The standby key is tried only when the primary does not
         * match, so tags made under the older key still verify.
         */
        public boolean expect(byte[] expect) throws HmacException {
            SecretKey secretKey = keyEntry.getPrimary();
            if (secretKey == null) {
                throw new HmacException("Empty hmac key");
            }
            if (doVerify(secretKey, expect)) {
                return true;
            }

            // 尝试使用备用key校验
            SecretKey legacySecretKey = keyEntry.getStandby();
            // With no standby key, the primary mismatch is final.
            return (null != legacySecretKey) && doVerify(legacySecretKey, expect);
        }

        /**
         * Malformed hex raises HmacException rather than returning false.
         */
        public boolean expectHex(String expect) throws HmacException {
            try {
                return expect(Decoder.HEX.decode(expect));
            } catch (CodecException e) {
                throw new HmacException("Fail to verify with Hmac", e);
            }
        }

        /**
         * Malformed Base64 raises HmacException rather than returning false.
         */
        public boolean expectBase64(String expect) throws HmacException {
            try {
                return expect(Decoder.BASE64.decode(expect));
            } catch (CodecException e) {
                throw new HmacException("Fail to verify with Hmac", e);
            }
        }
    }

    /**
     * Wraps a key supplied directly by the caller. Its version cannot be known, so it reports
     * LEGACY_VERSION.
     */
    private static class SingleHmacKeyEntry implements HmacKeyEntry {
        private SecretKey secretKey;

        public SingleHmacKeyEntry(SecretKey secretKey) {
            this.secretKey = secretKey;
        }

        @Override
        public SecretKey getPrimary() {
            return secretKey;
        }

        @Override
        public SecretKey getStandby() {
            // 单独传入Key的时候，不支持使用老版本来校验
            return null;
        }

        // 由于无法确认传入的Key使用的是哪个版本
        // 因此这里直接返回老版本号
        @Override
        public int getVersion() throws KeyProviderException {
            return LEGACY_VERSION;
        }
    }

}

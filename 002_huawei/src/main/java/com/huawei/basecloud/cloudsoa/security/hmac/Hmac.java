package com.huawei.basecloud.cloudsoa.security.hmac;

import com.huawei.basecloud.cloudsoa.security.codec.Decoder;
import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.exception.HmacException;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.exception.NotSecureKeyException;
import com.huawei.basecloud.cloudsoa.security.storage.BaseHmacKeyEntry;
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
import org.apache.commons.lang3.StringUtils;

public class Hmac {
    /**
     * the version of the original format of hmac
     */
    private static final int LEGACY_VERSION = 0;
    /**
     * In aegis mode this prefix is put before the encoded HMAC, and it is stripped again before
     * verification.
     */
    private static final String AEGIS_HEADER = "security:";
    private HmacKeyEntry keyEntry;
    private HmacAlg hmacAlg;
    /**
     * Off by default. It only changes handlers created by later hmac() or verify() calls.
     */
    private boolean aegis = false;

    private Hmac(HmacKeyEntry keyEntry, HmacAlg hmacAlg) {
        this.keyEntry = keyEntry;
        this.hmacAlg = hmacAlg;
    }

    public static Hmac newInstance(byte[] key) {
        return newInstance(key, HmacAlg.HMAC_SHA256);
    }

    public static Hmac newInstance(byte[] key, HmacAlg hmacAlg) {
        // Runs before SecretKeySpec is built, so a null or short key fails with
        // NotSecureKeyException.
        verifyHmacKey(key);
        SecretKey secretKey = new SecretKeySpec(key, hmacAlg.getName());
        // With no standby key, hmac() always signs with the primary key, whatever the effective
        // time.
        return new Hmac(new BaseHmacKeyEntry(secretKey, null), hmacAlg);
    }

    public static Hmac newInstance(String label) throws KeyProviderException {
        return newInstance(label, HmacAlg.HMAC_SHA256);
    }

    /**
     * Changes this instance and returns it rather than a copy.
     */
    public Hmac withSupportAegis() {
        aegis = true;
        return this;
    }

    /**
     * verify hmac key is security, check the hmac key is not shorter than the
     * configured min key length
     *
     * @param key the secret key
     */
    private static void verifyHmacKey(byte[] key) {
        int minLength = KeyStorage
            .getInstance().getSecurityConfig().getHmacKeyMinLength();
        // The minimum is in bits and the key length is in bytes. For example, a 256-bit minimum
        // needs at least 32 bytes, so a 31-byte key is rejected.
        if (key == null || key.length * 8 < minLength) {
            throw new NotSecureKeyException(
                "min secure hmac key length should be " + minLength);
        }
    }

    /**
     * specify a hmac key
     *
     * @param label hmac key
     * @return instance of hmac
     */
    public static Hmac newInstance(String label, HmacAlg hmacAlg) throws KeyProviderException {
        // Keys looked up by label are not length-checked; only raw byte keys pass through
        // verifyHmacKey.
        HmacKeyEntry keyEntry = KeyStorage.getInstance().getHmacKey(label);
        return new Hmac(keyEntry, hmacAlg);
    }

    /**
     * calculate hmac with the configured algorithm
     *
     * @return a HmacHandler to calculate hmac ciphertext
     * @throws HmacException HMAC RELATED EXCEPTIONS
     */
    public HmacHandler hmac() throws HmacException {
        try {
            SecretKey primaryKey = keyEntry.getPrimary();
            if (primaryKey == null) {
                throw new HmacException("Empty hmac key");
            }
            // A new Mac is made on every call, so handlers never share Mac state.
            Mac mac = Mac.getInstance(hmacAlg.getName());
            // the standby key is used until the primary key becomes effective
            if (isEffective() || null == keyEntry.getStandby()) {
                mac.init(primaryKey);
            } else {
                // The standby key signs until the primary's effective time has passed.
                // Verification accepts either key, so both sides keep working during rotation.
                mac.init(keyEntry.getStandby());
            }
            return aegis ? new AegisHmacHandler(mac) : new HmacHandler(mac);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new HmacException("Fail to init hmac", e);
        }
    }

    /**
     * verify a HMAC
     *
     * @return a HmacHandler to verify hmac ciphertext
     * @throws HmacException HMAC RELATED EXCEPTIONS
     */
    public VerifyHandler verify() throws HmacException {
        try {
            Mac mac = Mac.getInstance(hmacAlg.getName());
            // The Mac is not initialised here. VerifyHandler initialises it per key attempt, and a
            // missing primary key only fails at expect time.
            return aegis ? new AegisVerifyHandler(mac, keyEntry) : new VerifyHandler(mac, keyEntry);
        } catch (NoSuchAlgorithmException e) {
            throw new HmacException("Fail to init hmac", e);
        }
    }

    public static class AegisHmacHandler extends HmacHandler {
        /**
         * @param mac instance of Mac
         */
        public AegisHmacHandler(Mac mac) {
            super(mac);
        }

        @Override
        public String toHex() throws CodecException {
            // The prefix goes before the encoded value, so the result is "security:" followed by
            // the hex digest.
            return AEGIS_HEADER + super.toHex();
        }

        @Override
        public String toBase64() throws CodecException {
            return AEGIS_HEADER + super.toBase64();
        }
    }

    public static class HmacHandler {
        private final Mac mac;

        /**
         * @param mac instance of Mac
         */
        public HmacHandler(Mac mac) {
            this.mac = mac;
        }

        /**
         * @param input string input
         * @return HmacHandler
         */
        public HmacHandler from(String input) {
            return from(input.getBytes(SystemCharsets.UTF_8));
        }

        /**
         * @param input binary data input
         * @return HmacHandler
         */
        public HmacHandler from(byte[] input) {
            // Input accumulates across calls until to() finalises it.
            mac.update(input);
            return this;
        }

        /**
         * @return hex-encoded
         * @throws CodecException encode for Hex
         */
        public String toHex() throws CodecException {
            return to(Encoder.HEX);
        }

        /**
         * @return base64-encoded
         * @throws CodecException encode for Base64
         */
        public String toBase64() throws CodecException {
            return to(Encoder.BASE64);
        }

        /**
         * @return binary data
         */
        public byte[] to() {
            // doFinal resets the Mac. A second to, toHex or toBase64 call without new input
            // returns the HMAC of empty input.
            return mac.doFinal();
        }

        private String to(Encoder encoder) throws CodecException {
            return encoder.encode(to());
        }
    }

    public static class AegisVerifyHandler extends VerifyHandler {

        /**
         * @param mac      instance of Mac
         * @param keyEntry informations of hmac key
         */
        public AegisVerifyHandler(Mac mac, HmacKeyEntry keyEntry) {
            super(mac, keyEntry);
        }

        @Override
        public boolean expectHex(String expect) throws HmacException {
            return super.expectHex(removeAegisHeader(expect));
        }

        @Override
        public boolean expectBase64(String expect) throws HmacException {
            return super.expectBase64(removeAegisHeader(expect));
        }

        private String removeAegisHeader(final String value) {
            // Null and empty values pass through unchanged, so the decoder decides how they fail.
            if (StringUtils.isEmpty(value)) {
                return value;
            }
            // Values without the prefix are also accepted, so this verifier handles both prefixed
            // and plain HMACs.
            if (value.startsWith(AEGIS_HEADER)) {
                return value.substring(AEGIS_HEADER.length());
            }
            return value;
        }
    }

    /**
     * verify handler
     * tries the primary key first, then the standby key
     */
    public static class VerifyHandler {
        private final Mac mac;
        private final HmacKeyEntry keyEntry;
        /**
         * Input is kept rather than streamed into the Mac, because the same bytes may need a
         * second pass with the standby key.
         */
        private byte[] inputBytes;

        /**
         * @param mac      instance of Mac
         * @param keyEntry informations of hmac key
         */
        public VerifyHandler(Mac mac, HmacKeyEntry keyEntry) {
            this.mac = mac;
            this.keyEntry = keyEntry;
        }

        /**
         * @param input string input
         * @return VerifyHandler
         */
        public VerifyHandler from(String input) {
            // Replaces earlier input instead of appending to it, unlike HmacHandler.from.
            inputBytes = input.getBytes(SystemCharsets.UTF_8);
            return this;
        }

        /**
         * @param input bytes of data
         * @return VerifyHandler
         */
        public VerifyHandler from(byte[] input) {
            // Cloned, so later changes to the caller's array do not affect verification.
            inputBytes = ArrayUtils.clone(input);
            return this;
        }


        /**
         * @param key    hmac key
         * @param expect binary data
         */
        private boolean doVerify(SecretKey key, byte[] expect) throws HmacException {
            try {
                // Re-initialising resets the Mac, so the standby attempt does not see state left
                // by the primary attempt.
                mac.init(key);
            } catch (InvalidKeyException e) {
                throw new HmacException("Fail to init Hmac with invalid key", e);
            }
            byte[] actual = mac.doFinal(inputBytes);
            // A null expected value gives false rather than an exception.
            if (actual == null || expect == null || actual.length != expect.length) {
                return false;
            }
            // Constant-time comparison, so timing does not reveal how many leading bytes matched.
            return MessageDigest.isEqual(actual, expect);
        }

        /**
         * @param expect binary data
         * @return result of verification
         */
        public boolean expect(byte[] expect) throws HmacException {

            SecretKey primary = keyEntry.getPrimary();
            if (primary == null) {
                throw new HmacException("Empty hmac key");
            }

            // The primary key is always tried first here, unlike hmac(), which chooses by
            // effective time.
            if (doVerify(primary, expect)) {
                return true;
            }
            SecretKey second = keyEntry.getStandby();
            // A missing standby key yields false, not an exception.
            return second != null && doVerify(second, expect);
        }

        /**
         * @param expect hex-encoded
         * @return result of verification
         * @throws HmacException decoding or verification error
         */
        public boolean expectHex(String expect) throws HmacException {
            try {
                // Decoding errors are wrapped so callers only deal with HmacException.
                return expect(Decoder.HEX.decode(expect));
            } catch (CodecException e) {
                throw new HmacException("Fail to verify with Hmac", e);
            }
        }

        /**
         * @param expect base64-encoded
         * @return result of verification
         * @throws HmacException decoding or verification error
         */
        public boolean expectBase64(String expect) throws HmacException {
            try {
                return expect(Decoder.BASE64.decode(expect));
            } catch (CodecException e) {
                throw new HmacException("Fail to verify with Hmac", e);
            }
        }
    }

    private boolean isEffective() {
        long currentTime = System.currentTimeMillis() / 1000;
        // Compared in whole seconds with a strict greater-than. With an effective time of 1000, a
        // current time of 1000.9 s truncates to 1000, so the standby key is still used.
        return currentTime > keyEntry.getEffectiveTime();
    }
}

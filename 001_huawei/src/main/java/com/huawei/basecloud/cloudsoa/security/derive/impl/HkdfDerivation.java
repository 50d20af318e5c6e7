package com.huawei.basecloud.cloudsoa.security.derive.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.huawei.basecloud.cloudsoa.security.cipher.ByteGenerator;
import com.huawei.basecloud.cloudsoa.security.cipher.Cryptor;
import com.huawei.basecloud.cloudsoa.security.codec.Base64Util;
import com.huawei.basecloud.cloudsoa.security.derive.DeriveHandler;
import com.huawei.basecloud.cloudsoa.security.derive.KeyDerivation;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.exception.DeriveException;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.hmac.Hmac;
import com.huawei.basecloud.cloudsoa.security.storage.KeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.storage.SecretKeyEntry;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;

/**
 * Derives keys with HKDF-SHA256. The input key is the stored secret key version named in the seed,
 * and the salt comes from that seed. The same seed, length and info always give the same key, so
 * seeds must be kept.
 */
public final class HkdfDerivation implements KeyDerivation {

    private static final Charset UTF = Charset.forName("UTF-8");

    /**
     * Legacy seeds carry a 16-byte salt, newer seeds a 32-byte one.
     */
    private static final int LEGACY_SALT_BYTE_LEN = 16;

    private static final int SALT_BYTE_LEN = 32;

    private final SecretKeyEntry keyEntry;

    private int saltLength;

    /**
     * Only selects the format newSeed writes; derive accepts both formats either way.
     */
    private boolean isLegacyKeySeed;

    private HkdfDerivation(final SecretKeyEntry keyEntry, final int saltLength, final boolean isLegacyKeySeed) {
        this.keyEntry = keyEntry;
        this.saltLength = saltLength;
        this.isLegacyKeySeed = isLegacyKeySeed;
    }

    /**
     * create HkdfDerivation instance
     *
     * @param label key label
     * @return return HkdfDerivation instance
     * @throws DeriveException if the key is missing or not a secret key
     */
    @Deprecated
    public static HkdfDerivation newInstance(final String label) throws DeriveException {
        try {
            KeyEntry keyEntry = KeyStorage.getInstance().getKey(label);
            if (!(keyEntry instanceof SecretKeyEntry)) {
                throw new DeriveException("key must be secret key");
            }

            // The deprecated path writes legacy "version:salt" seeds.
            return new HkdfDerivation((SecretKeyEntry) keyEntry, LEGACY_SALT_BYTE_LEN, true);
        } catch (KeyProviderException e) {
            throw new DeriveException("invalid key label", e);
        }
    }

    /**
     * create HkdfDerivation instance
     *
     * @param label key label
     * @return return HkdfDerivation instance
     * @throws DeriveException if the key is missing or not a secret key
     */
    public static HkdfDerivation of(final String label) throws DeriveException {
        try {
            KeyEntry keyEntry = KeyStorage.getInstance().getKey(label);
            if (!(keyEntry instanceof SecretKeyEntry)) {
                throw new DeriveException("key must be secret key");
            }

            return new HkdfDerivation((SecretKeyEntry) keyEntry, SALT_BYTE_LEN, false);
        } catch (KeyProviderException e) {
            throw new DeriveException("invalid key label", e);
        }
    }

    /**
     * generate a new key seed(auto generate salt)
     *
     * @return return key seed(persist it)
     * @throws DeriveException if the key version or salt cannot be obtained
     */
    @Override
    public String newSeed() throws DeriveException {
        try {
            // The seed stores the version reported now, and derive looks that version up again, so
            // the seed stays bound to that key.
            int version = keyEntry.getVersion();
            if (isLegacyKeySeed) {
                return LegacyKeySeed.randomGenerate(version, saltLength).toString();
            } else {
                String salt = Base64.encodeBase64String(ByteGenerator.SECURE_RANDOM.getBytes(saltLength));
                KeySeed keySeed = new KeySeed();
                keySeed.setSalt(salt);
                keySeed.setVersion(version);
                // The JSON is Base64-encoded, and the Base64 alphabet has no ':', so such a seed
                // is never taken for a legacy one.
                return Base64.encodeBase64String(JSON.toJSONBytes(keySeed));
            }
        } catch (KeyProviderException e) {
            throw new DeriveException("fail to get key version", e);
        } catch (CipherException e) {
            throw new DeriveException("fail to generate key seed salt", e);
        }
    }

    /**
     * derive a key from given key seed
     *
     * @param seed key seed
     * @param len key size(bits)
     * @param extraInfo optional HKDF info, may be null
     * @return return DeriveHandler instance
     * @throws DeriveException if the seed is invalid or the key cannot be obtained
     */
    @Override
    public DeriveHandler derive(final String seed, final int len, final String extraInfo) throws DeriveException {
        HKDFBytesGenerator hkdf = initHkdf(seed, extraInfo);

        // len is in bits and is truncated to whole bytes: 256 gives 32 bytes, 100 gives 12.
        // HKDF-SHA256 cannot produce more than 255 * 32 = 8160 bytes, and a negative len fails
        // when the array is created.
        byte[] derivedKey = new byte[len / Byte.SIZE];
        hkdf.generateBytes(derivedKey, 0, derivedKey.length);

        return new DefaultDeriveHandler(derivedKey);
    }

    private HKDFBytesGenerator initHkdf(final String seed, final String extraInfo) throws DeriveException {
        try {
            // A null extraInfo means HKDF runs with no info. Different extraInfo values give
            // unrelated keys from the same seed.
            byte[] extraInfoBytes = (extraInfo == null) ? null : extraInfo.getBytes(UTF);

            byte[] ikm;
            byte[] salt;
            // Any ':' selects the legacy parser.
            if (LegacyKeySeed.isLegacyKeySeed(seed)) {
                LegacyKeySeed legacyKeySeed = LegacyKeySeed.decode(seed);
                ikm = this.keyEntry.getSecretKey(legacyKeySeed.getVersion()).getEncoded();
                salt = LegacyBase64.decodeBase64(legacyKeySeed.getSalt());
            } else {
                KeySeed keySeed = decodeKeySeed(seed);
                ikm = this.keyEntry.getSecretKey(keySeed.getVersion()).getEncoded();
                salt = Base64.decodeBase64(keySeed.getSalt());
            }

            // HKDF extract-and-expand: the salt and ikm form the pseudorandom key, and the info is
            // applied during expansion.
            HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
            HKDFParameters params = new HKDFParameters(ikm, salt, extraInfoBytes);
            hkdf.init(params);
            return hkdf;
        } catch (KeyProviderException e) {
            throw new DeriveException("Fail to get secret key", e);
        }
    }

    private KeySeed decodeKeySeed(final String seed) throws DeriveException {
        try {
            KeySeed keySeed = JSON.parseObject(Base64.decodeBase64(seed), KeySeed.class);

            // Version and salt are both required; a seed missing either is rejected rather than
            // derived with a null value.
            if ((keySeed == null) || (keySeed.getVersion() == null) || keySeed.getSalt() == null) {
                throw new DeriveException("Invalid key seed format");
            }

            return keySeed;
        } catch (JSONException e) {
            throw new DeriveException("Invalid key seed format");
        }
    }

    /**
     * Text form "version:Base64(salt)", as written by toString.
     */
    private static final class LegacyKeySeed {

        private static final String SEP = ":";

        private int version;

        private byte[] salt;

        private LegacyKeySeed(final int version, final byte[] salt) {
            this.version = version;
            this.salt = salt;
        }

        public static boolean isLegacyKeySeed(final String keySeed) {
            // A null seed is not legacy and goes to the JSON path.
            return (keySeed != null) && keySeed.contains(SEP);
        }

        public static LegacyKeySeed decode(final String value) throws DeriveException {
            // split drops trailing empty strings, so "3:" yields one item and is rejected. A
            // second ':' yields three items and is rejected too.
            String[] items = value.split(SEP);

            if (items.length != 2) {
                throw new DeriveException("Invalid key seed format");
            }

            try {
                int version = Integer.parseInt(items[0]);
                // Only the salt part is trimmed, so whitespace around the version makes parseInt
                // fail.
                byte[] salt = Base64.decodeBase64(items[1].trim());
                return new LegacyKeySeed(version, salt);
            } catch (NumberFormatException e) {
                throw new DeriveException("Invalid version in key seed", e);
            }
        }

        public static LegacyKeySeed randomGenerate(final int version, final int saltLen) throws DeriveException {
            try {
                byte[] salt = ByteGenerator.SECURE_RANDOM.getBytes(saltLen);
                return new LegacyKeySeed(version, salt);
            } catch (CipherException e) {
                throw new DeriveException("fail to generate seed", e);
            }
        }

        public int getVersion() {
            return this.version;
        }

        public byte[] getSalt() {
            return this.salt;
        }

        @Override
        public String toString() {
            return this.version + SEP + Base64Util.encode(this.salt);
        }
    }

    /**
     * Holds one derived key. getKey returns copies, while toHmac and wrapKey use the internal
     * array.
     */
    private static class DefaultDeriveHandler implements DeriveHandler {

        private final byte[] key;

        public DefaultDeriveHandler(final byte[] key) {
            this.key = key;
        }

        @Override
        public byte[] getKey() {
            // A copy, so callers cannot change the held key.
            return Arrays.copyOf(this.key, this.key.length);
        }

        @Override
        public Hmac toHmac() {
            return Hmac.newInstance(this.key);
        }

        @Override
        public byte[] wrapKey(final Cryptor cryptor) throws CipherException {
            return cryptor.encrypt().from(this.key).to();
        }
    }
}

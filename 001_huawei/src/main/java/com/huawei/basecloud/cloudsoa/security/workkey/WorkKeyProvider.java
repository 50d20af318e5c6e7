package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.storage.HmacKeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyLabel;
import com.huawei.basecloud.cloudsoa.security.storage.KeyProvider;
import com.huawei.basecloud.cloudsoa.security.storage.SecretKeyEntry;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;
import com.huawei.basecloud.cloudsoa.security.util.SystemCharsets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;

/**
 * work key provider
 */
public class WorkKeyProvider implements KeyProvider {
    /**
     * legacy version
     */
    private static final int LEGACY_VERSION = 0;

    /**
     * provider
     */
    private static final String PROVIDER = "local";

    /**
     * work key manage
     */
    private volatile WorkKeyMgr workKeyMgr;

    /**
     * crypto algorithm
     */
    private CryptoAlg alg;

    /**
     * root key
     */
    private String rootKey;

    /**
     * work key file path
     */
    private String workKeyFile;

    /**
     * WorkKeyProvider constructor
     *
     * @param rootKey root key
     * @param workKeyFile work key file path
     * @param alg crypto algorithm
     */
    public WorkKeyProvider(String rootKey, String workKeyFile, CryptoAlg alg) {
        this.rootKey = rootKey;
        this.workKeyFile = workKeyFile;
        this.alg = alg;
    }

    /**
     * WorkKeyProvider constructor
     *
     * @param rootKey root key
     * @param workKeyFile work key file path
     */
    public WorkKeyProvider(String rootKey, String workKeyFile) {
        this(rootKey, workKeyFile, CryptoAlg.AES_CBC);
    }

    /**
     * @see com.huawei.basecloud.cloudsoa.security.storage.KeyProvider#getKey(KeyLabel)
     */
    @Override
    public KeyEntry getKey(KeyLabel keyLabel) throws KeyProviderException {
        try {
            // getKey before a successful load always fails here.
            if (this.workKeyMgr == null) {
                throw new KeyProviderException("work key provider was not loaded");
            }
            String label = keyLabel.getId();
            // The label's ID is the work key ID. An unknown ID surfaces as KeyProviderException
            // wrapping the WorkKeyException.
            WorkKey workKey = this.workKeyMgr.getWorkKey(label);

            // A new entry object is built on every call from the key's current plain values.
            if (workKey instanceof SingleWorkKey) {
                return SingleSecretKeyEntry.newInstance(workKey);
            } else if (workKey instanceof MultiWorkKey) {
                return MultiSecretKeyEntry.newInstance((MultiWorkKey) workKey);
            } else if (workKey instanceof HAWorkKey) {
                return HmacKeyEntryWrap.newInstance((HAWorkKey) workKey);
            } else {
                throw new KeyProviderException("Invalid work key type");
            }
        } catch (WorkKeyException e) {
            throw new KeyProviderException("Fail to get work key", e);
        }

    }

    /**
     * @see com.huawei.basecloud.cloudsoa.security.storage.KeyProvider#load()
     */
    @Override
    public void load() throws KeyProviderException {
        try {
            // The field is replaced in one volatile write only after the build succeeds. On
            // failure the previously loaded manager keeps serving.
            this.workKeyMgr = new WorkKeyMgrBuilder(this.rootKey, this.workKeyFile, this.alg).build();
        } catch (WorkKeyException e) {
            throw new KeyProviderException("Fail to load work key", e);
        }

    }

    /**
     * @see com.huawei.basecloud.cloudsoa.security.storage.KeyProvider#destroy()
     */
    @Override
    public void destroy() {

    }

    /**
     * @see com.huawei.basecloud.cloudsoa.security.storage.KeyProvider#getName()
     */
    @Override
    public String getName() {
        return PROVIDER;
    }

    /**
     * single secret key entry
     */
    private static final class SingleSecretKeyEntry implements SecretKeyEntry {
        /**
         * secret key
         */
        private SecretKey secretKey;

        /**
         * @param workKey work key
         * @return secret key entry object
         * @throws KeyProviderException key provide exception
         */
        public static SingleSecretKeyEntry newInstance(WorkKey workKey) throws KeyProviderException {
            try {
                List<String> keys = workKey.getPlainKey();
                // Only the first plain key is used, hex-decoded, so 32 hex characters give a
                // 16-byte key.
                if (keys.isEmpty()) {
                    throw new KeyProviderException("Empty work key");
                }
                SingleSecretKeyEntry keyEntry = new SingleSecretKeyEntry();
                keyEntry.secretKey = new SecretKeySpec(HexUtil.hexStr2Byte(keys.get(0)), "AES");

                return keyEntry;
            } catch (DecoderException e) {
                throw new KeyProviderException("Fail to decode Hex work key", e);
            }
        }

        /**
         * @see com.huawei.basecloud.cloudsoa.security.storage.SecretKeyEntry#getSecretKey(int)
         */
        @Override
        public SecretKey getSecretKey(int version) throws KeyProviderException {
            // The requested version is ignored, and the same key is returned for any version.
            return this.secretKey;
        }

        /**
         * @see com.huawei.basecloud.cloudsoa.security.storage.SecretKeyEntry#getVersion()
         */
        @Override
        public int getVersion() throws KeyProviderException {
            return LEGACY_VERSION;
        }

    }

    /**
     * multi secret key entry
     */
    private static final class MultiSecretKeyEntry implements SecretKeyEntry {
        /**
         * key entry, key is record version, value is work Key
         */
        private Map<Integer, SecretKey> keys;

        /**
         * highest key version
         */
        private int maxVersion;

        /**
         * MultiSecretKeyEntry constructor
         */
        private MultiSecretKeyEntry() {
            this.keys = new HashMap<Integer, SecretKey>();
            this.maxVersion = LEGACY_VERSION;
        }

        /**
         * @param workKey work key
         * @return secret key entry
         * @throws KeyProviderException key provider exception
         */
        public static MultiSecretKeyEntry newInstance(MultiWorkKey workKey) throws KeyProviderException {
            MultiSecretKeyEntry keyEntry = new MultiSecretKeyEntry();
            try {
                // Map keys are decimal version strings, so "3" becomes version 3. One non-numeric
                // key or bad hex value fails the whole entry.
                for (Map.Entry<String, WorkKeyEntry> entry : workKey.getKeys().entrySet()) {
                    Integer version = Integer.parseInt(entry.getKey());
                    String plainKey = entry.getValue().getPlainKey();
                    keyEntry.keys.put(version, new SecretKeySpec(HexUtil.hexStr2Byte(plainKey), "AES"));

                    // maxVersion starts at 0. Versions "1" and "2" give getVersion 2. An empty
                    // map, or only negative versions, leaves it at 0 with no key stored under 0.
                    if (version > keyEntry.maxVersion) {
                        keyEntry.maxVersion = version;
                    }
                }

                return keyEntry;
            } catch (DecoderException e) {
                throw new KeyProviderException("Fail to decode Hex work key", e);
            } catch (NumberFormatException e) {
                throw new KeyProviderException("key version must be number", e);
            }
        }

        /**
         * @see com.huawei.basecloud.cloudsoa.security.storage.SecretKeyEntry#getSecretKey(int)
         */
        @Override
        public SecretKey getSecretKey(int version) throws KeyProviderException {
            // Only an exact version match succeeds. There is no fallback to another version.
            SecretKey key = keys.get(version);
            if (key == null) {
                throw new KeyProviderException("version " + version + " does not exist");
            }
            return key;
        }

        /**
         * @see com.huawei.basecloud.cloudsoa.security.storage.SecretKeyEntry#getVersion()
         */
        @Override
        public int getVersion() throws KeyProviderException {
            return this.maxVersion;
        }

    }

    /**
     * hmac secret key entry extend class
     */
    private static final class HmacKeyEntryWrap implements HmacKeyEntry {
        /**
         * primary key ID
         */
        private static final String PRIMARY_KEY_ID = "primary";

        /**
         * standby key ID
         */
        private static final String STANDBY_KEY_ID = "standby";

        /**
         * primary secret key
         */
        private SecretKey primary;

        /**
         * standby secret key
         */
        private SecretKey standby;

        /**
         * @param workKey
         *         work key
         * @return hmac secret key entry
         * @throws KeyProviderException
         *         key provider exception
         */
        public static HmacKeyEntryWrap newInstance(HAWorkKey workKey) throws KeyProviderException {
            HmacKeyEntryWrap keyEntry = new HmacKeyEntryWrap();

            String primary = workKey.getPlainKey(PRIMARY_KEY_ID);
            String standby = workKey.getPlainKey(STANDBY_KEY_ID);

            // The primary key is required. The standby key is optional, and getStandby returns
            // null when it is absent.
            if (primary == null) {
                throw new KeyProviderException("primary key is missed in Hmac work key");
            }

            // Key bytes are the UTF-8 bytes of the plain string, not hex-decoded as in the single
            // and multi entries.
            keyEntry.primary = new SecretKeySpec(primary.getBytes(SystemCharsets.UTF_8), "AES");

            if (standby != null) {
                keyEntry.standby = new SecretKeySpec(standby.getBytes(SystemCharsets.UTF_8), "AES");
            }

            return keyEntry;
        }

        /**
         * @see com.huawei.basecloud.cloudsoa.security.storage.HmacKeyEntry#getPrimary()
         */
        @Override
        public SecretKey getPrimary() {
            return this.primary;
        }

        /**
         * @see com.huawei.basecloud.cloudsoa.security.storage.HmacKeyEntry#getStandby()
         */
        @Override
        public SecretKey getStandby() {
            return this.standby;
        }

        /**
         * @see com.huawei.basecloud.cloudsoa.security.storage.SecretKeyEntry#getVersion()
         */
        @Override
        public int getVersion() throws KeyProviderException {
            return LEGACY_VERSION;
        }

    }

}

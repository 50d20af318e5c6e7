package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of providers keyed by name. A label is parsed by KeyLabel to pick its
 * provider.
 */
public final class KeyStorage {
    private static final KeyStorage INSTANCE = new KeyStorage();

    private ConcurrentHashMap<String, KeyProvider> providers;

    private KeyStorage() {
        this.providers = new ConcurrentHashMap<>();
    }

    public static KeyStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Destroys every provider but leaves them registered.
     */
    public void destroy() {
        for (KeyProvider provider : providers.values()) {
            provider.destroy();
        }
    }

    /**
     * Loads before registering, so a failed load registers nothing. A provider with the same name
     * replaces the earlier one.
     */
    public void addProvider(KeyProvider provider) throws KeyProviderException {
        provider.load();
        providers.put(provider.getName(), provider);
    }

    /**
     * An unknown provider name throws instead of returning null.
     */
    public KeyEntry getKey(String label) throws KeyProviderException {
        KeyLabel keyLabel = KeyLabel.parse(label);

        KeyProvider keyProvider = providers.get(keyLabel.getProvider());
        if (keyProvider == null) {
            throw new KeyProviderException("Undefined provider " + keyLabel.getProvider());
        }

        return keyProvider.getKey(keyLabel);
    }

    /**
     * The entry must implement SecretKeyEntry; any other kind throws.
     */
    public SecretKeyEntry getSecretKey(String label) throws KeyProviderException {
        KeyEntry keyEntry = getKey(label);
        if (keyEntry instanceof SecretKeyEntry) {
            return (SecretKeyEntry) keyEntry;
        }

        throw new KeyProviderException(label + " is not a secret key");
    }

    public HmacKeyEntry getHmacKey(String label) throws KeyProviderException {
        KeyEntry keyEntry = getKey(label);
        if (keyEntry instanceof HmacKeyEntry) {
            return (HmacKeyEntry) keyEntry;
        }
        throw new KeyProviderException(label + " is not a hmac key");
    }

    public KeyPairEntry getKeyPair(String label) throws KeyProviderException {
        throw new KeyProviderException("key pair is still not supported");
    }
}

package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * singleton to store all master keys.
 *
 */
public final class KeyStorage {
  /**
   * Created eagerly when the class loads, so getInstance() needs no locking.
   */
  private static final KeyStorage INSTANCE = new KeyStorage();

  /**
   * Volatile so that a mode switch in one thread is seen by readers in others. Storage starts in
   * compatible mode.
   */
  private volatile SecurityConfig securityConfig = new SecurityCompatibleConfig();

  /**
   * Keyed by getName(), which is also the provider part of a label; unlabelled keys need a
   * provider named "local".
   */
  private ConcurrentHashMap<String, KeyProvider> providers = new ConcurrentHashMap<>();

  private KeyStorage() {
  }

  /**
   * get KeyStorage instance.
   *
   * @return KeyStorage
   */
  public static KeyStorage getInstance() {
    return INSTANCE;
  }

  /**
   * Get security config. Security provider must call getSecurityConfig() to get the latest config
   * and not cache anything. This method is thread safe.
   *
   * @return a config object
   */
  public SecurityConfig getSecurityConfig() {
    return securityConfig;
  }

  /**
   * Set security mode. This can be called at any time. Security provider is not cache any thing.
   * They always call getSecurityConfig() to get the latest config. This method is thread safe.
   */
  public void setSecurityMode(SecurityMode securityMode) {
    // Any value other than COMPATIBLE, null included, selects strict mode. Each call installs a
    // fresh config, so a minimum length set earlier on the compatible config is lost.
    if (securityMode == SecurityMode.COMPATIBLE) {
      securityConfig = new SecurityCompatibleConfig();
    } else {
      securityConfig = new SecurityStrictConfig();
    }
  }

  /**
   * destroy all resource about providers.
   */
  public void destroy() {
    // Providers stay registered after destroy(), and a later lookup still returns them.
    for (KeyProvider provider : providers.values()) {
      provider.destroy();
    }
  }

  /**
   * Add a key provider.
   *
   * @param provider provider
   */
  public void addProvider(KeyProvider provider) throws KeyProviderException {
    // load() runs first, so a provider whose load throws is never registered. A provider with a
    // name already in use replaces the old one without destroying it.
    provider.load();
    providers.put(provider.getName(), provider);
  }

  /**
   * get a key entry by label name.
   *
   * @param label key label name
   * @return KeyEntry
   * @throws KeyProviderException if key get failed.
   */
  public KeyEntry getKey(String label) throws KeyProviderException {
    // The label is parsed before the provider is looked up, so a label naming an unregistered
    // provider fails with "Undefined provider".
    KeyLabel keyLabel = KeyLabel.parse(label);
    KeyProvider keyProvider = getProvider(keyLabel.getProvider());

    return keyProvider.getKey(keyLabel);
  }

  /**
   * get a secret key entry by label name.
   *
   * @param label key label name
   * @return SecretKeyEntry
   * @throws KeyProviderException if key get failed or the key type is not SECRET.
   */
  public SecretKeyEntry getSecretKey(String label) throws KeyProviderException {
    KeyEntry keyEntry = getKey(label);
    // The check uses instanceof rather than getType(), so any SecretKeyEntry implementation
    // passes.
    if (keyEntry instanceof SecretKeyEntry) {
      return (SecretKeyEntry) keyEntry;
    }

    throw new KeyProviderException(label + " is not a secret key");
  }

  /**
   * get a hmac key entry by label name.
   *
   * @param label key label name
   * @return hmac key
   * @throws KeyProviderException if key get failed.
   */
  public HmacKeyEntry getHmacKey(String label) throws KeyProviderException {
    KeyLabel keyLabel = KeyLabel.parse(label);
    KeyProvider keyProvider = getProvider(keyLabel.getProvider());

    return keyProvider.getHmacKey(keyLabel);
  }

  /**
   * get a key pair entry by label name.
   *
   * @param label key label name
   * @return key pair entry
   * @throws KeyProviderException if key get failed.
   */
  public KeyPairEntry getKeyPair(String label) throws KeyProviderException {
    KeyLabel keyLabel = KeyLabel.parse(label);
    KeyProvider keyProvider = getProvider(keyLabel.getProvider());

    return keyProvider.getKeyPair(keyLabel);
  }


  private KeyProvider getProvider(String name) throws KeyProviderException {
    // The provider comes from the label's provider part and defaults to "local".
    KeyProvider keyProvider = providers.get(name);
    if (keyProvider == null) {
      throw new KeyProviderException("Undefined provider " + name);
    }
    return keyProvider;
  }
}

/*
 * Keeps secret keys by integer version and tracks the highest version added. getVersion reports
 * that highest version, and getSecretKey returns the key for an exact version or throws.
 */
package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKey;

/**
 * base implementation for secret key entry.
 *
 */
public class BaseSecretKeyEntry implements SecretKeyEntry {
  private static final Integer LEGACY_VERSION = 0;

  private Map<Integer, SecretKey> keys = new ConcurrentHashMap<>();
  /**
   * Starts at 0, so with no keys added getVersion returns 0 while getSecretKey(0) still throws.
   */
  private volatile Integer maxVersion = LEGACY_VERSION;

  /**
   * add a secret key with specified version.
   *
   * @param version key version
   * @param key secret key
   */
  public synchronized void addSecretKey(Integer version, SecretKey key) {
    keys.put(version, key);
    // Only ever raises the maximum: adding 3 then 1 leaves 3, and re-adding a version replaces its
    // key.
    if (version > maxVersion) {
      maxVersion = version;
    }
  }

  @Override
  public SecretKey getSecretKey(int version) throws KeyProviderException {
    SecretKey key = keys.get(version);
    if (key == null) {
      throw new KeyProviderException("version " + version + " does not exist");
    }

    return key;
  }

  @Override
  public int getVersion() throws KeyProviderException {
    return maxVersion;
  }
}

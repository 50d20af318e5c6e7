package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Each thread will cache all the {@link Cipher}
 * instances in the specified {@link ThreadLocal},
 * the key of cache is [transformation]:[provider].
 * Using {@link #getInstance()} to get an instance
 * of this factory.
 */
public final class ThreadLocalCipherFactory extends AbstractCipherFactory {

  private static final String SEP = ":";

  private static final ThreadLocalCipherFactory INSTANCE =
      new ThreadLocalCipherFactory();

  private final ThreadLocal<Map<String, Cipher>> cipherCache
      = new ThreadLocalCipherMap();

  private ThreadLocalCipherFactory() {
  }

  public static ThreadLocalCipherFactory getInstance() {
    return INSTANCE;
  }

  /**
   * A Cipher is not thread-safe, so each thread keeps its own map. A hit returns the instance this
   * thread used before, so callers must init it before use. Entries are never evicted.
   */
  @Override
  public Cipher newCipher(String transformation, String provider) throws CipherException {
    Map<String, Cipher> ciphers = this.cipherCache.get();
    // A null provider yields a key ending in ":null".
    String cacheKey = transformation + SEP + provider;
    Cipher cipher = ciphers.get(cacheKey);
    if (cipher != null) return cipher;

    cipher = doNewCipher(transformation, provider);
    ciphers.put(cacheKey, cipher);
    return cipher;
  }

  private static class ThreadLocalCipherMap extends ThreadLocal<Map<String, Cipher>> {
    @Override
    protected Map<String, Cipher> initialValue() {
      return new HashMap<String, Cipher>();
    }
  }
}

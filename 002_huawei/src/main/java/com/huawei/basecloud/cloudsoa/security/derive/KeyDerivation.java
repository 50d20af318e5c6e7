package com.huawei.basecloud.cloudsoa.security.derive;

import com.huawei.basecloud.cloudsoa.security.exception.DeriveException;

/**
 * This interface defines a key derivation scheme.
 * <p/>
 * This class provides a way to derive secret key by a secret key that stored in
 * {@link com.huawei.basecloud.cloudsoa.security.storage.KeyStorage}
 */
public interface KeyDerivation {

  /**
   * generate a key seed that can be used to derive secret key.
   *
   * @return a key seed
   */
  String newSeed() throws DeriveException;

  /**
   * derives a key bytes using the given {@code seed}.
   *
   * @param seed      a key seed, it can be created by {@code newSeed} or provided by others.
   * @param len       the length of derived key in bits.
   * @param extraInfo extra info to derive key, maybe HKDF requires it.
   * @return a derived key
   * @throws DeriveException an exception when deriving a key
   */
  DeriveHandler derive(String seed, int len, String extraInfo) throws DeriveException;

}

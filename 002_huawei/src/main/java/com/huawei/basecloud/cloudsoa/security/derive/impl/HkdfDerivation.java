package com.huawei.basecloud.cloudsoa.security.derive.impl;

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
import com.huawei.basecloud.cloudsoa.security.util.JsonUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;

/**
 * This class provides a way to get a key derived from a master key based on HKDF with SHA256 by
 * a random salt.
 * <p/>
 * The key seed is the base64-encoded JSON of a random salt (base64) and the version of the master
 * key used by {@link HkdfDerivation#derive(String, int, String)}. Legacy key seeds have the form
 * [version]:[base64 salt].
 * <p/>
 * Using {@link #of(String)} to get an instance by label of key.
 */
public final class HkdfDerivation implements KeyDerivation {

  private static final Charset UTF = Charset.forName("UTF-8");

  /**
   * Salt lengths in bytes: 16 bytes (128 bits) for legacy seeds, 32 bytes (256 bits) otherwise.
   */
  private static final int LEGACY_SALT_BYTE_LEN = 16;
  private static final int SALT_BYTE_LEN = 32;

  private final SecretKeyEntry keyEntry;
  private int saltLength;
  /**
   * Only selects the format newSeed writes; derive accepts both formats whatever this is.
   */
  private boolean isLegacyKeySeed;

  private HkdfDerivation(SecretKeyEntry keyEntry, int saltLength, boolean isLegacyKeySeed) {
    this.keyEntry = keyEntry;
    this.saltLength = saltLength;
    this.isLegacyKeySeed = isLegacyKeySeed;
  }

  /**
   * @param label the label of key that can be used to derive.
   * @return a Hkdf derivation instance
   * @throws DeriveException when fail to find a specified secret key or the {@code keyLabel} is not
   *                         for secret key
   * @see HkdfDerivation#of(String)
   * @deprecated the method generates legacy key seeds with a 128 bits derivation salt, please use
   * {@link HkdfDerivation#of(String)} to get an instance with 256 bits derivation salt.
   */
  @Deprecated
  public static HkdfDerivation newInstance(String label) throws DeriveException {
    try {
      KeyEntry keyEntry = KeyStorage.getInstance().getKey(label);
      if (!(keyEntry instanceof SecretKeyEntry))
        throw new DeriveException("key must be secret key");

      return new HkdfDerivation((SecretKeyEntry) keyEntry, LEGACY_SALT_BYTE_LEN, true);
    } catch (KeyProviderException e) {
      throw new DeriveException("invalid key label", e);
    }
  }

  /**
   * return an instance of HkdfDerivation, the generated salt length is 256 bits.
   *
   * @param label the label of key that can be used to derive.
   * @return a HkdfDerivation instance
   * @throws DeriveException when fail to find a specified secret key or the {@code keyLabel} is not
   *                         for secret key
   */
  public static HkdfDerivation of(String label) throws DeriveException {
    try {
      KeyEntry keyEntry = KeyStorage.getInstance().getKey(label);
      if (!(keyEntry instanceof SecretKeyEntry))
        throw new DeriveException("key must be secret key");

      return new HkdfDerivation((SecretKeyEntry) keyEntry, SALT_BYTE_LEN, false);
    } catch (KeyProviderException e) {
      throw new DeriveException("invalid key label", e);
    }
  }

  @Override
  public String newSeed() throws DeriveException {
    try {
      // The current key version goes into the seed so derive can fetch that same version of the
      // master key later.
      int version = keyEntry.getVersion();
      if (isLegacyKeySeed) {
        return LegacyKeySeed.randomGenerate(version, saltLength).toString();
      } else {
        // The seed is Base64 of JSON holding the Base64 salt and version. Base64 has no ':', which
        // keeps these seeds apart from legacy ones.
        String salt = Base64.encodeBase64String(ByteGenerator.SECURE_RANDOM.
            getBytes(saltLength));
        KeySeed keySeed = new KeySeed();
        keySeed.setSalt(salt);
        keySeed.setVersion(version);
        return Base64.encodeBase64String(JsonUtil.toJsonBytes(keySeed));
      }
    } catch (KeyProviderException e) {
      throw new DeriveException("fail to get key version", e);
    } catch (IOException e) {
      throw new DeriveException("fail to generate key seed");
    } catch (CipherException e) {
      throw new DeriveException("fail to generate key seed salt", e);
    }
  }

  @Override
  public DeriveHandler derive(String keySeed, int len, String extraInfo) throws DeriveException {
    HKDFBytesGenerator hkdf = initHkdf(keySeed, extraInfo);
    // len is in bits and truncated to whole bytes: 256 gives 32 bytes, 100 gives 12. HKDF with
    // SHA-256 yields at most 255 * 32 = 8160 bytes.
    byte[] derivedKey = new byte[len / 8]; // byte count
    hkdf.generateBytes(derivedKey, 0, derivedKey.length);
    return new DefaultDeriveHandler(derivedKey);
  }

  private HKDFBytesGenerator initHkdf(String keySeed,
                                      String extraInfo) throws DeriveException {
    try {
      byte[] extraInfoBytes = (extraInfo == null) ? null : extraInfo.getBytes(UTF);

      byte[] ikm, salt;
      // A ':' marks a legacy seed "version:salt"; new seeds are plain Base64 and never contain
      // one.
      if (LegacyKeySeed.isLegacyKeySeed(keySeed)) {
        LegacyKeySeed legacyKeySeed = LegacyKeySeed.decode(keySeed);
        ikm = keyEntry.getSecretKey(legacyKeySeed.getVersion()).getEncoded();
        // decode has already turned the Base64 text of the salt into bytes.
        salt = legacyKeySeed.getSalt();
      } else {
        KeySeed seed = decodeKeySeed(keySeed);
        // Salt and key version both come from the seed, so the same seed, extraInfo and len
        // reproduce the same key while that key version is unchanged.
        ikm = keyEntry.getSecretKey(seed.getVersion()).getEncoded();
        salt = Base64.decodeBase64(seed.getSalt());
      }

      HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
      hkdf.init(new HKDFParameters(ikm, salt, extraInfoBytes));

      return hkdf;
    } catch (KeyProviderException e) {
      throw new DeriveException("Fail to get secret key", e);
    }
  }

  private KeySeed decodeKeySeed(String keySeed) throws DeriveException {
    try {
      // Base64 decoding is lenient, so a malformed seed usually fails here as a JSON parse error.
      KeySeed seed = JsonUtil.parseObject(Base64.decodeBase64(keySeed), KeySeed.class);
      // Fields missing from the JSON stay null; reject them before the version is used to look up
      // a key.
      if (seed == null || seed.getVersion() == null || seed.getSalt() == null) {
        throw new DeriveException("Invalid key seed format");
      }
      return seed;
    } catch (IOException e) {
      throw new DeriveException("Invalid key seed format");
    }
  }

  private static final class LegacyKeySeed {

    private static final String SEP = ":";

    private int version;
    private byte[] salt;

    private LegacyKeySeed(int version, byte[] salt) {
      this.version = version;
      this.salt = salt;
    }

    public static boolean isLegacyKeySeed(String keySeed) {
      return keySeed != null && keySeed.contains(SEP);
    }

    public static LegacyKeySeed decode(String value) throws DeriveException {
      // Exactly two parts are required: "1:a:b" gives three and "1:" gives one, since split drops
      // trailing empty strings; both are rejected.
      String[] items = value.split(SEP);
      if (items.length != 2) {
        throw new DeriveException("Invalid key seed format");
      }

      try {
        int version = Integer.parseInt(items[0]);
        // Only the salt part is trimmed, so whitespace around the version makes parseInt fail.
        byte[] salt = Base64.decodeBase64(items[1].trim());
        return new LegacyKeySeed(version, salt);
      } catch (NumberFormatException e) {
        throw new DeriveException("Invalid version in key seed", e);
      }
    }

    public static LegacyKeySeed randomGenerate(int version, int saltLen)
        throws DeriveException {
      try {
        byte[] salt = ByteGenerator.SECURE_RANDOM.getBytes(saltLen);
        return new LegacyKeySeed(version, salt);
      } catch (CipherException e) {
        throw new DeriveException("fail to generate seed", e);
      }
    }

    public int getVersion() {
      return version;
    }

    public byte[] getSalt() {
      return salt;
    }

    @Override
    public String toString() {
      // Inverse of decode: version 3 with a 16-byte salt gives "3:" followed by 24 Base64
      // characters.
      return version + SEP + Base64Util.encode(salt);
    }
  }

  /**
   * getKey returns a copy so callers cannot alter the stored key; toHmac and wrapKey use the
   * stored array directly.
   */
  private static class DefaultDeriveHandler implements DeriveHandler {

    private final byte[] key;

    public DefaultDeriveHandler(byte[] key) {
      this.key = key;
    }

    @Override
    public byte[] getKey() {
      return Arrays.copyOf(this.key, this.key.length);
    }

    @Override
    public Hmac toHmac() {
      return Hmac.newInstance(key);
    }

    @Override
    public byte[] wrapKey(Cryptor cryptor) throws CipherException {
      return cryptor.encrypt().from(this.key).to();
    }
  }
}

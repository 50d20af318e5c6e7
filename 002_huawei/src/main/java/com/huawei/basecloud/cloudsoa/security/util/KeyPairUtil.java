package com.huawei.basecloud.cloudsoa.security.util;

import com.huawei.basecloud.cloudsoa.security.exception.KeyPairException;
import com.huawei.basecloud.cloudsoa.security.provider.SecurityProviders;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.spec.ECNamedCurveSpec;

/**
 * crypto util.
 */
public final class KeyPairUtil {
  /**
   * The BouncyCastle provider name, which KeyStorageBootstrap.start() registers; instances are
   * resolved through SecurityProviders.get.
   */
  private static final String PROVIDER = "BC";

  private KeyPairUtil() {

  }

  /**
   * get rsa public key attribute.
   *
   * @param pubKey public key
   * @return public key attribute
   * @throws KeyPairException get key attribute error
   */
  public static RSAPublicKeySpec getPubKeyAttr(PublicKey pubKey)
      throws KeyPairException {
    RSAPublicKeySpec keySpec;
    try {
      KeyFactory keyFactory = KeyFactory.getInstance("RSA", SecurityProviders.get(PROVIDER));
      // Works only for RSA public keys; any other key type raises InvalidKeySpecException, which
      // is rewrapped below.
      keySpec = keyFactory.getKeySpec(pubKey, RSAPublicKeySpec.class);
    } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
      throw new KeyPairException("Fail to get RSA pub key attribute", e);
    }

    return keySpec;
  }

  /**
   * get elliptic curve name.
   *
   * @param publicKey public key
   * @return elliptic curve name
   * @throws KeyPairException get curve name from public key error
   */
  public static String getCurveName(ECPublicKey publicKey) throws KeyPairException {
    ECParameterSpec spec = publicKey.getParams();

    // Only keys with named-curve parameters carry a name; keys with explicit curve parameters
    // throw.
    if (spec instanceof ECNamedCurveSpec) {
      return ((ECNamedCurveSpec) spec).getName();
    } else {
      throw new KeyPairException("Fail to get curve name from public key");
    }
  }

  /**
   * generate a key pair.
   *
   * @param len key length
   * @param algoName algorithm name
   * @return a key pair
   * @throws KeyPairException generate key pair error
   */
  public static KeyPair newKeyPair(int len, String algoName) throws KeyPairException {
    KeyPairGenerator generator;
    try {
      generator = KeyPairGenerator.getInstance(algoName, SecurityProviders.get(PROVIDER));
      // An unsupported length raises InvalidParameterException, which is a runtime exception and
      // not wrapped. getInstanceStrong() may block while gathering entropy.
      generator.initialize(len, SecureRandom.getInstanceStrong());
    } catch (NoSuchAlgorithmException e) {
      throw new KeyPairException("Fail to new " + algoName + " key pair", e);
    }

    // Generation runs outside the try, so runtime errors from it propagate unwrapped.
    return generator.generateKeyPair();
  }

  /**
   * generate a key pair with spec.
   *
   * @param algoName algorithm name
   * @param spec param
   * @return new key pair
   * @throws KeyPairException generate key pair with spec error
   */
  public static KeyPair newKeyPair(String algoName, AlgorithmParameterSpec spec)
      throws KeyPairException {
    KeyPairGenerator keyGen;
    try {
      keyGen = KeyPairGenerator.getInstance(algoName, SecurityProviders.get(PROVIDER));
      // A spec that does not fit the algorithm raises InvalidAlgorithmParameterException, which is
      // wrapped below.
      keyGen.initialize(spec, SecureRandom.getInstanceStrong());
    } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
      throw new KeyPairException("Fail to new " + algoName + " key pair with spec", e);
    }

    return keyGen.generateKeyPair();
  }

  /**
   * generate a public key.
   *
   * @param keyByte key byte
   * @param algName algorithm name
   * @return the public key
   * @throws KeyPairException generate public key error
   */
  public static PublicKey newPublicKey(byte[] keyByte, String algName) throws KeyPairException {
    // Expects DER-encoded X.509 SubjectPublicKeyInfo bytes, as returned by PublicKey.getEncoded().
    X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyByte);

    KeyFactory keyFactory;
    PublicKey publicKey;
    try {
      keyFactory = KeyFactory.getInstance(algName, SecurityProviders.get(PROVIDER));
      publicKey = keyFactory.generatePublic(x509KeySpec);
    } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
      throw new KeyPairException("Fail to create public key", e);
    }

    return publicKey;
  }

  /**
   * generate private key.
   *
   * @param keyByte key byte
   * @param algName algorithm name
   * @return private key
   * @throws KeyPairException generate private key error
   */
  public static PrivateKey newPrivateKey(byte[] keyByte, String algName) throws KeyPairException {
    try {
      KeyFactory keyFactory = KeyFactory.getInstance(algName, SecurityProviders.get(PROVIDER));

      // Expects DER-encoded PKCS#8 bytes, as returned by PrivateKey.getEncoded().
      return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyByte));
    } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
      throw new KeyPairException("Fail to create private key", e);
    }
  }
}

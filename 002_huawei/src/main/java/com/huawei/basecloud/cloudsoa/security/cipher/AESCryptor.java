/*
 * Builds AES encryptors and decryptors over either a raw key or a labelled key from KeyStorage.
 * The Builder collects the algorithm, key entry, IV generator, legacy codec and factory choice,
 * and build() copies them into a new cryptor. encrypt() asks the key entry for its current version
 * and key, draws a fresh IV, and records algorithm, IV and version in a CipherText. It hands these
 * to DefaultEncryptHandler with a GCM or plain IV parameter spec. decrypt() hands the whole key
 * entry, not one key, to DefaultDecryptHandler.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.storage.SecretKeyEntry;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESCryptor implements Cryptor {
	/**
	 * Source of keys by version; for a raw key it is a SingleSecretKey that always reports the
	 * legacy version.
	 */
	private SecretKeyEntry secretKeyEntry;

	/**
	 * Codec for the legacy key version. The Builder defaults it to RAW, and a null here makes
	 * encrypt() throw for legacy keys.
	 */
	private CipherTextCodec legacyCipherTextCodec;

	private ByteGenerator ivGenerator;

	private CipherFactory cipherFactory;

	private CryptoAlg cryptoAlg;

	private AESCryptor() {
	}

	@Override
	public EncryptHandler encrypt() throws CipherException {
		try {
			// The version is read once so that the key and the codec chosen below both match it; a
			// raw key always lands on the legacy codec.
			int version = secretKeyEntry.getVersion();
			java.security.Key key = secretKeyEntry.getSecretKey(version);

			return doEncrypt(key, version, getCipherTextCodec(version));
		} catch (KeyProviderException e) {
			throw new CipherException("Fail to encrypt", e);
		}
	}

	@Override
	public EncryptHandler encrypt(int version) throws CipherException {
		try {
			java.security.Key key = secretKeyEntry.getSecretKey(version);

			// Unlike encrypt(), the given version does not steer the codec: the legacy codec is
			// used whatever the version is.
			return doEncrypt(key, version, legacyCipherTextCodec);
		} catch (KeyProviderException e) {
			throw new CipherException("Fail to encrypt", e);
		}
	}

	/**
	 * The legacy version selects the configured codec; any non-legacy version selects WITH_HEAD
	 * regardless of the builder setting.
	 */
	private CipherTextCodec getCipherTextCodec(int version)
			throws CipherException {
		if (version == KeyVersion.LEGACY_VERSION) {
			if (legacyCipherTextCodec == null) {
				throw new CipherException(
						"Empty cipher text codec for legacy key version");
			}
			return legacyCipherTextCodec;
		}

		return CipherTextCodec.WITH_HEAD;
	}

	private DefaultEncryptHandler doEncrypt(java.security.Key key, int version,
			CipherTextCodec cipherTextCodec)
					throws CipherException {
		// The generator is asked for exactly as many bytes as the algorithm's IV length.
		byte[] iv = ivGenerator.getBytes(cryptoAlg.getIvLen());

		// regenerate once if the random iv looks like a cipher header
		if (CipherHeader.isCipherHeader(iv)) {
			// Only one retry is made; the second IV is used as drawn even if it also passes the
			// header check.
			iv = ivGenerator.getBytes(cryptoAlg.getIvLen());
		}

		CipherText cipherText = new CipherText();
		cipherText.setAlgId(cryptoAlg);
		cipherText.setIvBytes(iv);
		cipherText.setKeyVersion(version);

		// Both GCM variants get a GCMParameterSpec with a 128-bit authentication tag over the IV;
		// CBC and every other algorithm get a plain IvParameterSpec.
		if (cryptoAlg == CryptoAlg.AES_GCM
				|| cryptoAlg == CryptoAlg.AES_GCM2) {
			return new DefaultEncryptHandler(cipherFactory, key, cipherText,
					cipherTextCodec, new GCMParameterSpec(128, iv));
		}

		return new DefaultEncryptHandler(cipherFactory, key, cipherText,
				cipherTextCodec, new IvParameterSpec(iv));
	}

	@Override
	public DecryptHandler decrypt() {
		CipherText cipherText = new CipherText();
		cipherText.setAlgId(cryptoAlg);

		// The CipherText carries only the algorithm, with no IV or key version, and no parameter
		// spec is passed.
		AlgorithmParameterSpec algorithmParameterSpec = null;

		return new DefaultDecryptHandler(cipherFactory, secretKeyEntry,
				cipherText, legacyCipherTextCodec, algorithmParameterSpec);
	}

	@Override
	public DecryptHandler decrypt(int version) {
		CipherText cipherText = new CipherText();
		cipherText.setAlgId(cryptoAlg);
		// Same as decrypt(), except that the key version is fixed up front on the CipherText.
		cipherText.setKeyVersion(version);

		AlgorithmParameterSpec algorithmParameterSpec = null;

		return new DefaultDecryptHandler(cipherFactory, secretKeyEntry,
				cipherText, legacyCipherTextCodec, algorithmParameterSpec);
	}

	private static class SingleSecretKey implements SecretKeyEntry {
		private final SecretKey secretKey;

		public SingleSecretKey(SecretKey secretKey) {
			this.secretKey = secretKey;
		}

		@Override
		public int getVersion() throws KeyProviderException {
			return KeyVersion.LEGACY_VERSION;
		}

		@Override
		public SecretKey getSecretKey(int version) throws KeyProviderException {
			return secretKey;
		}
	}

	public static class Builder {
		private CryptoAlg cryptoAlg;

		private SecretKeyEntry secretKeyEntry;

		private CipherTextCodec legacyCipherTextCodec;

		private ByteGenerator ivGenerator = ByteGenerator.SECURE_RANDOM;

		private boolean supportThreadLocal = false;

		/**
		 * Defaults: AES_CBC, RAW legacy codec, SecureRandom IVs and the non-thread-local cipher
		 * factory.
		 */
		public Builder() {
			this.cryptoAlg = CryptoAlg.AES_CBC;
			this.legacyCipherTextCodec = CipherTextCodec.RAW;
		}

		public Builder withAlg(CryptoAlg algId) {
			this.cryptoAlg = algId;
			return this;
		}

		public Builder withKey(String label) throws KeyProviderException {
			// The KeyStorage lookup runs here, so a KeyProviderException from it surfaces from
			// withKey rather than from build or encrypt.
			this.secretKeyEntry = KeyStorage.getInstance()
					.getSecretKey(label);
			return this;
		}

		public Builder withKey(byte[] key) {
			// The raw bytes are wrapped as an AES SecretKeySpec, and their length is not checked
			// here.
			this.secretKeyEntry = new SingleSecretKey(new SecretKeySpec(key,
					"AES"));
			return this;
		}

		public Builder withIvGenerator(ByteGenerator byteGenerator) {
			this.ivGenerator = byteGenerator;
			return this;
		}

		public Builder withLegacyCipherTextCodec(
				CipherTextCodec cipherTextCodec) {
			this.legacyCipherTextCodec = cipherTextCodec;
			return this;
		}

		public Builder withThreadLocalSupport() {
			supportThreadLocal = true;
			return this;
		}

		public AESCryptor build() throws CipherException {
			// Only the key entry is checked; a null algorithm or codec passes through build
			// unchanged.
			if (secretKeyEntry == null) {
				throw new CipherException("key cannot be null");
			}

			AESCryptor cryptor = new AESCryptor();
			cryptor.cryptoAlg = cryptoAlg;
			cryptor.secretKeyEntry = secretKeyEntry;
			cryptor.legacyCipherTextCodec = legacyCipherTextCodec;
			cryptor.ivGenerator = ivGenerator;
			// withThreadLocalSupport selects ThreadLocalCipherFactory; otherwise the
			// DefaultCipherFactory instance is shared.
			cryptor.cipherFactory = supportThreadLocal
					? ThreadLocalCipherFactory.getInstance()
					: DefaultCipherFactory.getInstance();
			return cryptor;
		}
	}
}

/*
 * Public-key encryption and decryption over a key pair that is given directly or looked up by
 * label in KeyStorage. The Builder resolves the key pair entry and the algorithm, which is either
 * set explicitly or the preferred one for the key's algorithm name. For an explicit RSA variant it
 * attaches OAEP parameters, and for ECIES_CBC a colon-separated codec. encrypt() takes the public
 * key of the entry's current version and builds a DefaultEncryptHandler; ECIES_CBC also draws an
 * IV and uses Bouncy Castle IES parameters. decrypt() gives the whole key pair entry to
 * DefaultDecryptHandler, and both versioned calls throw.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.codec.Decoder;
import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyPairEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.jce.spec.IESParameterSpec;

public final class AsymmetricCryptor implements Cryptor {
    private KeyPairEntry keyPairEntry;

    private CipherTextCodec legacyCipherTextCodec;

    private CipherFactory cipherFactory;

    private ByteGenerator ivGenerator;

    private CryptoAlg cryptoAlg;

    /**
     * Set by the Builder only for an explicit RSA or RSA_OAEP_SHA1 and null otherwise; ECIES
     * builds its own spec on each encryption.
     */
    private AlgorithmParameterSpec algorithmParameterSpec = null;

    private AsymmetricCryptor() {
    }

    @Override
    public EncryptHandler encrypt() throws CipherException {
		try {
			int version = keyPairEntry.getVersion();
			// Only the public half is used for encryption, so a pair built from just a private key
			// reaches the null check below.
			java.security.Key key = keyPairEntry.getKeyPair(version).getPublic();

			if (key == null) {
				throw new CipherException(
						"Public key is missed when do encrypt");
			}

			CipherText cipherText = new CipherText();
			cipherText.setAlgId(cryptoAlg);
			cipherText.setKeyVersion(version);

			// ECIES_CBC alone carries an IV. It is drawn, retried once if it passes the header
			// check, and stored in the CipherText. It is then passed in an IESParameterSpec with
			// no derivation or encoding vectors, a 128-bit MAC key size and a 128-bit cipher key
			// size.
			if (cryptoAlg == CryptoAlg.ECIES_CBC) {
				byte[] iv = ivGenerator.getBytes(cryptoAlg.getIvLen());
				if (CipherHeader.isCipherHeader(iv)) {
					iv = ivGenerator.getBytes(cryptoAlg.getIvLen());
				}
				cipherText.setIvBytes(iv);

				// use bouncycastle IES parameters for ecies
				return new DefaultEncryptHandler(cipherFactory, key,
						cipherText,
						legacyCipherTextCodec,
						new IESParameterSpec(null, null, 128, 128, iv));
			}

			// Other algorithms use the build-time spec, which is OAEP or null, and the configured
			// codec.
			return new DefaultEncryptHandler(cipherFactory, key, cipherText,
					legacyCipherTextCodec, algorithmParameterSpec);
		} catch (KeyProviderException e) {
			throw new CipherException(
					"Fail to get key version from key pair entry", e);
        }
    }

    /**
     * Key pairs have no selectable version, so both versioned calls throw
     * UnsupportedOperationException rather than CipherException.
     */
    @Override
    public EncryptHandler encrypt(int version) throws CipherException {
        throw new UnsupportedOperationException(
                "version is not supported by key pair");
    }


    @Override
    public DecryptHandler decrypt() throws CipherException {
        CipherText cipherText = new CipherText();
        cipherText.setAlgId(cryptoAlg);

        // The handler gets the entry and the build-time spec; the CipherText holds only the
        // algorithm at this point.
        return new DefaultDecryptHandler(cipherFactory, keyPairEntry,
                cipherText, legacyCipherTextCodec,
                algorithmParameterSpec);
    }

    @Override
    public DecryptHandler decrypt(int version) throws CipherException {
        throw new UnsupportedOperationException(
                "version is not supported by key pair");
    }

    /**
     * Wraps a directly supplied pair; it reports the legacy version and returns the same pair for
     * any id.
     */
    private static final class SingleKeyPairEntry implements KeyPairEntry {
        private final KeyPair keyPair;

        public SingleKeyPairEntry(KeyPair keyPair) {
            this.keyPair = keyPair;
        }

        @Override
        public KeyPair getKeyPair(int id) {
            return keyPair;
        }

        @Override
        public int getVersion() throws KeyProviderException {
            return KeyVersion.LEGACY_VERSION;
        }
    }

    /**
     * Collects keys or a label plus options; when a label is set, it wins over directly given keys
     * as the source of the entry.
     */
    public static class Builder {
        private CryptoAlg alg;

        private PublicKey publicKey;

        private PrivateKey privateKey;

        private String label;

        /**
         * RAW codec and SecureRandom IVs by default, and the algorithm stays unset until build
         * derives it.
         */
        private CipherTextCodec legacyCipherTextCodec = CipherTextCodec.RAW;

        private ByteGenerator ivGenerator = ByteGenerator.SECURE_RANDOM;

        private boolean supportThreadLocal = false;

        public Builder() {
        }

        public Builder withAlg(CryptoAlg alg) {
            this.alg = alg;
            return this;
        }

        public Builder withKey(PublicKey publicKey,
                PrivateKey privateKey) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
            return this;
        }

        public Builder withKey(PublicKey publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder withKey(String label) {
            this.label = label;
            return this;
        }

        public Builder withKey(PrivateKey privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        public Builder withIvGenerator(ByteGenerator byteGenerator) {
            this.ivGenerator = byteGenerator;
            return this;
        }

        public Builder withSupportThreadLocal() {
            supportThreadLocal = true;
            return this;
        }

        public Builder withLegacyCipherTextCodec(
                CipherTextCodec cipherTextCodec) {
            this.legacyCipherTextCodec = cipherTextCodec;
            return this;
        }

        private KeyPairEntry newKeyPair() throws KeyProviderException {
            if (label == null) {
                // With no label, the direct keys are paired as given, and either may be null.
                return new SingleKeyPairEntry(
                        new KeyPair(publicKey, privateKey));
            }
            return KeyStorage.getInstance()
                    .getKeyPair(label);
        }

        private CryptoAlg getAlg() throws KeyProviderException {
            if (alg != null) {
                return alg;
            }

            // With no explicit algorithm, CryptoAlg.getPreferredAlg maps the key's algorithm name,
            // and a null result counts as unsupported.
            String keyType = getKeyType();
            CryptoAlg tempAlg = CryptoAlg.getPreferredAlg(keyType);
            if (tempAlg == null) {
                throw new KeyProviderException(
                        "unsupported asymmetric key type " + keyType);
            }

            return tempAlg;
        }

        private String getKeyType() throws KeyProviderException {
            // The private key's algorithm name takes precedence over the public key's.
            if (privateKey != null) {
                return privateKey.getAlgorithm();
            }

            if (publicKey != null) {
                return publicKey.getAlgorithm();
            }

            throw new KeyProviderException(
                    "public key or private key must be provided");
        }

        public AsymmetricCryptor build()
                throws KeyProviderException {
            // At least one source is required. A label alone with no explicit algorithm still
            // makes getAlg throw, because getKeyType needs a direct key.
            if (publicKey == null && privateKey == null && label == null) {
                throw new KeyProviderException(
                        "public key, private key or label must be provided");
            }

            AsymmetricCryptor cryptor = new AsymmetricCryptor();
            cryptor.keyPairEntry = newKeyPair();
            cryptor.legacyCipherTextCodec = legacyCipherTextCodec;
            cryptor.ivGenerator = ivGenerator;
            cryptor.cryptoAlg = getAlg();
            // These checks test the explicitly set alg, not the derived cryptoAlg, so a derived
            // algorithm leaves the spec null and the codec as configured. RSA gets OAEP with a
            // SHA-256 digest and MGF1 over SHA-256. RSA_OAEP_SHA1 gets a SHA-256 digest and MGF1
            // over SHA-1.
            if (this.alg == CryptoAlg.RSA) {
                cryptor.algorithmParameterSpec = new OAEPParameterSpec("SHA-256",
                        "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
			} else if (this.alg == CryptoAlg.RSA_OAEP_SHA1) {
				cryptor.algorithmParameterSpec = new OAEPParameterSpec("SHA-256",
						"MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
			} else if (this.alg == CryptoAlg.ECIES_CBC) {
				// An explicit ECIES_CBC replaces any configured legacy codec with the codec below.
				cryptor.legacyCipherTextCodec = new EciesCbcCipherTextCodec();
			}
            cryptor.cipherFactory = supportThreadLocal
                    ? ThreadLocalCipherFactory.getInstance()
                            : DefaultCipherFactory.getInstance();
            return cryptor;
        }
    }

	/**
	 * String-only codec that writes the IV and the cipher bytes as two encoded parts joined by
	 * ':'. Both byte-array methods throw CodecException.
	 */
	private static class EciesCbcCipherTextCodec implements CipherTextCodec {
		private static final char SEP = ':';

		private static final byte[] DEFAULT_IV_BYTES = new byte[] { 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		@Override
		public void decode(String cipherString, Decoder decoder,
				CipherText cipherText)
						throws CodecException {
			byte[] ivBytes;
			byte[] cipherBytes;

			// The first ':' splits the input, so "A:B" decodes A as the IV and B as the cipher
			// bytes. With no separator, the whole string is the cipher bytes and the IV is the
			// 16-byte zero default.
			int index = cipherString.indexOf(SEP);
			if (index < 0) {
				ivBytes = DEFAULT_IV_BYTES;
				cipherBytes = decoder.decode(cipherString);
			} else {
				ivBytes = decoder.decode(cipherString.substring(0, index));
				cipherBytes = decoder.decode(cipherString.substring(index + 1));
			}

			cipherText.setCipherBytes(cipherBytes);
			cipherText.setIvBytes(ivBytes);
		}

		@Override
		public void decode(byte[] cipherBytes, CipherText cipherText)
				throws CodecException {
			throw new CodecException(
					"EciesCbcCipherTextCodec cannot be decoded from byte array");
		}

		@Override
		public byte[] encode(CipherText cipherText)
				throws CodecException {
			throw new CodecException(
					"EciesCbcCipherTextCodec cannot be decoded from byte array");
		}

		@Override
		public String encode(CipherText cipherText, Encoder encoder)
				throws CodecException {
			byte[] ivBytes = cipherText.getIvBytes();

			// A null, empty or default zero IV is written with no prefix, so decoding it yields
			// the 16 zero bytes rather than null or empty.
			if (isNoIv(ivBytes)) {
				return encoder.encode(cipherText.getCipherBytes());
			}

			return encoder.encode(ivBytes) + SEP
					+ encoder.encode(cipherText.getCipherBytes());
		}

		private boolean isNoIv(byte[] ivBytes) {
			return ivBytes == null || ivBytes.length == 0 || Arrays.equals(
					ivBytes,
					DEFAULT_IV_BYTES);
		}
	}
}

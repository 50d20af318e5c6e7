package com.huawei.basecloud.cloudsoa.security.aes;

import com.huawei.basecloud.cloudsoa.security.cipher.AESCryptor;
import com.huawei.basecloud.cloudsoa.security.cipher.CipherTextCodec;
import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;
import com.huawei.basecloud.cloudsoa.security.cipher.Cryptor;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.util.SystemCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

/**
 * This class provides utility methods to do AES(Advanced Encryption
 * Standard) encryption and decryption in CBC mode with a raw key.
 * <p>
 * Note: this class is thread safe
 *
 */
public class AES {
	private static final int AES128_BYTE_SIZE = 16;
	
	/**
	 * Private copy of the raw key. Every call builds a new cryptor from it, so calls share no
	 * cipher state.
	 */
	private byte[] key;

	/**
	 * Constructor with an aes raw key
	 * 
	 * @param key
	 *            - the aes raw key(AES 128 raw key is 16 bytes)
	 */
	public AES(byte[] key) {
		// Cloned so later changes to the caller's array do not alter this key. A null key stays
		// null and only fails when a cryptor is first built from it.
		this.key = ArrayUtils.clone(key);
	}

	/**
	 * encrypt plain text to cipher text with a hex format
	 * 
	 * @param plainKey
	 *            - the plain text to be encrypted
	 * @return String - the cipher text in hex format
	 * @throws CipherException
	 */
	public String encrypt(String plainKey) throws CipherException {
		// A raw key always has version 0, so the legacy codec given here decides the format. Hex
		// text uses WITH_SEP, and decrypt(String) must use the same codec to read it back.
		Cryptor cryptor = new AESCryptor.Builder().withAlg(CryptoAlg.AES_CBC)
				.withKey(key)
				.withLegacyCipherTextCodec(CipherTextCodec.WITH_SEP)
				.build();

		return cryptor.encrypt()
				.from(plainKey)
				.toHex();
	}

	/**
	 * encrypt and encode with base64
	 * 
	 * @param plainText
	 *            - the plain text to be encrypted
	 * @return String - the base64 encoded cipher text
	 * @throws CipherException
	 */
	public String encryptBase64(String plainText) throws CipherException {
		// Base64 and byte[] output both use the RAW codec. That is what lets decryptBase64 decode
		// to bytes and reuse decrypt(byte[]).
		Cryptor cryptor = new AESCryptor.Builder().withAlg(CryptoAlg.AES_CBC)
				.withKey(key)
				.withLegacyCipherTextCodec(CipherTextCodec.RAW)
				.build();
		
		return cryptor.encrypt().from(plainText).toBase64();
	}

	/**
	 * encrypt plain bytes to cipher bytes
	 * 
	 * @param plainBytes
	 *            - the plain bytes to be encrypted
	 * @return byte[] - the cipher bytes
	 * @throws CipherException
	 */
	public byte[] encrypt(byte[] plainBytes) throws CipherException {
		Cryptor cryptor = new AESCryptor.Builder().withAlg(CryptoAlg.AES_CBC)
				.withKey(key)
				.withLegacyCipherTextCodec(CipherTextCodec.RAW)
				.build();

		return cryptor.encrypt().from(plainBytes).to();
	}

	/**
	 * Decrypt the hex format cipher text to plain text
	 * 
	 * @param cipherKey
	 *            - the cipher text in hex format to be decrypted
	 * @return String - the decrypted plain text
	 * @throws CipherException
	 */
	public String decrypt(String cipherKey) throws CipherException {
        Cryptor cryptor = new AESCryptor.Builder().withAlg(CryptoAlg.AES_CBC)
        		.withLegacyCipherTextCodec(CipherTextCodec.WITH_SEP)
                .withKey(key)
                .build();
		
		return cryptor.decrypt().fromHex(cipherKey).toRawString();
	}

	/**
	 * decrypt the base64 format cipher text to plain text
	 * 
	 * @param cipherText
	 *            - the cipher text in base64 format to be decrypted
	 * @return String - the decrypted plain text
	 * @throws CipherException
	 */
	public String decryptBase64(String cipherText) throws CipherException {
		// Base64 is decoded first and the bytes are decrypted with the RAW codec, which matches
		// encryptBase64.
		byte[] allCipherBytes = Base64.decodeBase64(cipherText);
		// Decrypted bytes are always read as UTF-8.
		return new String(decrypt(allCipherBytes), SystemCharsets.UTF_8);
	}

	/**
	 * Decrypt cipher bytes to plain bytes
	 * 
	 * @param cipherBytes
	 *            - the cipher bytes to be decrypted
	 * @return byte[] - the decrypted plain bytes
	 * @throws CipherException
	 */
	public byte[] decrypt(byte[] cipherBytes) throws CipherException {
		Cryptor cryptor = new AESCryptor.Builder().withAlg(CryptoAlg.AES_CBC)
				.withLegacyCipherTextCodec(CipherTextCodec.RAW)
				.withKey(key)
				.build();

		return cryptor.decrypt().from(cipherBytes).to();
	}
}

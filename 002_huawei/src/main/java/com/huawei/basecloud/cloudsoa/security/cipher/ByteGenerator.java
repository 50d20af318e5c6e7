package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;

import java.security.SecureRandom;

public interface ByteGenerator {
	/**
	 * Returns a new array of exactly len bytes on each call, filled from
	 * ThreadLocalSP800SecureRandom. A len of 0 gives an empty array.
	 */
	ByteGenerator SECURE_RANDOM = len -> {
		SecureRandom sr = ThreadLocalSP800SecureRandom
				.getInstance();

		byte[] bytes = new byte[len];
		sr.nextBytes(bytes);
		return bytes;
	};

	/**
	 * Get random bytes with the given length
	 * 
	 * @param len
	 *            Bytes length
	 * @return random bytes
	 */
	byte[] getBytes(int len) throws CipherException;
}

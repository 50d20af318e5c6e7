/*
 * Supplies a JCE Cipher for a transformation and provider name, reporting failure as
 * CipherException.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;

import javax.crypto.Cipher;

public interface CipherFactory {

	Cipher newCipher(String transformation, String provider)
			throws CipherException;
}

/*
 * Shared cipher creation for factories. It resolves a transformation into a JCE Cipher through
 * either default provider lookup or a named provider from SecurityProviders. Algorithm and padding
 * lookup failures are turned into CipherException.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.provider.SecurityProviders;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * The base class of the cipher factory class.
 */
public abstract class AbstractCipherFactory implements CipherFactory {

	public Cipher doNewCipher(String transformation, String provider)
			throws CipherException
	{
		try {
			// "_SYSTEM_" means the default JCE provider lookup
			if(SecurityProviders.SYSTEM.equals(provider)) {
				return Cipher.getInstance(transformation);
			}
			
			// Any other provider name is resolved through SecurityProviders.get before the lookup.
			return Cipher.getInstance(transformation, SecurityProviders.get(provider));
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			throw new CipherException("fail to create cipher: "
					+ e.getMessage(), e);
		}

	}

}

/*
 * Parses a Base64 string into an X.509 certificate. The text is decoded to bytes and wrapped in an
 * in-memory stream that try-with-resources closes. The stream then goes to a new X.509
 * CertificateFactory on each call.
 */
package com.huawei.basecloud.cloudsoa.security.cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.apache.commons.codec.binary.Base64;

public final class CertUtil {

	private CertUtil()
	{
	}

	public static Certificate readCert(String cert)
			throws CertificateException, IOException
	{
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

		try (
				InputStream inputStream = new ByteArrayInputStream(
						Base64.decodeBase64(cert)))
		{
			return certFactory.generateCertificate(inputStream);
		}
	}

}

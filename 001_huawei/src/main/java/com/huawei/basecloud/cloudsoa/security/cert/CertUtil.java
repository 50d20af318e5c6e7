package com.huawei.basecloud.cloudsoa.security.cert;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.apache.commons.codec.binary.Base64;

/**
 * utils for certificate
 */
public final class CertUtil {

    private CertUtil() {

    }


    /**
     * read certificate from base64 encoded string
     *
     * @param cert certificate
     * @return Certificate
     * @throws CertificateException exception
     */
    public static Certificate readCert(String cert) throws CertificateException {
        // Creates a new factory on each call, so calls share no state.
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        // The decoded bytes must be a certificate encoding the factory accepts. If they are not,
        // generateCertificate throws CertificateException.
        InputStream inputStream = new ByteArrayInputStream(Base64.decodeBase64(cert));
        return certFactory.generateCertificate(inputStream);
    }
}

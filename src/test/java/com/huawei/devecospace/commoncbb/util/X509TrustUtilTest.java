/*
 * Builds a throwaway CA, several leaf certificates and a CRL at run time, then hands the CA and
 * CRL to X509TrustUtil. The test checks that CA-signed server and client chains pass and that the
 * CA is the only accepted issuer. It also checks that the revoked serial fails with
 * REVOKED_CERTIFICATE and that a self-signed stranger fails with CertificateException. The
 * deprecated Bouncy Castle generators are why deprecation warnings are suppressed.
 */
package com.huawei.devecospace.commoncbb.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.Test;

/**
 * C5: server and client chains checked against a CA and its CRL.
 */
@SuppressWarnings("deprecation")
class X509TrustUtilTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;

    /**
     * Same as the full builder, with the extended key usage defaulting to serverAuth.
     */
    private static X509Certificate cert(String subject, KeyPair subjectKey, String issuer, KeyPair issuerKey,
            long serial) throws Exception {
        return cert(subject, subjectKey, issuer, issuerKey, serial, KeyPurposeId.id_kp_serverAuth);
    }

    private static X509Certificate cert(String subject, KeyPair subjectKey, String issuer, KeyPair issuerKey,
            long serial, KeyPurposeId purpose) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(serial));
        generator.setIssuerDN(new X500Principal(issuer));
        generator.setSubjectDN(new X500Principal(subject));
        // Validity runs from a day before now to a day after, so every certificate is current
        // while the test runs.
        generator.setNotBefore(new Date(System.currentTimeMillis() - DAY));
        generator.setNotAfter(new Date(System.currentTimeMillis() + DAY));
        generator.setPublicKey(subjectKey.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        // A self-issued certificate (subject equals issuer) gets a critical CA basic constraint.
        // Every other certificate gets a non-critical extended key usage with the given purpose
        // instead.
        if (subject.equals(issuer)) {
            generator.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        } else {
            generator.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(purpose));
        }
        // The certificate is signed with the issuer's private key, then re-parsed through the
        // platform CertificateFactory so the test holds a standard X509Certificate.
        byte[] encoded = generator.generate(issuerKey.getPrivate()).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }

    @Test
    void chainCheckedAgainstCaAndCrl() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        // The leaves share one key pair and differ only in subject, issuer, serial and purpose.
        rsa.initialize(2048);
        KeyPair caKey = rsa.generateKeyPair();
        KeyPair serverKey = rsa.generateKeyPair();
        X509Certificate ca = cert("CN=Test CA", caKey, "CN=Test CA", caKey, 1);
        X509Certificate server = cert("CN=server", serverKey, "CN=Test CA", caKey, 2);
        // Identical in form to the server certificate except for subject and serial 3, the serial
        // the CRL lists.
        X509Certificate revoked = cert("CN=revoked", serverKey, "CN=Test CA", caKey, 3);
        // Self-signed with its own key, so no chain leads from it to the test CA.
        X509Certificate stranger = cert("CN=stranger", serverKey, "CN=stranger", serverKey, 4);
        X509Certificate client = cert("CN=client", serverKey, "CN=Test CA", caKey, 5, KeyPurposeId.id_kp_clientAuth);

        X509V2CRLGenerator crlGenerator = new X509V2CRLGenerator();
        crlGenerator.setIssuerDN(new X500Principal("CN=Test CA"));
        crlGenerator.setThisUpdate(new Date());
        crlGenerator.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
        crlGenerator.setSignatureAlgorithm("SHA256withRSA");
        // Serial 3 is the CRL's only entry, so only the revoked certificate is affected.
        crlGenerator.addCRLEntry(BigInteger.valueOf(3), new Date(), CRLReason.keyCompromise);
        X509CRL crl = crlGenerator.generate(caKey.getPrivate());

        // The CA is the only trust anchor, and the single CRL is the revocation source.
        X509TrustUtil trust = new X509TrustUtil(Collections.singleton(ca), Collections.singletonList(crl));
        trust.checkServerTrusted(new X509Certificate[] {server, ca}, "RSA");
        assertArrayEquals(new X509Certificate[] {ca}, trust.getAcceptedIssuers());
        // The client certificate carries the clientAuth purpose and passes the client-side check.
        trust.checkClientTrusted(new X509Certificate[] {client, ca}, "RSA");
        CodeServerException revokedError = assertThrows(CodeServerException.class,
            () -> trust.checkServerTrusted(new X509Certificate[] {revoked, ca}, "RSA"));
        assertEquals(ErrorCode.REVOKED_CERTIFICATE.getErrorCode(), revokedError.getErrorCode());
        // The stranger is not matched to the CA at all, so it fails with a plain
        // CertificateException rather than a coded CodeServerException.
        assertThrows(CertificateException.class, () -> trust.checkServerTrusted(new X509Certificate[] {stranger}, "RSA"));
    }
}

/*
 * Acts as an X509TrustManager that runs its own checks on a presented chain and then hands the
 * chain to a standard JDK trust manager built from the given certificates. In the first step, each
 * non-null CRL is applied to every certificate: a certificate that is outside its validity period
 * or is listed in the CRL is rejected. Next, the extended key usage must name the purpose, either
 * serverAuth or clientAuth. Failures in this first step throw the unchecked CodeServerException,
 * not CertificateException. getCertificates can supply the constructor's certificate collection
 * from a KeyStore.
 */
package com.huawei.devecospace.commoncbb.util;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * X509TrustUtil
 *
 */
public class X509TrustUtil implements X509TrustManager {
    private static final Logger LOG = LoggerFactory.getLogger(X509TrustUtil.class);

    /**
     * The standard extended key usage OID for TLS server authentication (id-kp-serverAuth);
     * checkServerTrusted passes it to checkKeyUsage.
     */
    private static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1";

    /**
     * Extended key usage OID for TLS client authentication (id-kp-clientAuth).
     */
    private static final String CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";

    /**
     * Each CRL is checked in turn against the whole chain, and null entries are logged and
     * skipped.
     */
    private final List<X509CRL> x509CRLs;

    /**
     * Returned as an array by getAcceptedIssuers; the same collection also seeds
     * chainTrustManager.
     */
    private final Collection<X509Certificate> trustedCerts;

    /**
     * Built once in the constructor; it does the chain-to-anchor validation after the checks in
     * this class pass.
     */
    private final X509TrustManager chainTrustManager;

    public X509TrustUtil(Collection<X509Certificate> certificates, List<X509CRL> x509CRLs) {
        this.x509CRLs = x509CRLs;
        this.trustedCerts = certificates;
        this.chainTrustManager = createChainTrustManager(certificates);
    }

    /**
     * Builds an in-memory KeyStore that holds each certificate under the aliases "ca-0", "ca-1",
     * and so on, then creates a trust manager factory from it with the platform default algorithm
     * and returns the first X509TrustManager it offers. A null collection leaves the store empty.
     */
    private static X509TrustManager createChainTrustManager(Collection<X509Certificate> certificates) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initialises an empty store; setCertificateEntry fails on
            // a store that was never loaded.
            keyStore.load(null, null);
            if (certificates != null) {
                int index = 0;
                for (X509Certificate certificate : certificates) {
                    keyStore.setCertificateEntry("ca-" + index++, certificate);
                }
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException | IOException e) {
            LOG.error("init trust manager error", e);
        }
        // Reached when a security or IO exception was caught, or when the factory offered no
        // X509TrustManager, so construction never gets a null delegate.
        throw new CodeServerException(ErrorCode.INVALID_CERTIFICATE.getErrorCode(), "init trust manager error");
    }

    /**
     * get certificates from keystore
     * @param ks keystore
     * @return certificates from keystore
     */
    public static Set<X509Certificate> getCertificates(KeyStore ks) {
        if (ks == null) {
            LOG.error("can not get KeyStore");
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "can not get KeyStore");
        }
        Set trustedCerts = new HashSet<>();
        try {
            String alias = null;
            // Only trusted-certificate entries are added and key entries are skipped. If a
            // KeyStoreException occurs partway through, it is logged and the certificates
            // collected so far are returned.
            Enumeration aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                Object o = aliases.nextElement();
                if (o instanceof String) {
                    alias = (String) o;
                }
                if (ks.isCertificateEntry(alias)) {
                    Certificate certificate = ks.getCertificate(alias);
                    trustedCerts.add(certificate);
                }
            }
        } catch (KeyStoreException e) {
            LOG.error("KeyStore occer KeyStoreException", e);
        }
        return trustedCerts;
    }

    /**
     * verify certificate
     * 1.校验证书有效期
     *
     * @param cert certificate
     * @return boolean
     */
    public static boolean verifyCertificate(X509Certificate cert) {
        // A null certificate counts as valid; only a certificate that is expired or not yet valid,
        // judged against the current time, yields false.
        boolean status = true;
        if (cert != null) {
            try {
                cert.checkValidity();
            } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                status = false;
                LOG.error("certificate expired!", e);
            }
        }
        return status;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        // The custom checks run first, so an expired, revoked or wrong-purpose certificate fails
        // with CodeServerException before the delegate sees it.
        checkTrusted(x509Certificates, CLIENT_AUTH);
        chainTrustManager.checkClientTrusted(x509Certificates, authType);

    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        checkTrusted(x509Certificates, SERVER_AUTH);
        chainTrustManager.checkServerTrusted(x509Certificates, authType);
    }

    /**
     * check client or server certificate
     *
     * @param x509Certificates certificate collection
     * @param purpose extended key usage the chain is checked for, serverAuth or clientAuth
     * @throws CertificateException Is thrown when an certificate error to occur
     */
    private void checkTrusted(X509Certificate[] x509Certificates, String purpose) throws CertificateException {
        // A null array is rejected, while an empty array passes these checks because the loops do
        // nothing.
        if (x509Certificates == null) {
            LOG.error("x509Certificates can not be null");
            throw new CodeServerException(ErrorCode.INVALID_CERTIFICATE.getErrorCode(), "invaild certificate!");
        }
        // The expiry check lives inside checkRevocation, so it runs only when at least one
        // non-null CRL is present. With two CRLs, each certificate is checked for expiry twice.
        for (X509CRL x509CRL : x509CRLs) {
            if (x509CRL == null) {
                LOG.error("X509CRL can not be null");
                continue;
            }
            checkRevocation(x509Certificates, x509CRL);
        }
        checkKeyUsage(x509Certificates, purpose);
    }

    /**
     * check certificate KeyUsage.support DigitalSignature and serverAuth or clientAuth
     * @param x509Certificates certificate
     * @param purpose serverAuth or clientAuth
     * @throws CertificateParsingException CertificateParsingException
     */
    private void checkKeyUsage(X509Certificate[] x509Certificates, String purpose)
        throws CertificateParsingException {
        for (X509Certificate cert : x509Certificates) {
            // Index 0 of the X.509 keyUsage bit array is digitalSignature. A missing bit is only
            // logged, so only the extended key usage branch below can reject a certificate.
            boolean[] keyUsage = cert.getKeyUsage();
            if (keyUsage == null) {
                LOG.info("Valid! Client certificate has not keyUsage, certificate:{}, issuer:{}",
                        cert.getSerialNumber(), cert.getIssuerDN());
            } else {
                if (keyUsage[0]) {
                    LOG.info("Valid! Certificate keyUsage has Digital Signature, certificate:{}, issuer:{}",
                            cert.getSerialNumber(), cert.getIssuerDN());
                } else {
                    LOG.error("Invalid! Certificate keyUsage has not Digital Signature, certificate:{}, issuer:{}",
                            cert.getSerialNumber(), cert.getIssuerDN());
                }
            }
            // Returns dotted OID strings, which is why SERVER_AUTH and CLIENT_AUTH are written in
            // that form.
            List<String> extendedKeyUsage = cert.getExtendedKeyUsage();
            if (extendedKeyUsage == null) {
                LOG.info(" Valid! Certificate has not extendedKeyUsage, certificate:{}, issuer:{}",
                        cert.getSerialNumber(), cert.getIssuerDN());
            } else {
                // A certificate without the extension passes. One that has the extension must list
                // the purpose: serverAuth for server chains, clientAuth for client chains.
                if (extendedKeyUsage.contains(purpose)) {
                    LOG.info(" Valid! Certificate extendedKeyUsage has {}, certificate:{}, issuer:{}",
                            purpose, cert.getSerialNumber(), cert.getIssuerDN());
                } else {
                    LOG.error("Invalid! Certificate extendedKeyUsage has not {}, certificate:{}, issuer:{}",
                            purpose, cert.getSerialNumber(), cert.getIssuerDN());
                    throw new CodeServerException(ErrorCode.INVALID_CERTIFICATE.getErrorCode(), "certificate Invalid!");
                }
            }
        }

    }

    private void checkRevocation(X509Certificate[] x509Certificates, X509CRL crl) {
        for (X509Certificate cert : x509Certificates) {
            // For example, a certificate with notAfter one day in the past fails here with
            // EXPIRED_CERTIFICATE, before the CRL lookup.
            if (!verifyCertificate(cert)) {
                LOG.error("the certificate has expired! Certificate:{}, issuer:{}, Expiration date:{} - {}",
                        cert.getSerialNumber(), cert.getIssuerDN(), cert.getNotBefore(), cert.getNotAfter());
                throw new CodeServerException(ErrorCode.EXPIRED_CERTIFICATE.getErrorCode(), "certificate expired!");
            }
            // The CRL entry is found by serial number alone; the CRL's issuer is not compared with
            // the certificate's issuer here.
            X509CRLEntry revokedCertificate = crl.getRevokedCertificate(cert.getSerialNumber());
            if (revokedCertificate != null) {
                LOG.error("certificate revoked! Certificate:{}, issuer:{}, Expiration date:{} - {}",
                        cert.getSerialNumber(), cert.getIssuerDN(), cert.getNotBefore(), cert.getNotAfter());
                throw new CodeServerException(ErrorCode.REVOKED_CERTIFICATE.getErrorCode(), "certificate revoked!");
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Copies into a new array sized to the collection, so callers cannot change trustedCerts
        // through the result.
        X509Certificate[] certsArray = new X509Certificate[trustedCerts.size()];
        trustedCerts.toArray(certsArray);
        return certsArray;
    }
}

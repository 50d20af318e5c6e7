package com.huawei.space.trace.http;

import com.huawei.space.trace.aes.RootKey;
import com.huawei.space.trace.conf.CommonProperties;
import com.huawei.space.trace.conf.Configuration;
import com.huawei.space.trace.conf.Constants;
import com.huawei.space.trace.conf.PublicProxy;
import com.huawei.space.trace.security.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrsHttpUtil {
    private static final Logger LOG = LoggerFactory.getLogger(WiseEyeHttpUtil.class);

    private static SSLContext sslContext;

    private static CloseableHttpClient httpclient;

    private GrsHttpUtil() {
    }

    /**
     * Rebuilds the shared client every time it is called, so later getHttpClient calls return the
     * new one; no credentials are passed, so the builder sets up the proxy without authentication.
     */
    public synchronized static void changeProxy() {
        httpclient = HttpClientBuilder.getInstance().httpHost(PublicProxy.getInstance().getHttpHost()).sslContext(getSslcontext()).build();
    }

    public synchronized static void changeCredentials() {
        httpclient = HttpClientBuilder.getInstance().httpHost(PublicProxy.getInstance().getHttpHost())
                .buildCredentials(PublicProxy.getInstance().getUsernamePasswordCredentials())
                .sslContext(getSslcontext()).build();

    }

    public synchronized static CloseableHttpClient getHttpClient(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        // Once cached, the client is returned for every later url whatever its scheme, so the
        // scheme of the first non-empty url decides whether https is registered.
        if (null != httpclient) {
            return httpclient;
        }

        if (url.startsWith("http://")) {
            httpclient = HttpClientBuilder.getInstance().build();
            return httpclient;
        } else {
            httpclient = HttpClientBuilder.getInstance().sslContext(getSslcontext()).build();
            return httpclient;
        }
    }

    public synchronized static SSLContext getSslcontext() {

        if (null != sslContext) {
            return sslContext;
        }

        // The path is the JKS directory, the environment name, a slash, then the file name from
        // properties; for example, env "prod" gives JKS_DIR + "prod/" + name.
        String trustStorePassword = RootKey.decryptCertificateLocalKey();
        final String relativeDir = Constants.JKS_DIR + Configuration.getInstance().getEnv() + "/";
        final String trustSecretName = CommonProperties.getProperty(Constants.GRS_KEYSTORE_FILENAME);

        String filePath = relativeDir + trustSecretName;
        ClassLoader loader = CommonProperties.class.getClassLoader();
        if (null == loader) {
            return null;
        }

        try (InputStream in = loader.getResourceAsStream(filePath)) {
            final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(in, trustStorePassword.toCharArray());
            // Only certificates in the bundled trust store are trusted
            sslContext = SSLContexts.custom()
                    .loadTrustMaterial(trustStore, null)
                    .build();
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException
                | KeyManagementException e) {
            // On failure sslContext stays null, so null is returned and the next call tries to
            // load it again.
            LOG.error("GrsHttpUtil: read ssl context failed");
        }
        return sslContext;
    }
}

/*
 * Holds its own lazily built static HTTP client and SSL context, built the same way as in
 * GrsHttpUtil, and adds postBodyToCloudDragon, which posts a JSON body through that client. All
 * public methods are synchronized on the class lock, so a post cannot interleave with a client
 * rebuild by changeProxy or changeCredentials. The client is created on the first post or
 * getHttpClient call, and getSslcontext is called only when an https client is needed. The trust
 * store is found through the same GRS keystore property as GrsHttpUtil, but the context is cached
 * separately here.
 */
package com.huawei.space.trace.http;

import com.huawei.space.trace.aes.RootKey;
import com.huawei.space.trace.conf.CommonProperties;
import com.huawei.space.trace.conf.Configuration;
import com.huawei.space.trace.conf.Constants;
import com.huawei.space.trace.conf.PublicProxy;
import com.huawei.space.trace.security.StringUtils;
import com.huawei.space.trace.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WiseEyeHttpUtil {
    private static final Logger LOG = LoggerFactory.getLogger(WiseEyeHttpUtil.class);

    private static SSLContext sslContext;

    private static CloseableHttpClient httpclient;

    private WiseEyeHttpUtil() {
    }

    /**
     * Replaces the cached client on each call; the next post uses the PublicProxy host without
     * authentication.
     */
    public synchronized static void changeProxy() {
        httpclient = HttpClientBuilder.getInstance().httpHost(PublicProxy.getInstance().getHttpHost()).sslContext(getSslcontext()).build();
    }

    public synchronized static void changeCredentials() {
        httpclient = HttpClientBuilder.getInstance().httpHost(PublicProxy.getInstance().getHttpHost())
                .buildCredentials(PublicProxy.getInstance().getUsernamePasswordCredentials())
                .sslContext(getSslcontext()).build();

    }

    /**
     * An empty url returns null without touching the cache; postBodyToCloudDragon turns that null
     * into a false result.
     */
    public synchronized static CloseableHttpClient getHttpClient(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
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

        // The password is decrypted on every attempt until a context has been cached.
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
        } catch (KeyStoreException | CertificateException e) {
            LOG.error("load trust key failed : {}", e.getMessage());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            LOG.error("build ssl context exception : {}", e.getMessage());
        } catch (IOException e) {
            LOG.error("WiseEyeHttpUtil: getSslContext Failed");

        }
        // Null when there was no class loader or loading failed; a client built with null
        // registers no https factory.
        return sslContext;
    }

    /**
     * Posts the body as JSON to the given url; returns false on failure or a status above 200.
     */
    public static synchronized boolean postBodyToCloudDragon(String url, byte[] body) {
        // Starts true and is set to false by any failure branch below.
        boolean postOK = true;

        // Built outside the try, so a url that URI parsing rejects throws here instead of
        // producing false.
        HttpPost httpPost = new HttpPost(url);
        HttpEntity resEntity = null;
        CloseableHttpResponse response = null;
        try {
            // A null or empty body sends the post without an entity.
            if (body != null && body.length > 0) {
                httpPost.setEntity(new ByteArrayEntity(body, ContentType.DEFAULT_TEXT));
            }

            httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("App-Ver", "1");
            // App id and request id are fetched on each call; the other header values are fixed
            // strings.
            httpPost.setHeader("App-Id", CommonUtils.getAppId());
            httpPost.setHeader("Sdk-Name", "ZDEVECO");
            httpPost.setHeader("Sdk-Ver", "1.001");
            httpPost.setHeader("Device-Type", "AMZ-AL00");
            httpPost.setHeader("Request-Id", CommonUtils.getRequestId());

            // An empty url such as "" passes the HttpPost constructor, then yields a null client
            // and a false result here.
            CloseableHttpClient client = WiseEyeHttpUtil.getHttpClient(url);
            if (client == null) {
                LOG.error("get client failed");
                postOK = false;
                return postOK;
            }
            response = client.execute(httpPost);
            resEntity = response.getEntity();
            if (resEntity != null) {
                // Reading the entity to its end lets the pooled connection be reused by the next
                // request.
                EntityUtils.consume(resEntity);
            }

            // Any code above 200 counts as failure; for example, 201 or 204 gives false, while 200
            // gives true.
            if (response.getCode() > 200) {
                postOK = false;
            }
        } catch(IOException e1) {
            postOK = false;
            LOG.error("upload data failed: {} ", e1.getMessage());
        }
        return postOK;
    }

}

/*
 * Assembles Apache HttpClient 5 classic clients with a pooled connection manager, ten-second
 * connect and response timeouts, and an optional proxy. Callers chain sslContext, httpHost and
 * buildCredentials on a fresh instance from getInstance, then call build. build registers https
 * only when an SSL context was given. The proxy and credentials set on the builder only decide
 * which branch runs: the host and credentials actually used are read again from PublicProxy.
 */
package com.huawei.space.trace.http;

import com.huawei.space.trace.conf.PublicProxy;

import java.net.ProxySelector;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.routing.SystemDefaultRoutePlanner;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.util.Timeout;

public class HttpClientBuilder {

    private SSLContext sslcontext;
    /**
     * Only checked for null in build; its value is not used for routing.
     */
    private HttpHost proxy;
    /**
     * Like proxy, only whether it is null matters; the credentials applied come from PublicProxy.
     */
    private UsernamePasswordCredentials usernamePasswordCredentials;

    /**
     * Returns a new builder on each call, so settings from one client never carry over to the
     * next.
     */
    public static HttpClientBuilder getInstance() {
        return new HttpClientBuilder();
    }

    public HttpClientBuilder() {
    }

    public HttpClientBuilder sslContext(SSLContext sslContext) {
        this.sslcontext = sslContext;
        return this;
    }

    public HttpClientBuilder httpHost(HttpHost proxy) {
        this.proxy = proxy;
        return this;
    }

    public HttpClientBuilder buildCredentials(UsernamePasswordCredentials usernamePasswordCredentials) {
        this.usernamePasswordCredentials = usernamePasswordCredentials;
        return this;
    }

    public CloseableHttpClient build() {
        // Plain sockets serve http; the stored SSL context, when there is one, serves https.
        RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.INSTANCE);
        // Without a context no https socket factory is registered, so the resulting client can
        // only open plain http connections.
        if (sslcontext != null) {
            registryBuilder.register("https", new SSLConnectionSocketFactory(sslcontext));
        }
        Registry<ConnectionSocketFactory> socketFactoryRegistry = registryBuilder.build();
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                socketFactoryRegistry);
        // Max pool connects
        connectionManager.setMaxTotal(20);
        // Max connects per route
        connectionManager.setDefaultMaxPerRoute(100);

        BasicCredentialsProvider credentialsProvider = null;
        // No proxy on the builder, so the null proxy and null credentials provider are passed into
        // the request config unchanged.
        if (proxy == null) {
            return buildHttpClientWithProxy(connectionManager, proxy, credentialsProvider);
        }

        // changeProxy lands in this branch and gets the PublicProxy host with no auth;
        // changeCredentials lands in the else branch, where the PublicProxy credentials are scoped
        // to that same host.
        if (usernamePasswordCredentials == null) {
            // Default proxy without auth
            HttpHost mProxy = PublicProxy.getInstance().getHttpHost();
            return buildHttpClientWithProxy(connectionManager, mProxy, credentialsProvider);
        } else {
            HttpHost mProxy = PublicProxy.getInstance().getHttpHost();
            // Default auth proxy
            UsernamePasswordCredentials proxyCredentials = PublicProxy.getInstance()
                    .getUsernamePasswordCredentials();
            credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(new AuthScope(mProxy),
                    proxyCredentials);
            return buildHttpClientWithProxy(connectionManager, mProxy, credentialsProvider);
        }
    }

    private CloseableHttpClient buildHttpClientWithProxy(PoolingHttpClientConnectionManager connectionManager,
            HttpHost proxy, BasicCredentialsProvider credentialsProvider) {
        // Both timeouts apply to every request made with this client; the route planner draws on
        // the JVM-wide default ProxySelector.
        RequestConfig defaultRequestConfig = RequestConfig.custom()
                .setProxy(proxy)
                .setConnectTimeout(Timeout.ofSeconds(10))
                .setResponseTimeout(Timeout.ofSeconds(10))
                .build();
        return HttpClients.custom()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(defaultRequestConfig)
                .setDefaultCredentialsProvider(credentialsProvider)
                .setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
                .build();
    }
}

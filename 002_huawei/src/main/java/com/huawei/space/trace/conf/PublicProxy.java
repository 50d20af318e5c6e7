/*
 * Records a proxy host and its username/password credentials in one shared instance reached
 * through getInstance. Getters and setters are synchronized on that instance, so each single read
 * or write is atomic, and setPublicProxy replaces both values under one lock. The two change
 * checks compare a candidate with what is stored. GRS request code reads the stored values after a
 * failed request to log whether a proxy is present.
 */
package com.huawei.space.trace.conf;

import java.util.Arrays;

import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.core5.http.HttpHost;

/**
 * if user normal set proxy , save it in local for valid proxy
 *
 */
public class PublicProxy {
    /**
     * proxy host to be recorded
     */
    private HttpHost httpHost;

    /**
     * proxy credentials to be recorded
     */
    private UsernamePasswordCredentials usernamePasswordCredentials;

    /**
     * PublicProxy
     */
    private PublicProxy() {
    }

    /**
     * setPublicProxy
     *
     * @param publicProxy HttpHost
     * @param credentials UsernamePasswordCredentials
     */
    public synchronized void setPublicProxy(HttpHost publicProxy, UsernamePasswordCredentials credentials) {
        httpHost = publicProxy;
        usernamePasswordCredentials = credentials;
    }

    /**
     * setHttpHost
     *
     * @param publicProxy HttpHost
     */
    public synchronized void setHttpHost(HttpHost publicProxy) {
        httpHost = publicProxy;
    }

    /**
     * setUsernamePasswordCredentials
     *
     * @param credentials UsernamePasswordCredentials
     */
    public synchronized void setUsernamePasswordCredentials(UsernamePasswordCredentials credentials) {
        usernamePasswordCredentials = credentials;
    }

    /**
     * getHttpHost
     *
     * @return HttpHost
     */
    public synchronized HttpHost getHttpHost() {
        return httpHost;
    }

    /**
     * getUsernamePasswordCredentials
     *
     * @return UsernamePasswordCredentials
     */
    public synchronized UsernamePasswordCredentials getUsernamePasswordCredentials() {
        return usernamePasswordCredentials;
    }

    /**
     * isChange
     *
     * @param httpHostValue HttpHost
     * @return boolean
     */
    public boolean isHttpHostChanged(HttpHost httpHostValue) {
        // Reads the singleton's fields directly and without the lock, not this object's fields;
        // when either side is null, a change is reported unless both are null.
        if (PublicProxy.getInstance().httpHost == null || httpHostValue == null) {
            return PublicProxy.getInstance().httpHost != httpHostValue;
        }
        // Hosts match by host name and port only; the scheme is not compared, so http and https on
        // the same name and port count as unchanged.
        return !httpHostValue.getHostName().equals(PublicProxy.getInstance().httpHost.getHostName()) || httpHostValue
                .getPort() != PublicProxy.getInstance().httpHost.getPort();
    }

    /**
     * isChange
     *
     * @param credentials UsernamePasswordCredentials
     * @return boolean
     */
    public boolean isCredentialsChanged(UsernamePasswordCredentials credentials) {
        if (PublicProxy.getInstance().usernamePasswordCredentials == null || credentials == null) {
            return PublicProxy.getInstance().usernamePasswordCredentials != credentials;
        }
        // With a null candidate user name, the result is just the stored user name's null test and
        // the passwords are not compared; a null candidate password likewise returns only the
        // stored password's null test.
        if (credentials.getUserName() == null) {
            return PublicProxy.getInstance().getUsernamePasswordCredentials().getUserName() == null;
        }
        if (credentials.getPassword() == null) {
            return PublicProxy.getInstance().getUsernamePasswordCredentials().getPassword() == null;
        }
        // Passwords are char arrays, so they are compared through Arrays.toString, which gives
        // equal strings for equal contents; for example {'a','b'} becomes "[a, b]" on both sides.
        return !credentials.getUserName().equals(PublicProxy.getInstance().usernamePasswordCredentials.getUserName())
                || !Arrays.toString(credentials.getPassword())
                .equals(Arrays.toString(PublicProxy.getInstance().usernamePasswordCredentials.getPassword()));
    }

    /**
     * get Instance
     *
     * @return PublicProxy
     */
    public static synchronized PublicProxy getInstance() {
        // Returns the one instance created when the nested holder class is first loaded.
        return PublicProxyHolder.PUBLIC_PROXY_INSTANCE;
    }

    /**
     * PublicProxyHolder
     */
    private static class PublicProxyHolder {
        // 单例模式的实例
        private static final PublicProxy PUBLIC_PROXY_INSTANCE = new PublicProxy();
    }
}

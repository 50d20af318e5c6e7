package com.huawei.space.trace.conf;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * One process-wide holder for proxy settings. Every accessor locks the same instance, so a host
 * and credentials set together through setPublicProxy are read as a pair.
 */
public class PublicProxy {

    private HttpHost httpHost;

    private UsernamePasswordCredentials usernamePasswordCredentials;

    /**
     * Private constructor
     */
    private PublicProxy() {
    }

    public synchronized void setPublicProxy(HttpHost httpHost,UsernamePasswordCredentials usernamePasswordCredentials) {
        this.httpHost = httpHost;
        this.usernamePasswordCredentials = usernamePasswordCredentials;
    }

    public synchronized void setHttpHost(HttpHost httpHost) {
        this.httpHost = httpHost;
    }

    public synchronized void setUsernamePasswordCredentials(UsernamePasswordCredentials usernamePasswordCredentials) {
        this.usernamePasswordCredentials = usernamePasswordCredentials;
    }

    public synchronized HttpHost getHttpHost() {
        return this.httpHost;
    }

    public synchronized UsernamePasswordCredentials getUsernamePasswordCredentials() {
        return this.usernamePasswordCredentials;
    }

    /**
     * The holder class is initialised on the first call, and the JVM creates exactly one instance.
     * This lock is on the class, not on the instance.
     */
    public synchronized static PublicProxy getInstance() {
        return PublicProxyHolder.PUBLIC_PROXY_INSTANCE;
    }

    private static class PublicProxyHolder {
        private static final PublicProxy PUBLIC_PROXY_INSTANCE = new PublicProxy();
    }

    /**
     * Hosts count as equal when their host name and port match; the scheme is not compared. Both
     * null means unchanged, and exactly one null means changed.
     */
    public boolean isHttpHostChanged(HttpHost httpHost) {
        if (getInstance().httpHost == null || httpHost == null) {
            return !(getInstance().httpHost == httpHost);
        }
        return !httpHost.getHostName().equals(getInstance().httpHost.getHostName())
                || httpHost.getPort() != getInstance().httpHost.getPort();
    }

    public boolean isCredentialsChanged(UsernamePasswordCredentials usernamePasswordCredentials) {
        // If either side is null, the credentials count as changed unless both are null.
        if (getInstance().usernamePasswordCredentials == null || usernamePasswordCredentials == null) {
            return !(getInstance().usernamePasswordCredentials == usernamePasswordCredentials);
        }
        String uName = usernamePasswordCredentials.getUserName();
        String pwd = usernamePasswordCredentials.getPassword();
        if (uName == null) {
            return getInstance().getUsernamePasswordCredentials().getUserName() == null;
        }
        if (pwd == null) {
            return getInstance().getUsernamePasswordCredentials().getPassword() == null;
        }

        // Otherwise the credentials count as changed when the user name or the password differs.
        return !usernamePasswordCredentials.getUserName().equals(getInstance().usernamePasswordCredentials.getUserName())
                || !usernamePasswordCredentials.getPassword().equals(getInstance().usernamePasswordCredentials.getPassword());
    }
}

package com.huawei.basecloud.cloudsoa.security.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * JAVA 安全 Provider 构造类
 */
public interface ProviderBuilder {
    /**
     * 构造
     *
     * @return provider 实例
     */
    Provider build();

    /**
     * 构造 BouncyCastle provider
     */
    ProviderBuilder BC = new ProviderBuilder() {
        @Override
        public Provider build() {
            // Returns a new instance on every call. The provider's own name is "BC", matching the
            // key it is registered under.
            return new BouncyCastleProvider();
        }
    };
}

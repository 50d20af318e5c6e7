/*
 * Keeps a thread-safe registry of named provider builders and installs a provider into the JCA the
 * first time it is requested. get() first asks the JCA for a provider already installed under the
 * name. Only if none is found does it build one from the registry and add it under a lock, so
 * concurrent callers of get do not add it twice.
 */
package com.huawei.basecloud.cloudsoa.security.provider;

import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 安全Provider容器
 */
public class SecurityProviders {
    public static final String SYSTEM = "_SYSTEM_";
    private static final Object LOCK = new Object();
    private static String defaultProvider = "BC";
    /**
     * Seeded with BouncyCastle under "BC", the name that provider installs itself with, so
     * get("BC") finds it after adding.
     */
    private static Map<String, ProviderBuilder> builders = new ConcurrentHashMap<>();

    static {
        builders.put("BC", ProviderBuilder.BC);
    }

    /**
     * 修改默认 provider，不建议使用
     *
     * @param name 默认 provider
     */
    public static void setDefaultProviderName(String name) {
        defaultProvider = name;
    }

    public static String getDefaultProviderName() {
        return defaultProvider;
    }

    /**
     * 注册Provider
     *
     * @param name    provider 名称
     * @param builder provider 构造器
     */
    public static void regist(String name, ProviderBuilder builder) {
        builders.put(name, builder);
    }

    /**
     * 获取指定名称的 provider，如果该provider尚未注册，则会进行注册
     *
     * @param name provider 名称
     * @return provider 实例
     */
    public static Provider get(String name) {
        Provider provider = Security.getProvider(name);
        if (provider != null) {
            return provider;
        }
        ProviderBuilder builder = builders.get(name);
        if (builder == null) {
            throw new IllegalArgumentException("invalid provider name " + name);
        }
        synchronized (LOCK) {
            //确保单线程，同时可能已经有其它线程创建过实例
            provider = Security.getProvider(name);
            if (provider != null) {
                return provider;
            }
            Security.addProvider(builder.build());
        }
        // Looks the provider up by name instead of returning the built instance, so the result is
        // whatever the JCA holds under that name.
        return Security.getProvider(name);
    }
}

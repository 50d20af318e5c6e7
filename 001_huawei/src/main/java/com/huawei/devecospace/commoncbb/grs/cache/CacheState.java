package com.huawei.devecospace.commoncbb.grs.cache;

/**
 * Holds one lookup's cache verdict. It starts as CACHE_UNAVAILABLE and stays so unless
 * GrsCacheManager finds cached services for the country.
 */
public class CacheState {

    public static final int CACHE_UNEXPIRED = 1;

    public static final int CACHE_EXPIRED = 2;

    public static final int CACHE_UNAVAILABLE = 3;

    /**
     * 缓存状态
     */
    private int cacheState = CACHE_UNAVAILABLE;

    /**
     * grs缓存地址是否未过期
     *
     * @return true: 未过期
     * false: 已过期/无缓存地址
     */
    public boolean isUnexpired() {
        return cacheState == CACHE_UNEXPIRED;
    }

    /**
     * 获取缓存地址状态
     *
     * @return cacheState 缓存地址状态
     */
    public int getCacheState() {
        return cacheState;
    }

    /**
     * 设置缓存地址状态
     *
     * @param cacheState 缓存地址状态
     */
    public void setCacheState(int cacheState) {
        this.cacheState = cacheState;
    }
}

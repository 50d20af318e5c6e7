/*
 * Keeps process-wide caches, shared by every caller through static concurrent maps, of service
 * addresses per country/region code and of each country's expiry time. Server results come in
 * through updateCacheFromServer, which turns the result JSON into a service-name to (address-type
 * to address) map via getServicesUrlsMap and getServiceUrls(JSONObject), and stores the expiry as
 * epoch milliseconds. Lookups go through getServiceUrl and getServiceUrls(String, ...), which also
 * write the expired or unexpired verdict into the caller's CacheState, so the caller reads that
 * state only after the lookup.
 */
package com.huawei.devecospace.commoncbb.grs.cache;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;
import com.huawei.devecospace.commoncbb.grs.GrsResponse;
import com.huawei.devecospace.commoncbb.grs.bean.Constant;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class GrsCacheManager {

    /**
     * GrsCacheManager类的日志器
     */
    private static final Logger LOG = LoggerFactory.getLogger(GrsCacheManager.class);

    /**
     * 服务地址缓存
     * key:国家/区域缩写码
     * value:服务地址缓存,key:服务名,value:服务地址
     */
    private static final Map<String, Map<String, Map<String, String>>> CACHEMAP = new ConcurrentHashMap<>(
        Constant.INITIAL_CAPACITY);

    /**
     * 服务地址缓存过期时间缓存
     * key:国家/区域缩写码
     * value:时间戳
     */
    private static final Map<String, Long> CACHETIME = new ConcurrentHashMap<>(Constant.INITIAL_CAPACITY);

    /**
     * Never instantiated; all state and methods are static.
     */
    private GrsCacheManager() {
    }

    /**
     * 把从GRS服务上返回的结果保存到缓存中
     *
     * @param grsResponse GRS服务响应内容
     * @param country     国家/区域缩写码
     */
    public static void updateCacheFromServer(GrsResponse grsResponse, String country) {
        if (grsResponse == null) {
            LOG.warn("can not get grsResponse");
            // A null response is an error and throws, unlike a FAILURE response, which is only
            // logged.
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "can not get grsResponse");
        }
        // FAILURE means the server call failed. The existing addresses and expiry for the
        // country are kept unchanged.
        if (grsResponse.getIsSuccess() == GrsResponse.FAILURE) { // 更新缓存失败
            LOG.warn("update cache from server failed");
            return;
        }

        // 更新服务地址缓存
        CACHEMAP.put(country, getServicesUrlsMap(grsResponse.getResult()));

        // 更新缓存过期时间
        try {
            // The address map was already replaced above, so if cacheExpiretime is not a number
            // the new addresses keep the country's previous expiry, or none, which updateCache
            // treats as expired.
            CACHETIME.put(country, Long.parseLong(grsResponse.getCacheExpiretime()));
        } catch (NumberFormatException e) {
            LOG.error("param parse failed", e);
        }
    }

    /**
     * 把从GRS获得的所有服务地址转换成Map,服务名做为key
     *
     * @param response grs获得的结果对应的json字符串
     * @return 所有服务对应的地址
     */
    public static Map<String, Map<String, String>> getServicesUrlsMap(String response) {
        Map<String, Map<String, String>> urlCacheMap = new HashMap<>(Constant.INITIAL_CAPACITY);
        // An empty result yields an empty map; once stored, getServiceUrls(String, ...) treats it
        // the same as no cache for the country.
        if (StringUtils.isEmpty(response)) { // response为空
            LOG.warn("isSpExpire jsonValue is null.");
            return urlCacheMap;
        }

        // Invalid JSON is logged, and whatever entries were added before the failure are returned
        // instead of an exception.
        try {
            JSONObject jsonObject = JSONObject.parseObject(response, JSONObject.class);
            // Each top-level key is a service name, e.g. {"core":{"apihost":"h1"}} becomes core
            // mapped to {apihost=h1}.
            for (Iterator ite = jsonObject.keySet().iterator(); ite.hasNext();) {
                String key = ite.next().toString();
                JSONObject service = jsonObject.getJSONObject(key);
                urlCacheMap.put(key, getServiceUrls(service));
            }
        } catch (JSONException e) {
            LOG.error("getServicesUrlsMap occur a JSONException", e);
        }
        return urlCacheMap;
    }

    /**
     * 把服务对应的相关地址转换成Map,存放url的名字(addr/index等)做为key
     *
     * @param urls 服务对应的地址json对象
     * @return 服务对应的所有地址
     */
    public static Map<String, String> getServiceUrls(JSONObject urls) {
        if (urls == null) {
            LOG.error("can not get JSONObject");
            // Reached when a service's value is JSON null, since getJSONObject then returns null;
            // this exception is not a JSONException and passes up through getServicesUrlsMap.
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "can not get JSONObject");
        }
        Map<String, String> urlsMap = new HashMap<>(Constant.INITIAL_CAPACITY);

        try {
            for (Iterator ite = urls.keySet().iterator(); ite.hasNext();) {
                String key = ite.next().toString();
                // Values are stored by toString, so a numeric value 8080 is kept as "8080".
                String value = urls.get(key).toString();
                urlsMap.put(key, value);
            }
        } catch (JSONException e) {
            LOG.error("getServiceUrls occur a JSONException", e);
        }
        return urlsMap;
    }

    /**
     * 获取某个服务的所有地址
     *
     * @param serviceName 服务名字
     * @param country     国家/区域缩写码
     * @param cacheState  缓存状态
     * @return 某个服务对应的相关地址
     */
    public static Map<String, String> getServiceUrls(String serviceName, String country, CacheState cacheState) {
        Map<String, Map<String, String>> servicesMap = CACHEMAP.get(country);
        // No map, or an empty one, for the country returns a fresh empty map and skips
        // updateCache, so a new CacheState keeps its CACHE_UNAVAILABLE default and isUnexpired
        // stays false.
        if (CollectionUtils.isEmpty(servicesMap)) {
            return new HashMap<>(Constant.INITIAL_CAPACITY);
        }

        // 更新缓存是否过期的状态
        updateCache(country, cacheState);

        // 从缓存中取服务地址
        return servicesMap.get(serviceName);
    }

    /**
     * 获取某个服务某个地址
     *
     * @param serviceName 服务名
     * @param key         地址类型
     * @param country     国家/区域缩写码
     * @param cacheState  缓存状态
     * @return 某个服务的某个地址
     */
    public static String getServiceUrl(String serviceName, String key, String country, CacheState cacheState) {
        Map<String, String> serviceUrls = getServiceUrls(serviceName, country, cacheState);
        // An unknown service name gives ""; an uncached country gives an empty map instead, so the
        // next line returns null, and callers have to treat both null and "" as a miss.
        if (serviceUrls == null) {
            return "";
        }
        return serviceUrls.get(key);
    }

    /**
     * 更新缓存是否过期的状态
     * 当前时间大于等于过期时间或没有过期时间,表示缓存过期,否则表示缓存未过期
     *
     * @param country    国家/区域缩写码
     * @param cacheState 缓存状态
     */
    private static void updateCache(String country, CacheState cacheState) {
        Long expireTime = CACHETIME.get(country);
        Date now = new Date();
        // Expiry is compared as epoch milliseconds: with expireTime 1000, now 999 is unexpired,
        // while now 1000 or a missing entry is expired.
        if (expireTime == null || now.getTime() >= expireTime) {
            cacheState.setCacheState(CacheState.CACHE_EXPIRED);
        } else {
            cacheState.setCacheState(CacheState.CACHE_UNEXPIRED);
        }
    }
}

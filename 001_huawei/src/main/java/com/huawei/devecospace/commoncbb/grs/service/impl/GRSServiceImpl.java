/*
 * Resolves a service address for a service name, address type and country. synGetGrsUrl first asks
 * getUrlLocal, which reads GrsCacheManager and, on a miss, a backup strategy; if the cache is
 * unexpired that local address is returned at once. Otherwise it blocks on a GRS server request
 * shared per application name and country through grsRequestMap, parses the returned JSON with
 * getServiceNameUrl, and prefers a non-empty remote address over the local one. The two-argument
 * overload uses the configured siteDr as the country, and siteId picks the region center for the
 * BackUpUrlByDrImpl strategy.
 */
package com.huawei.devecospace.commoncbb.grs.service.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.grs.GrsRequest;
import com.huawei.devecospace.commoncbb.grs.GrsResponse;
import com.huawei.devecospace.commoncbb.grs.bean.Constant;
import com.huawei.devecospace.commoncbb.grs.bean.GrsRequestBean;
import com.huawei.devecospace.commoncbb.grs.bean.GrsServerBean;
import com.huawei.devecospace.commoncbb.grs.cache.CacheState;
import com.huawei.devecospace.commoncbb.grs.cache.GrsCacheManager;
import com.huawei.devecospace.commoncbb.grs.service.GRSService;
import com.huawei.devecospace.commoncbb.grs.service.IBackUpUrl;
import com.huawei.space.trace.exception.MyException;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class GRSServiceImpl implements GRSService {
    /**
     * The pool below is also handed to each GrsRequest inside the submitted task, so the outer
     * task and whatever it submits share this cached pool, which adds threads as needed.
     */
    private static final Logger log = LoggerFactory.getLogger(GRSServiceImpl.class);

    // 异步访问GRS的线程池
    private static final ExecutorService TASKEXECUTOR = Executors.newCachedThreadPool();

    /**
     * 站点ID:中国
     */
    private static final int SITE_ID_CHINA = 1;

    /**
     * 站点ID:亚非拉
     */
    private static final int SITE_ID_ASIAN_AFRICAN_LATIN_AMERICAN = 5;

    /**
     * 站点ID:欧洲
     */
    private static final int SITE_ID_EUROPE = 7;

    /**
     * 站点ID:俄罗斯
     */
    private static final int SITE_ID_RUSSA = 8;

    /**
     * 锁
     */
    private final Object lock = new Object();

    /**
     * grs请求信息,key:应用名:country
     */
    private final Map<String, GrsRequestBean> grsRequestMap = new ConcurrentHashMap<>(Constant.INITIAL_CAPACITY);

    @Autowired
    private GrsServerBean serverBean;

    /**
     * 配置节点部署的地域中心
     */
    @Value("${siteDr:unknown}")
    private String siteDr;

    /**
     * 站点ID: china(CHINA), asian, african, latin american(AALA), europe(EU), russia
     */
    @Value("${siteID:-1}")
    private int siteId;

    /**
     * 静态方法，服务于其他模块直接获取GRS地址服务。
     * WARING！此方法不会访问服务远端！
     *
     * @param spValue     缓存地址
     * @param serviceName 服务名
     * @param key         地址类型
     * @return 获取指定GRS地址字符串 ，如果为空则为没有成功获取。
     */
    public static String getServiceNameUrl(String spValue, String serviceName, String key) {
        // Returns "" for an empty spValue, an absent service or an absent key. A non-object value
        // throws IllegalStateException, which is not caught.
        String serviceNameUrl = "";
        // Example: spValue {"core":{"apihost":"h"}} with serviceName core and key apihost yields
        // "h".
        if (StringUtils.isEmpty(spValue)) {
            return serviceNameUrl;
        }
        try {
            // SP存在
            JsonObject jsonObject = new JsonParser().parse(spValue).getAsJsonObject();

            // 从SP中根据服务名获取相应参数
            JsonElement jsonElement = jsonObject.get(serviceName);
            if (jsonElement == null) { // SP中没有此服务
                return serviceNameUrl;
            }

            // 获取key对应的请求地址信息
            JsonObject jsObject = jsonElement.getAsJsonObject();
            if (jsObject.has(key)) {
                serviceNameUrl = jsObject.get(key).getAsString();
            }
        } catch (JsonParseException e) {
            log.warn("Method{getServiceNameUrl} query url from SP occur an JSONException", e);
        }
        return serviceNameUrl;
    }

    /**
     * Returns the raw result JSON from the server, or "" when the shared request yields no
     * response or fails.
     */
    public String synGetUrlsFromServer(String country) {
        Optional<GrsResponse> response = getSyncServicesUrls(country);
        // 处理结果
        if (response.isPresent()) {
            return response.get().getResult();
        } else {
            return "";
        }
    }

    /**
     * Waits on the shared future. Cancellation, failure and interruption all end in
     * Optional.empty(); an interruption stays set on the thread.
     */
    public Optional<GrsResponse> getSyncServicesUrls(String country) {
        // 获取与该APP相关的GRS服务器信息
        String spUrlKey = serverBean.getGrsAppName();

        // future.get below has no timeout, so this thread waits as long as the shared task runs.
        Future<Optional<GrsResponse>> future = getOptionalFuture(country, spUrlKey);
        try {
            return future.get();
        } catch (CancellationException e) {
            log.warn("when check result, find CancellationException, check others", e);
        } catch (ExecutionException e) {
            log.warn("when check result, find ExecutionException, check others", e);
        } catch (InterruptedException e) {
            log.warn("when check result, find InterruptedException, check others", e);
            // Restores the interrupt flag that future.get cleared when it threw.
            Thread.currentThread().interrupt();
        }
        return Optional.empty();
    }

    /**
     * 异步读取GRS服务器地址
     */
    private Future<Optional<GrsResponse>> getOptionalFuture(String country, String spUrlKey) {
        Future<Optional<GrsResponse>> future;
        // Lookup and possible submit happen under one lock, so concurrent callers for the same key
        // get the same future instead of each starting a server request; the concurrent map alone
        // would not make this get-then-put atomic.
        synchronized (lock) {
            // 判断当前grsResponse是否可用
            GrsRequestBean hitGrsRequestBean = grsRequestMap.get(spUrlKey + ":" + country);

            // 获取GRS服务器信息
            future = getOptionalFuture(country, spUrlKey, hitGrsRequestBean);
        }
        return future;
    }

    // 获取GRS服务器信息
    private Future<Optional<GrsResponse>> getOptionalFuture(String country, String spUrlKey,
        GrsRequestBean hitGrsRequestBean) {
        Future<Optional<GrsResponse>> future;
        // A stored bean is reused only while it reports itself valid; otherwise a new request
        // replaces it under the same "appName:country" key.
        if (hitGrsRequestBean != null && hitGrsRequestBean.isValid()) { // 本地缓存
            future = hitGrsRequestBean.getFuture();
        } else { // 访问GRS服务器
            log.info("hitGrsRequestBean == null");
            future = TASKEXECUTOR.submit(new Callable<Optional<GrsResponse>>() {
                @Override
                public Optional<GrsResponse> call() {
                    // Built from this country, not the request key, so every application name
                    // shares the same serverBean settings.
                    return new GrsRequest(serverBean, country).submitExcutorTaskWithTimeout(TASKEXECUTOR);
                }
            });
            grsRequestMap.put(spUrlKey + ":" + country, new GrsRequestBean(future));
        }
        return future;
    }

    @Override
    public String synGetGrsUrl(String serviceName, String key, String countryCode, IBackUpUrl backUpUrlObj) {
        // A new CacheState starts as CACHE_UNAVAILABLE, so only a cache hit that is not yet
        // expired takes the early return below.
        CacheState cacheState = new CacheState();

        // 获取本地备用地址
        String localUrl = getUrlLocal(serviceName, key, countryCode, cacheState, backUpUrlObj);

        // 如果缓存未过期，则返回本地缓存地址
        boolean isUnexpired = cacheState.isUnexpired();
        log.info("cacheState.isUnexpired：{},localUrl:{}", isUnexpired, localUrl);
        if (isUnexpired) {
            log.info("get unexpired cache localUrl:{}", localUrl);
            return localUrl;
        }

        // 从远端获取地址
        String remoteUrl = getServiceNameUrl(synGetUrlsFromServer(countryCode), serviceName, key);
        // 如果不能从远端获取地址，则返回本地地址，如果远端地址获取则从远端获取
        if (!StringUtils.isEmpty(remoteUrl)) {
            log.info("get from remote server's remoteUrl {}", remoteUrl);
            return remoteUrl;
        } else {
            log.info("remoteUrl get failed, return localUrl:{}", localUrl);
            return localUrl;
        }
    }

    @Override
    public String synGetGrsUrl(String serviceName, String key, IBackUpUrl backUpUrlObj) {
        // siteDr defaults to "unknown", which getUrlLocal uses to keep the country strategy from
        // looking up a real country.
        return synGetGrsUrl(serviceName, key, siteDr, backUpUrlObj);
    }

    private String getUrlLocal(String serviceName, String key, String country, CacheState cacheState,
        IBackUpUrl backUpUrlObj) {
        String result = GrsCacheManager.getServiceUrl(serviceName, key, country, cacheState);
        // StringUtils.isEmpty covers both the null and the "" that GrsCacheManager.getServiceUrl
        // can return for a miss.
        if (!StringUtils.isEmpty(result)) {
            return result;
        }

        // 如果是开发者自定义的备用策略，使用开发者自定义的策略值
        // 防止开发者使用策略2,却忘记配置siteID
        if (backUpUrlObj instanceof BackUpUrlByCountryImpl && !country.equals("unknown")) { // 获取备用地址(国家)
            result = backUpUrlObj.getLocalUrl(serviceName, key, country);
        } else if (backUpUrlObj instanceof BackUpUrlByDrImpl && siteId != -1) { // 获取备用地址(地域中心)
            // E.g. siteId 7 gives "DR3"; an unlisted ID gives "", passed on unchanged.
            String drKey = getDrKeyBySiteId(siteId);
            result = backUpUrlObj.getLocalUrl(serviceName, key, drKey);
        } else if (!(backUpUrlObj instanceof BackUpUrlByDrImpl)) { // 自定义策略
            result = backUpUrlObj.getLocalUrl(serviceName, key, country);
            log.info("Use a custom backup strategy");
        }

        // 如果本地配置获取失败，则抛出异常
        if (StringUtils.isEmpty(result)) {
            log.error("fail to get grs backup url");
            throw new MyException(ErrorCode.GRS_BACKUP_FAIL, ErrorCode.GRS_BACKUP_FAIL.getMessage());
        }
        return result;
    }

    /**
     * 根据站点ID获取站点的key
     *
     * @param siteId 站点ID
     * @return 数据中心的key
     */
    private String getDrKeyBySiteId(int siteId) {
        // Maps site IDs 1, 5, 7 and 8 to "DR1" to "DR4"; any other value returns "".
        switch (siteId) {
            case SITE_ID_CHINA:
                return "DR1";
            case SITE_ID_ASIAN_AFRICAN_LATIN_AMERICAN:
                return "DR2";
            case SITE_ID_EUROPE:
                return "DR3";
            case SITE_ID_RUSSA:
                return "DR4";
            default:
                return "";
        }
    }
}

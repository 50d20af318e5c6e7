/*
 * Static entry point for tracing. Initializing the class starts one worker thread that drains a
 * shared queue, and trace() only places beans on that queue. getGrsReturnUrl caches one GRS result
 * per JSON root name and fetches it again when the cache entry is stale. setPublicProxy and
 * setConfig write into shared singletons, and setPublicProxy also tells both HTTP helpers to
 * rebuild either their proxy or their credentials.
 */
package com.huawei.space.trace;

import com.huawei.devecospace.commoncbb.grs.bean.GrsBean;
import com.huawei.space.trace.conf.Configuration;
import com.huawei.space.trace.conf.PublicProxy;
import com.huawei.space.trace.exception.GrsCounntryCodeError;
import com.huawei.space.trace.grs.GetUrlAddress;
import com.huawei.space.trace.http.GrsHttpUtil;
import com.huawei.space.trace.http.WiseEyeHttpUtil;
import com.huawei.space.trace.model.TraceDataBean;
import com.huawei.space.trace.security.StringUtils;
import com.huawei.space.trace.util.TraceFileUtils;
import com.huawei.space.trace.worker.WriteLocalTraceDataWorker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.core5.http.HttpHost;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 智能运维配置，获得得grs将日志并到日志目录中，同时以正确得proxy方式，调用eye将日志手动抓取
 * <p>
 *
 */
public class App {
    private static final Logger LOGGER = LoggerFactory.getLogger(App.class);
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int.
     */
    private static final int TIME_UNIT = 24 * 60 * 60 * 1000;
    /**
     * Keyed by GRS JSON root name; entries are replaced but never removed.
     */
    private static final Map<String, GrsBean> CACHE_ALL_GRS = new HashMap<>(16);
    /**
     * Unbounded queue shared with the writer worker, so adding never waits for space.
     */
    private static final LinkedBlockingQueue<TraceDataBean> QUEUE = new LinkedBlockingQueue<>();

    static {
        // Runs once, on first use of the class, so the consumer exists before any trace call.
        WriteLocalTraceDataWorker worker = new WriteLocalTraceDataWorker(QUEUE);
        new Thread(worker).start();
    }

    private App() {
    }

    /**
     * 用户可以设置日志写入位置，以及应用的服务名
     * @param localTargetPath 目标位置
     * @param serviceFlag  服务名
     */
    public static void setTraceFileSaveAddress(String localTargetPath, String serviceFlag) {
        TraceFileUtils.setSmartTraceConfig(localTargetPath, serviceFlag);
    }

    /**
     * 将traceDataBean放入buffer队列
     * @param traceData
     */
    public static void trace(TraceDataBean traceData) {
        LOGGER.info("traceData added to queue");
        // Adding a null bean makes LinkedBlockingQueue throw NullPointerException.
        QUEUE.add(traceData);
    }

    /**
     * 获取grs返回的url，结果按根标签缓存；缓存过期（默认一天）、url为空或国家代码变化时重新获取
     *
     * @param grsJsonRootName json的根标签
     * @param countryCode     国家代码
     * @param grsUrl          grsUrl组
     * @return grs返回的url
     */
    public static String getGrsReturnUrl(String grsJsonRootName, String countryCode, String[] grsUrl) throws GrsCounntryCodeError {
        // An empty URL array counts as missing, the same as null.
        if (StringUtils.isEmpty(grsJsonRootName) || StringUtils.isEmpty(countryCode) || grsUrl == null || grsUrl.length == 0) {
            throw new GrsCounntryCodeError("param exist null");
        }
        GetUrlAddress getUrlAddress = new GetUrlAddress();
        getUrlAddress.setUrlArray(grsUrl);
        GrsBean grsBean;
        // A missing key and a key mapped to null both lead to a fresh fetch.
        if (!CACHE_ALL_GRS.containsKey(grsJsonRootName)) {
            grsBean = getUrlAddress.createUploadUrl(grsJsonRootName, countryCode, grsUrl);
            CACHE_ALL_GRS.put(grsJsonRootName, grsBean);
        } else {
            grsBean = CACHE_ALL_GRS.get(grsJsonRootName);
            if (grsBean == null) {
                grsBean = getUrlAddress.createUploadUrl(grsJsonRootName, countryCode, grsUrl);
                CACHE_ALL_GRS.put(grsJsonRootName, grsBean);
            } else {
                long firstTime = grsBean.getUploadTime();
                // A save time of 0 means the one-day default. With upload time 1,000 and the
                // current time 86,401,001, the elapsed time is 86,400,001 ms, which is more than
                // 86,400,000, so the entry is fetched again.
                long cacheTime = grsBean.getSaveTime() == 0 ? TIME_UNIT : grsBean.getSaveTime();
                long currentRunTime = System.currentTimeMillis() - firstTime;
                // Refetches on an unset upload time, an expired entry, an empty or null URL, or a
                // different country code than the cached one.
                if (firstTime == 0 || currentRunTime > cacheTime || grsBean.getUrl() == null || grsBean.getUrl().equals("") || !grsBean.getCountryCode().equals(countryCode)) {
                    grsBean = getUrlAddress.createUploadUrl(grsJsonRootName, countryCode, grsUrl);
                    CACHE_ALL_GRS.put(grsJsonRootName, grsBean);
                }
            }
        }
        return grsBean.getUrl();
    }


    /**
     * Unchanged host and unchanged credentials do nothing. Any credential change stores both
     * values and calls changeCredentials, even when the host changed too. A host change alone
     * calls changeProxy.
     */
    public static void setPublicProxy(HttpHost publicProxy, UsernamePasswordCredentials usernamePasswordCredentials) {
        if (!PublicProxy.getInstance().isHttpHostChanged(publicProxy)) {
            if (PublicProxy.getInstance().isCredentialsChanged(usernamePasswordCredentials)) {
                PublicProxy.getInstance().setPublicProxy(publicProxy, usernamePasswordCredentials);
                GrsHttpUtil.changeCredentials();
                WiseEyeHttpUtil.changeCredentials();
            }
        } else {
            if (PublicProxy.getInstance().isCredentialsChanged(usernamePasswordCredentials)) {
                PublicProxy.getInstance().setPublicProxy(publicProxy, usernamePasswordCredentials);
                GrsHttpUtil.changeCredentials();
                WiseEyeHttpUtil.changeCredentials();
            } else {
                PublicProxy.getInstance().setPublicProxy(publicProxy, usernamePasswordCredentials);
                GrsHttpUtil.changeProxy();
                WiseEyeHttpUtil.changeProxy();
            }
        }
    }

    /**
     * The country code is stored as the final country code; all four values overwrite what the
     * singleton held.
     */
    public static void setConfig(String env, String countryCode, String appId, String appSecret) {
        Configuration configuration = Configuration.getInstance();
        configuration.setEnv(env);
        configuration.setFinalCountryCode(countryCode);
        configuration.setAppId(appId);
        configuration.setAppSecret(appSecret);
    }

}

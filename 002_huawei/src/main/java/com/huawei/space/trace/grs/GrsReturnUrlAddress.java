/*
 * Keeps one GrsBean, shared across all instances, as a cache of the upload address, and call
 * returns that address with a fixed path added. call asks GetUrlAddress for a new bean when the
 * cache was never filled, is older than its save time (one day when none was given), has no url,
 * or was made for another country code than the one now in Configuration.
 */
package com.huawei.space.trace.grs;

import com.huawei.devecospace.commoncbb.grs.bean.GrsBean;
import com.huawei.space.trace.conf.Configuration;

import java.util.concurrent.Callable;

/**
 * grs return url address
 *
 */
public class GrsReturnUrlAddress implements Callable {
    /**
     * getPublicGrsBean
     */
    private static GrsBean publicGrsBean = new GrsBean();

    /**
     * 获取grsBean
     * @return grsBean
     */
    public static GrsBean getPublicGrsBean() {
        return publicGrsBean;
    }

    /**
     * 设置grsBean
     * @param publicGrsBean grsBean
     */
    public static void setPublicGrsBean(GrsBean publicGrsBean) {
        GrsReturnUrlAddress.publicGrsBean = publicGrsBean;
    }

    @Override
    public Object call() {
        // 用来缓存grs返回的url
        String uploadUrl;
        // For example, with a saved time of 3600000 ms a bean fetched 3700000 ms ago is refreshed,
        // and a save time of 0 counts as 86400000 ms.
        final GetUrlAddress getUrlAddress = new GetUrlAddress();
        // 第一次拿到grs地址的时间
        long firstTime;
        // 本地缓存时间，默认为一天
        long cacheTime;
        // grs运行时间
        long currentRunTime;
        // 获取缓存的grs地址建立时间
        firstTime = getPublicGrsBean().getUploadTime();
        // 获取本地缓存时间
        cacheTime = getPublicGrsBean().getSaveTime() == 0 ? 86400000L : getPublicGrsBean()
                .getSaveTime();
        // grs运行时间
        currentRunTime = System.currentTimeMillis() - firstTime;
        // 如果获取时间戳默认为0，或者获取时间戳和缓存时间比较超过了缓存时间，都需要重新获取grs的数值
        if (firstTime == 0L || (currentRunTime > cacheTime) || getPublicGrsBean().getUrl() == null || getPublicGrsBean()
                .getUrl()
                .equals("") || !getPublicGrsBean().getCountryCode().equals(
                        Configuration.getInstance().getFinalCountryCode())) {
            // 重新获取url地址
            setPublicGrsBean(getUrlAddress.createUploadUrl());
        }
        // 拿到uri地址
        uploadUrl = getPublicGrsBean().getUrl();
        // url拼接
        if (uploadUrl != null) {
            // 拼接url
            uploadUrl += "/common/hmshimaintqrt";
        }
        // Null when the refresh also found no url; otherwise the ROOT address followed by
        // /common/hmshimaintqrt.
        return uploadUrl;
    }
}

package com.huawei.space.trace.grs;

import com.huawei.space.trace.conf.Configuration;
import com.huawei.space.trace.module.GrsBean;

import java.util.concurrent.Callable;

public class GrsReturnUrlAddress implements Callable {
    /**
     * Shared by all instances and threads. It starts with uploadTime 0, so the first call always
     * fetches.
     */
    private static GrsBean publicGrsBean = new GrsBean();

    /**
     * getGrs Bean
     * @return the cached GRS bean
     */
    public static GrsBean getPublicGrsBean() {
        return GrsReturnUrlAddress.publicGrsBean;
    }

    /**
     * set GrsBean
     * @param publicGrsBean the GRS bean to cache
     */
    public static void setPublicGrsBean(GrsBean publicGrsBean) {
        GrsReturnUrlAddress.publicGrsBean = publicGrsBean;
    }

    /**
     * Returns the upload url, refreshing the cached GRS bean when it is expired or invalid.
     *
     * @return the upload url, or null if none is known
     */
    @Override
    public Object call() {
        GetUrlAddress getUrlAddress = new GetUrlAddress();
        String getTrueUrL = null;
        long firstTime = getPublicGrsBean().getUploadTime();
        // A saveTime of 0 falls back to 86400000 ms, which is 24 hours.
        long cacheTime = (getPublicGrsBean().getSaveTime() == 0)? 86400000:getPublicGrsBean().getSaveTime();
        long currentRunTime = System.currentTimeMillis() - firstTime;
        // Refetches when the bean was never fetched, has expired, has an empty url, or was fetched
        // for another country code.
        if (firstTime == 0 || currentRunTime > cacheTime || getPublicGrsBean().getUrl() == null
                || getPublicGrsBean().getUrl().equals("")
                || !getPublicGrsBean().getCountryCode().equals(Configuration.getInstance().getFinalCountryCode())){
            setPublicGrsBean(getUrlAddress.createUploadUrl());
        }
        getTrueUrL = getPublicGrsBean().getUrl();
        if (getTrueUrL != null) {
            // For example, root "u" becomes "u/common/hmshimaintqrt". A null url stays null.
            getTrueUrL += "/common/hmshimaintqrt";
        }
        return getTrueUrL;
    }
}

/*
 * Pairs a pending Future of an optional GrsResponse with its creation time, so callers can check
 * whether the request is still recent.
 */
package com.huawei.devecospace.commoncbb.grs.bean;

import com.huawei.devecospace.commoncbb.grs.GrsResponse;

import java.util.Optional;
import java.util.concurrent.Future;

/**
 * GrsRequestBean用来标记获取grs请求的信息.
 */
public class GrsRequestBean {
    private static final long REQUEST_BLOCK_TIME = 1000L;
    private final Future<Optional<GrsResponse>> future;
    private final long timeStamp;

    public GrsRequestBean(Future<Optional<GrsResponse>> future, long timeStamp) {
        this.future = future;
        this.timeStamp = timeStamp;
    }

    public GrsRequestBean(Future<Optional<GrsResponse>> future) {
        // Stamps the request with the current time.
        this(future, System.currentTimeMillis());
    }

    public Future<Optional<GrsResponse>> getFuture() {
        return future;
    }

    /**
     * 判断是否在某个时间内.
     *
     * @return true or false
     */
    public boolean isValid() {
        // For example, with timeStamp 5000, a check at 6000 gives 1000 and returns true, while one
        // at 6001 returns false.
        return System.currentTimeMillis() - timeStamp <= REQUEST_BLOCK_TIME;
    }
}

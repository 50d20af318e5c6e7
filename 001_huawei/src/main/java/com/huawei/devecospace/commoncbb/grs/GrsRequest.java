/*
 * Queries every configured GRS base URL in parallel for one country and returns the first
 * successful answer. Each task gets its URL, its index and a callback into one queue shared by all
 * tasks, and the calling thread drains that queue against a single deadline. Only a successful
 * response reaches GrsCacheManager, and every task is cancelled before the method returns.
 */
package com.huawei.devecospace.commoncbb.grs;

import com.huawei.devecospace.commoncbb.grs.bean.GrsServerBean;
import com.huawei.devecospace.commoncbb.grs.cache.GrsCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GrsRequest向配置的所有GRS服务器并发查询一个国家的服务地址。
 */
public class GrsRequest {
    private static final Logger log = LoggerFactory.getLogger(GrsRequest.class);

    private static final String ISSUE_COUNTRY = "?issue_country=";

    private final GrsServerBean serverBean;

    private final String country;

    public GrsRequest(GrsServerBean serverBean, String country) {
        this.serverBean = serverBean;
        this.country = country;
    }

    /**
     * Sends one request per base URL (base URL + query endpoint + ?issue_country=) and takes the
     * first successful answer within grs_query_timeout seconds; it updates the cache of the country.
     * Requests still running then are cancelled.
     *
     * @param executorService 执行请求的线程池
     * @return 第一个成功的响应；全部失败或超时为空
     */
    public Optional<GrsResponse> submitExcutorTaskWithTimeout(ExecutorService executorService) {
        List<String> baseUrls = serverBean.getGrsBaseUrl();
        if (baseUrls == null || baseUrls.isEmpty()) {
            log.warn("no grs base url configured");
            return Optional.empty();
        }
        BlockingQueue<GrsResponse> responses = new LinkedBlockingQueue<>();
        List<Future<GrsResponse>> futures = new ArrayList<>();
        for (int i = 0; i < baseUrls.size(); i++) {
            // E.g. country "CN" makes each URL end in the query endpoint followed by
            // "?issue_country=CN".
            String url = baseUrls.get(i) + serverBean.getGrsQueryEndpoint() + ISSUE_COUNTRY + country;
            futures.add(executorService.submit(new RequestCallable(url, i, responses::offer)));
        }
        // The deadline is fixed once, so the timeout bounds the whole wait and not each poll; e.g.
        // a timeout of 5 gives now plus 5000 ms.
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(serverBean.getGrsQueryTimeout());
        try {
            for (int answered = 0; answered < futures.size(); answered++) {
                // The wait shrinks as time passes; once the deadline is past, poll with a
                // non-positive wait returns null at once if the queue is empty.
                GrsResponse response = responses.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (response == null) {
                    log.warn("grs query timeout");
                    break;
                }
                // A failed response only uses up one of the expected answers; the loop ends after
                // one answer per task.
                if (response.getIsSuccess() == GrsResponse.SUCCESS) {
                    GrsCacheManager.updateCacheFromServer(response, country);
                    return Optional.of(response);
                }
            }
        } catch (InterruptedException e) {
            log.warn("grs query interrupted", e);
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        } finally {
            // Tasks still running are interrupted; finished futures ignore cancel.
            futures.forEach(future -> future.cancel(true));
        }
        return Optional.empty();
    }
}

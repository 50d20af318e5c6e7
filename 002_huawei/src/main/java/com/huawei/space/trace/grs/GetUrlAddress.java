/*
 * Finds the upload server address by asking a list of GRS servers one after another, each request
 * running on a thread pool as a GrsRequestCallabel task. The server list is read from the
 * comma-separated GRS url property the first time it is needed and is then cached. createUploadUrl
 * waits up to two seconds on each request and stops at the first bean with a url. If none comes in
 * time, checkResponse waits again, up to forty seconds each, on the requests kept in the shared
 * futures list. The synchronized method stops two calls from clearing and filling that list at
 * once.
 */
package com.huawei.space.trace.grs;

import com.huawei.devecospace.commoncbb.grs.bean.GrsBean;
import com.huawei.space.trace.conf.CommonProperties;
import com.huawei.space.trace.conf.Configuration;
import com.huawei.space.trace.conf.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取华为服务器地址
 *
 */
public class GetUrlAddress {
    private static final Logger logger = LoggerFactory.getLogger(GetUrlAddress.class);

    private static final String TAG = GetUrlAddress.class.getSimpleName();

    /**
     * grs请求默认获取这个字段
     */
    private static final String DEFAULT_TRACESERVICE_JSONNAME = "com.huawei.devecostudio.tracelog";

    /**
     * grs服务器地址
     */
    private String[] urlArray;

    /**
     * 多线程请求的结果
     */
    private final ArrayList<Future<GrsBean>> futures = new ArrayList<>();

    /**
     * 多线程阻塞时间为2s
     */
    private final long blockTime = 2L;

    /**
     * 获取服务器地址
     *
     * @return 返回服务器地址合集
     */
    public String[] getUrlArray() {
        // The property is read and split only while no list is cached, so a list given through
        // setUrlArray is kept; for example "a,b" gives the servers a and b.
        if (null == urlArray || urlArray.length == 0) {
            // 获取配置文件中的服务器地址，存入url数组
            final String urlString = CommonProperties.getProperty(Constants.GRS_URL);
            urlArray = urlString.split(",");
        }
        // Callers get a copy, so changing it does not alter the cached list.
        return Arrays.copyOf(urlArray, urlArray.length);
    }

    public void setUrlArray(String[] urlArray) {
        this.urlArray = Arrays.copyOf(urlArray, urlArray.length);
    }

    /**
     * @return GrsBean
     */
    public GrsBean createUploadUrl() {
        // Uses the fixed service key, the country code from the shared Configuration and the
        // cached server list.
        return createUploadUrl(DEFAULT_TRACESERVICE_JSONNAME, Configuration.getInstance().getFinalCountryCode(),
                getUrlArray());
    }

    /**
     * 依次请求grs服务器获取上传地址
     *
     * @param grsJsonRootName
     * @param countryCode     国家码
     * @param grsUrl          服务器组
     * @return GrsBean
     */
    public synchronized GrsBean createUploadUrl(String grsJsonRootName, String countryCode, String[] grsUrl) {
        // With an empty server list no request is made, and the result is the new empty bean from
        // checkResponse.
        GrsBean grsBean = new GrsBean();
        // Only this call's requests are checked below.
        futures.clear();
        // 线程池
        final ExecutorService taskExecutor = Executors.newCachedThreadPool();
        // 遍历url数组进行请求
        for (int i = 0; i < grsUrl.length; i++) {
            /*
             * 当拿到结果的时候，就不循环了，中断标志位为true，跳出当前循环
             */
            boolean needBreak = false;
            // 拼接国家码
            String url = grsUrl[i] + "?issue_country=" + countryCode;
            logger.info("createUploadUrl,url:{}, grsJsonRootName:{}, countryCode:{}", url, grsJsonRootName, countryCode);
            // 如果url为空，则跳过此次循环
            if (grsUrl[i] == null || grsUrl[i].equals("")) {
                // A null or empty entry is skipped, and its index is not passed to any task.
                continue;
            }
            try {
                // Each task gets its position i, so the returned bean records which server
                // answered.
                final Future<GrsBean> future = taskExecutor.submit(
                        new GrsRequestCallabel(url, i, grsJsonRootName, countryCode));
                // 记录所有请求，便于后续检查结果
                futures.add(future);
                // Waits at most two seconds; after a timeout the task keeps running, the next
                // server is tried, and grsBean keeps the value from the last request that
                // returned.
                grsBean = future.get(blockTime, TimeUnit.SECONDS);
                // 返回正确结果，结束循环
                if (grsBean != null && grsBean.getUrl() != null) {
                    // A bean with a url stops the loop; a bean without one, which is what a failed
                    // request returns, lets the next server be tried.
                    needBreak = true;
                }
            } catch (final CancellationException e) {
                // 当任务被取消时会catch
                logger.warn("{} the computation was cancelled,{}", TAG, e.getMessage());
                // A cancelled or interrupted wait also stops the loop, and the method goes on to
                // test the result kept so far.
                needBreak = true;
            } catch (final ExecutionException e) {
                // 当线程内部正常报错会catch
                logger.warn("{} the computation threw an ExecutionException,{}", TAG, e.getMessage());
            } catch (final InterruptedException e) {
                // 当线程内部被中断会catch
                logger.warn("{} the current thread was interrupted while waiting,{}", TAG, e.getMessage());
                needBreak = true;
            } catch (final TimeoutException e) {
                // 当阻塞超时的时候循环会catch
                logger.warn("{} the wait timed out", TAG);
            }
            if (needBreak) {
                logger.info("{} needBreak is true so need break current circulation", TAG);
                break;
            }
        }
        // With a usable url the pool is shut down at once; unfinished tasks for earlier servers
        // still run to their end.
        if (grsBean != null && grsBean.getUrl() != null && !grsBean.getUrl().equals("")) {
            // Needs a non-empty url, a stricter test than the loop's; an empty url string falls
            // through to checkResponse.
            taskExecutor.shutdown();
            return grsBean;
        }
        // Otherwise waits longer on every request this call started.
        grsBean = checkResponse();
        // 关闭线程池
        taskExecutor.shutdown();
        return grsBean;
    }

    /**
     * @return GrsBean
     */
    private GrsBean checkResponse() {
        // Goes through the futures in the order the servers were asked and returns the first bean
        // with a non-empty url; the test sits at the top of the loop, so the last future's result
        // is returned without it.
        GrsBean grsBeanResult = new GrsBean();
        final int futureSize = futures.size();
        for (int i = 0; i < futureSize; i++) {
            if (grsBeanResult != null && grsBeanResult.getUrl() != null && !grsBeanResult.getUrl().equals("")) {
                return grsBeanResult;
            }
            // A finished future returns at once, but a running one gets up to forty seconds, so
            // three pending requests can block this call for up to 120 seconds.
            try {
                // 这里等待时间设置长一些
                grsBeanResult = futures.get(i).get(40, TimeUnit.SECONDS);
            } catch (final CancellationException e) {
                logger.warn("when check grs result, find CancellationException, check others,{}", e.getMessage());
            } catch (final ExecutionException e) {
                logger.warn("when check grs result, find ExecutionException, check others,{}", e.getMessage());
            } catch (final InterruptedException e) {
                logger.warn("when check grs result, find InterruptedException, check others,{}", e.getMessage());
            } catch (final TimeoutException e) {
                logger.warn("when check grs result, find TimeoutException, cancel current request task");
                // A task that still has not answered is cancelled with interruption, and the loop
                // goes on to the next one.
                if (!futures.get(i).isCancelled()) {
                    futures.get(i).cancel(true);
                }
            }
        }
        // When no future gives a url, this is the last bean any future returned, or the new empty
        // bean if none returned.
        return grsBeanResult;
    }
}

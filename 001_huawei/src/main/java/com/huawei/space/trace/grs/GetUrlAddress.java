package com.huawei.space.trace.grs;

import com.huawei.space.trace.conf.CommonProperties;
import com.huawei.space.trace.conf.Configuration;
import com.huawei.space.trace.conf.Constants;
import com.huawei.space.trace.module.GrsBean;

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
 * Trace log URL table iterator
 *
 */
public class GetUrlAddress {
    private static final Logger logger = LoggerFactory.getLogger(GetUrlAddress.class);

    private static final String TAG = GetUrlAddress.class.getSimpleName();

    private static final String DEFAULT_TRACESERVICE_JSONNAME = "com.huawei.devecostudio.tracelog";

    /**
     * Kept for the life of this instance. checkResponse revisits every future added so far,
     * including those from earlier calls.
     */
    private final ArrayList<Future<GrsBean>> futures = new ArrayList<>();

    private final long blockTime = 2;

    private String[] urlArray;


    /**
     * Loaded lazily on the first call, or when the array is empty. For example, "a,b" splits into
     * two entries. A copy is returned, so callers cannot change the cached array.
     */
    public String[] getUrlArray() {
        if (null == urlArray || urlArray.length == 0) {
            String urlString = CommonProperties.getProperty(Constants.GRS_URL);
            urlArray = urlString.split(",");
        }
        return Arrays.copyOf(urlArray, urlArray.length);

    }

    public void setUrlArray(String[] urlArray) {
        this.urlArray = Arrays.copyOf(urlArray, urlArray.length);
    }

    public GrsBean createUploadUrl() {
        return createUploadUrl(DEFAULT_TRACESERVICE_JSONNAME, Configuration.getInstance().getFinalCountryCode(),
                getUrlArray());
    }

    /**
     * Tries the addresses in order and waits up to blockTime seconds for each. The first bean with
     * a non-null url ends the loop. A request that times out keeps running, and checkResponse may
     * still collect its result.
     */
    public synchronized GrsBean createUploadUrl(String grsJsonRootName, String countryCode, String[] grsUrl) {
        GrsBean grsBean = new GrsBean();
        ExecutorService taskExecutor = Executors.newCachedThreadPool();
        for (int i = 0; i < grsUrl.length; i++) {
            boolean needBreak = false;
            // For example, address "u" with country CN becomes "u?issue_country=CN".
            String url = grsUrl[i] + "?" + "issue_country=" + countryCode;
            logger.info("createUploadUrl,url:{}, grsJsonRootName:{}, countryCode:{}",
                    url, grsJsonRootName, countryCode);
            if (null == url || url.equals("")) {
                continue;
            }
            try {
                Future<GrsBean> future = taskExecutor.submit(new GrsRequestCallabel(url,i,grsJsonRootName,countryCode));

                futures.add(future);

                grsBean = future.get(blockTime, TimeUnit.SECONDS);
                if (grsBean != null && grsBean.getUrl() != null) {
                    needBreak = true;
                }

            } catch (CancellationException e) {
                // Cancellation or interruption stops the loop. An execution failure or a timeout
                // moves on to the next address.
                logger.warn("{} the computation was cancelled", TAG, e.getMessage());
                needBreak = true;
            } catch (ExecutionException e) {
                logger.warn("{} the computation threw an ExecutionException", TAG, e.getMessage());
            } catch (InterruptedException e) {
                logger.warn("{} the current thread was interrupted while waiting", TAG, e.getMessage());
                needBreak = true;
            } catch (TimeoutException e) {
                logger.warn("{} the wait timed out", TAG);
            }

            if (needBreak) {
                logger.info("{} needBreak is true so need break current circulation", TAG);
                break;
            }
        }
        // Only a non-empty url returns at once. An empty string still falls through to the longer
        // wait.
        if (grsBean != null && grsBean.getUrl() != null && !grsBean.getUrl().equals("")) {
            return grsBean;
        }
        grsBean = checkResponse();

        taskExecutor.shutdown();

        return grsBean;

    }

    /**
     * Waits up to 40 s on each future in submission order and returns the first non-empty url. A
     * future that times out is cancelled with an interrupt. If none succeeds, the last bean
     * obtained is returned.
     */
    private GrsBean checkResponse() {
        GrsBean grsBeanResult = new GrsBean();
        int futureSize = futures.size();
        for (int i = 0; i < futureSize; i++) {
            if (grsBeanResult != null && grsBeanResult.getUrl() != null && !grsBeanResult.getUrl().equals("")) {
                return grsBeanResult;
            }
            try {
                grsBeanResult = futures.get(i).get(40, TimeUnit.SECONDS);
            } catch (CancellationException e) {
                logger.warn("{} when check result, find CancellationException, check others", TAG, e.getMessage());
            } catch (ExecutionException e) {
                logger.warn("{} when check result, find ExecutionException, check others", TAG, e.getMessage());
            } catch (InterruptedException e) {
                logger.warn("{} when check result, find InterruptedException, check others", TAG, e.getMessage());
            } catch (TimeoutException e) {
                logger.warn("{} when check result, find TimeoutException, cancel current request task", TAG);
                if (!futures.get(i).isCancelled()) {
                    futures.get(i).cancel(true);
                }
            }
        }
        return grsBeanResult;
    }

}

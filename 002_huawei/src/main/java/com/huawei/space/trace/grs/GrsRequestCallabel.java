/*
 * Performs one GET request to a GRS server and turns the answer into a GrsBean, run as a task on
 * the thread pool of GetUrlAddress. It records the HTTP status, a cache lifetime from the
 * Cache-Control max-age directive on a 200 answer, and, when the JSON body has isSuccess equal to
 * "1", the ROOT address with the success time and country code. IO and entity parse failures are
 * logged and a bean without a url is returned, which the caller treats as no answer. An IO failure
 * also logs whether the shared PublicProxy host and credentials are set.
 */
package com.huawei.space.trace.grs;

import com.alibaba.fastjson.JSONObject;
import com.huawei.devecospace.commoncbb.grs.bean.GrsBean;
import com.huawei.space.trace.conf.PublicProxy;
import com.huawei.space.trace.http.GrsHttpUtil;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 多线程去请求url
 *
 */
public class GrsRequestCallabel implements Callable<GrsBean> {
    private static final Logger LOG = LoggerFactory.getLogger(GrsRequestCallabel.class);

    /**
     * Group 1 holds the digit run after max-age=, and find() is used so the directive may sit
     * anywhere in the header value.
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    /**
     * url
     */
    private String httpGetRequestUrl;

    /**
     * url数组是个组，严格按照顺序下标
     */
    private int index;

    /**
     * 请求Grs服务器url返回的正确地址需要放入的字段
     */
    private String grsJsonRootName;

    /**
     * countryCode
     */
    private String countryCode;

    /**
     * grsBean
     */
    private GrsBean grsBean;

    /**
     * GrsRequestCallabel
     *
     * @param httpGetRequestUrl httpGetRequestUrl
     * @param index 服务器数组中的哪个index
     */
    public GrsRequestCallabel(String httpGetRequestUrl, int index, String grsJsonRootName, String countryCode) {
        this.httpGetRequestUrl = httpGetRequestUrl;
        this.index = index;
        this.grsJsonRootName = grsJsonRootName;
        this.countryCode = countryCode;
    }

    @Override
    public GrsBean call() {
        // A fresh bean per call, so a task that is run again carries over no fields from an
        // earlier run.
        this.grsBean = new GrsBean();
        // 获取httpClient
        HttpClient httpClient = GrsHttpUtil.getHttpClient(httpGetRequestUrl);
        if (httpClient == null) {
            LOG.warn("get httpclient failed!");
            // Without a client no request is made, and the bean comes back with neither a status
            // nor an index.
            return grsBean;
        }
        // 创建get请求对象
        HttpGet get = new HttpGet(httpGetRequestUrl);
        // 拿到请求的返回值
        try (CloseableHttpResponse response = (CloseableHttpResponse) httpClient.execute(get)) {
            // 获取response的实体
            HttpEntity entity = response.getEntity();
            // 获取响应码
            final int responseCode = response.getCode();
            // The status is stored for any code, not only for 200.
            grsBean.setResponsCode(responseCode);
            // 遍历返回值
            if (responseCode == 200) {
                Header[] headerArray = response.getHeaders();
                for (Header header : headerArray) {
                    // 获取缓存时间; header names are case-insensitive
                    if (header.getName().equalsIgnoreCase("Cache-Control") && !header.getValue().contains("no-store")) {
                        String maxAgeString = header.getValue();
                        // For example, "max-age=3600" and "private, max-age=3600, must-revalidate"
                        // both give "3600". Without a max-age directive the save time stays unset.
                        Matcher maxAgeMatcher = MAX_AGE.matcher(maxAgeString);
                        if (maxAgeMatcher.find()) {
                            // Seconds become milliseconds in int arithmetic, so 3600 gives
                            // 3600000; a max-age above 2147483 seconds wraps around.
                            grsBean.setSaveTime(Integer.parseInt(maxAgeMatcher.group(1)) * 1000);
                        }
                        // Only the first Cache-Control header without no-store is used; a header
                        // with no-store is skipped and the search goes on.
                        break;
                    }
                }
            }
            // The body is read for any status code, not only for 200.
            if (entity != null) {
                // 获取返回的结果
                final String responseBody = EntityUtils.toString(entity);
                // 转为jsonObject对象
                JSONObject jsonObject = JSONObject.parseObject(responseBody);
                // 拿到jsonObject对象下面的isSuccess字段判断，1为成功; an empty body counts as failed
                String isSuccess = jsonObject == null ? null : jsonObject.getString("isSuccess");
                // 如果为1，代表成功
                if ("1".equals(isSuccess)) {
                    // 获取到正确的url后，记录获取成功的时间戳
                    final long firstTime = System.currentTimeMillis();
                    grsBean.setUploadTime(firstTime);
                    // 用传入的key从services中取出子json对象，然后取其中的ROOT字段中的value
                    JSONObject services = jsonObject.getJSONObject("services");
                    // Any missing level (services, the service key or ROOT) leaves the url null,
                    // which callers treat as no answer.
                    JSONObject service = services == null ? null : services.getJSONObject(grsJsonRootName);
                    String rootUrl = service == null ? null : service.getString("ROOT");
                    // The url is the ROOT value under services.<grsJsonRootName>.
                    grsBean.setUrl(rootUrl);
                    grsBean.setCountryCode(countryCode);
                }
                // 释放entity
                EntityUtils.consume(entity);
            }
        } catch (IOException e) {
            // Network and protocol failures end here, and the bean keeps any fields set before the
            // failure.
            LOG.info("get grs bean failed : {}", e.getMessage());
            printProxyInfo();
        } catch (ParseException e) {
            LOG.info("parse http entity failed : {}", e.getMessage());
        }
        // The index is set on every path that reaches this line, including the caught failures.
        grsBean.setIndex(index);
        return grsBean;
    }

    /**
     * Logs which parts of the shared proxy setting are present; the warning fires when either the
     * host or the credentials are missing, and the last line is logged every time.
     */
    private void printProxyInfo() {
        if (PublicProxy.getInstance().getUsernamePasswordCredentials() != null) {
            LOG.info("public proxy user is exist!");
        }
        if (PublicProxy.getInstance().getHttpHost() != null) {
            LOG.info("public proxy is exist!");
        }
        if (PublicProxy.getInstance().getUsernamePasswordCredentials() == null
                || PublicProxy.getInstance().getHttpHost() == null) {
            LOG.warn("proxy is not exist!");
        }
        LOG.warn("GRS request failed!");
    }
}

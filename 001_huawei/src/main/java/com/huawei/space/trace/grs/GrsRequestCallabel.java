package com.huawei.space.trace.grs;

import com.alibaba.fastjson.JSONObject;
import com.huawei.space.trace.conf.PublicProxy;
import com.huawei.space.trace.http.GrsHttpUtil;
import com.huawei.space.trace.module.GrsBean;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends one GET to one GRS address. A network failure is logged and still yields a bean without a
 * url. Other runtime errors reach the Future as an ExecutionException.
 */
public class GrsRequestCallabel implements Callable<GrsBean> {

    private static final Logger LOG = LoggerFactory.getLogger(GrsRequestCallabel.class);

    private GrsBean grsBean;

    private String httpGetRequestUrl;

    private int index;

    private String grsReturnUrl;

    private String countryCode;

    public GrsRequestCallabel(String httpGetRequestUrl,int index, String grsReturnUrl,
                              String countryCode){
        this.httpGetRequestUrl = httpGetRequestUrl;
        this.index = index;
        this.grsReturnUrl = grsReturnUrl;
        this.countryCode = countryCode;
    }
    /**
     * Requests the GRS address and fills a bean with the returned upload url.
     *
     * @return the filled GRS bean
     */
    @Override
    public GrsBean call() {
        grsBean = new GrsBean();
        HttpClient httpClient = GrsHttpUtil.getHttpClient(httpGetRequestUrl);
        // This early return skips setIndex.
        if (httpClient == null) {
            LOG.warn("get httpclient failed!");
            return grsBean;
        }
        HttpGet get = new HttpGet(httpGetRequestUrl);
        try (CloseableHttpResponse response = (CloseableHttpResponse) httpClient.execute(get);) {
            HttpEntity entity = response.getEntity();

            int responsCode = response.getStatusLine().getStatusCode();
            grsBean.setResponsCode(responsCode);
            if (responsCode == 200) {
                Header[] headerArray = response.getAllHeaders();
                for (Header header : headerArray) {
                    // Only the first Cache-Control header without "no-store" is used, read as
                    // key=value. For example, "max-age=3600" gives 3600 s, stored as 3600000 ms.
                    if (!header.getName().equals("Cache-Control") ||
                            header.getValue().contains("no-store")){
                        continue;
                    }
                    String maxAgeString = header.getValue();
                    String maxAgeKey = maxAgeString.substring(0,maxAgeString.indexOf("="));
                    String trueMaxAge = maxAgeString.substring(maxAgeKey.length()+1);
                    grsBean.setSaveTime(Integer.parseInt(trueMaxAge)*1000);
                    break;
                }
            }
            // The body is parsed whatever the status code.
            if (entity != null) {
                String allSplitString = EntityUtils.toString(entity);
                JSONObject jsonObject = JSONObject.parseObject(allSplitString);
                String isSuccess = jsonObject.getString("isSuccess");
                // Only "1" counts as success. The url is read from services.<grsReturnUrl>.ROOT.
                if (isSuccess.equals("1")) {
                    // GrsReturnUrlAddress measures the cache age from this fetch time.
                    long firstTime = System.currentTimeMillis();
                    grsBean.setUploadTime(firstTime);
                    String traceLogTitle = jsonObject.getJSONObject("services").
                            getJSONObject(grsReturnUrl).getString("ROOT");
                    grsBean.setUrl(traceLogTitle);
                    grsBean.setCountryCode(countryCode);
                }
                EntityUtils.consume(entity);
            }
        } catch (IOException e) {
            // Logs only whether a proxy host or credentials are set, never their values.
            printProxyInfo();
        }
        grsBean.setIndex(index);
        return grsBean;
    }

    private void printProxyInfo() {
        if (PublicProxy.getInstance().getUsernamePasswordCredentials() != null) {
            LOG.info("public proxy user is exist!");
        }

        if (PublicProxy.getInstance().getHttpHost() != null) {
            LOG.info("public proxy is exist!");
        }


        if (PublicProxy.getInstance().getUsernamePasswordCredentials() == null ||
                PublicProxy.getInstance().getHttpHost() == null) {
            LOG.warn("proxy is not exist!");
        }

        LOG.warn("GRS request failed!");
    }

}

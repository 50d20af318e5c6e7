/*
 * Builds the Spring bean named grsServerBean from a JSON file on the classpath whose name comes
 * from the grs.config property. getGrsServerBean calls buildGrsResource to parse the file, reads
 * the grs_server object, copies its grs_base_url array into a list, fills the query endpoint with
 * the grs.appname value and reads the integer timeout. A JsonParseException or IOException is
 * logged and yields an empty GrsServerBean; other runtime errors, such as a missing key, are not
 * caught here.
 */
package com.huawei.devecospace.commoncbb.grs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.devecospace.commoncbb.grs.bean.GrsServerBean;
import com.huawei.devecospace.commoncbb.util.SpringBeanUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

/**
 * GrsServerConfigMgr负责读取 GRS 配置文件，提供 GRS 服务器配置信息。
 */
@Component
public class GrsServerConfigMgr {
    private static final Logger log = LoggerFactory.getLogger(GrsServerConfigMgr.class);

    private static final String GRS_SERVER = "grs_server";

    private static final String GRS_BASE_URL = "grs_base_url";

    private static final String GRS_QUERY_ENDPOINT = "grs_query_endpoint";

    private static final String GRS_QUERY_TIMEOUT = "grs_query_timeout";

    /**
     * Literal placeholder inside grs_query_endpoint that gets replaced with appName.
     */
    private static final String GRS_APP_NAME = "$grs_app_name";

    private static final String GRS_SERVER_CONFIG_NAME = "classpath:";

    /**
     * Comes from grs.appname and is used both as the bean's app name and as the endpoint
     * placeholder value.
     */
    @Value("${grs.appname}")
    private String appName;

    @Value("${grs.config}")
    private String configName;

    /**
     * 读取GRS配置并构建GrsServerBean，读取失败时返回空的GrsServerBean.
     *
     * @return GrsServerBean服务器信息
     */
    @Bean(name = "grsServerBean")
    public GrsServerBean getGrsServerBean() {
        try {
            JsonObject jsonObject = buildGrsResource();
            JsonObject jsObjectGrsServer =
                    jsonObject.get(GRS_SERVER).getAsJsonObject();
            JsonArray baseurlJSONArray = jsObjectGrsServer.get(GRS_BASE_URL)
                    .getAsJsonArray();
            List<String> grsBaseUrl = new ArrayList<>();
            if (baseurlJSONArray != null && baseurlJSONArray.size() > 0) {
                for (int i = 0; i < baseurlJSONArray.size(); i++) {
                    // Each array element is read with getAsString, so entries are expected to be
                    // JSON primitives; order is kept as in the file.
                    grsBaseUrl.add(baseurlJSONArray.get(i).getAsString());
                }
            }
            GrsServerBean grsServerBean = new GrsServerBean();
            grsServerBean.setGrsBaseUrl(grsBaseUrl);
            grsServerBean.setGrsAppName(appName);

            String grsQueryEndpoint = jsObjectGrsServer.get(GRS_QUERY_ENDPOINT)
                    .getAsString();
            // String.replace matches literal text, so the '$' is not a regex anchor, and every
            // occurrence is replaced; for example "/query/$grs_app_name" with appName "demo"
            // becomes "/query/demo".
            grsServerBean.setGrsQueryEndpoint(grsQueryEndpoint
                    .replace(GRS_APP_NAME, appName));

            // getAsInt throws if the value is not numeric, and that exception is not one of those
            // caught below.
            int grsQueryTimeout = jsObjectGrsServer.get(GRS_QUERY_TIMEOUT)
                    .getAsInt();
            grsServerBean.setGrsQueryTimeout(grsQueryTimeout);
            return grsServerBean;
        } catch (JsonParseException | IOException e) {
            log.error("init GRS Config error.", e);
        }
        // Reached only after a caught failure; grsBaseUrl and the strings are null and the timeout
        // is 0, unlike the success path, where the list is at least empty.
        return new GrsServerBean();
    }

    /**
     * 从classpath读取配置文件并解析为JsonObject.
     *
     * @return 解析得到的JsonObject
     * @throws IOException IO异常
     */
    private JsonObject buildGrsResource() throws IOException {
        // The classpath: prefix makes configName resolve against the classpath, e.g. grs.json
        // becomes classpath:grs.json.
        Resource resource = SpringBeanUtil.getResources(GRS_SERVER_CONFIG_NAME + configName);
        FileInputStream fileInputStream = null;
        InputStreamReader infileReader = null;
        try {
            // Resource.getFile needs the resource to exist as a real file; otherwise it throws an
            // IOException, which getGrsServerBean catches.
            fileInputStream = new FileInputStream(resource.getFile());
            infileReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
            return new JsonParser().parse(infileReader).getAsJsonObject();
        } finally {
            // The reader and stream are closed in separate try blocks so a failure closing one
            // still closes the other and does not replace the parse result or exception.
            try {
                if (infileReader != null) {
                    infileReader.close();
                }
            } catch (IOException e) {
                log.error("infileReader close error", e);
            }
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                log.error("fileInputStream close error", e);
            }
        }
    }
}

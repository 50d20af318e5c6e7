/*
 * Makes one HTTP call to a GRS server and turns it into a GrsResponse. The response starts as
 * FAILURE and becomes SUCCESS only for status 200 with a JSON body whose isSuccess is "1" and
 * which has a services node. I/O errors become a failed response carrying the exception, and the
 * connection is disconnected on every path.
 */
package com.huawei.devecospace.commoncbb.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.devecospace.commoncbb.grs.GrsResponse;
import com.huawei.devecospace.commoncbb.grs.bean.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 访问GRS服务器的HTTP工具
 */
@Component
public class HttpUtil {
    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);

    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    /**
     * Sends a GET (body null) or a POST (body given) and reads a GRS answer
     * {"isSuccess":"1","services":{...}}: result is the services JSON text, cacheExpiretime now plus
     * Cache-Control max-age. A network failure gives a failed response; a body that is not JSON
     * throws JsonParseException.
     *
     * @param url     请求地址
     * @param headers 请求头，可为null
     * @param body    请求体，null时为GET
     * @return GRS响应
     */
    public GrsResponse getGrsResponse(String url, Map<String, String> headers, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Bounds connecting and each read by the values in Constant.
            connection.setConnectTimeout(Constant.URLCONNECTION_TIMEOUT);
            connection.setReadTimeout(Constant.RESPONSE_TIMEOUT);
            if (headers != null) {
                headers.forEach(connection::setRequestProperty);
            }
            if (body != null) {
                // The body must be written before the response is read; try-with-resources closes
                // the stream first.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            GrsResponse response = new GrsResponse();
            // For a GET, getResponseCode is what sends the request.
            response.setCode(connection.getResponseCode());
            // Set to FAILURE first, so every return below stays failed unless the body checks
            // pass.
            response.setIsSuccess(GrsResponse.FAILURE);
            if (response.getCode() != Constant.HTTP_CODE_200) {
                // Non-200 answers return with only the code set; the body is not read.
                return response;
            }
            String cacheControl = connection.getHeaderField("Cache-Control");
            // A missing header is matched as empty text, so no expiry is set and cacheExpiretime
            // stays null.
            Matcher maxAge = MAX_AGE.matcher(cacheControl == null ? "" : cacheControl);
            if (maxAge.find()) {
                // E.g. "max-age=3600" gives the current time plus 3600 times EXPIRETIME_FACTOR;
                // only the first max-age in the header counts.
                long expireTime = System.currentTimeMillis()
                        + Long.parseLong(maxAge.group(1)) * Constant.EXPIRETIME_FACTOR;
                response.setCacheExpiretime(String.valueOf(expireTime));
            }
            JsonObject json;
            try (InputStream in = connection.getInputStream()) {
                json = JsonParser.parseString(IOUtils.toString(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            JsonElement isSuccess = json.get("isSuccess");
            JsonElement services = json.get("services");
            if (isSuccess != null && "1".equals(isSuccess.getAsString()) && services != null) {
                response.setIsSuccess(GrsResponse.SUCCESS);
                // services.toString() stores that node as compact JSON text, not the whole body.
                response.setResult(services.toString());
            }
            return response;
        } catch (IOException e) {
            log.warn("request grs server failed: {}", e.getMessage());
            return new GrsResponse(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Runs GRS lookups against a JDK HttpServer on an ephemeral local port. The server answers CN and
 * DE with a services JSON and a max-age=60 header, and closes other requests without a response.
 * start() writes a GRS config naming that port into the test classes root and boots the
 * application with backup and country JSON beans. HITS counts requests per country, so the tests
 * can tell a cache hit from a server call. The server, context, HITS and GrsCacheManager's static
 * cache are shared by both tests.
 */
package com.huawei.devecospace.commoncbb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.grs.GrsResponse;
import com.huawei.devecospace.commoncbb.grs.cache.CacheState;
import com.huawei.devecospace.commoncbb.grs.cache.GrsCacheManager;
import com.huawei.devecospace.commoncbb.grs.service.GRSService;
import com.huawei.devecospace.commoncbb.grs.service.IBackUpUrl;
import com.huawei.devecospace.commoncbb.grs.service.impl.GRSServiceImpl;
import com.huawei.devecospace.commoncbb.util.HttpUtil;
import com.huawei.space.trace.exception.MyException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;

/**
 * C2, C3: GRS lookups of a Boot application against a GRS server on 127.0.0.1 that knows CN and DE
 * and drops the connection for any other country.
 */
class GrsServiceTest {
    /**
     * Every response, backup entry and cache entry uses this service name.
     */
    private static final String SVC = "com.example.portal";

    /**
     * A concurrent map, since the handler runs on the server's threads while the tests read the
     * counts.
     */
    private static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();

    private static HttpServer server;

    private static ConfigurableApplicationContext context;

    private static GRSService grs;

    @BeforeAll
    static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/grs/demo/query", exchange -> {
            // The query is expected to be exactly issue_country=XX. Any other parameter would stay
            // in the country string.
            String country = exchange.getRequestURI().getQuery().replace("issue_country=", "");
            HITS.computeIfAbsent(country, c -> new AtomicInteger()).incrementAndGet();
            if (!country.equals("CN") && !country.equals("DE")) {
                // Closing before sending headers gives the client no response, which pushes the
                // service onto its backup path.
                exchange.close();
                return;
            }
            byte[] body = services(country, "https://" + country.toLowerCase() + ".portal.example")
                    .getBytes(StandardCharsets.UTF_8);
            // The max-age lets the service cache the result, so a repeated CN lookup does not
            // reach the server.
            exchange.getResponseHeaders().add("Cache-Control", "max-age=60");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // With grs.appname=demo, the $grs_app_name placeholder is expected to become
        // /grs/demo/query, the handler's path.
        String config = "{\"grs_server\":{\"grs_base_url\":[\"http://127.0.0.1:" + server.getAddress().getPort()
                + "\"],\"grs_query_endpoint\":\"/grs/$grs_app_name/query\",\"grs_query_timeout\":5}}";
        // Written to the classpath root before the context starts, so grs.config=grs-test.json
        // resolves to it.
        Files.write(Paths.get(GrsServiceTest.class.getResource("/").toURI()).resolve("grs-test.json"),
                config.getBytes(StandardCharsets.UTF_8));
        context = Boot.start(App.class, "grs.appname=demo", "grs.config=grs-test.json", "siteDr=DE", "siteID=7");
        grs = context.getBean(GRSService.class);
    }

    @AfterAll
    static void stop() {
        context.close();
        server.stop(0);
    }

    private static String services(String country, String url) {
        return "{\"isSuccess\":\"1\",\"services\":{\"" + SVC + "\":{\"ROOT\":\"" + url + "\"}}}";
    }

    @Test
    void urlFromServerThenCacheElseBackup() {
        IBackUpUrl byCountry = context.getBean("backUpUrlByCountryImpl", IBackUpUrl.class);
        assertEquals("https://cn.portal.example", grs.synGetGrsUrl(SVC, "ROOT", "CN", byCountry));
        assertEquals("https://cn.portal.example", grs.synGetGrsUrl(SVC, "ROOT", "CN", byCountry));
        // Two CN lookups but one server hit: the second came from the cache.
        assertEquals(1, HITS.get("CN").get());
        assertEquals("https://de.portal.example", grs.synGetGrsUrl(SVC, "ROOT", byCountry));
        // The server drops FR; grsCountry lists FR under DR3, so the country backup returns DR3's
        // URL.
        assertEquals("https://backup.eu", grs.synGetGrsUrl(SVC, "ROOT", "FR", byCountry));
        // ZZ is in no country list, so there is no backup and the call fails with GRS_BACKUP_FAIL.
        MyException noBackup = assertThrows(MyException.class, () -> grs.synGetGrsUrl(SVC, "ROOT", "ZZ", byCountry));
        assertEquals(ErrorCode.GRS_BACKUP_FAIL.getErrorCode(), noBackup.getErrorCode());
    }

    @Test
    void backupByDataCentreAndCacheByCountryUntilExpiry() {
        IBackUpUrl byDr = context.getBean("backUpUrlByDrImpl", IBackUpUrl.class);
        // IT is in no country list, yet DR3's URL comes back: DR3 is the entry listing DE, the
        // siteDr value.
        assertEquals("https://backup.eu", grs.synGetGrsUrl(SVC, "ROOT", "IT", byDr));
        String fromServer = context.getBean(GRSServiceImpl.class).synGetUrlsFromServer("DE");
        assertEquals("https://de.portal.example", GRSServiceImpl.getServiceNameUrl(fromServer, SVC, "ROOT"));
        // An unknown key yields an empty string, not null.
        assertEquals("", GRSServiceImpl.getServiceNameUrl(fromServer, SVC, "OTHER"));

        GrsResponse expired = new GrsResponse();
        expired.setResult(JSONObject.parseObject(services("JP", "https://jp.cached")).getString("services"));
        // The expiry is 1 ms in the past, so this cache entry is already expired when stored.
        expired.setCacheExpiretime(String.valueOf(System.currentTimeMillis() - 1));
        GrsCacheManager.updateCacheFromServer(expired, "JP");
        CacheState state = new CacheState();
        // An expired entry is still returned, and the CacheState passed in is marked
        // CACHE_EXPIRED.
        assertEquals("https://jp.cached", GrsCacheManager.getServiceUrl(SVC, "ROOT", "JP", state));
        assertEquals(CacheState.CACHE_EXPIRED, state.getCacheState());
        // The server was tried for JP (see HITS) and dropped the connection. The expired cached
        // URL wins over the DR3 backup.
        assertEquals("https://jp.cached", grs.synGetGrsUrl(SVC, "ROOT", "JP", byDr));
        assertTrue(HITS.containsKey("JP"));
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @ComponentScan("com.huawei.devecospace.commoncbb.grs")
    @Import(HttpUtil.class)
    static class App {
        /**
         * There are two JSONObject beans, so they differ only by bean name, which Spring takes
         * from the method names.
         */
        @Bean
        JSONObject grsBackup() {
            return JSONObject.parseObject("{\"DR1\":{\"services\":{\"" + SVC + "\":{\"ROOT\":\"https://backup.cn\"}}},"
                    + "\"DR3\":{\"services\":{\"" + SVC + "\":{\"ROOT\":\"https://backup.eu\"}}}}");
        }

        @Bean
        JSONObject grsCountry() {
            return JSONObject.parseObject("{\"DR1\":{\"countries\":[\"CN\"]},\"DR3\":{\"countries\":[\"DE\",\"FR\"]}}");
        }
    }
}

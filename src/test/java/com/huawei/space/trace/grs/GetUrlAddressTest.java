/*
 * Starts a JDK HttpServer on a free loopback port that answers GRS queries with a ROOT URL built
 * from the queried country. It checks that createUploadUrl returns that URL both when the answer
 * says "no-cache" (CN) and when it says "max-age=60, private" (DE). For the DE answer, it also
 * checks a save time of 60000 ms.
 */
package com.huawei.space.trace.grs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.devecospace.commoncbb.grs.bean.GrsBean;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * T11: the GRS answer is taken whatever directives its Cache-Control header holds.
 */
class GetUrlAddressTest {
    @Test
    void urlTakenWhateverTheCacheControl() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/grs", exchange -> {
            // Reduces the query "issue_country=XX" to XX, which names both the cache policy and
            // the returned host.
            String country = exchange.getRequestURI().getQuery().replace("issue_country=", "");
            byte[] body = ("{\"isSuccess\":\"1\",\"services\":{\"svc\":{\"ROOT\":\"http://" + country + ".example\"}}}")
                .getBytes(StandardCharsets.UTF_8);
            // CN gets "no-cache". Every other country gets max-age with an extra private
            // directive.
            exchange.getResponseHeaders().add("Cache-Control", "CN".equals(country) ? "no-cache" : "max-age=60, private");
            // The length is sent before the body, and close() ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String[] urls = {"http://127.0.0.1:" + server.getAddress().getPort() + "/grs"};
            assertEquals("http://CN.example", new GetUrlAddress().createUploadUrl("svc", "CN", urls).getUrl());
            GrsBean bean = new GetUrlAddress().createUploadUrl("svc", "DE", urls);
            assertEquals("http://DE.example", bean.getUrl());
            // max-age=60 seconds becomes 60 × 1000 = 60000 ms.
            assertEquals(60000, bean.getSaveTime());
        } finally {
            // Runs in finally with no delay, so the server stops even when an assertion fails.
            server.stop(0);
        }
    }
}

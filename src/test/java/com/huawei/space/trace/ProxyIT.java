package com.huawei.space.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.space.trace.model.TraceDataBean;
import com.huawei.space.trace.worker.BatchUploadTraceDataWorker;
import com.huawei.toolkit.traceservice.config.TraceServiceConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.core5.http.HttpHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An http:// GRS address with no truststore, then GRS and upload through an authenticating proxy.
 */
class ProxyIT {
    @TempDir
    Path dir;

    /**
     * A forward proxy on 127.0.0.1 that asks for Basic credentials and records "user request-line".
     */
    static final class Proxy implements AutoCloseable {
        /**
         * Port 0 picks a free port. The socket binds to loopback only, with a backlog of 50.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

        /**
         * Synchronized because relay threads add entries while the test thread reads them.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());

        Proxy() throws IOException {
            // Each accepted connection gets its own relay thread. The loop ends when accept
            // throws, which close() triggers.
            Thread acceptor = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        new Thread(() -> relay(client)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            // A daemon thread, so a stuck accept cannot keep the JVM alive.
            acceptor.setDaemon(true);
            acceptor.start();
        }

        /**
         * Reads requests on one connection and answers 407 to any that carry no credentials. The
         * first request with credentials is forwarded to its target, and the answer is streamed
         * back before the connection closes.
         */
        private void relay(Socket client) {
            try (Socket clientSocket = client) {
                DataInputStream in = new DataInputStream(clientSocket.getInputStream());
                OutputStream out = clientSocket.getOutputStream();
                while (true) {
                    List<String> headers = new ArrayList<>();
                    String user = null;
                    int length = 0;
                    // Collects header lines until the blank line that ends the head; readLine has
                    // already stripped CR.
                    for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                        headers.add(line);
                        String lower = line.toLowerCase(Locale.ROOT);
                        if (lower.startsWith("proxy-authorization: basic ")) {
                            // 27 is the length of "proxy-authorization: basic ". The decoded
                            // "user:password" is cut at the first colon to keep the user.
                            user = new String(Base64.getDecoder().decode(line.substring(27).trim()),
                                StandardCharsets.UTF_8).split(":")[0];
                        } else if (lower.startsWith("content-length:")) {
                            // 15 is the length of "content-length:". Without this header, the body
                            // length stays 0.
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    byte[] body = new byte[length];
                    // The body is consumed even before a 407, so the client's retry on the same
                    // socket starts at its request line.
                    in.readFully(body);
                    if (user == null) {
                        out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic "
                            + "realm=\"test\"\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                        // The connection stays open so the client can resend with credentials.
                        continue;
                    }
                    seen.add(user + " " + headers.get(0));
                    URI target = URI.create(headers.get(0).split(" ")[1]);
                    try (Socket upstream = new Socket(target.getHost(), target.getPort())) {
                        StringBuilder head = new StringBuilder();
                        for (String header : headers) {
                            head.append(header).append("\r\n");
                        }
                        // The head is forwarded as received, with CRLF line ends and a blank line,
                        // then the body follows.
                        upstream.getOutputStream().write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                        upstream.getOutputStream().write(body);
                        // Copies the upstream answer to the client until the upstream stream ends.
                        IOUtils.copy(upstream.getInputStream(), out);
                    }
                    // Only one authorized request is relayed per connection.
                    return;
                }
            } catch (IOException e) {
                // the client has gone
            }
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // Reads byte by byte up to LF. End of stream before LF throws, which ends relay
            // through its catch.
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c == -1) {
                    throw new IOException("closed");
                }
                if (c != '\r') {
                    line.write(c);
                }
            }
            // The bytes are decoded as UTF-8 only once the whole line is in.
            return line.toString("UTF-8");
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    /**
     * Traces one record, then polls /tmp up to 10 s for a non-empty file whose name contains the
     * flag. After a further 300 ms, it runs the batch upload worker on this thread, so uploading
     * is finished when the method returns.
     */
    private static void traceOneRecordAndUpload(String flag, String action) throws InterruptedException {
        App.trace(new TraceDataBean("40000", "1.0", action, "{\"detail\":\"{}\"}"));
        File[] files = {};
        for (int i = 0; i < 100 && (files.length == 0 || files[0].length() == 0); i++) {
            Thread.sleep(100L);
            files = new File("/tmp").listFiles((parent, name) -> name.contains(flag));
        }
        Thread.sleep(300L);
        new BatchUploadTraceDataWorker("proxy-it").run();
    }

    /**
     * T2, T13, T14 (http): the service's proxy arguments reach both clients, and new credentials
     * rebuild them.
     */
    @Test
    void httpGrsWithoutTruststoreThenThroughTheProxy() throws Exception {
        // nanoTime makes the flag unique per run, so files from other runs never match.
        String flag = "ProxyIT" + System.nanoTime();
        try (StandIn standIn = new StandIn(18480, dir.resolve("events.jsonl"), "http"); Proxy proxy = new Proxy()) {
            String[] grsUrls = {"http://127.0.0.1:18480/grs"};
            // The http GRS lookup returns the root address. The next assertion shows it did not go
            // through the proxy.
            assertEquals("http://127.0.0.1:18480", App.getGrsReturnUrl("com.huawei.devecostudio.tracelog", "FR",
                grsUrls));
            assertTrue(proxy.seen.isEmpty());

            // These arguments point the service at the proxy's scheme, host and port with
            // user1/pass1, and set the file flag.
            TraceServiceConfig.config(new String[] {"defaultEnv=space-http", "countryCode=CN", "scheme=http",
                "hostName=127.0.0.1", "port=" + proxy.server.getLocalPort(), "userName=user1", "password=pass1",
                "fileSaveAddress=" + flag});
            traceOneRecordAndUpload(flag, "Proxy.First");
            assertEquals(1, standIn.events().size());
            // Both the CN GRS lookup and the upload POST went through the proxy as user1.
            assertTrue(proxy.seen.contains("user1 GET http://127.0.0.1:18480/grs?issue_country=CN HTTP/1.1"));
            assertTrue(proxy.seen.contains("user1 POST http://127.0.0.1:18480/common/hmshimaintqrt HTTP/1.1"));

            // Replaces the proxy credentials. The second upload arriving as user2 shows the
            // clients were rebuilt with them.
            App.setPublicProxy(new HttpHost("http", "127.0.0.1", proxy.server.getLocalPort()),
                new UsernamePasswordCredentials("user2", "pass2".toCharArray()));
            traceOneRecordAndUpload(flag, "Proxy.Second");
            assertEquals(2, standIn.events().size());
            assertTrue(proxy.seen.contains("user2 POST http://127.0.0.1:18480/common/hmshimaintqrt HTTP/1.1"));
        } finally {
            // Runs in finally, so flag files under /tmp are removed even when an assertion fails.
            for (File file : new File("/tmp").listFiles((parent, name) -> name.contains(flag))) {
                file.delete();
            }
        }
    }
}

/*
 * Integration tests that launch Main in a separate JVM with a temporary user.home and talk to it
 * over a loopback TCP socket. Messages go both ways as a four-digit decimal count of UTF-8 bytes
 * followed by the JSON text. After each run the tests check the exit code, the files left under
 * the home and in /tmp, and what the service sent out. Each test uses its own ports, and a
 * System.nanoTime flag keeps trace file names apart between runs.
 */
package com.huawei.toolkit.traceservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.huawei.space.trace.StandIn;
import com.huawei.space.trace.aes.CipherFactory;
import com.huawei.space.trace.aes.ICipher;
import com.huawei.space.trace.aes.RootKey;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the service from its jar, as its users do, with a client on its port.
 */
class TraceServiceIT {
    /**
     * Uses the java binary of the JVM running the tests, so the child runs on the same Java.
     * Pointing user.home at the temporary directory keeps what the service writes there inside a
     * folder the test can inspect and JUnit removes afterwards.
     */
    static Process start(Path home, List<String> classPath, String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java")
            .toString(), "-Duser.home=" + home, "-cp", String.join(File.pathSeparator, classPath), Main.class.getName()));
        command.addAll(Arrays.asList(args));
        // Sending the merged output to a file means the child cannot stall on an unread pipe, and
        // the common-pro test can search service.log afterwards.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(home.resolve("service.log").toFile());
        // read as "uname" in the common-pro env
        builder.environment().put("USERNAME", "trace-it-user");
        return builder.start();
    }

    static Process start(Path home, String... args) throws IOException {
        return start(home, Arrays.asList(System.getProperty("traceJar")), args);
    }

    /**
     * Makes up to 100 attempts 200 ms apart, about 20 seconds, because the child JVM needs time to
     * start and listen; each refused attempt throws IOException, which is swallowed until the
     * attempts run out.
     */
    static Socket connect(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (IOException e) {
                Thread.sleep(200L);
            }
        }
        throw new IllegalStateException("service did not listen on " + port);
    }

    /**
     * A 23-byte body goes out as 0023 followed by the body. Above 9999 bytes %04d widens to five
     * digits, which no longer fits the four-byte header.
     */
    static void send(OutputStream out, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(String.format("%04d", bytes.length).getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    /** The frame in pieces of 3 bytes, so the header and the body each arrive split. */
    static void sendInPieces(Socket socket, String body) throws IOException, InterruptedException {
        byte[] frame = (String.format("%04d", body.getBytes(StandardCharsets.UTF_8).length) + body)
            .getBytes(StandardCharsets.UTF_8);
        // Turning off Nagle's algorithm and pausing 10 ms after each write make each 3-byte piece
        // likely to reach the service as its own read, so the service has to join a header and
        // body split across reads.
        socket.setTcpNoDelay(true);
        for (int i = 0; i < frame.length; i += 3) {
            socket.getOutputStream().write(frame, i, Math.min(3, frame.length - i));
            socket.getOutputStream().flush();
            Thread.sleep(10L);
        }
    }

    /**
     * Built by concatenation, so sid and action go in unescaped and must not hold quotes or
     * backslashes; the first test expects the detail with k set to v back in each written event.
     */
    static String record(String sid, String action) {
        return "{\"type\":\"trace\",\"datas\":{\"sid\":\"" + sid + "\",\"version\":\"3.1\",\"action\":\"" + action
            + "\",\"detail\":{\"k\":\"v\"}}}";
    }

    /**
     * Takes the files in /tmp named by the fixed prefix, the flag passed as fileSaveAddress and an
     * underscore; each line is one event, decrypted with AES under RootKey.getCacheLocalKey(). An
     * empty list means no matching file or only empty ones.
     */
    static List<JSONObject> readTraceFile(String flag) throws IOException {
        ICipher cipher = CipherFactory.getInstance().getCrypto(CipherFactory.CryptType.AES);
        List<JSONObject> events = new ArrayList<>();
        File[] files = new File("/tmp").listFiles((dir, name) -> name.startsWith("+++~!@##$_" + flag + "_"));
        for (File file : files) {
            for (String line : Files.readAllLines(file.toPath())) {
                events.add(JSONObject.parseObject(cipher.decrypt(RootKey.getCacheLocalKey(), line)));
            }
            Files.delete(file.toPath());
        }
        return events;
    }

    /**
     * T1, T3-T9: start with arguments, old uuid moved in, records read and written encrypted,
     * heartbeats received, exit 0 once the client has gone.
     */
    @Test
    void tracesClientRecordsAndExitsWhenIdle(@TempDir Path home) throws Exception {
        // Seeds a uuid in the older .DevEcoAppTool folder; the checks after the run expect that
        // file gone and its value in the new uuid file and in the uid of each trace event.
        Path oldUuid = home.resolve(".DevEcoAppTool").resolve("DevEcoAppTool_uuid.json");
        Files.createDirectories(oldUuid.getParent());
        Files.write(oldUuid, "{\"uuid\":\"old-app-tool-uuid\"}".getBytes(StandardCharsets.UTF_8));
        String flag = "ServiceIT" + System.nanoTime();
        Process service = start(home, "socketServerPort=10600", "fileSaveAddress=" + flag, "ideVersion=3.1",
            "threadDelayTime=1", "threadCycleTime=1", "programExitDelayTime=1", "writeHeartbeatTime=1");
        try (Socket socket = connect(10600)) {
            // Five frames: two trace records, one of another type, one that is not JSON, and a
            // third record in pieces. Only the three records come back as events, and the third
            // still arrives, so the two bad frames are dropped without closing the connection.
            send(socket.getOutputStream(), record("10001", "Test.First"));
            send(socket.getOutputStream(), "{\"type\":\"other\",\"datas\":{\"sid\":\"1\"}}");
            send(socket.getOutputStream(), "not json");
            send(socket.getOutputStream(), record("10002", "Test.Second"));
            sendInPieces(socket, record("10003", "Test.Third"));
            // The service's reply uses the same framing: four header bytes give the decimal
            // length, then readFully blocks until exactly that many body bytes have arrived.
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[4];
            in.readFully(header);
            byte[] body = new byte[Integer.parseInt(new String(header, StandardCharsets.UTF_8))];
            in.readFully(body);
            assertTrue(new String(body, StandardCharsets.UTF_8).contains("heartbeat"));
        }
        // Leaving the try block closed the socket, so the service has no client and must end by
        // itself within 60 seconds with code 0.
        assertTrue(service.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, service.exitValue());

        assertFalse(Files.exists(oldUuid));
        String uuidFile = new String(Files.readAllBytes(home.resolve(".deveco-device-tool")
            .resolve("DevEcoDeviceTool_uuid.json")), StandardCharsets.UTF_8);
        assertEquals("old-app-tool-uuid", JSONObject.parseObject(uuidFile).getString("uuid"));

        // Four events: the start event of type 10000 plus the three records, whose sids become
        // their types. All type strings have five digits, so sorting gives 10000, 10001, 10002,
        // 10003 and indexes 1 to 3 follow the order the records were sent.
        List<JSONObject> events = readTraceFile(flag);
        assertEquals(4, events.size());
        events.sort((one, two) -> one.getString("type").compareTo(two.getString("type")));
        JSONObject start = events.get(0);
        assertEquals("10000", start.getString("type"));
        assertEquals("DevEcoDeviceTool.StartDotting", start.getString("event"));
        // detail is kept as a JSON string inside properties, so it is parsed a second time.
        JSONObject startDetail = JSONObject.parseObject(start.getJSONObject("properties").getString("detail"));
        assertEquals("1.0.0", startDetail.getString("sdkVersion"));
        assertEquals("3.1", start.getJSONObject("properties").getString("version"));
        // platform is compared with this JVM's lowercased os.name, which holds because the child
        // runs on the same machine.
        for (int i = 1; i < 4; i++) {
            JSONObject properties = events.get(i).getJSONObject("properties");
            assertEquals("old-app-tool-uuid", properties.getString("uid"));
            JSONObject detail = JSONObject.parseObject(properties.getString("detail"));
            assertEquals("v", detail.getString("k"));
            assertEquals(System.getProperty("os.name").toLowerCase(), detail.getString("platform"));
        }
        assertEquals("Test.Second", events.get(2).getString("event"));
        assertEquals("Test.Third", events.get(3).getString("event"));
    }

    /**
     * T1, T4, T9, T10 in the common-pro env: space.appId, uname in each detail, proxy arguments unused.
     */
    @Test
    void uploadsUnderServiceAppIdInCommonPro(@TempDir Path home) throws Exception {
        // The copy with space.appId replaced goes into home, which start puts ahead of the jar on
        // the class path, so a class-path lookup of that name finds this copy first.
        Properties properties = new Properties();
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("deveco-device-tool.properties")) {
            properties.load(in);
        }
        properties.setProperty("space.appId", "com.example.commonpro");
        try (OutputStream out = Files.newOutputStream(home.resolve("deveco-device-tool.properties"))) {
            properties.store(out, null);
        }
        String flag = "CommonProIT" + System.nanoTime();
        try (StandIn standIn = new StandIn(18443, home.resolve("events.jsonl"))) {
            // hostName and port point at 10603 rather than StandIn's 18443, yet events still reach
            // StandIn, matching the log line checked below.
            Process service = start(home, Arrays.asList(home.toString(), System.getProperty("traceJar")),
                "defaultEnv=common-pro", "socketServerPort=10602", "fileSaveAddress=" + flag,
                "scheme=http", "hostName=127.0.0.1", "port=10603", "programExitDelayTime=1");
            try (Socket socket = connect(10602)) {
                send(socket.getOutputStream(), record("10001", "CommonPro.First"));
                send(socket.getOutputStream(), record("10002", "CommonPro.Second"));
                // Polls once a second, up to 100 times, until StandIn has three events: the start
                // event and two records. The socket stays open meanwhile, since the first test
                // shows the service exits once its client has gone.
                for (int i = 0; i < 100 && standIn.events().size() < 3; i++) {
                    Thread.sleep(1000L);
                }
            }
            assertTrue(service.waitFor(60, TimeUnit.SECONDS));
            assertEquals(1, standIn.count("uploaded for appId com.example.commonpro"));
            List<String> events = standIn.events();
            assertEquals(3, events.size());
            assertTrue(events.get(2).contains("CommonPro.Second"));
            for (String event : events) {
                JSONObject detail = JSONObject.parseObject(JSONObject.parseObject(event)
                    .getJSONObject("properties").getString("detail"));
                // uname must equal the USERNAME that start puts in the child's environment.
                assertEquals("trace-it-user", detail.getString("uname"));
                assertTrue(detail.containsKey("platform"));
            }
            assertTrue(new String(Files.readAllBytes(home.resolve("service.log")), StandardCharsets.UTF_8)
                .contains("common-pro env cannot need set proxy"));
        }
        // With uploading in this env, no event is left in a /tmp trace file for this flag.
        assertEquals(0, readTraceFile(flag).size());
    }

    @Test
    void exitsWithCodeThreeWithoutAppId(@TempDir Path home) throws Exception {
        // A properties file without space.appId, first on the class path, must make the service
        // stop with exit code 3.
        Files.write(home.resolve("deveco-device-tool.properties"),
            "space.default.env=space-pro\ndeveco.devicetool.countryCode=CN\nspace.appSecret=s\n"
                .getBytes(StandardCharsets.UTF_8));
        Process service = start(home, Arrays.asList(home.toString(), System.getProperty("traceJar")));
        assertTrue(service.waitFor(60, TimeUnit.SECONDS));
        assertEquals(3, service.exitValue());
    }

    @Test
    void exitsWithCodeFourWhenPortIsTaken(@TempDir Path home) throws Exception {
        // Holding port 10601 makes the service fail to listen there, which must end it with code
        // 4; the try block keeps the port held until the child has exited.
        try (ServerSocket taken = new ServerSocket(10601, 50, InetAddress.getLoopbackAddress())) {
            Process service = start(home, "socketServerPort=10601");
            assertTrue(service.waitFor(60, TimeUnit.SECONDS));
            assertEquals(4, service.exitValue());
        }
    }
}

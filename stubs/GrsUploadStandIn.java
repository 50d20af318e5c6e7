/*
 * Stand-in for the GRS address server and the trace upload server, which cannot be had here.
 * JDK only; run from the project root:
 *
 *     java stubs/GrsUploadStandIn.java <port> <output file> [http]
 *
 * It listens on 127.0.0.1, over https with stubs/standin-server.p12 (or plain http with "http"),
 * and serves one HTTP/1.1 request per connection.
 * GRS:    GET <any path>?issue_country=CC answers {"isSuccess":"1","services":<stubs/grs-registry.json>}
 *         with "{self}" in the registry replaced by this server's own base URL, and Cache-Control.
 * Upload: POST /common/hmshimaintqrt gunzips the body, reads the header and the events, decrypts the
 *         transport key with stubs/upload-private.key (the private half of spacetrace.publicRsaKey),
 *         decrypts and gunzips the events, appends each event as one JSON line to the output file
 *         and prints the header's appId.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GrsUploadStandIn {
    private static final int MAX_AGE_SECONDS = 3600;

    private static final char[] KEY_STORE_PASSWORD = "standin-server".toCharArray();

    /** Must match spacetrace.RsaAlgo. */
    private static final String RSA_ALGO = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    private static String self;

    private static String outputFile;

    private static PrivateKey privateKey;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        outputFile = args[1];
        boolean http = args.length > 2 && "http".equals(args[2]);
        byte[] pkcs8 = Base64.getMimeDecoder().decode(Files.readAllBytes(Paths.get("stubs/upload-private.key")));
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        ServerSocket server;
        if (http) {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } else {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/standin-server.p12")) {
                keyStore.load(in, KEY_STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
            server = sslContext.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
        self = (http ? "http" : "https") + "://127.0.0.1:" + server.getLocalPort();
        System.out.println("stand-in listening on " + self);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    /** One HTTP/1.1 request per connection: request line, headers, Content-Length body. */
    private static void serve(Socket socket) {
        try (Socket client = socket) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            // Only Content-Length sets the body size, so a chunked request is read with an empty
            // body here, whereas an HTTP/1.1 server decodes Transfer-Encoding chunked.
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            in.readFully(body);
            System.out.println(requestLine[0] + " " + requestLine[1]);
            handle(requestLine[0], requestLine[1], body, client.getOutputStream());
        } catch (IOException e) {
            System.out.println("connection failed: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static void handle(String method, String target, byte[] body, OutputStream out) throws IOException {
        try {
            int queryStart = target.indexOf('?');
            String path = queryStart < 0 ? target : target.substring(0, queryStart);
            String query = queryStart < 0 ? "" : target.substring(queryStart + 1);
            if ("POST".equals(method) && path.endsWith("/common/hmshimaintqrt")) {
                upload(body);
                answer(out, "200 OK", "", "{\"resultCode\":\"0\"}");
            } else if ("GET".equals(method) && query.matches("issue_country=\\w+")) {
                String registry = new String(Files.readAllBytes(Paths.get("stubs/grs-registry.json")),
                    StandardCharsets.UTF_8).replace("{self}", self);
                answer(out, "200 OK", "Cache-Control: max-age=" + MAX_AGE_SECONDS + "\r\n",
                    "{\"isSuccess\":\"1\",\"services\":" + registry.trim() + "}");
            } else {
                answer(out, "404 Not Found", "", "{\"isSuccess\":\"2\"}");
            }
        } catch (Exception e) {
            System.out.println("request failed: " + e);
            answer(out, "400 Bad Request", "", "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static void upload(byte[] request) throws Exception {
        String body = new String(gunzip(request), StandardCharsets.UTF_8);
        String transKey = field(body, "transKey").replace("\\/", "/");
        Cipher rsa = Cipher.getInstance(RSA_ALGO);
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] key = hex(new String(rsa.doFinal(Base64.getDecoder().decode(transKey)), StandardCharsets.UTF_8));
        String[] ivAndCipher = field(body, "event").split(":");
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, hex(ivAndCipher[0])));
        String events = new String(gunzip(aes.doFinal(hex(ivAndCipher[1]))), StandardCharsets.UTF_8);
        StringBuilder lines = new StringBuilder();
        for (String event : eventObjects(events)) {
            lines.append(event).append('\n');
        }
        Files.write(Paths.get(outputFile), lines.toString().getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("uploaded for appId " + field(body, "appId"));
    }

    /** The objects of the top-level "events" array, each as its own JSON text. */
    private static List<String> eventObjects(String json) {
        List<String> objects = new ArrayList<>();
        int index = json.indexOf("\"events\":[") + "\"events\":[".length();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = index; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                objects.add(json.substring(start, i + 1));
            } else if (c == ']' && depth == 0) {
                break;
            }
        }
        return objects;
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        if (!matcher.find()) {
            throw new IllegalArgumentException("no " + name);
        }
        return matcher.group(1);
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    private static void answer(OutputStream out, String status, String headers, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json;charset=UTF-8\r\n" + headers
            + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }
}

/*
 * Uploads and objects are kept only in memory and are lost when the process ends, unlike OSS,
 * which persists them.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API (AppConfig.apiUrl) and for the OSS object store, on 127.0.0.1.
 * API: POST /api/user/getOssToken and /api/user/feedback, form posts signed as SignInterceptor
 * signs them; answers {"code":1,...} or another code with a message. The endpoint that an
 * attestation names is localhost, not the address: for an address the OSS SDK wants a Host header
 * of its own. Object store (path style,
 * /bucket/key): initiate, upload part, complete multipart upload, and GET of the joined object;
 * every object-store request must carry a security token that an attestation issued.
 * Run: java -cp target/classes standin.StandInServer [port]
 */
public class StandInServer {
    public static final String BUCKET = "feedback";

    private final ServerSocket socket;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** The key of each completed upload, in order. */
    public final List<String> stored = new CopyOnWriteArrayList<>();
    /** Each feedback received, as its form fields. */
    public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in on http://127.0.0.1:" + server.port() + "/api/");
        Thread.currentThread().join();
    }

    /** Port 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    private StandInServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket connection = socket.accept();
                    new Thread(() -> serve(connection)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** One request a connection: HTTP/1.1 with a Content-Length body, answered with Connection: close. */
    private void serve(Socket connection) {
        try (Socket c = connection; InputStream in = new BufferedInputStream(c.getInputStream())) {
            Exchange exchange = new Exchange();
            String[] line = readLine(in).split(" ");
            exchange.method = line[0];
            exchange.uri = URI.create(line[1]);
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                exchange.headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            exchange.body = in.readNBytes(Integer.parseInt(exchange.headers.getOrDefault("content-length", "0")));
            exchange.out = c.getOutputStream();
            try {
                if (exchange.uri.getPath().startsWith("/api/")) {
                    api(exchange);
                } else {
                    objectStore(exchange);
                }
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static class Exchange {
        String method;
        URI uri;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> responseHeaders = new HashMap<>();
        byte[] body;
        OutputStream out;
    }

    /** The stored object, or null. */
    public byte[] object(String key) {
        return objects.get(key);
    }

    private void api(Exchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.body, StandardCharsets.UTF_8));
        String signature = form.remove("signature");
        if (signature == null || !signature.equals(sign(form))) {
            json(exchange, "{\"code\":1002,\"message\":\"签名错误\"}");
            return;
        }
        String path = exchange.uri.getPath();
        if (path.equals("/api/user/getOssToken")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            json(exchange, "{\"code\":1,\"message\":\"ok\",\"data\":{\"AccessKeyId\":\"STS." + UUID.randomUUID()
                    + "\",\"AccessKeySecret\":\"" + UUID.randomUUID() + "\",\"SecurityToken\":\"" + token
                    + "\",\"Expiration\":\"" + iso.format(new Date(System.currentTimeMillis() + 3600_000L))
                    + "\",\"bucket\":\"" + BUCKET + "\",\"endpoint\":\"http://localhost:" + port()
                    + "\",\"region\":\"local\",\"callback\":\"\",\"callbackHost\":\"\",\"status\":1}}");
        } else if (path.equals("/api/user/feedback")) {
            if (form.get("content") == null || form.get("content").trim().isEmpty()) {
                json(exchange, "{\"code\":1003,\"message\":\"反馈内容不能为空\"}");
                return;
            }
            feedbacks.add(form);
            System.out.println("feedback: " + form);
            json(exchange, "{\"code\":1,\"message\":\"ok\",\"data\":null}");
        } else {
            json(exchange, "{\"code\":404,\"message\":\"no such api\"}");
        }
    }

    private void objectStore(Exchange exchange) throws Exception {
        String token = exchange.headers.get("x-oss-security-token");
        // A known security token alone admits the request; unlike OSS, the request signature in
        // the Authorization header is never checked, and neither is the token's expiry.
        if (token == null || !tokens.contains(token)) {
            ossError(exchange, 403, "InvalidSecurityToken", "The security token is not valid.");
            return;
        }
        String path = exchange.uri.getPath();
        String key = path.startsWith("/" + BUCKET + "/") ? path.substring(BUCKET.length() + 2) : path.substring(1);
        Map<String, String> query = parseForm(exchange.uri.getRawQuery());
        String method = exchange.method;
        String uploadId = query.get("uploadId");
        if ("POST".equals(method) && query.containsKey("uploads")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, new ConcurrentHashMap<>());
            xml(exchange, "<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + key
                    + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
        } else if ("PUT".equals(method) && uploadId != null) {
            Map<Integer, byte[]> parts = uploads.get(uploadId);
            if (parts == null) {
                ossError(exchange, 404, "NoSuchUpload", "The specified upload does not exist.");
                return;
            }
            byte[] content = exchange.body;
            // Parts of any size and any number are accepted, unlike OSS, which rejects a
            // completion in which a part other than the last is under 100 KB. A missing partNumber
            // fails to parse and ends as a 500.
            parts.put(Integer.parseInt(query.get("partNumber")), content);
            exchange.responseHeaders.put("ETag", "\"" + md5(content) + "\"");
            send(exchange, 200, "application/xml", new byte[0]);
        } else if ("POST".equals(method) && uploadId != null) {
            Map<Integer, byte[]> parts = uploads.remove(uploadId);
            if (parts == null) {
                ossError(exchange, 404, "NoSuchUpload", "The specified upload does not exist.");
                return;
            }
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            Matcher part = Pattern.compile("<PartNumber>(\\d+)</PartNumber>\\s*<ETag>\"?([0-9a-fA-F]+)\"?</ETag>")
                    .matcher(new String(exchange.body, StandardCharsets.UTF_8));
            // Parts are joined in the order the completion body lists them, and that order is
            // never checked, unlike OSS, which answers InvalidPartOrder when part numbers do not
            // ascend. As in OSS, parts that are not listed are dropped.
            while (part.find()) {
                byte[] content = parts.get(Integer.parseInt(part.group(1)));
                if (content == null || !md5(content).equalsIgnoreCase(part.group(2))) {
                    ossError(exchange, 400, "InvalidPart", "Part " + part.group(1) + " does not match.");
                    return;
                }
                joined.write(content);
            }
            objects.put(key, joined.toByteArray());
            stored.add(key);
            xml(exchange, "<CompleteMultipartUploadResult><Location>http://localhost:" + port()
                    + "/" + key + "</Location><Bucket>" + BUCKET + "</Bucket><Key>" + key + "</Key><ETag>\""
                    + md5(joined.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>");
        } else if ("GET".equals(method) && objects.containsKey(key)) {
            // The whole object is always sent and any Range header is ignored, unlike OSS, which
            // answers 206 with just the requested bytes.
            send(exchange, 200, "application/octet-stream", objects.get(key));
        } else {
            // Every other object request ends here as NoSuchKey, including a simple PUT of a whole
            // object and a DELETE, both of which OSS serves.
            ossError(exchange, 404, "NoSuchKey", "The specified key does not exist.");
        }
    }

    /** SignInterceptor's signature: sorted non-empty fields, URL-encoded, MD5 hex, chars 5 to 21. */
    static String sign(Map<String, String> form) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            if (!field.getValue().isEmpty()) {
                query.append('&').append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        return md5(query.length() == 0 ? new byte[0] : query.substring(1).getBytes()).substring(5, 21);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new TreeMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void ossError(Exchange exchange, int status, String code, String message) throws IOException {
        send(exchange, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
                + "</Code><Message>" + message + "</Message><RequestId>" + UUID.randomUUID()
                + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static void xml(Exchange exchange, String body) throws IOException {
        send(exchange, 200, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static void json(Exchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Exchange exchange, int status, String type, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n");
        exchange.responseHeaders.put("Content-Type", type);
        exchange.responseHeaders.put("Content-Length", String.valueOf(body.length));
        exchange.responseHeaders.put("Connection", "close");
        exchange.responseHeaders.put("x-oss-request-id", UUID.randomUUID().toString());
        for (Map.Entry<String, String> header : exchange.responseHeaders.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        exchange.out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        exchange.out.write(body);
        exchange.out.flush();
    }
}

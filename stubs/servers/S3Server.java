// Stand-in for Amazon S3: what the AWS SDK's TransferUtility sends to upload a file, served path-style
// over HTTPS on 127.0.0.1: a single PUT for a small file, and for one of 5 MB or more the multipart
// upload (initiate, parts, complete). Each object is stored as STOREDIR/<bucket>/<key>, aws-chunked
// bodies decoded, and answered with the ETag (MD5 hex) that the SDK checks against its own.
// Run: java stubs/servers/S3Server.java PORT KEYSTORE.p12 PASSWORD STOREDIR   (s3-env.sh makes the keystore)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class S3Server {

    public static void main(String[] args) throws Exception {
        char[] password = args[2].toCharArray();
        Path store = Paths.get(args[3]).toAbsolutePath().normalize();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, store);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // TransferUtility uploads several files at once.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("S3 stand-in on https://127.0.0.1:" + args[0] + ", objects in " + store);
    }

    /** Parts of the multipart uploads in progress: upload id -> part number -> bytes. */
    private static final Map<String, ConcurrentSkipListMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    /**
     * PUT /<bucket>/<key> stores the object; POST ?uploads starts a multipart upload, PUT
     * ?partNumber=N&uploadId=U adds a part, POST ?uploadId=U joins the listed parts into the object.
     */
    private static void handle(HttpExchange exchange, Path store) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        Path file = store.resolve(path.substring(1));
        String bucket = path.substring(1, path.indexOf('/', 1)), key = path.substring(path.indexOf('/', 1) + 1);
        String uploadId = query.get("uploadId");
        if (method.equals("POST") && query.containsKey("uploads")) {
            uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, new ConcurrentSkipListMap<>());
            reply(exchange, 200, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key
                    + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
        } else if (uploadId != null && !uploads.containsKey(uploadId)) {
            error(exchange, 404, "NoSuchUpload", "unknown upload id " + uploadId);
        } else if (method.equals("PUT") && uploadId != null) {
            byte[] part = body(exchange);
            uploads.get(uploadId).put(Integer.parseInt(query.get("partNumber")), part);
            exchange.getResponseHeaders().set("ETag", "\"" + hex(md5(part)) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else if (method.equals("POST") && uploadId != null) {
            ConcurrentSkipListMap<Integer, byte[]> parts = uploads.remove(uploadId);
            ByteArrayOutputStream object = new ByteArrayOutputStream();
            ByteArrayOutputStream partMd5s = new ByteArrayOutputStream();
            Matcher listed = Pattern.compile("<PartNumber>(\\d+)</PartNumber>")
                    .matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int count = 0;
            for (; listed.find(); count++) {
                byte[] part = parts.get(Integer.parseInt(listed.group(1)));
                object.write(part);
                partMd5s.write(md5(part));
            }
            store(file, object.toByteArray());
            // S3's multipart ETag: the MD5 of the parts' MD5s, then "-" and the part count.
            String etag = hex(md5(partMd5s.toByteArray())) + "-" + count;
            reply(exchange, 200, "<CompleteMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key
                    + "</Key><ETag>\"" + etag + "\"</ETag></CompleteMultipartUploadResult>");
        } else if (method.equals("PUT")) {
            byte[] body = body(exchange);
            store(file, body);
            exchange.getResponseHeaders().set("ETag", "\"" + hex(md5(body)) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else {
            error(exchange, 501, "NotImplemented", method + " " + exchange.getRequestURI() + " is not served here");
        }
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        String payload = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        if ((encoding != null && encoding.contains("aws-chunked")) || (payload != null && payload.startsWith("STREAMING-"))) {
            return decodeChunks(body);
        }
        return body;
    }

    private static void store(Path file, byte[] object) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, object);
        System.out.println("stored " + file + " (" + object.length + " bytes)");
    }

    private static byte[] md5(byte[] bytes) throws Exception {
        return MessageDigest.getInstance("MD5").digest(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** aws-chunked: "<hex size>;chunk-signature=<sig>\r\n<data>\r\n" repeated, ended by a chunk of size 0. */
    private static byte[] decodeChunks(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (in[eol] != '\r' || in[eol + 1] != '\n') {
                eol++;
            }
            String header = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(in, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        reply(exchange, status, "<Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, xml.length);
        exchange.getResponseBody().write(xml);
    }
}

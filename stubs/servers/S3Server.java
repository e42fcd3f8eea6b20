// Stand-in for Amazon S3: the single-part PUT that the AWS SDK's TransferUtility sends for a small file,
// served path-style over HTTPS on 127.0.0.1. Each object is stored as STOREDIR/<bucket>/<key>, its
// aws-chunked body decoded, and answered with the ETag (MD5 hex) that the SDK checks against its own.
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
import java.util.concurrent.Executors;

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

    /** PUT /<bucket>/<key>: stores the object. Anything else is an S3 error reply. */
    private static void handle(HttpExchange exchange, Path store) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Path file = store.resolve(path.substring(1)).normalize();
        if (!exchange.getRequestMethod().equals("PUT")) {
            error(exchange, 501, "NotImplemented", exchange.getRequestMethod() + " is not served here");
            return;
        }
        if (path.indexOf('/', 1) < 0 || path.endsWith("/") || !file.startsWith(store)) {
            error(exchange, 400, "InvalidRequest", "expected PUT /<bucket>/<key>");
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        String payload = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        if ((encoding != null && encoding.contains("aws-chunked")) || (payload != null && payload.startsWith("STREAMING-"))) {
            body = decodeChunks(body);
        }
        Files.createDirectories(file.getParent());
        Files.write(file, body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            md5.append(String.format("%02x", b));
        }
        exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        exchange.sendResponseHeaders(200, -1);
        System.out.println("stored " + path.substring(1) + " (" + body.length + " bytes)");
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
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, xml.length);
        exchange.getResponseBody().write(xml);
    }
}

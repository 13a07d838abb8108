/*
 * Stand-in for the maker's servers, which cannot be reached from here. One program serves, on
 * loopback only:
 *  - HTTP, reached through the JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1
 *    -Dhttp.proxyPort=PORT), answering by host and path: the three public IP services
 *    (pv.sohu.com, ip.taobao.com, ip.360.cn) each tell the caller its own address; every other host
 *    is the app server: 200 at its root, the files under data/serverfiles/ and data/app/ of the
 *    data folder (with Range), the update JSON from update.json, and addUser / addShared bodies
 *    appended to posts.txt;
 *  - the speed server of socket/Client on port 8061: getdownloadip answers with the download host,
 *    cdnstart with its range ("all" unless --cdn-range says otherwise); requests go to speed.txt;
 *  - the server of socket/Client2 on port 7005: decrypts with the shared key, records each report
 *    in reports.txt and answers ok; every licence command (cmd1...) is refused.
 *
 * Start: java stubs/server/stubserver/StubServer.java --data DIR [--http-port 18055]
 *        [--key 16-CHARACTER-KEY] [--download-host api.vendor.example:8055] [--cdn-range all]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    public static final int SPEED_PORT = 8061;
    public static final int STATS_PORT = 7005;
    private static final Charset GBK = Charset.forName("GBK");

    private final File data;
    private final String key;
    private final String downloadHost;
    private final String cdnRange;
    private final HttpServer http;
    private final ServerSocket speed;
    private final ServerSocket stats;
    private final Thread speedThread;
    private final Thread statsThread;

    public StubServer(File data, int httpPort, String key, String downloadHost, String cdnRange) throws IOException {
        this.data = data;
        this.key = key;
        this.downloadHost = downloadHost;
        this.cdnRange = cdnRange;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::answerHttp);
        http.start();
        speed = new ServerSocket(SPEED_PORT, 50, loopback);
        stats = new ServerSocket(STATS_PORT, 50, loopback);
        speedThread = serve(speed, false);
        statsThread = serve(stats, true);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        if (!options.containsKey("--data")) {
            System.err.println("usage: StubServer --data DIR [--http-port 18055] [--key KEY] [--download-host HOST]"
                    + " [--cdn-range RANGE]");
            System.exit(2);
        }
        int httpPort = Integer.parseInt(options.getOrDefault("--http-port", "18055"));
        new StubServer(new File(options.get("--data")), httpPort, options.getOrDefault("--key", "LoopbackStatsKey"),
                options.getOrDefault("--download-host", "api.vendor.example:8055"),
                options.getOrDefault("--cdn-range", "all"));
        System.out.println("stub servers: HTTP proxy on 127.0.0.1:" + httpPort + ", speed on " + SPEED_PORT
                + ", stats on " + STATS_PORT);
    }

    public void stop() throws Exception {
        http.stop(0);
        speed.close();
        stats.close();
        speedThread.join();
        statsThread.join();
    }

    // ---- HTTP: the app server and the IP services

    private void answerHttp(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        }
        String path = exchange.getRequestURI().getPath();
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        try {
            if (host.equals("pv.sohu.com")) {
                // The stub answers any path on this host, and every caller gets its own loopback
                // address with a fixed city code and name. The public service reports the caller's
                // public address and its real region.
                send(exchange, 200, "var returnCitySN = {\"cip\": \"" + caller + "\", \"cid\": \"000000\", \"cname\": \"本机\"};");
            } else if (host.equals("ip.taobao.com")) {
                send(exchange, 200, "{\"code\": 0, \"data\": {\"ip\": \"" + caller + "\", \"region\": \"\", \"city\": \"本机\","
                        + " \"isp\": \"loopback\"}}");
            } else if (host.equals("ip.360.cn")) {
                send(exchange, 200, "{\"ip\": \"" + caller + "\", \"location\": \"本机\"}");
            } else if (path.equals("/")) {
                send(exchange, 200, "ok");
            } else if (path.equals("/checkUpdate.do")) {
                File update = new File(data, "update.json");
                send(exchange, update.isFile() ? 200 : 404, update.isFile() ? read(update) : "");
            } else if (path.equals("/addUser.do") || path.equals("/addShared.do")) {
                append("posts.txt", path + " " + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                send(exchange, 200, "{\"code\": 0}");
            } else if (path.startsWith("/data/serverfiles/") || path.startsWith("/data/app/")) {
                sendFile(exchange, new File(data, path.substring(1)));
            } else {
                send(exchange, 404, "");
            }
        } finally {
            exchange.close();
        }
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "");
            return;
        }
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Math.min(Long.parseLong(range.replaceAll("\\D", "")), file.length());
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, file.length() - from);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(from);
            byte[] buffer = new byte[8192];
            int count;
            OutputStream out = exchange.getResponseBody();
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    // ---- sockets: the speed server and the stats / licence server

    private Thread serve(final ServerSocket server, final boolean encrypted) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    byte[] buffer = new byte[10240];
                    int length = socket.getInputStream().read(buffer);
                    if (length > 0) {
                        byte[] request = new byte[length];
                        System.arraycopy(buffer, 0, request, 0, length);
                        byte[] reply = encrypted ? answerStats(request) : answerSpeed(new String(request, GBK));
                        socket.getOutputStream().write(reply);
                    }
                } catch (Exception e) {
                    if (!server.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * socket/Client drops the last byte of a reply, so each ends with a NUL.
     */
    private byte[] answerSpeed(String request) throws IOException {
        append("speed.txt", request);
        String reply;
        if (request.startsWith("speedserver#getdownloadip")) {
            reply = "ok#" + downloadHost + "#idx=1";
        } else if (request.equals("speedserver#cdnstart?")) {
            reply = "ok#cdnstart#ip=" + downloadHost + "#flag=2#range=" + cdnRange;
        } else {
            reply = "no#unknown request";
        }
        return (reply + "\0").getBytes(GBK);
    }

    private byte[] answerStats(byte[] request) throws Exception {
        String text = new String(crypt(Cipher.DECRYPT_MODE, request), GBK);
        boolean licence = text.startsWith("cmd1");
        append("reports.txt", (licence ? "refused " : "") + text);
        return crypt(Cipher.ENCRYPT_MODE, (licence ? "no#licence refused" : "ok#").getBytes(GBK));
    }

    private byte[] crypt(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(input);
    }

    // ---- files

    private synchronized void append(String name, String line) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(data, name), true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}

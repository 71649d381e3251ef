package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's cloud server, which can't be had: a small HTTP server on this machine
 * that answers every cn.galridor.common.net.ApiClient call from its own in-memory store
 * (ServerStore). Each call is a form POST to /&lt;method&gt;; the answer is
 * {"status","msg","data"} with status "1" on success and "0" on a refusal. Brands get into the
 * store only through addBrand/loadBrands (the --brands option), barcodes only through addBarcode.
 * Verification codes go to this server's log in place of an SMS.
 * <p>
 * Run alone: java -cp &lt;test-classes&gt;:&lt;android-all jar&gt; stubs.server.CloudServer
 * [--port 18080] [--brands brands.json]
 */
public class CloudServer {
    private static HttpServer server;
    private static final ServerStore store = new ServerStore();

    public static synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String method = path.substring(path.lastIndexOf('/') + 1);
                JSONObject reply;
                try {
                    reply = store.handle(method, readForm(exchange.getRequestBody()));
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = ServerStore.fail("bad request");
                }
                int code = 200;
                if (reply == null) {
                    code = 404;
                    reply = ServerStore.fail("unknown method " + method);
                }
                byte[] body = reply.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(code, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        log("listening on 127.0.0.1:" + port);
    }

    /**
     * Stops listening, as when the phone has no network; the store stays.
     */
    public static synchronized void close() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Stops the server and empties its store.
     */
    public static synchronized void stop() {
        close();
        store.clear();
    }

    /**
     * Puts a brand into the store: {"code" (SN characters 3-5), "brandID", "useLimitStatus",
     * "resource" {brand, homeTitle, brandIntroduceWeb, tabbarBackgroundColor "r,g,b",
     * loginTextColor, and base64 images avatar, home, home_f, ...}, "peeAlarm" (base64 sound)}.
     */
    public static void addBrand(JSONObject brand) {
        store.addBrand(brand);
    }

    /**
     * Reads a JSON array of brands, each as addBrand takes it.
     */
    public static void loadBrands(String path) throws Exception {
        JSONArray brands = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
        for (int i = 0; i < brands.length(); i++) {
            addBrand(brands.getJSONObject(i));
        }
    }

    /**
     * A barcode worth count uses, good for one scan.
     */
    public static void addBarcode(String code, int count) {
        store.addBarcode(code, count);
    }

    /**
     * The stored account of this login name, or null.
     */
    public static ServerStore.Account account(String loginId) {
        return store.account(loginId);
    }

    static void log(String text) {
        System.out.println("[cloud server] " + text);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        int port = 18080;
        String brands = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--brands")) {
                brands = args[i + 1];
            }
        }
        start(port);
        if (brands != null) {
            loadBrands(brands);
        }
    }
}

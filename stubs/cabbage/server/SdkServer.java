/*
 * Stand-in for the SDK's server, which can't be had here: an HTTP server on 127.0.0.1, at the port
 * of the setting cabbage.host, that checks each request's sign with the app key and answers
 * first_up, login and pay/create. Other paths get 404.
 */
package cabbage.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jedi.cabbagesdk.module.util.CabbageMD5;

import org.json.JSONObject;

public class SdkServer implements HttpHandler {
    private static final List<String> PATHS = List.of("/api/user/first_up", "/api/user/login", "/api/pay/create");
    private static SdkServer sInst;
    /** Every path asked for, in order. */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> userIds = new HashMap<String, String>();
    private volatile String appKey;
    private int orders;

    /** Starts the server once per process; each call sets the app key that signs are checked with. */
    public static synchronized SdkServer start(String appKey) throws IOException {
        if (sInst == null) {
            int port = URI.create(System.getProperty("cabbage.host")).getPort();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            sInst = new SdkServer();
            server.createContext("/", sInst);
            server.start();
        }
        sInst.appKey = appKey;
        return sInst;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        Map<String, Object> form = new HashMap<String, Object>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String answer = answer(path, form, form.remove("sign"));
        byte[] body = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(String path, Map<String, Object> form, Object sign) {
        if (!PATHS.contains(path))
            return null;
        if (!CabbageMD5.md5(form, appKey).equals(sign))
            return fail("sign error");
        Map<String, Object> data = new HashMap<String, Object>();
        if (path.equals("/api/user/login")) {
            String openid = String.valueOf(form.get("openid"));
            if (openid.equals("0"))
                return fail("openid error");
            userIds.putIfAbsent(openid, String.valueOf(10001 + userIds.size()));
            data.put("user_id", userIds.get(openid));
            data.put("token", UUID.randomUUID().toString());
        } else if (path.equals("/api/pay/create")) {
            String amount = String.valueOf(form.get("amount"));
            if (!amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0)
                return fail("amount error");
            data.put("jh_trade_no", "JH" + System.currentTimeMillis() + (++orders));
        }
        return new JSONObject(Map.of("code", 0, "msg", "ok", "data", data)).toString();
    }

    private static String fail(String msg) {
        return new JSONObject(Map.of("code", 1, "msg", msg)).toString();
    }
}

package com.cn21.welfare.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's server, which can't be had here: a small working replacement on the JDK's
 * HttpServer, listening on loopback, for the two calls the app makes. access/getServerTime answers
 * its clock; access/login decrypts the form's "params" with the key the app encrypts them with and,
 * for params that hold a token, answers the user: a number it gives each openId, kept while it runs.
 */
public class WelfareServer implements HttpHandler {
    private static final String PARAMS_KEY = "YOUR_PARAMS_ENCRYPTION_KEY";
    private final Map<String, String> userIds = new HashMap<>();
    private final HttpServer server;

    /** Starts on the given port, or on a free one for 0. */
    public WelfareServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address to set as AppConstants.baseUrl. */
    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/pointsability/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        int status = 200;
        if (path.endsWith("/access/getServerTime")) {
            answer.put("serverTime", System.currentTimeMillis());
        } else if (path.endsWith("/access/login") && "POST".equals(exchange.getRequestMethod())) {
            answer = login(readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("params"));
        } else {
            status = 404;
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject login(String params) {
        JSONObject answer = new JSONObject();
        JSONObject user = null;
        try {
            user = JSONObject.parseObject(decrypt(params));
        } catch (Exception e) {
            // no params, or params that don't decrypt: answered below as a failed login
        }
        if (user == null || user.getString("token") == null || user.getString("token").isEmpty()) {
            answer.put("resultCode", "10001");
            answer.put("success", false);
            return answer;
        }
        String openId = user.getString("openId");
        JSONObject result = new JSONObject();
        String userId = userIds.get(openId);
        if (userId == null) {
            userId = String.valueOf(10001 + userIds.size());
            userIds.put(openId, userId);
        }
        result.put("userId", userId);
        result.put("openId", openId);
        result.put("deviceId", user.getString("deviceId"));
        answer.put("resultCode", "10000");
        answer.put("success", true);
        answer.put("result", result);
        return answer;
    }

    private static String decrypt(String params) throws Exception {
        byte[] data = Base64.getDecoder().decode(params);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(PARAMS_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}

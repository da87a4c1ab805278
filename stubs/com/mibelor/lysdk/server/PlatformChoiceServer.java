package com.mibelor.lysdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in of the vendor's platform-choice server, on loopback. It reads the posted JSON array of
 * {pkg, sign} and answers {"code":0,"data":[…]} with the first package whose signature it trusts,
 * or a nonzero code when it trusts none.
 */
public final class PlatformChoiceServer implements HttpHandler {

    public static final String PATH = "/plat/get-login-plat";

    private final Set<String> trusted;
    private final HttpServer server;
    /** The packages of each request, as posted. */
    public final List<JSONArray> requests = new ArrayList<JSONArray>();

    public PlatformChoiceServer(String... trustedSignatures) throws IOException {
        trusted = new HashSet<String>(Arrays.asList(trustedSignatures));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this);
        server.start();
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONArray packages = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            synchronized (requests) {
                requests.add(packages);
            }
            JSONObject result = new JSONObject().put("code", 1).put("msg", "no trusted platform");
            for (int i = 0; i < packages.length(); i++) {
                if (trusted.contains(packages.getJSONObject(i).optString("sign"))) {
                    result = new JSONObject().put("code", 0).put("data", new JSONArray().put(packages.getJSONObject(i)));
                    break;
                }
            }
            answer = result.toString();
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

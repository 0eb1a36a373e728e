/*
 * Stand-in for the game's server that the games.my.mrgs code talks to (a plain replacement, not the
 * real service): a small HTTP server on 127.0.0.1 from the JDK's com.sun.net.httpserver. Runs and
 * tests start it and point MRGSHost at url(). It computes each answer from the request, or from
 * its own settings.
 */
package standin.mrgs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MRGSServerStandIn implements AutoCloseable {
    /** The config it hands out for the "config" action. */
    public final JSONObject config = new JSONObject();
    /** MyGames client ids it takes as valid in the integration check. */
    public final Set<String> validClientIds = ConcurrentHashMap.newKeySet();
    /** The showcase campaigns it gives. */
    public final JSONArray campaigns = new JSONArray();
    /** Files it serves under /files/NAME. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Purchase tokens it refuses to validate. */
    public final Set<String> refusedTokens = ConcurrentHashMap.newKeySet();
    /** Session tokens whose credentials it gave: a sign-in service's plain part. */
    private final Set<String> answeredTokens = ConcurrentHashMap.newKeySet();
    /** Answers by action; an action without one gets its own request echoed. */
    public final Map<String, Action> actions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public interface Action {
        Object answer(JSONObject request) throws Exception;
    }

    private interface Endpoint {
        String answer(String body) throws Exception;
    }

    public MRGSServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/transfer", exchange -> answer(exchange, this::transfer));
        server.createContext("/purchases/validate", exchange -> answer(exchange, this::validate));
        server.createContext("/auth/check", exchange -> answer(exchange, this::authCheck));
        server.createContext("/files/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (file != null) {
                    out.write(file);
                }
            }
        });
        actions.put("config", request -> config);
        actions.put("iuas_check_campaign", request -> new JSONObject().put("campaigns", campaigns));
        actions.put("check_integration", this::checkIntegration);
        server.start();
    }

    /** Starts it by hand: the port is the first argument. */
    public static void main(String[] args) throws IOException {
        MRGSServerStandIn standIn = new MRGSServerStandIn(Integer.parseInt(args[0]));
        System.out.println("MRGS server stand-in at " + standIn.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private JSONObject checkIntegration(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject();
        String clientId = request.getJSONObject("params").optString("mygames_client_id", null);
        if (clientId != null) {
            answer.put("invalid_mygames_client_id", !validClientIds.contains(clientId));
        }
        return answer;
    }

    /** Credentials for a session token it has not answered before; 409 for one it has. */
    private String authCheck(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        String token = request.getString("session_token");
        if (!answeredTokens.add(token)) {
            throw new Status(409, "session token already used");
        }
        return new JSONObject().put("mygames_user_id", "mg-" + Integer.toHexString(token.hashCode()))
                .put("user_id", request.opt("user_id")).toString();
    }

    /** Valid: a receipt with a token it does not refuse, and the products it names. */
    private String validate(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        JSONObject receipt = request.getJSONObject("receipt");
        String token = receipt.getString("purchase_token");
        boolean valid = !token.isEmpty() && !refusedTokens.contains(token)
                && request.getJSONArray("products").length() == receipt.getJSONArray("product_ids").length();
        return new JSONObject().put("valid", valid).put("purchase_token", token)
                .put("project_id", request.optString("project_id")).toString();
    }

    private String transfer(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        Action action = actions.get(request.optString("action"));
        Object response = action != null ? action.answer(request) : request;
        return new JSONObject().put("response", response).toString();
    }

    private static void answer(HttpExchange exchange, Endpoint endpoint) throws IOException {
        int code = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            answer = endpoint.answer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Status e) {
            code = e.code;
            answer = e.getMessage();
        } catch (Exception e) {
            code = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

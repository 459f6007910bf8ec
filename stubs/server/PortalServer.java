/*
 * Stand-in for the portal server at https://portal.example, which cannot be had here: a small
 * HTTPS server with its own data. It keeps signed-in sessions (cookies) with their CSRF tokens,
 * the push devices registered per user with each user's quiet hours, the test notifications sent,
 * and the delivery sessions with the location fixes posted under their bearer tokens.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class PortalServer {
    /** Signed-in sessions: cookie to user. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Registered push devices: token to user. */
    public static final Map<String, String> devices = new ConcurrentHashMap<>();
    /** Quiet hours each user set on the portal. */
    public static final Map<String, JSONObject> quietHours = new ConcurrentHashMap<>();
    /** Device tokens a test notification was sent to. */
    public static final List<String> testsSent = new CopyOnWriteArrayList<>();
    /** Whether the portal holds the push service's server credentials. */
    public static volatile boolean pushConfigured = true;
    /** Delivery sessions: id to bearer token, with the fixes posted and the ids stopped. */
    public static final Map<String, String> deliveries = new ConcurrentHashMap<>();
    public static final Map<String, List<JSONObject>> fixes = new ConcurrentHashMap<>();
    public static final Set<String> stopped = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> csrfTokens = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private PortalServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = Https.start("portal.example");
        server.createContext("/api/", PortalServer::handle);
    }

    /** Signs a user in and returns the session cookie. */
    public static String signIn(String user) {
        String cookie = "portal_session=" + Https.randomHex(16);
        sessions.put(cookie, user);
        return cookie;
    }

    /** Opens a delivery session and returns its bearer token. */
    public static String startDelivery(String id) {
        String token = Https.randomHex(32);
        deliveries.put(id, token);
        return token;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/api/delivery-location/") && method.equals("POST")) {
                location(exchange, path.substring("/api/delivery-location/".length()));
                return;
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String user = cookie == null ? null : sessions.get(cookie);
            if (user == null) {
                Https.json(exchange, 401, new JSONObject().put("error", "Session expired; sign in again"));
            } else if (path.equals("/api/security/session") && method.equals("GET")) {
                Https.json(exchange, 200, new JSONObject().put("user", user).put("csrfToken", csrfTokens.computeIfAbsent(cookie, key -> Https.randomHex(16))));
            } else if (path.equals("/api/mobile/devices") || path.equals("/api/mobile/test")) {
                if (!csrfTokens.getOrDefault(cookie, "").equals(exchange.getRequestHeaders().getFirst("X-CSRF-Token")) || !"https://portal.example".equals(exchange.getRequestHeaders().getFirst("Origin"))) {
                    Https.json(exchange, 403, new JSONObject().put("error", "Invalid CSRF token"));
                    return;
                }
                String token = new JSONObject(Https.body(exchange)).optString("token");
                if (token.isEmpty()) {
                    Https.json(exchange, 400, new JSONObject().put("error", "Missing device token"));
                } else if (path.equals("/api/mobile/test")) {
                    if (!user.equals(devices.get(token))) Https.json(exchange, 404, new JSONObject().put("error", "Device not registered"));
                    else if (!pushConfigured) Https.json(exchange, 503, new JSONObject().put("error", "Firebase server activation is pending"));
                    else {
                        testsSent.add(token);
                        Https.json(exchange, 200, new JSONObject().put("sent", true));
                    }
                } else if (method.equals("DELETE")) {
                    devices.remove(token, user);
                    Https.json(exchange, 200, new JSONObject().put("removed", true));
                } else {
                    devices.put(token, user);
                    JSONObject quiet = quietHours.getOrDefault(user, new JSONObject().put("enabled", false).put("start", "22:00").put("end", "08:00"));
                    Https.json(exchange, 200, new JSONObject().put("configured", pushConfigured).put("quietHours", quiet));
                }
            } else {
                Https.json(exchange, 404, new JSONObject().put("error", "Not found"));
            }
        } catch (JSONException e) {
            Https.send(exchange, 400, "application/json", "{\"error\":\"Invalid JSON\"}".getBytes());
        }
    }

    private static void location(HttpExchange exchange, String id) throws IOException, JSONException {
        String token = deliveries.get(id);
        if (token == null || !("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            Https.json(exchange, 401, new JSONObject().put("error", "Invalid delivery session"));
            return;
        }
        if (stopped.contains(id)) {
            Https.json(exchange, 410, new JSONObject().put("error", "Sharing has ended"));
            return;
        }
        JSONObject body = new JSONObject(Https.body(exchange));
        if (body.optBoolean("stop")) {
            stopped.add(id);
        } else {
            body.getDouble("lat");
            body.getDouble("lng");
            fixes.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>()).add(body);
        }
        Https.json(exchange, 200, new JSONObject().put("ok", true));
    }
}

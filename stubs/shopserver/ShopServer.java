/*
 * Stand-in of the shop server for runs and tests: a plain HTTP server (JDK com.sun.net.httpserver)
 * on 127.0.0.1 that answers the shop's PHP API under /index.php/... which util/RequestHelper calls.
 * It starts from the catalogue beside it (catalogue.json) and keeps in memory, per instance, the
 * state the app's jobs change. Answers are computed from the request and that state.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server. A path is routed by its fixed part (for example /home/APIAuth/login, compared
 * without regard to case, since the app writes both /home/ and /Home/); the segments after it are
 * name/value pairs. Path groups (AuthPaths, SettingPaths, UserInfoPaths, ...) register their
 * handlers in the constructor.
 */
public class ShopServer {

    /** Computes the JSON answer of one path; throws Refusal for a RetCode answer. */
    public interface Handler {
        ObjectNode answer(ShopRequest request) throws Refusal;
    }

    static final ObjectMapper JSON = new ObjectMapper();

    /** How long an SMS code stays valid. */
    static final long SMS_CODE_LIFETIME_MILLIS = 30 * 60 * 1000L;

    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer httpServer;

    // ---- state, read from the catalogue and changed by requests ----
    final ObjectNode catalogue;
    /** The goods catalogue (goods.json): groups, brands, goods with their stock, topics. */
    public final Catalogue goods;
    /** Answer message of each RetCode. */
    final Map<Integer, String> retCodeMessages = new HashMap<Integer, String>();
    /** Mobile version settings by device name ("android"). */
    final ObjectNode mobileVersions;
    final Map<Integer, ShopUser> users = new LinkedHashMap<Integer, ShopUser>();
    /** Issued user tokens and the user each belongs to. */
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /** The last SMS code issued to each phone number. */
    final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    /** Phone numbers whose reset code was confirmed (resetPwd2Android), awaiting resetPwd3. */
    final Map<String, Long> resetConfirmed = new HashMap<String, Long>();

    static final class SmsCode {
        final String code;
        final long issuedAt;

        SmsCode(String code, long issuedAt) {
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    private ShopServer() {
        catalogue = readCatalogue();
        goods = new Catalogue(this);
        Iterator<Map.Entry<String, JsonNode>> codes = catalogue.path("retCodes").fields();
        while (codes.hasNext()) {
            Map.Entry<String, JsonNode> e = codes.next();
            retCodeMessages.put(Integer.valueOf(e.getKey()), e.getValue().asText());
        }
        mobileVersions = (ObjectNode) catalogue.get("mobileVersions");
        for (JsonNode u : catalogue.path("users")) {
            ShopUser user = ShopUser.fromCatalogue(u);
            users.put(user.id, user);
        }

        AuthPaths.register(this);
        SettingPaths.register(this);
        UserInfoPaths.register(this);
        GoodsPaths.register(this);
        AddressPaths.register(this);
        CardPaths.register(this);
        RelationPaths.register(this);
        OrderPaths.register(this);
        CartPaths.register(this);
        CheckoutPaths.register(this);
        SharePaths.register(this);
        CollocationPaths.register(this);
        ModelPaths.register(this);
        NearPaths.register(this);
        OldScreenPaths.register(this);
    }

    private static ObjectNode readCatalogue() {
        try (InputStream in = ShopServer.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("shopserver/catalogue.json is not on the class path");
            }
            return (ObjectNode) JSON.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- public API ----

    /** Starts a server with a fresh state on a free port of 127.0.0.1. */
    public static ShopServer start() {
        ShopServer server = new ShopServer();
        try {
            server.httpServer = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.httpServer.createContext("/", server::exchange);
        server.httpServer.createContext("/img/", Catalogue::servePicture);
        server.httpServer.createContext("/index.php/home/page/", server.goods::servePage);
        server.httpServer.createContext("/download/", exchange -> SettingPaths.serveArchive(server, exchange));
        server.httpServer.start();
        return server;
    }

    /** Starts a server and points the app at it (system property siren.server). */
    public static ShopServer startAndPoint() {
        ShopServer server = start();
        System.setProperty("siren.server", server.url());
        return server;
    }

    /** The server's address, for example http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** The version GetMobileVersion reports for android. */
    public synchronized void setMobileVersion(int versionCode, String versionName) {
        ObjectNode android = (ObjectNode) mobileVersions.get("android");
        android.put("version_code", versionCode);
        android.put("version_name", versionName);
    }

    /** The SMS code last sent to this phone number, or null: what its owner reads on the phone. */
    public synchronized String smsCodeFor(String phone) {
        SmsCode sms = smsCodes.get(phone);
        return sms == null ? null : sms.code;
    }

    // ---- routing ----

    /** Registers the handler of a path's fixed part, for example "/home/APIAuth/login". */
    void route(String pattern, Handler handler) {
        routes.put(pattern.toLowerCase(), handler);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        int status = 200;
        ObjectNode answer;
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            if (!rawPath.startsWith("/index.php/")) {
                status = 404;
                throw new Refusal(3);
            }
            List<String> segments = ShopRequest.segments(rawPath.substring("/index.php".length()));
            Handler handler = null;
            int fixed = Math.min(segments.size(), 4);
            for (; fixed > 0; fixed--) {
                handler = routes.get(("/" + String.join("/", segments.subList(0, fixed))).toLowerCase());
                if (handler != null) {
                    break;
                }
            }
            if (handler == null) {
                status = 404;
                throw new Refusal(3);
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("YIRUYI ")) {
                status = 401;
                throw new Refusal(1, "Authorization header missing");
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            synchronized (this) {
                ShopRequest request = new ShopRequest(this, exchange.getRequestMethod(),
                        segments.subList(0, fixed), segments.subList(fixed, segments.size()),
                        exchange.getRequestHeaders().get("Content-Type"),
                        authorization, body);
                answer = handler.answer(request);
            }
        } catch (Refusal refusal) {
            answer = refusal.toJson(this);
        } catch (RuntimeException e) {
            status = 500;
            answer = new Refusal(1, String.valueOf(e)).toJson(this);
        }
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- helpers for the path groups ----

    /** A {"RetCode":0,"message":...} answer that handlers add their fields to. */
    static ObjectNode ok(String message) {
        ObjectNode answer = JSON.createObjectNode();
        answer.put("RetCode", 0);
        answer.put("message", message);
        return answer;
    }

    String message(int retCode) {
        String message = retCodeMessages.get(retCode);
        return message == null ? "错误" + retCode : message;
    }

    /** The account with this login name, or null (tests read its state through it). */
    public ShopUser userByName(String username) {
        for (ShopUser user : users.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    int nextUserId() {
        int max = 0;
        for (int id : users.keySet()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /** Issues a fresh token for the user and keeps it; RequestHelper sends it back as user signature. */
    String issueToken(ShopUser user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(token, user.id);
        return token;
    }

    void revokeTokens(ShopUser user) {
        tokens.values().removeIf(id -> id == user.id);
    }

    /** Sends a new random 6-digit code to the phone (kept as its last code). */
    String issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new SmsCode(code, System.currentTimeMillis()));
        return code;
    }

    /** Replaces {server} with this server's address, and {name} with fields of values. */
    String fill(String template, JsonNode values) {
        String text = template.replace("{server}", url());
        if (values != null) {
            Iterator<Map.Entry<String, JsonNode>> fields = values.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> e = fields.next();
                text = text.replace("{" + e.getKey() + "}", e.getValue().asText());
            }
        }
        return text;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The lower-case hex MD5 of the text, as RequestHelper.md5 sends passwords. */
    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}

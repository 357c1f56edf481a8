/*
 * Stand-in of the shop server for runs and tests: one request to it, parsed. The path's name/value
 * pairs, the body (JSON from RequestHelper's StringEntity posts; form fields and files from its
 * RequestParams posts) and the calling user named by the Authorization header.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopRequest {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    public final ShopServer server;
    public final String method;
    /** The path's fixed part as routed, for example /home/APIAuth/login. */
    public final String route;
    /** The name/value pairs after the fixed part (/uid/3 gives uid=3). */
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** The segments after the fixed part as they come, for paths that end in a bare value (getkcBysku/12). */
    public final List<String> rest;
    /** The JSON body (an object, or an array for posts such as setCar); an empty object when the body is not JSON. */
    public final JsonNode json;
    /** Text fields of a form or multipart body. */
    public final Map<String, String> form = new LinkedHashMap<String, String>();
    /** File fields of a multipart body, by field name. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** The calling user's id, 0 when the header names no user or its token is not one issued. */
    public final int userId;

    ShopRequest(ShopServer server, String method, List<String> routeSegments, List<String> pairs,
            List<String> contentTypes, String authorization, byte[] body) throws Refusal {
        this.server = server;
        this.method = method;
        this.route = "/" + String.join("/", routeSegments);
        this.rest = new ArrayList<String>(pairs);
        for (int i = 0; i + 1 < pairs.size(); i += 2) {
            params.put(pairs.get(i), pairs.get(i + 1));
        }
        this.json = parseBody(contentTypes, body);
        this.userId = callingUser(server, authorization);
    }

    /** Splits a raw path into decoded segments, dropping the leading and trailing empty ones. */
    static List<String> segments(String rawPath) {
        List<String> segments = new ArrayList<String>(Arrays.asList(rawPath.split("/", -1)));
        if (!segments.isEmpty() && segments.get(0).isEmpty()) {
            segments.remove(0);
        }
        while (!segments.isEmpty() && segments.get(segments.size() - 1).isEmpty()) {
            segments.remove(segments.size() - 1);
        }
        List<String> decoded = new ArrayList<String>();
        for (String s : segments) {
            decoded.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return decoded;
    }

    /**
     * Authorization is "YIRUYI ClientSignature:ClientId[:UserSignature:UserId]" (util
     * AuthorizationHeader); the user signature is the token login issued. The client signature is
     * not checked. (The dispatcher refuses a request without a YIRUYI header.)
     */
    private static int callingUser(ShopServer server, String authorization) {
        if (authorization == null || !authorization.startsWith("YIRUYI ")) {
            return 0;
        }
        String[] parts = authorization.substring("YIRUYI ".length()).trim().split(":", -1);
        if (parts.length < 4) {
            return 0;
        }
        String token = parts[parts.length - 2];
        int claimed;
        try {
            claimed = Integer.parseInt(parts[parts.length - 1]);
        } catch (NumberFormatException e) {
            return 0;
        }
        Integer owner = server.tokens.get(token);
        return owner != null && owner == claimed ? claimed : 0;
    }

    private JsonNode parseBody(List<String> contentTypes, byte[] body) throws Refusal {
        String types = contentTypes == null ? "" : String.join(";", contentTypes);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                return ShopServer.JSON.readTree(text);
            } catch (IOException e) {
                throw new Refusal(1, "body is not JSON");
            }
        } else if (types.contains("multipart/") || text.startsWith("--")) {
            parseMultipart(types, body);
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return ShopServer.JSON.createObjectNode();
    }

    private void parseMultipart(String types, byte[] body) {
        // Bytes kept one to one as ISO-8859-1 characters, so file parts come back unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Matcher m = BOUNDARY.matcher(types);
        String delimiter = m.find() ? "--" + m.group(1) : all.substring(0, Math.max(all.indexOf("\r\n"), 0));
        if (delimiter.isEmpty()) {
            return;
        }
        String[] parts = all.split(Pattern.quote(delimiter), -1);
        for (String part : parts) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = DISPOSITION_NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (DISPOSITION_FILE.matcher(head).find()) {
                files.put(name.group(1), bytes);
            } else {
                form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- reading ----

    /** A path parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** A body field as text (JSON field, else form field), trimmed; "" when absent or null. */
    public String text(String name) {
        JsonNode value = json.get(name);
        if (value != null && !value.isNull()) {
            return value.asText().trim();
        }
        String field = form.get(name);
        return field == null ? "" : field.trim();
    }

    /** The calling user; refuses with RetCode 2 when the request carries no valid user token. */
    public ShopUser requireUser() throws Refusal {
        ShopUser user = server.users.get(userId);
        if (user == null) {
            throw new Refusal(2);
        }
        return user;
    }
}

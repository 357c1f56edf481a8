/*
 * Stand-in of the shop server for runs and tests: the app settings paths (APIMobileSetting) that
 * SplashActivity, LoginActivity and RegisterActivity read into CommDef at launch and login, and
 * the texts of the RetCodes (APIErrorCode).
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SettingPaths {

    private SettingPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/APIMobileSetting/GetMobileVersion", r -> mobileVersion(s, r));
        s.route("/home/APIErrorCode/GetErrorCodeMessage", r -> errorCodeMessage(s, r));
    }

    /**
     * /download/siren-android-NAME.apk: the archive of the version the server reports, a zip that
     * names its version; any other name is not found.
     */
    static void serveArchive(ShopServer s, HttpExchange exchange) throws IOException {
        String name;
        synchronized (s) {
            name = "siren-android-" + s.mobileVersions.get("android").get("version_name").asText() + ".apk";
        }
        byte[] body = new byte[0];
        int status = 404;
        if (exchange.getRequestURI().getPath().equals("/download/" + name)) {
            ByteArrayOutputStream archive = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(archive)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
            body = archive.toByteArray();
            status = 200;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** /code/N to {RetCode 0, message}: the text of a RetCode, as the code-based toasts show it. */
    static ObjectNode errorCodeMessage(ShopServer s, ShopRequest r) throws Refusal {
        String message = s.retCodeMessages.get(r.intParam("code", -1));
        if (message == null) {
            throw new Refusal(1, "unknown code " + r.param("code"));
        }
        return ShopServer.ok(message);
    }

    /**
     * /devicename/android to {RetCode 0, version_code, version_name, url, description, the share
     * links and texts (share_url ... goods_text; the *_url of collocation, topic and goods hold a
     * %d for the id), currentDate}. The version is the server's setting (setMobileVersion); the
     * links point at this server.
     */
    static ObjectNode mobileVersion(ShopServer s, ShopRequest r) throws Refusal {
        String device = r.param("devicename");
        JsonNode setting = device == null ? null : s.mobileVersions.get(device.toLowerCase());
        if (setting == null) {
            throw new Refusal(1, "unknown devicename " + device);
        }
        ObjectNode answer = ShopServer.ok("");
        answer.put("devicename", device);
        answer.put("version_code", setting.get("version_code").asInt());
        answer.put("version_name", setting.get("version_name").asText());
        answer.put("url", s.fill(setting.get("url").asText(), setting));
        answer.put("description", s.fill(setting.get("description").asText(), setting));
        Iterator<Map.Entry<String, JsonNode>> links = s.catalogue.path("shareLinks").fields();
        while (links.hasNext()) {
            Map.Entry<String, JsonNode> link = links.next();
            answer.put(link.getKey(), s.fill(link.getValue().asText(), null));
        }
        answer.put("currentDate", ShopServer.today());
        return answer;
    }
}

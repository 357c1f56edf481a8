/*
 * Stand-in of the shop server for runs and tests: the app settings paths (APIMobileSetting) that
 * SplashActivity, LoginActivity and RegisterActivity read into CommDef at launch and login, and
 * the texts of the RetCodes (APIErrorCode).
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;

final class SettingPaths {

    private SettingPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/APIMobileSetting/GetMobileVersion", r -> mobileVersion(s, r));
        s.route("/home/APIErrorCode/GetErrorCodeMessage", r -> errorCodeMessage(s, r));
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

/*
 * Stand-in of the shop server for runs and tests: the share links (apiwm/GetShareUrl) that the
 * home page (type 1), a goods list (type 2) and a topic (type 3) fetch before they open the share
 * sheet. The links point at this server; titles and pictures come from the goods catalogue.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class SharePaths {

    private SharePaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/apiwm/GetShareUrl", r -> shareUrl(s, r));
    }

    /**
     * /type/1 the app; /type/2/source/{1 group path, 2 brand id, 3 keyword}/words/{...} a goods
     * list; /type/3/words/{topic id} a topic. Answers {RetCode 0, data {title, content, url, img}},
     * or RetCode 0 with a message and no data when there is nothing to share (an unknown group,
     * brand or topic, or no words); RetCode 1 for an unknown type.
     */
    static ObjectNode shareUrl(ShopServer s, ShopRequest r) throws Refusal {
        JsonNode links = s.catalogue.path("shareLinks");
        Catalogue c = s.goods;
        String words = r.param("words") == null ? "" : r.param("words").trim();
        String logo = c.url("{server}/img/logo.png");
        ObjectNode data = ShopServer.JSON.createObjectNode();
        switch (r.intParam("type", 0)) {
        case 1:
            data.put("title", "Siren");
            data.put("content", links.path("share_text").asText());
            data.put("url", s.fill(links.path("share_url").asText(), null));
            data.put("img", logo);
            break;
        case 2: {
            String source = r.param("source") == null ? "" : r.param("source").trim();
            String name;
            List<Catalogue.Goods> list;
            String path;
            if ("1".equals(source)) {
                Catalogue.Group group = groupOfPath(c, words);
                if (group == null) {
                    return nothing();
                }
                name = group.name;
                list = c.inGroupPath(words);
                path = "group/" + words;
            } else if ("2".equals(source)) {
                Catalogue.Brand brand = c.brand(toInt(words));
                if (brand == null) {
                    return nothing();
                }
                name = brand.title;
                list = c.byBrand(brand.id);
                path = "brand/" + brand.id;
            } else if ("3".equals(source) && !words.isEmpty()) {
                name = "“" + words + "”";
                list = c.search(words);
                path = "search/" + URLEncoder.encode(words, StandardCharsets.UTF_8);
            } else {
                return nothing();
            }
            data.put("title", "Siren · " + name);
            data.put("content", links.path("goods_text").asText() + name + "，共" + list.size() + "件");
            data.put("url", s.url() + "/index.php/home/share/goodslist/" + path);
            data.put("img", list.isEmpty() ? logo : c.url(list.get(0).pic()));
            break;
        }
        case 3: {
            Catalogue.Topic topic = c.topic(toInt(words));
            if (topic == null) {
                return nothing();
            }
            data.put("title", topic.title);
            data.put("content", links.path("topic_text").asText() + topic.title);
            data.put("url", String.format(s.fill(links.path("topic_url").asText(), null), topic.id));
            data.put("img", c.url(topic.icon));
            break;
        }
        default:
            throw new Refusal(1, "unknown share type " + r.param("type"));
        }
        ObjectNode answer = ShopServer.ok("");
        answer.set("data", data);
        return answer;
    }

    /** The deepest group a path "main-group-subgroup" names, when every part names the group below the last. */
    private static Catalogue.Group groupOfPath(Catalogue c, String path) {
        Catalogue.Group group = null;
        for (String part : path.split("-")) {
            Catalogue.Group next = c.group(toInt(part));
            if (next == null || next.parent != group) {
                return null;
            }
            group = next;
        }
        return group;
    }

    /**
     * Nothing to share: RetCode 0 without "data". The callers test jn.path("data").toString()
     * against "", which only a missing field gives.
     */
    private static ObjectNode nothing() {
        return ShopServer.ok("暂无分享内容");
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}

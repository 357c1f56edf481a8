/*
 * Stand-in of the shop server for runs and tests: the outfit (collocation) paths (APICollocationPub
 * and APICollocation) that CollocationFragment, CollocationDetailFragment and
 * CollocationReviewFragment call: the list of public outfits, an outfit's goods, favourites,
 * reviews and deleting one's own outfit. The outfits live in ShopUser.collocations of their owners
 * (seeded from outfits.json beside this file); item() renders one as the app's
 * Models.CollocationItem for any path group that lists outfits.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class CollocationPaths {

    /** The longest review the server keeps, in characters. */
    static final int MAX_REVIEW_LENGTH = 140;

    private CollocationPaths() {
    }

    static void register(ShopServer s) {
        seed(s);
        s.route("/home/APICollocationPub/GetCollocation", r -> list(s, r));
        s.route("/home/APICollocationPub/GetCollocationProducts", r -> products(s, r));
        s.route("/home/APICollocationPub/GetReview", r -> reviews(s, r));
        s.route("/home/APICollocation/AddReview", r -> addReview(s, r));
        s.route("/home/APICollocation/AddFav", r -> addFav(s, r));
        s.route("/home/APICollocation/RemoveFav", r -> removeFav(s, r));
        s.route("/home/APICollocationPub/DelMyCollection", r -> delete(s, r));
    }

    // ---- the outfits, shared with the other path groups ----

    /** Every outfit of every user, in no particular order. */
    static List<ObjectNode> all(ShopServer s) {
        List<ObjectNode> all = new ArrayList<ObjectNode>();
        for (ShopUser user : s.users.values()) {
            all.addAll(user.collocations);
        }
        return all;
    }

    /** The outfit with this id, or null. */
    static ObjectNode find(ShopServer s, int id) {
        for (ObjectNode outfit : all(s)) {
            if (outfit.path("id").asInt() == id) {
                return outfit;
            }
        }
        return null;
    }

    /** Whether the caller may see the outfit: a public one, or one of their own. */
    static boolean visible(ObjectNode outfit, int callerId) {
        return outfit.path("state").asInt() == 1 || outfit.path("uid").asInt() == callerId;
    }

    /** The outfit the caller may see, or RetCode 80. */
    static ObjectNode visible(ShopServer s, int id, int callerId) throws Refusal {
        ObjectNode outfit = find(s, id);
        if (outfit == null || !visible(outfit, callerId)) {
            throw new Refusal(80);
        }
        return outfit;
    }

    /**
     * Gives the outfit the next free id, the owner's uid and the creation time, and keeps it among
     * the owner's outfits.
     */
    static ObjectNode add(ShopServer s, ShopUser owner, ObjectNode outfit) {
        int max = 0;
        for (ObjectNode o : all(s)) {
            max = Math.max(max, o.path("id").asInt());
        }
        String now = now();
        outfit.put("id", max + 1);
        outfit.put("uid", owner.id);
        outfit.put("createtime", now);
        outfit.put("modifytime", now);
        if (!outfit.has("reviews")) {
            outfit.putArray("reviews");
        }
        owner.collocations.add(outfit);
        return outfit;
    }

    /** The outfit's likes: the ones from before plus the users keeping it as a favourite. */
    static int likes(ShopServer s, ObjectNode outfit) {
        int id = outfit.path("id").asInt();
        int n = outfit.path("likebase").asInt(0);
        for (ShopUser user : s.users.values()) {
            if (user.favCollocations.contains(id)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The outfit as the app parses it (Models.CollocationItem): id, uid, title, description,
     * createtime, modifytime, likenum, cover, cover_width, cover_height, portrait and nickname of
     * its owner, state, reviewcount, image, and for the caller isfavorite and ismycoll (1 when the
     * caller owns it).
     */
    static ObjectNode item(ShopServer s, ObjectNode outfit, int callerId) {
        ShopUser owner = s.users.get(outfit.path("uid").asInt());
        ShopUser caller = s.users.get(callerId);
        int id = outfit.path("id").asInt();
        ObjectNode o = ShopServer.JSON.createObjectNode();
        o.put("id", id);
        o.put("uid", outfit.path("uid").asInt());
        o.put("title", outfit.path("title").asText(""));
        o.put("description", outfit.path("description").asText(""));
        o.put("createtime", outfit.path("createtime").asText(""));
        o.put("modifytime", outfit.path("modifytime").asText(outfit.path("createtime").asText("")));
        o.put("likenum", likes(s, outfit));
        o.put("cover", s.fill(outfit.path("cover").asText(""), null));
        o.put("cover_width", outfit.path("cover_width").asInt(0));
        o.put("cover_height", outfit.path("cover_height").asInt(0));
        o.put("portrait", owner == null ? "" : owner.portrait);
        o.put("nickname", owner == null ? "" : owner.nickname);
        o.put("state", outfit.path("state").asInt());
        o.put("reviewcount", outfit.path("reviews").size());
        o.put("isfavorite", caller != null && caller.favCollocations.contains(id) ? 1 : 0);
        o.put("image", s.fill(outfit.path("image").asText(""), null));
        o.put("ismycoll", callerId != 0 && outfit.path("uid").asInt() == callerId ? 1 : 0);
        return o;
    }

    // ---- paths ----

    /**
     * Public outfits, a page of them: /sort/1 newest first, /sort/2 most liked first (then newest);
     * /sortorder/1 turns the order round; /offset/N/count/M. {RetCode 0, items: [CollocationItem]}.
     */
    static ObjectNode list(ShopServer s, ShopRequest r) {
        List<ObjectNode> outfits = new ArrayList<ObjectNode>();
        for (ObjectNode outfit : all(s)) {
            if (outfit.path("state").asInt() == 1) {
                outfits.add(outfit);
            }
        }
        Comparator<ObjectNode> newest = Comparator
                .comparing((ObjectNode o) -> o.path("createtime").asText(""))
                .thenComparingInt(o -> o.path("id").asInt()).reversed();
        Comparator<ObjectNode> order = newest;
        if (r.intParam("sort", 1) == 2) {
            order = Comparator.comparingInt((ObjectNode o) -> -likes(s, o)).thenComparing(newest);
        }
        if (r.intParam("sortorder", 0) == 1) {
            order = order.reversed();
        }
        outfits.sort(order);
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (ObjectNode outfit : page(outfits, r.intParam("offset", 0), r.intParam("count", 15))) {
            items.add(item(s, outfit, r.userId));
        }
        return answer;
    }

    /**
     * /collocationid/N: the outfit's goods as list items (Models.GoodsObj), each with the model_id
     * of its 3D garment (0 for none). {RetCode 0, items}; 80 for an outfit the caller cannot see.
     */
    static ObjectNode products(ShopServer s, ShopRequest r) throws Refusal {
        ObjectNode outfit = visible(s, r.intParam("collocationid", 0), r.userId);
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (JsonNode id : outfit.path("goods")) {
            Catalogue.Goods goods = s.goods.goods(id.asInt());
            if (goods != null) {
                ObjectNode o = s.goods.listItem(goods, r.userId);
                o.put("model_id", ModelPaths.modelId(goods.id));
                // "0" on the shelf, "1" taken off it, as the app's goods rows read it.
                o.put("sj", goods.onsale ? "0" : "1");
                items.add(o);
            }
        }
        return answer;
    }

    /**
     * /collocationid/N/offset/O/pagecount/C: the outfit's reviews, newest first, as
     * Models.CollocationReviewObj (uid, nickname, portrait, content, createtime). {RetCode 0,
     * reviews}; 80 for an outfit the caller cannot see.
     */
    static ObjectNode reviews(ShopServer s, ShopRequest r) throws Refusal {
        ObjectNode outfit = visible(s, r.intParam("collocationid", 0), r.userId);
        List<JsonNode> newest = new ArrayList<JsonNode>();
        for (JsonNode review : outfit.path("reviews")) {
            newest.add(0, review);
        }
        ObjectNode answer = ShopServer.ok("");
        ArrayNode reviews = answer.putArray("reviews");
        for (JsonNode review : page(newest, r.intParam("offset", 0), r.intParam("pagecount", 20))) {
            ShopUser writer = s.users.get(review.path("uid").asInt());
            ObjectNode o = reviews.addObject();
            o.put("uid", review.path("uid").asInt());
            o.put("nickname", writer == null ? "" : writer.nickname);
            o.put("portrait", writer == null ? "" : writer.portrait);
            o.put("content", review.path("content").asText());
            o.put("createtime", review.path("createtime").asText());
        }
        return answer;
    }

    /**
     * {"collocationid", "content"} from a signed-in user adds a review. 2 without a user, 80 for an
     * outfit the caller cannot see, 82 for an empty content or one over MAX_REVIEW_LENGTH.
     */
    static ObjectNode addReview(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode outfit = visible(s, r.json.path("collocationid").asInt(0), user.id);
        String content = r.text("content");
        if (content.isEmpty() || content.codePointCount(0, content.length()) > MAX_REVIEW_LENGTH) {
            throw new Refusal(82);
        }
        ObjectNode review = ((ArrayNode) outfit.withArray("reviews")).addObject();
        review.put("uid", user.id);
        review.put("content", content);
        review.put("createtime", now());
        return ShopServer.ok("评论成功");
    }

    /** {"collocationid"}: the caller keeps the outfit as a favourite. 2, 80, or 83 when it already is one. */
    static ObjectNode addFav(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode outfit = visible(s, r.json.path("collocationid").asInt(0), user.id);
        if (!user.favCollocations.add(outfit.path("id").asInt())) {
            throw new Refusal(83);
        }
        return ShopServer.ok("收藏成功");
    }

    /** {"collocationid"}: the caller stops keeping the outfit. 2, 80, or 84 when it is not a favourite. */
    static ObjectNode removeFav(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode outfit = visible(s, r.json.path("collocationid").asInt(0), user.id);
        if (!user.favCollocations.remove(outfit.path("id").asInt())) {
            throw new Refusal(84);
        }
        return ShopServer.ok("已取消收藏");
    }

    /**
     * /id/N deletes the caller's own outfit (and takes it from everyone's favourites). 2 without a
     * user, 80 for no such outfit, 81 for another user's outfit.
     */
    static ObjectNode delete(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode outfit = visible(s, r.intParam("id", 0), user.id);
        if (outfit.path("uid").asInt() != user.id) {
            throw new Refusal(81);
        }
        user.collocations.remove(outfit);
        int id = outfit.path("id").asInt();
        for (ShopUser u : s.users.values()) {
            u.favCollocations.remove(id);
        }
        return ShopServer.ok("删除成功");
    }

    // ---- helpers ----

    static <T> List<T> page(List<T> list, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = count <= 0 ? list.size() : Math.min(from + count, list.size());
        return new ArrayList<T>(list.subList(from, to));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** outfits.json: the seed outfits, each kept among its owner's, and the favourites of each user. */
    private static void seed(ShopServer s) {
        JsonNode data = read("outfits.json");
        for (JsonNode c : data.path("collocations")) {
            ShopUser owner = s.users.get(c.path("uid").asInt());
            if (owner != null) {
                owner.collocations.add(((ObjectNode) c).deepCopy());
            }
        }
        Iterator<Map.Entry<String, JsonNode>> favourites = data.path("favourites").fields();
        while (favourites.hasNext()) {
            Map.Entry<String, JsonNode> e = favourites.next();
            ShopUser user = s.users.get(Integer.valueOf(e.getKey()));
            if (user != null) {
                for (JsonNode id : e.getValue()) {
                    user.favCollocations.add(id.asInt());
                }
            }
        }
    }

    static JsonNode read(String name) {
        try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("shopserver/" + name + " is not on the class path");
            }
            return ShopServer.JSON.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Stand-in of the shop server for runs and tests: a user's space as HomeSpaceFragment and
 * MineFunctionFragment read it: follows and fans (APIRelationPub GetFollows, GetFans), following
 * and unfollowing (APIRelation AddFollow, RemoveFollow, GetAllFollowIds), the user's favourites
 * (APICollocationPub GetFavGoods) and outfits (APICollocationPub MobileGetCollocationByUID).
 * Follows are ShopUser.follows; a user's fans are the users following them. Favourite goods are
 * ShopUser.favGoods (seeded from favourites.json beside this file), favourite and own outfits those
 * of CollocationPaths.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class RelationPaths {

    private RelationPaths() {
    }

    static void register(ShopServer s) {
        seed(s);
        s.route("/home/APIRelationPub/GetFollows", r -> follows(s, r));
        s.route("/home/APIRelationPub/GetFans", r -> fans(s, r));
        s.route("/home/APIRelation/AddFollow", r -> addFollow(s, r));
        s.route("/home/APIRelation/RemoveFollow", r -> removeFollow(s, r));
        s.route("/home/APIRelation/GetAllFollowIds", r -> allFollowIds(r));
        s.route("/home/APICollocationPub/GetFavGoods", r -> favourites(s, r));
        s.route("/home/APICollocationPub/MobileGetCollocationByUID", r -> collocations(s, r));
    }

    /** /uid/N/offset/O/pagecount/C: the users N follows, in the order followed. {RetCode 0, items: [RelationItem], mCount}; 4 for no such user. */
    static ObjectNode follows(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = user(s, r.intParam("uid", 0));
        List<ShopUser> follows = new ArrayList<ShopUser>();
        for (int id : user.follows) {
            ShopUser followed = s.users.get(id);
            if (followed != null) {
                follows.add(followed);
            }
        }
        return relations(follows, r);
    }

    /** /uid/N/offset/O/pagecount/C: the users following N. {RetCode 0, items: [RelationItem], mCount}; 4 for no such user. */
    static ObjectNode fans(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = user(s, r.intParam("uid", 0));
        return relations(fansOf(s, user), r);
    }

    static List<ShopUser> fansOf(ShopServer s, ShopUser user) {
        List<ShopUser> fans = new ArrayList<ShopUser>();
        for (ShopUser other : s.users.values()) {
            if (other.follows.contains(user.id)) {
                fans.add(other);
            }
        }
        return fans;
    }

    /** /target/N: the caller follows N (again is no change). 2 without a user, 4 for no such user, 36 for oneself. */
    static ObjectNode addFollow(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser caller = r.requireUser();
        ShopUser target = user(s, r.intParam("target", 0));
        if (target.id == caller.id) {
            throw new Refusal(36);
        }
        caller.follows.add(target.id);
        return ShopServer.ok("关注成功");
    }

    /** /target/N: the caller stops following N. 2 without a user, 4 for no such user. */
    static ObjectNode removeFollow(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser caller = r.requireUser();
        ShopUser target = user(s, r.intParam("target", 0));
        caller.follows.remove(target.id);
        return ShopServer.ok("已取消关注");
    }

    /** The ids the caller follows: {RetCode 0, items: [{followed_uid}]}; 2 without a user. */
    static ObjectNode allFollowIds(ShopRequest r) throws Refusal {
        ShopUser caller = r.requireUser();
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (int id : caller.follows) {
            items.addObject().put("followed_uid", id);
        }
        return answer;
    }

    /**
     * /uid/N/offset/O/pagecount/C: N's favourites as Models.CollocationsAndGoods, the last kept
     * first: goods (liketype 1, with pic, price and sj "0" on the shelf, "1" taken off it), then
     * the outfits the caller may see (liketype 0, with cover). {RetCode 0, items, mCount: all of
     * them}; 4 for no such user.
     */
    static ObjectNode favourites(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = user(s, r.intParam("uid", 0));
        List<ObjectNode> all = new ArrayList<ObjectNode>();
        List<Integer> goodsIds = new ArrayList<Integer>(user.favGoods);
        Collections.reverse(goodsIds);
        for (int id : goodsIds) {
            Catalogue.Goods goods = s.goods.goods(id);
            if (goods != null) {
                ObjectNode o = s.goods.listItem(goods, r.userId);
                o.put("liketype", 1);
                o.put("sj", goods.onsale ? "0" : "1");
                all.add(o);
            }
        }
        List<Integer> outfitIds = new ArrayList<Integer>(user.favCollocations);
        Collections.reverse(outfitIds);
        for (int id : outfitIds) {
            ObjectNode outfit = CollocationPaths.find(s, id);
            if (outfit != null && CollocationPaths.visible(outfit, r.userId)) {
                ObjectNode o = CollocationPaths.item(s, outfit, r.userId);
                o.put("liketype", 0);
                all.add(o);
            }
        }
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (ObjectNode o : CollocationPaths.page(all, r.intParam("offset", 0), r.intParam("pagecount", 20))) {
            items.add(o);
        }
        answer.put("mCount", all.size());
        return answer;
    }

    /**
     * /uid/N/state/S/all/1/offset/O/pagecount/C: N's outfits as Models.CollocationItem, newest
     * first. State 1 gives the public ones; state 0 all of them when the caller is N (others still
     * see only the public ones). {RetCode 0, items, mCount}; 4 for no such user.
     */
    static ObjectNode collocations(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = user(s, r.intParam("uid", 0));
        boolean all = r.intParam("state", 1) == 0 && r.userId == user.id;
        List<ObjectNode> outfits = new ArrayList<ObjectNode>();
        for (ObjectNode outfit : user.collocations) {
            if (all || outfit.path("state").asInt() == 1) {
                outfits.add(outfit);
            }
        }
        outfits.sort(Comparator.comparing((ObjectNode o) -> o.path("createtime").asText(""))
                .thenComparingInt(o -> o.path("id").asInt()).reversed());
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (ObjectNode outfit : CollocationPaths.page(outfits, r.intParam("offset", 0), r.intParam("pagecount", 20))) {
            items.add(CollocationPaths.item(s, outfit, r.userId));
        }
        answer.put("mCount", outfits.size());
        return answer;
    }

    private static ShopUser user(ShopServer s, int id) throws Refusal {
        ShopUser user = s.users.get(id);
        if (user == null) {
            throw new Refusal(4);
        }
        return user;
    }

    /** A page of users as Models.RelationItem (uid, nickname, portrait), with mCount all of them. */
    private static ObjectNode relations(List<ShopUser> users, ShopRequest r) {
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (ShopUser u : CollocationPaths.page(users, r.intParam("offset", 0), r.intParam("pagecount", 20))) {
            ObjectNode o = items.addObject();
            o.put("uid", u.id);
            o.put("nickname", u.nickname);
            o.put("portrait", u.portrait);
        }
        answer.put("mCount", users.size());
        return answer;
    }

    /** favourites.json: {"favGoods": {"uid": [goods id of goods.json, ...]}} in the order kept. */
    private static void seed(ShopServer s) {
        JsonNode data = CollocationPaths.read("favourites.json");
        Iterator<Map.Entry<String, JsonNode>> users = data.path("favGoods").fields();
        while (users.hasNext()) {
            Map.Entry<String, JsonNode> e = users.next();
            ShopUser user = s.users.get(Integer.valueOf(e.getKey()));
            if (user != null) {
                for (JsonNode id : e.getValue()) {
                    user.favGoods.add(id.asInt());
                }
            }
        }
    }
}

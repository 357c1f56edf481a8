/*
 * Stand-in of the shop server for runs and tests: the cart paths (Apicar setCar, readCar, delCar,
 * getcarNum; getkcBysku and Apiwm getzt are GoodsPaths'), the off-sale check and the pickup
 * stores (APIOrder getsj, Apiwm getztshoptest) and the goods favourites (APIUserInfo AddFav,
 * RemoveFav), as BabyPopWindow, CartFragment, CartFragmentGoodsDetails, the goods detail screens,
 * MainActivity and MenDianDialog call them. Each user's cart lives in ShopUser.cart; prices and
 * stock come from the catalogue (Catalogue), the pickup stores from pickup.json beside this file.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CartPaths {

    /** RetCodes of this group (messages in catalogue.json). */
    static final int NO_SUCH_GOODS = 50;
    static final int OFF_SALE = 51;
    static final int UNDERSTOCK = 52;
    /** The goods cannot all be picked up in one store (MenDianDialog reads this code). */
    static final int NOT_SAME_SHOP = 234;

    /** The pickup stores of pickup.json, read once: they do not change. */
    static final List<JsonNode> STORES = stores();

    private CartPaths() {
    }

    static void register(ShopServer s) {
        s.route("/Home/Apicar/setCar", r -> setCar(s, r));
        s.route("/Home/Apicar/readCar", r -> readCar(s, r));
        s.route("/Home/Apicar/delCar", r -> delCar(r));
        s.route("/home/Apicar/getcarNum", r -> carNum(s, r));
        s.route("/Home/APIOrder/getsj", r -> offSale(s, r));
        s.route("/home/Apiwm/getztshoptest", r -> pickupStores(s, r));
        s.route("/home/APIUserInfo/AddFav", r -> addFav(s, r));
        s.route("/home/APIUserInfo/RemoveFav", r -> removeFav(s, r));
    }

    // ---- cart ----

    /**
     * {"prodata": {"goodsId|skuId|shopId": count, ...}, "type": 1 or 2} (the shop id may be left
     * out): type 1 adds the counts to the caller's lines, type 2 sets them (0 or less takes the
     * line out). All or nothing: 50 for a SKU that is not of that goods, 51 for goods off sale,
     * 52 when a line would hold more than the stock, 1 for a malformed body.
     */
    static ObjectNode setCar(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        JsonNode prodata = r.json.path("prodata");
        int type = r.json.path("type").asInt(0);
        if (!prodata.isObject() || prodata.size() == 0 || (type != 1 && type != 2)) {
            throw new Refusal(1);
        }
        Map<Integer, int[]> changes = new LinkedHashMap<Integer, int[]>();
        Iterator<Map.Entry<String, JsonNode>> fields = prodata.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> e = fields.next();
            int[] key = key(e.getKey());
            if (!e.getValue().canConvertToInt()) {
                throw new Refusal(1);
            }
            Catalogue.Sku sku = sku(s, key[0], key[1]);
            ObjectNode line = line(user, sku.id);
            int count = e.getValue().asInt();
            if (type == 1) {
                if (count < 1) {
                    throw new Refusal(1);
                }
                count += line == null ? 0 : line.path("pro_num").asInt();
            }
            int stock = s.goods.stock(sku.id);
            if (count > stock) {
                throw new Refusal(UNDERSTOCK, s.message(UNDERSTOCK) + "：" + sku.goods.title + " "
                        + sku.colour.name + " " + sku.size + " 仅剩" + stock + "件");
            }
            int shopId = key[2] >= 0 ? key[2] : line == null ? 0 : line.path("sid").asInt();
            changes.put(sku.id, new int[] {sku.goods.id, count, shopId});
        }
        for (Map.Entry<Integer, int[]> c : changes.entrySet()) {
            ObjectNode line = line(user, c.getKey());
            int[] v = c.getValue();
            if (v[1] <= 0) {
                if (line != null) {
                    user.cart.remove(line);
                }
                continue;
            }
            if (line == null) {
                line = ShopServer.JSON.createObjectNode();
                line.put("pro_id", v[0]);
                line.put("skuid", c.getKey());
                user.cart.add(line);
            }
            line.put("sid", v[2]);
            line.put("pro_num", v[1]);
        }
        ObjectNode answer = ShopServer.ok("加入购物车成功");
        answer.put("mCount", count(s, user));
        return answer;
    }

    /**
     * The caller's cart: {RetCode 0, data: [CartList...]} with every value the app reads as text
     * in text (pro_id, skuid, pro_img, pro_title, ys, cm, pric, pro_num, brand_title, brand_id,
     * kc) and is_baoshui, zt, sid and the promotion fields. Lines of goods taken off sale are left
     * out (they stay in the cart and show again when the goods come back).
     */
    static ObjectNode readCar(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode answer = ShopServer.ok("");
        ArrayNode data = answer.putArray("data");
        for (ObjectNode line : user.cart) {
            Catalogue.Sku sku = s.goods.sku(line.path("skuid").asInt());
            if (sku == null || !sku.goods.onsale) {
                continue;
            }
            Catalogue.Goods g = sku.goods;
            ObjectNode o = data.addObject();
            o.put("pro_id", String.valueOf(g.id));
            o.put("skuid", String.valueOf(sku.id));
            o.put("pro_img", s.goods.url(g.pic()));
            o.put("pro_title", g.title);
            o.put("ys", sku.colour.name);
            o.put("cm", sku.size);
            o.put("pric", String.valueOf(g.price));
            o.put("pro_num", String.valueOf(line.path("pro_num").asInt()));
            o.put("brand_title", g.brand == null ? "" : g.brand.title);
            o.put("brand_id", String.valueOf(g.brand == null ? 0 : g.brand.id));
            o.put("kc", String.valueOf(s.goods.stock(sku.id)));
            o.put("is_baoshui", g.isBaoshui);
            o.put("zt", g.zt);
            s.goods.putPromotion(o, g);
            o.put("sid", line.path("sid").asInt());
        }
        return answer;
    }

    /**
     * {"prodata": ["goodsId|skuId|shopId", "goodsId|skuId", ...]} takes those lines out of the
     * caller's cart; lines not in it are passed over. 1 for a malformed body.
     */
    static ObjectNode delCar(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        JsonNode prodata = r.json.path("prodata");
        if (!prodata.isArray()) {
            throw new Refusal(1);
        }
        List<int[]> keys = new ArrayList<int[]>();
        for (JsonNode k : prodata) {
            keys.add(key(k.asText()));
        }
        int removed = 0;
        for (int[] key : keys) {
            ObjectNode line = line(user, key[1]);
            if (line != null && line.path("pro_id").asInt() == key[0]) {
                user.cart.remove(line);
                removed++;
            }
        }
        ObjectNode answer = ShopServer.ok("删除成功");
        answer.put("removed", removed);
        return answer;
    }

    /** {RetCode 0, mCount}: the pieces in the caller's cart (goods on sale only). */
    static ObjectNode carNum(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode answer = ShopServer.ok("");
        answer.put("mCount", count(s, user));
        return answer;
    }

    // ---- checks ----

    /** {"ids": [goods ids]} to {RetCode 0, data: ["id", ...]}: those taken off sale (or unknown). */
    static ObjectNode offSale(ShopServer s, ShopRequest r) throws Refusal {
        JsonNode ids = r.json.path("ids");
        if (!ids.isArray()) {
            throw new Refusal(1);
        }
        ObjectNode answer = ShopServer.ok("");
        ArrayNode data = answer.putArray("data");
        for (JsonNode id : ids) {
            Catalogue.Goods g = s.goods.goods(id.asInt());
            if (g == null || !g.onsale) {
                data.add(id.asText());
            }
        }
        return answer;
    }

    /**
     * {"lat", "lng", "gid": "goods ids, comma-separated"} or {"sid": store id} to {RetCode 0,
     * mendian: [{pos_code, shop_address, distance}]}: the stores that keep all the goods for
     * pickup (or the store asked for), nearest first. 234 when one of the goods cannot be picked
     * up at all, 1 when neither is given.
     */
    static ObjectNode pickupStores(ShopServer s, ShopRequest r) throws Refusal {
        double lat = r.json.path("lat").asDouble(0);
        double lng = r.json.path("lng").asDouble(0);
        List<JsonNode> found = new ArrayList<JsonNode>();
        if (!r.text("sid").isEmpty()) {
            JsonNode store = store(parse(r.text("sid")));
            if (store != null) {
                found.add(store);
            }
        } else if (!r.text("gid").isEmpty()) {
            List<Integer> ids = new ArrayList<Integer>();
            for (String id : r.text("gid").split(",")) {
                Catalogue.Goods g = s.goods.goods(parse(id.trim()));
                if (g == null || g.zt != 1) {
                    throw new Refusal(NOT_SAME_SHOP);
                }
                ids.add(g.id);
            }
            found.addAll(storesKeeping(ids));
        } else {
            throw new Refusal(1);
        }
        if (lat != 0 || lng != 0) {
            found.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        }
        ObjectNode answer = ShopServer.ok("");
        ArrayNode mendian = answer.putArray("mendian");
        for (JsonNode store : found) {
            ObjectNode o = mendian.addObject();
            o.put("pos_code", store.path("pos_code").asText());
            o.put("shop_address", store.path("shop_address").asText());
            if (lat != 0 || lng != 0) {
                o.put("distance", Math.round(distance(store, lat, lng)));
            }
        }
        return answer;
    }

    // ---- favourites ----

    /** {"productid"} keeps the goods as the caller's favourite; 50 for unknown goods. */
    static ObjectNode addFav(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        Catalogue.Goods g = s.goods.goods(r.json.path("productid").asInt(-1));
        if (g == null) {
            throw new Refusal(NO_SUCH_GOODS);
        }
        user.favGoods.add(g.id);
        ObjectNode answer = ShopServer.ok("收藏成功");
        answer.put("likenum", s.goods.likes(g));
        return answer;
    }

    /** {"productid"} takes the goods out of the caller's favourites; 50 for unknown goods. */
    static ObjectNode removeFav(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        Catalogue.Goods g = s.goods.goods(r.json.path("productid").asInt(-1));
        if (g == null) {
            throw new Refusal(NO_SUCH_GOODS);
        }
        user.favGoods.remove(g.id);
        ObjectNode answer = ShopServer.ok("已取消收藏");
        answer.put("likenum", s.goods.likes(g));
        return answer;
    }

    // ---- shared with CheckoutPaths ----

    /** The SKU, which must be of the goods and on sale: 50 or 51 otherwise. */
    static Catalogue.Sku sku(ShopServer s, int goodsId, int skuId) throws Refusal {
        Catalogue.Sku sku = s.goods.sku(skuId);
        if (sku == null || sku.goods.id != goodsId) {
            throw new Refusal(NO_SUCH_GOODS);
        }
        if (!sku.goods.onsale) {
            throw new Refusal(OFF_SALE, s.message(OFF_SALE) + "：" + sku.goods.title);
        }
        return sku;
    }

    /** The caller's cart line of a SKU, or null. */
    static ObjectNode line(ShopUser user, int skuId) {
        for (ObjectNode line : user.cart) {
            if (line.path("skuid").asInt() == skuId) {
                return line;
            }
        }
        return null;
    }

    /** The pickup stores that keep every one of the goods. */
    static List<JsonNode> storesKeeping(List<Integer> goodsIds) {
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode store : STORES) {
            List<Integer> kept = new ArrayList<Integer>();
            for (JsonNode id : store.path("goods")) {
                kept.add(id.asInt());
            }
            if (kept.containsAll(goodsIds)) {
                found.add(store);
            }
        }
        return found;
    }

    /** The pickup store with this code, or null. */
    static JsonNode storeByCode(String posCode) {
        for (JsonNode store : STORES) {
            if (store.path("pos_code").asText().equals(posCode)) {
                return store;
            }
        }
        return null;
    }

    private static JsonNode store(int id) {
        for (JsonNode store : STORES) {
            if (store.path("id").asInt() == id) {
                return store;
            }
        }
        return null;
    }

    /** Pieces in the user's cart, goods on sale only. */
    private static int count(ShopServer s, ShopUser user) {
        int n = 0;
        for (ObjectNode line : user.cart) {
            Catalogue.Sku sku = s.goods.sku(line.path("skuid").asInt());
            if (sku != null && sku.goods.onsale) {
                n += line.path("pro_num").asInt();
            }
        }
        return n;
    }

    /** "goodsId|skuId|shopId" or "goodsId|skuId" to {goodsId, skuId, shopId or -1}. */
    private static int[] key(String key) throws Refusal {
        String[] parts = key.split("\\|");
        if (parts.length < 2 || parts.length > 3) {
            throw new Refusal(1);
        }
        int[] k = {parse(parts[0]), parse(parts[1]), parts.length == 3 ? parse(parts[2]) : -1};
        if (k[0] < 0 || k[1] < 0) {
            throw new Refusal(1);
        }
        return k;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Metres between the store and a position (equirectangular, fine at city scale). */
    private static double distance(JsonNode store, double lat, double lng) {
        double rad = Math.PI / 180;
        double x = (store.path("lng").asDouble() - lng) * rad * Math.cos((store.path("lat").asDouble() + lat) / 2 * rad);
        double y = (store.path("lat").asDouble() - lat) * rad;
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    private static List<JsonNode> stores() {
        List<JsonNode> stores = new ArrayList<JsonNode>();
        for (JsonNode store : AddressPaths.read("pickup.json").path("stores")) {
            stores.add(store);
        }
        return stores;
    }
}

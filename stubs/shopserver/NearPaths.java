/*
 * Stand-in of the shop server for runs and tests: the nearby-shop paths (near/shoplist: the shops
 * nearest the position sent, filtered by a keyword; near/shopgood: one shop's card and the goods it
 * sells, page by page) as NearShopListFragment, NearShopSearchFragment and NearShopGoodsFragment
 * call them. The shops come from nearshops.json beside this file, their goods from the catalogue
 * (Catalogue, goods.json).
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class NearPaths {

    /** RetCode of a shop id that names no shop (message in catalogue.json). */
    static final int NO_SUCH_SHOP = 40;
    /** How many goods one page of near/shopgood holds. */
    static final int PAGE = 10;

    /** The shops of nearshops.json, read once: they do not change. */
    static final List<JsonNode> SHOPS = shops();

    private NearPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/near/shoplist", r -> shopList(s, r));
        s.route("/home/near/shopgood", r -> shopGoods(s, r));
    }

    /**
     * {"keyworld", "lat", "lng"} to {RetCode 0, data: [shop]}: the shops whose name, headline or
     * address contain the keyword (all for a blank one), nearest the position first, each with its
     * distance in whole metres. Without a position (0/0) and for shops that have none, the distance
     * is 0 (unknown) and those shops come last, in their own order. 1 when lat or lng is not a number.
     */
    static ObjectNode shopList(ShopServer s, ShopRequest r) throws Refusal {
        JsonNode latNode = r.json.path("lat");
        JsonNode lngNode = r.json.path("lng");
        if (!latNode.isMissingNode() && !latNode.isNumber() || !lngNode.isMissingNode() && !lngNode.isNumber()) {
            throw new Refusal(1);
        }
        double lat = latNode.asDouble(0);
        double lng = lngNode.asDouble(0);
        boolean located = lat != 0 || lng != 0;
        String keyword = r.text("keyworld").toLowerCase(Locale.ROOT);

        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode shop : SHOPS) {
            if (keyword.isEmpty() || text(shop).contains(keyword)) {
                found.add(shop);
            }
        }
        found.sort((a, b) -> Double.compare(distance(a, lat, lng, located), distance(b, lat, lng, located)));

        ObjectNode answer = ShopServer.ok("ok");
        ArrayNode data = answer.putArray("data");
        for (JsonNode shop : found) {
            ObjectNode o = card(s, shop);
            double d = distance(shop, lat, lng, located);
            o.put("distance", d == Double.MAX_VALUE ? 0 : Math.round(d));
            data.add(o);
        }
        return answer;
    }

    /**
     * {"id": shop id, "offset"} to {RetCode 0, shopinfo: shop, goodlist: [goods]}: the shop's goods
     * on sale, PAGE at a time. The app sends 0 for the first page and the number of goods it holds
     * plus one for the next, so a page starts at goods number offset (counting from 1; 0 is the
     * first too). 40 for an unknown shop.
     */
    static ObjectNode shopGoods(ShopServer s, ShopRequest r) throws Refusal {
        JsonNode shop = shop(parse(r.text("id")));
        if (shop == null) {
            throw new Refusal(NO_SUCH_SHOP);
        }
        int offset = Math.max(parse(r.text("offset")), 0);
        int start = Math.max(offset - 1, 0);

        List<JsonNode> onSale = new ArrayList<JsonNode>();
        for (JsonNode item : shop.path("goods")) {
            Catalogue.Goods g = s.goods.goods(item.path("id").asInt());
            if (g != null && g.onsale) {
                onSale.add(item);
            }
        }

        ObjectNode answer = ShopServer.ok("ok");
        answer.set("shopinfo", card(s, shop));
        ArrayNode list = answer.putArray("goodlist");
        for (int i = start; i < onSale.size() && i < start + PAGE; i++) {
            JsonNode item = onSale.get(i);
            Catalogue.Goods g = s.goods.goods(item.path("id").asInt());
            ObjectNode o = list.addObject();
            o.put("id", g.id);
            o.put("producnumb", g.producnumb);
            o.put("title", g.title);
            o.put("memprice", g.price);
            o.put("price", g.tagprice > 0 ? g.tagprice : g.price);
            o.put("sale_count_month", item.path("month_sales").asText("0"));
            o.put("titleimg", s.goods.url(g.pic()));
        }
        return answer;
    }

    /** A shop as Models.Shop parses it, without its distance. */
    private static ObjectNode card(ShopServer s, JsonNode shop) {
        ObjectNode o = ShopServer.JSON.createObjectNode();
        o.put("id", shop.path("id").asInt());
        o.put("username", shop.path("username").asText());
        o.put("shop_name", shop.path("shop_name").asText());
        o.put("shop_title", shop.path("shop_title").asText());
        o.put("shop_address", shop.path("shop_address").asText());
        o.put("shop_open", shop.path("shop_open").asText());
        o.put("telephone", shop.path("telephone").asText());
        o.put("shop_logo", s.goods.url(shop.path("shop_logo").asText()));
        o.put("shop_detail", shop.path("shop_detail").asText());
        o.put("pos_code", shop.path("pos_code").asText());
        o.put("shop_lat", shop.path("lat").asDouble());
        o.put("shop_lng", shop.path("lng").asDouble());
        return o;
    }

    private static String text(JsonNode shop) {
        return (shop.path("shop_name").asText() + " " + shop.path("shop_title").asText() + " "
                + shop.path("shop_address").asText()).toLowerCase(Locale.ROOT);
    }

    /** Metres from the position to the shop; MAX_VALUE (last, shown as 0) when either is unknown. */
    private static double distance(JsonNode shop, double lat, double lng, boolean located) {
        double shopLat = shop.path("lat").asDouble();
        double shopLng = shop.path("lng").asDouble();
        if (!located || (shopLat == 0 && shopLng == 0)) {
            return Double.MAX_VALUE;
        }
        double rad = Math.PI / 180;
        double x = (shopLng - lng) * rad * Math.cos((shopLat + lat) / 2 * rad);
        double y = (shopLat - lat) * rad;
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    private static JsonNode shop(int id) {
        for (JsonNode shop : SHOPS) {
            if (shop.path("id").asInt() == id) {
                return shop;
            }
        }
        return null;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<JsonNode> shops() {
        List<JsonNode> shops = new ArrayList<JsonNode>();
        for (JsonNode shop : AddressPaths.read("nearshops.json").path("shops")) {
            shops.add(shop);
        }
        return shops;
    }
}

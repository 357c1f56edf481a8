/*
 * Stand-in of the shop server for runs and tests: pricing and making orders (APIOrder
 * TryGetOrderPrice, AddOrder) as ConfirmOrderActivity sends them. Prices, promotions and stock come
 * from the catalogue, coupons, gift cards and points from the caller's account (CardPaths), the
 * delivery address from the caller's addresses (AddressPaths), pickup stores from CartPaths. A new
 * order goes into ShopUser.orders in the shape OrderPaths serves, unpaid (orderstate 0).
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CheckoutPaths {

    /** RetCodes of this group (messages in catalogue.json). */
    static final int NOT_ENOUGH_POINTS = 53;
    static final int POINTS_OVER_LIMIT = 54;
    static final int NO_SUCH_CARD = 55;
    static final int POINTS_WITH_COUPON = 56;
    static final int NO_PICKUP_STORE = 57;
    static final int NO_GOODS = 58;
    static final int NO_REAL_NAME = 59;

    /** A brand's goods of at least this much go post-free; otherwise the brand's parcel costs POSTAGE. */
    static final BigDecimal FREE_POSTAGE_FROM = new BigDecimal("99");
    static final BigDecimal POSTAGE = new BigDecimal("10");
    /** Points may pay for at most this share of the goods, at 100 points a yuan. */
    static final BigDecimal POINTS_SHARE = new BigDecimal("0.2");
    static final int POINTS_PER_YUAN = 100;
    /** sendid of delivery by courier; 0 is pickup. */
    static final int SEND_COURIER = 1;

    private CheckoutPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/APIOrder/TryGetOrderPrice", r -> answer(price(s, r)));
        s.route("/home/APIOrder/AddOrder", r -> addOrder(s, r));
    }

    /** One goods line priced: the SKU, the count, what it costs. */
    static final class Line {
        final Catalogue.Sku sku;
        final int count;
        final BigDecimal amount;
        final JsonNode sent;

        Line(Catalogue.Sku sku, int count, BigDecimal amount, JsonNode sent) {
            this.sku = sku;
            this.count = count;
            this.amount = amount;
            this.sent = sent;
        }
    }

    /** The price of an order as asked. */
    static final class Price {
        final ShopUser user;
        final List<Line> lines = new ArrayList<Line>();
        BigDecimal goods = BigDecimal.ZERO;
        BigDecimal postage = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        final List<ObjectNode> youhuicards = new ArrayList<ObjectNode>();
        final List<ObjectNode> giftcards = new ArrayList<ObjectNode>();
        int jifen;

        Price(ShopUser user) {
            this.user = user;
        }

        BigDecimal total() {
            BigDecimal total = goods.add(postage).subtract(discount);
            return total.signum() < 0 ? BigDecimal.ZERO : total;
        }
    }

    /**
     * {addressid, sendid (1 courier, 0 pickup), cardid: [coupon ids], giftcardids: [gift card
     * ids], jifen, products: [Productids...], collocationid} to {RetCode 0, price (the goods),
     * postage, yhprice (coupons, gift cards and points), totalprice}. Each line is priced from the
     * catalogue: the promotional price for the first pieces while a promotion runs, the selling
     * price for the rest. A brand's goods under 99 yuan pay 10 yuan postage when sent by courier.
     * Refusals: 58 no goods, 50/51 unknown or off-sale goods, 52 over the stock, 55 a card the
     * caller does not hold, 56 points together with a coupon, 53 more points than held, 54 points
     * worth more than 20% of the goods.
     */
    static Price price(ShopServer s, ShopRequest r) throws Refusal {
        Price p = new Price(r.requireUser());
        JsonNode products = r.json.path("products");
        if (!products.isArray() || products.size() == 0) {
            throw new Refusal(NO_GOODS);
        }
        Map<Integer, Integer> perSku = new LinkedHashMap<Integer, Integer>();
        Map<Integer, BigDecimal> perBrand = new LinkedHashMap<Integer, BigDecimal>();
        for (JsonNode sent : products) {
            Catalogue.Sku sku = CartPaths.sku(s, sent.path("id").asInt(-1), skuId(s, sent));
            int count = sent.path("count").asInt(0);
            if (count < 1) {
                throw new Refusal(1, "商品数量不能为0");
            }
            int wanted = perSku.getOrDefault(sku.id, 0) + count;
            int stock = s.goods.stock(sku.id);
            if (wanted > stock) {
                throw new Refusal(CartPaths.UNDERSTOCK, s.message(CartPaths.UNDERSTOCK) + "：" + sku.goods.title
                        + " " + sku.colour.name + " " + sku.size + " 仅剩" + stock + "件");
            }
            perSku.put(sku.id, wanted);
            BigDecimal amount = amount(sku.goods, count);
            p.lines.add(new Line(sku, count, amount, sent));
            p.goods = p.goods.add(amount);
            int brand = sku.goods.brand == null ? 0 : sku.goods.brand.id;
            perBrand.put(brand, perBrand.getOrDefault(brand, BigDecimal.ZERO).add(amount));
        }
        if (r.json.path("sendid").asInt(SEND_COURIER) == SEND_COURIER && r.json.path("ziti").asInt(0) != 1) {
            for (BigDecimal brandGoods : perBrand.values()) {
                if (brandGoods.compareTo(FREE_POSTAGE_FROM) < 0) {
                    p.postage = p.postage.add(POSTAGE);
                }
            }
        }
        for (JsonNode id : r.json.path("cardid")) {
            ObjectNode card = card(p.user.youhuicards, id.asInt());
            p.youhuicards.add(card);
            p.discount = p.discount.add(BigDecimal.valueOf(card.path("money").asDouble()));
        }
        for (JsonNode id : r.json.path("giftcardids")) {
            ObjectNode card = card(p.user.giftcards, id.asInt());
            p.giftcards.add(card);
            p.discount = p.discount.add(BigDecimal.valueOf(card.path("money").asDouble()));
        }
        p.jifen = Math.max(r.json.path("jifen").asInt(0), 0);
        if (p.jifen > 0) {
            if (!p.youhuicards.isEmpty()) {
                throw new Refusal(POINTS_WITH_COUPON);
            }
            if (p.jifen > p.user.jifen) {
                throw new Refusal(NOT_ENOUGH_POINTS);
            }
            BigDecimal worth = BigDecimal.valueOf(p.jifen).divide(BigDecimal.valueOf(POINTS_PER_YUAN));
            if (worth.compareTo(p.goods.multiply(POINTS_SHARE)) > 0) {
                throw new Refusal(POINTS_OVER_LIMIT);
            }
            p.discount = p.discount.add(worth);
        }
        return p;
    }

    /**
     * As TryGetOrderPrice, plus: note, payid, shop_id, and for pickup ziti 1 with ziTiCode (the
     * store's code), ziTiAddress and zitiDate; for delivery addressid names one of the caller's
     * addresses; an order of bonded goods (is_baoshui 1) carries the buyer's realname and idcard,
     * and bssend, bscity, bsarea (the province, city and district), which the order keeps. Makes
     * an unpaid order of the lines, takes their pieces from stock and out of the caller's cart,
     * and uses up the cards and points it names. Answers {RetCode 0, orderid, order}. Refusals as TryGetOrderPrice, and 31 for an address the caller does not have, 57
     * for a store that does not keep the goods, 234 for goods that cannot be picked up, 59 for
     * bonded goods without the real name or the ID number.
     */
    static ObjectNode addOrder(ShopServer s, ShopRequest r) throws Refusal {
        Price p = price(s, r);
        ShopUser user = p.user;
        boolean bonded = false;
        for (Line line : p.lines) {
            bonded |= line.sku.goods.isBaoshui == 1;
        }
        if (bonded && (r.text("realname").isEmpty() || r.text("idcard").isEmpty())) {
            throw new Refusal(NO_REAL_NAME);
        }
        boolean ziti = r.json.path("ziti").asInt(0) == 1;
        ObjectNode order = ShopServer.JSON.createObjectNode();
        order.put("orderid", nextOrderId(s));
        order.put("orderstate", 0);
        if (bonded) {
            for (String field : new String[] {"realname", "idcard", "bssend", "bscity", "bsarea"}) {
                order.put(field, r.text(field));
            }
        }
        if (ziti) {
            List<Integer> ids = new ArrayList<Integer>();
            for (Line line : p.lines) {
                if (line.sku.goods.zt != 1) {
                    throw new Refusal(CartPaths.NOT_SAME_SHOP);
                }
                ids.add(line.sku.goods.id);
            }
            JsonNode store = CartPaths.storeByCode(r.text("ziTiCode"));
            if (store == null || !CartPaths.storesKeeping(ids).contains(store)) {
                throw new Refusal(NO_PICKUP_STORE);
            }
            order.put("zt", 1);
            order.put("zt_shop", store.path("pos_code").asText());
            order.put("zt_address", store.path("shop_address").asText());
            order.put("zt_time", r.text("zitiDate"));
            order.put("recvaddressid", 0);
        } else {
            ObjectNode address = address(user, r.json.path("addressid").asInt(0));
            order.put("zt", 0);
            order.put("recvaddressid", address.path("id").asInt());
            order.put("recv_rejname", address.path("rejname").asText());
            order.put("recv_mob", address.path("mob").asText());
            order.put("recv_tel", "");
            order.put("recv_youbian", "");
            order.put("recv_shen", address.path("shen").asText());
            order.put("recv_shi", address.path("shi").asText());
            order.put("recv_qu", address.path("qu").asText());
            order.put("recv_more", address.path("more").asText());
        }
        order.put("kuaidiid", ziti ? 0 : r.json.path("sendid").asInt(SEND_COURIER));
        order.put("kuaidiprice", p.postage.doubleValue());
        order.put("zhifuid", r.text("payid"));
        order.put("note", r.text("note"));
        order.put("shop_id", r.json.path("shop_id").asInt(0));
        order.put("price", p.goods.doubleValue());
        order.put("postage", p.postage.doubleValue());
        order.put("yhprice", p.discount.min(p.goods.add(p.postage)).doubleValue());
        order.put("time", OrderPaths.format(System.currentTimeMillis()));
        ArrayNode lines = order.putArray("productids");
        for (Line line : p.lines) {
            Catalogue.Goods g = line.sku.goods;
            ObjectNode o = lines.addObject();
            o.put("id", g.id);
            o.put("skuid", line.sku.id);
            o.put("image", s.goods.url(g.pic()));
            o.put("title", g.title);
            o.put("color", line.sku.colour.code);
            o.put("colorname", line.sku.colour.name);
            o.put("size", line.sku.size);
            o.put("price", line.amount.divide(BigDecimal.valueOf(line.count), 2, RoundingMode.HALF_UP).doubleValue());
            o.put("count", line.count);
            o.put("pinpai", g.brand == null ? "" : g.brand.title);
            o.put("pinpaiid", g.brand == null ? 0 : g.brand.id);
            o.put("is_baoshui", g.isBaoshui);
            o.put("zt", g.zt);
            o.put("shop_id", line.sent.path("shop_id").asInt(0));
        }
        // Everything is checked: from here the order takes effect.
        for (Line line : p.lines) {
            s.goods.takeStock(line.sku.id, line.count);
            ObjectNode cartLine = CartPaths.line(user, line.sku.id);
            if (cartLine != null) {
                int left = cartLine.path("pro_num").asInt() - line.count;
                if (left > 0) {
                    cartLine.put("pro_num", left);
                } else {
                    user.cart.remove(cartLine);
                }
            }
        }
        user.youhuicards.removeAll(p.youhuicards);
        user.giftcards.removeAll(p.giftcards);
        if (p.jifen > 0) {
            user.jifen -= p.jifen;
            ObjectNode used = ShopServer.JSON.createObjectNode();
            used.put("jifen", -p.jifen);
            used.put("createtime", OrderPaths.format(System.currentTimeMillis()));
            used.put("desc", "订单" + order.path("orderid").asText() + "抵扣");
            user.jifenlist.add(0, used);
        }
        user.orders.add(OrderPaths.complete(order));
        ObjectNode answer = ShopServer.ok("下单成功");
        answer.put("orderid", order.path("orderid").asText());
        answer.set("order", order.deepCopy());
        return answer;
    }

    private static ObjectNode answer(Price p) {
        ObjectNode answer = ShopServer.ok("");
        answer.put("price", p.goods.doubleValue());
        answer.put("postage", p.postage.doubleValue());
        answer.put("yhprice", p.discount.min(p.goods.add(p.postage)).doubleValue());
        answer.put("totalprice", p.total().doubleValue());
        return answer;
    }

    /**
     * What count pieces of the goods cost: while its promotion runs, the first number pieces at
     * the promotional price (all of them when fewer are bought) and the rest at the selling price.
     */
    static BigDecimal amount(Catalogue.Goods g, int count) {
        BigDecimal price = BigDecimal.valueOf(g.price);
        Catalogue.Promotion promotion = g.promotion;
        if (promotion == null || promotion.number <= 0 || !running(promotion)) {
            return price.multiply(BigDecimal.valueOf(count));
        }
        int cheap = Math.min(count, promotion.number);
        return BigDecimal.valueOf(promotion.price).multiply(BigDecimal.valueOf(cheap))
                .add(price.multiply(BigDecimal.valueOf(count - cheap)));
    }

    /**
     * The line's SKU id; a line without one (an order line sent again from order detail) names
     * its SKU by colour and size.
     */
    private static int skuId(ShopServer s, JsonNode sent) {
        int skuId = sent.path("skuid").asInt(0);
        if (skuId > 0) {
            return skuId;
        }
        String colour = sent.hasNonNull("colorname") ? sent.get("colorname").asText() : sent.path("color").asText();
        Catalogue.Sku sku = s.goods.sku(sent.path("id").asInt(-1), colour, sent.path("size").asText());
        return sku == null ? -1 : sku.id;
    }

    private static boolean running(Catalogue.Promotion promotion) {
        String now = OrderPaths.format(System.currentTimeMillis());
        return now.compareTo(promotion.start) >= 0 && now.compareTo(promotion.end) <= 0;
    }

    private static ObjectNode card(List<ObjectNode> held, int id) throws Refusal {
        for (ObjectNode card : held) {
            if (card.path("id").asInt() == id) {
                return card;
            }
        }
        throw new Refusal(NO_SUCH_CARD);
    }

    private static ObjectNode address(ShopUser user, int id) throws Refusal {
        for (ObjectNode address : user.addresses) {
            if (address.path("id").asInt() == id) {
                return address;
            }
        }
        throw new Refusal(31);
    }

    /** Order numbers as the shop gives them: yyMMdd and a running number, e.g. 1607120005. */
    private static String nextOrderId(ShopServer s) {
        String day = new SimpleDateFormat("yyMMdd", Locale.CHINA).format(new Date());
        int n = 0;
        for (ShopUser user : s.users.values()) {
            n += user.orders.size();
        }
        while (true) {
            String id = day + String.format("%04d", ++n);
            boolean taken = false;
            for (ShopUser user : s.users.values()) {
                for (ObjectNode order : user.orders) {
                    if (id.equals(order.path("orderid").asText())) {
                        taken = true;
                    }
                }
            }
            if (!taken) {
                return id;
            }
        }
    }
}

/*
 * Stand-in of the shop server for runs and tests: the order paths (APIOrder GetOrder, GetOrderByID,
 * ConfirmOrder, orderdetail (cancel), orderdelete, getwl, GetPassNew) as CommonOrder (and the
 * older OrderFragment and activity.OrderObjFragment, which read GetOrder's totals),
 * OrderDetailActivity, RecepitOrderFragment, LogisticsInfoActivity and the payment classes
 * (AlipayPay, WXPay, Telecom) read them. Orders live in ShopUser.orders in the shape
 * Models.OrderObj parses, shipments in ShopUser.shipments; the seed ones come from orders.json
 * beside this file. Its register also registers the after-sale paths (AfterSalePaths) and the
 * invoice paths (InvoicePaths), which work on the same orders.
 *
 * Order states (orderstate) as the app reads them: 0 unpaid, 1 paid, 2 being packed, 3 shipped,
 * 4 cancelled, 5 return requested, 6 received, 7 returned, 23 being processed. Nothing here marks
 * an order paid: the payment providers tell the shop that themselves, and none of them is reached.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OrderPaths {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    /**
     * The payment credentials GetPassNew hands out, made when the server starts: an RSA key pair
     * of its own for signing Alipay orders and random merchant ids and keys. None is a real
     * account's.
     */
    private static final class PayCredentials {
        final String pid;
        final String sid;
        final String rsaPrivateKey;
        final String alipayPublicKey;
        final String appIdPay;
        final String mchId;
        final String apiKey;
        final String bestpayMid;
        final String bestpayPwd;
        final String bestpayKey;

        PayCredentials() {
            SecureRandom random = new SecureRandom();
            KeyPair keys;
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024, random);
                keys = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            pid = "2088" + digits(random, 12);
            sid = "pay-" + digits(random, 6) + "@shop.example";
            rsaPrivateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
            alipayPublicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
            appIdPay = "wx" + hex(random, 16);
            mchId = "1" + digits(random, 9);
            apiKey = hex(random, 32);
            bestpayMid = "0" + digits(random, 11);
            bestpayPwd = digits(random, 6);
            bestpayKey = hex(random, 32).toUpperCase(Locale.ROOT);
        }

        private static String digits(SecureRandom random, int n) {
            StringBuilder sb = new StringBuilder(n);
            for (int i = 0; i < n; i++) {
                sb.append(random.nextInt(10));
            }
            return sb.toString();
        }

        private static String hex(SecureRandom random, int n) {
            StringBuilder sb = new StringBuilder(n);
            for (int i = 0; i < n; i++) {
                sb.append(Character.forDigit(random.nextInt(16), 16));
            }
            return sb.toString();
        }
    }

    private OrderPaths() {
    }

    static void register(ShopServer s) {
        JsonNode data = read("orders.json");
        seed(s, data);
        PayCredentials credentials = new PayCredentials();
        s.route("/home/APIOrder/GetOrder", r -> orders(r));
        s.route("/home/APIOrder/GetOrderByID", r -> orderById(r));
        s.route("/home/APIOrder/ConfirmOrder", r -> confirm(r));
        s.route("/Home/APIOrder/orderdetail", r -> cancel(r));
        s.route("/Home/APIOrder/orderdelete", r -> delete(r));
        s.route("/Home/APIOrder/getwl", r -> logistics(r));
        s.route("/home/APIOrder/GetPassNew", r -> pass(credentials, r));
        AfterSalePaths.register(s, data);
        InvoicePaths.register(s, data);
    }

    // ---- paths ----

    /**
     * /state/S/offset/O/pagecount/N to {RetCode 0, totalcount, nopay, received, success, cancel,
     * orders: [OrderObj...]}, newest first. S is the order list's tab: -1 all, 0 unpaid (0),
     * 1 awaiting receipt (1, 2, 3, 23), 2 done (5, 6, 7), 3 cancelled (4). 1 for another S.
     * totalcount counts the caller's orders in tab S; nopay, received, success and cancel those in
     * the tabs 0 to 3.
     */
    static ObjectNode orders(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        int tab = r.intParam("state", Integer.MIN_VALUE);
        if (tab < -1 || tab > 3) {
            throw new Refusal(1);
        }
        int offset = Math.max(0, r.intParam("offset", 0));
        int count = Math.max(0, r.intParam("pagecount", 20));
        List<ObjectNode> matching = new ArrayList<ObjectNode>();
        int[] totals = new int[4];
        for (ObjectNode order : newestFirst(user.orders)) {
            int orderstate = order.path("orderstate").asInt();
            if (inTab(tab, orderstate)) {
                matching.add(order);
            }
            for (int t = 0; t < totals.length; t++) {
                if (inTab(t, orderstate)) {
                    totals[t]++;
                }
            }
        }
        ObjectNode answer = ShopServer.ok("");
        answer.put("totalcount", matching.size());
        answer.put("nopay", totals[0]);
        answer.put("received", totals[1]);
        answer.put("success", totals[2]);
        answer.put("cancel", totals[3]);
        ArrayNode orders = answer.putArray("orders");
        for (int i = offset; i < matching.size() && i < offset + count; i++) {
            orders.add(view(r.server, matching.get(i)));
        }
        return answer;
    }

    /** /apiversion/1.1/orderid/X to {RetCode 0, order}; 60 when X is not one of the caller's orders. */
    static ObjectNode orderById(ShopRequest r) throws Refusal {
        ObjectNode order = findOrder(r.requireUser(), r.param("orderid"));
        ObjectNode answer = ShopServer.ok("");
        answer.set("order", view(r.server, order));
        return answer;
    }

    /**
     * /orderid/X: the caller got the goods of a shipped order (3), which becomes received (6) with
     * today as suretime; its lines may then be reviewed and returned. 60, or 61 in another state.
     */
    static ObjectNode confirm(ShopRequest r) throws Refusal {
        ObjectNode order = findOrder(r.requireUser(), r.param("orderid"));
        if (order.path("orderstate").asInt() != 3) {
            throw new Refusal(61);
        }
        order.put("orderstate", 6);
        order.put("suretime", format(System.currentTimeMillis()));
        return ShopServer.ok("确认收货成功");
    }

    /**
     * /orderid/X/uid/U cancels an unpaid order, whose pieces go back in stock: {RetCode 0,
     * state}, state 1 cancelled (now 4), 2 when U is not the caller or X is not one of the
     * caller's orders, 0 when the order is no longer unpaid.
     */
    static ObjectNode cancel(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode order = user.id == r.intParam("uid", 0) ? order(user, r.param("orderid")) : null;
        if (order == null) {
            return state(2, "参数错误");
        }
        if (order.path("orderstate").asInt() != 0) {
            return state(0, "订单取消失败");
        }
        order.put("orderstate", 4);
        for (JsonNode line : order.path("productids")) {
            r.server.goods.putBackStock(line.path("skuid").asInt(0), line.path("count").asInt());
        }
        return state(1, "订单取消成功");
    }

    /**
     * /orderid/X/uid/U deletes a cancelled order. 1 when U is not the caller, 60, 61 when the
     * order is not cancelled.
     */
    static ObjectNode delete(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        if (user.id != r.intParam("uid", 0)) {
            throw new Refusal(1);
        }
        ObjectNode order = findOrder(user, r.param("orderid"));
        if (order.path("orderstate").asInt() != 4) {
            throw new Refusal(61);
        }
        user.orders.remove(order);
        return ShopServer.ok("订单删除成功");
    }

    /**
     * /ordernum/C, a sub-order number (ordernum_c) of the caller's, to {RetCode 0, result: {nu,
     * wuliuname, state, data: [{time, context}...] newest first}}; all empty while it has not
     * been shipped. 60 for an unknown C.
     */
    static ObjectNode logistics(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        String ordernum = r.param("ordernum");
        if (findLine(user, ordernum) == null) {
            throw new Refusal(60);
        }
        ObjectNode shipment = user.shipments.get(ordernum);
        ObjectNode answer = ShopServer.ok("");
        ObjectNode result = answer.putObject("result");
        if (shipment == null) {
            result.put("nu", "");
            result.put("wuliuname", "");
            result.put("state", "");
            result.putArray("data");
        } else {
            result.setAll(shipment.deepCopy());
        }
        return answer;
    }

    /**
     * To {RetCode 0, pid, sid, rsa_private_key, alipay_public_key, app_id_pay, api_key, mch_id,
     * bestpay_mid, bestpay_pwd, bestpay_key}, for a logged-in caller.
     */
    static ObjectNode pass(PayCredentials c, ShopRequest r) throws Refusal {
        r.requireUser();
        ObjectNode answer = ShopServer.ok("");
        answer.put("pid", c.pid);
        answer.put("sid", c.sid);
        answer.put("rsa_private_key", c.rsaPrivateKey);
        answer.put("alipay_public_key", c.alipayPublicKey);
        answer.put("app_id_pay", c.appIdPay);
        answer.put("api_key", c.apiKey);
        answer.put("mch_id", c.mchId);
        answer.put("bestpay_mid", c.bestpayMid);
        answer.put("bestpay_pwd", c.bestpayPwd);
        answer.put("bestpay_key", c.bestpayKey);
        return answer;
    }

    // ---- shared with AfterSalePaths and InvoicePaths ----

    /** One order line and the order it belongs to. */
    static final class Line {
        final ObjectNode order;
        final ObjectNode line;

        Line(ObjectNode order, ObjectNode line) {
            this.order = order;
            this.line = line;
        }
    }

    static boolean inTab(int tab, int orderstate) {
        switch (tab) {
        case -1:
            return true;
        case 0:
            return orderstate == 0;
        case 1:
            return orderstate == 1 || orderstate == 2 || orderstate == 3 || orderstate == 23;
        case 2:
            return orderstate == 5 || orderstate == 6 || orderstate == 7;
        case 3:
            return orderstate == 4;
        default:
            return false;
        }
    }

    /** The caller's order X, its missing fields filled; null when there is none. */
    static ObjectNode order(ShopUser user, String orderid) {
        if (orderid == null) {
            return null;
        }
        for (ObjectNode order : user.orders) {
            if (orderid.equals(order.path("orderid").asText())) {
                return complete(order);
            }
        }
        return null;
    }

    static ObjectNode findOrder(ShopUser user, String orderid) throws Refusal {
        ObjectNode order = order(user, orderid);
        if (order == null) {
            throw new Refusal(60);
        }
        return order;
    }

    /** The caller's order line with sub-order number C, or null. */
    static Line findLine(ShopUser user, String ordernumC) {
        if (ordernumC == null) {
            return null;
        }
        for (ObjectNode order : user.orders) {
            complete(order);
            for (JsonNode line : order.path("productids")) {
                if (ordernumC.equals(line.path("ordernum_c").asText())) {
                    return new Line(order, (ObjectNode) line);
                }
            }
        }
        return null;
    }

    /** The caller's orders, each completed, newest (by time) first. */
    static List<ObjectNode> newestFirst(List<ObjectNode> orders) {
        List<ObjectNode> sorted = new ArrayList<ObjectNode>();
        for (ObjectNode order : orders) {
            sorted.add(complete(order));
        }
        sorted.sort(Comparator.comparing((ObjectNode o) -> o.path("time").asText()).reversed());
        return sorted;
    }

    /** A copy of the order as the app gets it, the pictures and links of its lines on this server. */
    static ObjectNode view(ShopServer s, ObjectNode order) {
        ObjectNode copy = order.deepCopy();
        for (JsonNode line : copy.path("productids")) {
            for (String field : new String[] {"image", "lq_url"}) {
                if (line.hasNonNull(field)) {
                    ((ObjectNode) line).put(field, onServer(s, line, field));
                }
            }
        }
        return copy;
    }

    /** A line's picture or link with {server} as this server's address; "" when it has none. */
    static String onServer(ShopServer s, JsonNode line, String field) {
        return s.fill(line.path(field).asText(""), null);
    }

    /** What the order costs: price + postage - yhprice, not below 0. */
    static BigDecimal amountDue(ObjectNode order) {
        BigDecimal due = BigDecimal.valueOf(order.path("price").asDouble())
                .add(BigDecimal.valueOf(order.path("postage").asDouble()))
                .subtract(BigDecimal.valueOf(order.path("yhprice").asDouble()));
        return due.signum() < 0 ? BigDecimal.ZERO : due;
    }

    /**
     * Fills what an order made elsewhere (AddOrder) may leave out with the values of a new
     * order: price as the sum of its lines, no postage or discount, and per line a sub-order
     * number (orderid-N), not reviewed (hascomment 0), not returned (back_status -1), no gift
     * (yh_status 0) and on sale (is_sj "0").
     */
    static ObjectNode complete(ObjectNode order) {
        ArrayNode lines = order.has("productids") && order.get("productids").isArray()
                ? (ArrayNode) order.get("productids") : order.putArray("productids");
        BigDecimal sum = BigDecimal.ZERO;
        int n = 0;
        for (JsonNode l : lines) {
            ObjectNode line = (ObjectNode) l;
            n++;
            if (!line.hasNonNull("ordernum_c")) {
                line.put("ordernum_c", order.path("orderid").asText() + "-" + n);
            }
            putIfMissing(line, "hascomment", 0);
            putIfMissing(line, "back_status", -1);
            putIfMissing(line, "yh_status", 0);
            if (!line.hasNonNull("is_sj")) {
                line.put("is_sj", "0");
            }
            sum = sum.add(BigDecimal.valueOf(line.path("price").asDouble())
                    .multiply(BigDecimal.valueOf(line.path("count").asInt())));
        }
        putIfMissing(order, "orderstate", 0);
        if (!order.hasNonNull("price")) {
            order.put("price", sum.doubleValue());
        }
        if (!order.hasNonNull("postage")) {
            order.put("postage", 0.0);
        }
        if (!order.hasNonNull("yhprice")) {
            order.put("yhprice", 0.0);
        }
        if (!order.hasNonNull("time")) {
            order.put("time", format(System.currentTimeMillis()));
        }
        return order;
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (java.text.ParseException e) {
            return -1;
        }
    }

    static ObjectNode state(int state, String message) {
        ObjectNode answer = ShopServer.ok(message);
        answer.put("state", state);
        return answer;
    }

    private static void putIfMissing(ObjectNode node, String name, int value) {
        if (!node.hasNonNull(name)) {
            node.put(name, value);
        }
    }

    // ---- seed ----

    private static JsonNode read(String name) {
        try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("shopserver/" + name + " is not on the class path");
            }
            return ShopServer.JSON.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** orders.json "users": {"uid": {"recv": {...}, "orders": [...]}}, see its _about. */
    private static void seed(ShopServer s, JsonNode data) {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, JsonNode>> users = data.path("users").fields();
        while (users.hasNext()) {
            Map.Entry<String, JsonNode> e = users.next();
            ShopUser user = s.users.get(Integer.valueOf(e.getKey()));
            if (user == null) {
                continue;
            }
            JsonNode recv = e.getValue().path("recv");
            for (JsonNode o : e.getValue().path("orders")) {
                ObjectNode order = ((ObjectNode) o).deepCopy();
                order.setAll(((ObjectNode) recv).deepCopy());
                order.put("time", format(now - order.path("daysAgo").asLong(0) * DAY
                        - order.path("hoursAgo").asLong(0) * HOUR));
                long shipped = -1;
                if (order.has("shippedDaysAgo")) {
                    shipped = now - order.get("shippedDaysAgo").asLong() * DAY;
                    order.put("fhtime", format(shipped));
                }
                if (order.has("receivedDaysAgo")) {
                    order.put("suretime", format(now - order.get("receivedDaysAgo").asLong() * DAY));
                }
                order.remove(List.of("daysAgo", "hoursAgo", "shippedDaysAgo", "receivedDaysAgo"));
                int n = 0;
                for (JsonNode line : order.path("productids")) {
                    n++;
                    JsonNode shipment = ((ObjectNode) line).remove("shipment");
                    if (shipment != null && shipped >= 0) {
                        // the sub-order number complete() gives the line
                        user.shipments.put(order.path("orderid").asText() + "-" + n, shipment(shipment, shipped));
                    }
                }
                user.orders.add(complete(order));
            }
        }
    }

    /** A seed shipment with its route as {time, context} steps, newest first. */
    private static ObjectNode shipment(JsonNode seed, long shipped) {
        ObjectNode shipment = ShopServer.JSON.createObjectNode();
        shipment.put("nu", seed.path("nu").asText());
        shipment.put("wuliuname", seed.path("wuliuname").asText());
        shipment.put("state", seed.path("state").asText());
        List<ObjectNode> steps = new ArrayList<ObjectNode>();
        for (JsonNode step : seed.path("route")) {
            ObjectNode s = ShopServer.JSON.createObjectNode();
            s.put("time", format(shipped + step.path("hoursAfterShipping").asLong() * HOUR));
            s.put("context", step.path("context").asText());
            steps.add(0, s);
        }
        shipment.putArray("data").addAll(steps);
        return shipment;
    }
}

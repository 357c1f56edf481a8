/*
 * Stand-in of the shop server for runs and tests: what follows a received order. Returns
 * (APIOrder returnApply, returnApplyStep2, returnApplyStep3; apiwmOrder/baklist) as
 * RejectOrderActivity and RejectOrderFragment read them, goods reviews with pictures (APIGoods
 * AddReview, UploadReviewImage) from AddGoodsReviewActivity, and the gift link of a gift line
 * (Apiwm/getxieli) from PresentCrabActivity. Returns live in ShopUser.returns in the shape
 * Models.RejectOrder parses, reviews in ShopUser.reviews. Registered by OrderPaths.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AfterSalePaths {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** Return reasons as RejectOrderActivity numbers them. */
    private static final String[] REASONS = {"质量问题", "尺码不合适", "不喜欢", "商品不符合预期", "发错货"};
    private static final int MAX_REVIEW_IMAGES = 4;
    private static final int MAX_GREETING = 50;

    private AfterSalePaths() {
    }

    static void register(ShopServer s, JsonNode data) {
        int returnDays = data.path("returnDays").asInt(15);
        s.route("/Home/APIOrder/returnApply", r -> returnable(returnDays, r));
        s.route("/Home/APIOrder/returnApplyStep2", r -> checkReturn(returnDays, r));
        s.route("/Home/APIOrder/returnApplyStep3", r -> applyReturn(s, returnDays, r));
        s.route("/home/apiwmOrder/baklist", r -> returns(r));
        s.route("/home/APIGoods/AddReview", r -> addReview(s, r));
        s.route("/home/APIGoods/UploadReviewImage", r -> uploadReviewImage(s, r));
        s.route("/home/Apiwm/getxieli", r -> giftLink(s, r));
    }

    // ---- returns ----

    /**
     * /orderid/X to {RetCode 0, info: [RejectModel...]}: the lines of a received order (5 or 6)
     * shipped less than returnDays ago that may still be returned (not returned yet, not a gift
     * line). id is the line's number in the order (1, 2, ...), num its count. 60, or 62 when
     * nothing of the order may be returned.
     */
    static ObjectNode returnable(int returnDays, ShopRequest r) throws Refusal {
        ObjectNode order = OrderPaths.findOrder(r.requireUser(), r.param("orderid"));
        Map<Integer, ObjectNode> lines = returnableLines(order, returnDays);
        if (lines.isEmpty()) {
            throw new Refusal(62);
        }
        ObjectNode answer = ShopServer.ok("");
        ArrayNode info = answer.putArray("info");
        for (Map.Entry<Integer, ObjectNode> e : lines.entrySet()) {
            ObjectNode line = e.getValue();
            ObjectNode model = info.addObject();
            model.put("id", e.getKey());
            model.put("prdid", line.path("id").asInt());
            model.put("num", line.path("count").asInt());
            model.put("title", line.path("title").asText(""));
            model.put("img", OrderPaths.onServer(r.server, line, "image"));
            model.put("ys", line.path("colorname").asText(""));
            model.put("colorname", line.path("colorname").asText(""));
            model.put("cm", line.path("size").asText(""));
            model.put("price", line.path("price").asDouble());
            model.put("pinpai", line.path("pinpai").asText(""));
            model.put("pinpai_id", line.path("pinpaiid").asInt());
            model.put("iscustomize", line.path("iscustomize").asInt());
            model.put("c_ordernum", line.path("ordernum_c").asText());
            model.put("ordernum", order.path("orderid").asText());
            model.put("orderdate", order.path("time").asText());
            model.put("suretime", order.path("suretime").asText(""));
        }
        return answer;
    }

    /** /orderid/X/apply/A checks a return request without making it: {RetCode 0}, or 60, 62, 63 as applyReturn refuses. */
    static ObjectNode checkReturn(int returnDays, ShopRequest r) throws Refusal {
        ObjectNode order = OrderPaths.findOrder(r.requireUser(), r.param("orderid"));
        parseApply(r.param("apply"), returnableLines(order, returnDays));
        return ShopServer.ok("");
    }

    /**
     * /orderid/X/apply/A makes a return request. A is "id-count-reason" per line joined by "_"
     * (RejectOrderActivity), count 1 to the line's count, reason 1 to 5. The request starts as
     * applied for (state 0), its lines are marked in return (back_status 0) and the order becomes
     * 5. 60, 62 when nothing may be returned, 63 for a malformed A or a line that may not be
     * returned.
     */
    static ObjectNode applyReturn(ShopServer s, int returnDays, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode order = OrderPaths.findOrder(user, r.param("orderid"));
        Map<Integer, ObjectNode> lines = returnableLines(order, returnDays);
        List<int[]> apply = parseApply(r.param("apply"), lines);

        int thid = 0;
        for (ShopUser u : s.users.values()) {
            for (ObjectNode bak : u.returns) {
                thid = Math.max(thid, bak.path("thid").asInt());
            }
        }
        thid++;
        long now = System.currentTimeMillis();
        ObjectNode bak = ShopServer.JSON.createObjectNode();
        bak.put("thid", String.valueOf(thid));
        bak.put("thorderid", "TH" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(now))
                + String.format("%04d", thid));
        bak.put("orderid", order.path("orderid").asText());
        bak.put("state", 0);
        bak.put("time", OrderPaths.format(now));
        bak.put("people", order.path("recv_rejname").asText(""));
        bak.put("phone", order.path("recv_mob").asText(""));
        bak.put("address", order.path("recv_shen").asText("") + order.path("recv_shi").asText("")
                + order.path("recv_qu").asText("") + order.path("recv_more").asText(""));
        bak.put("zt", order.path("zt").asInt());
        bak.put("zt_address", order.path("zt_address").asText(""));
        bak.put("zt_shop", order.path("zt_shop").asText(""));
        bak.put("zt_time", order.path("zt_time").asText(""));
        ArrayNode products = bak.putArray("bak");
        int total = 0;
        for (int[] item : apply) {
            ObjectNode line = lines.get(item[0]);
            ObjectNode product = products.addObject();
            product.put("title", line.path("title").asText(""));
            product.put("brand", line.path("pinpai").asText(""));
            product.put("pinpaiid", line.path("pinpaiid").asInt());
            product.put("img", OrderPaths.onServer(s, line, "image"));
            product.put("ys", line.path("colorname").asText(""));
            product.put("cm", line.path("size").asText(""));
            product.put("count", String.valueOf(item[1]));
            product.put("price", BigDecimal.valueOf(line.path("price").asDouble()).toPlainString());
            product.put("state", 0);
            product.put("reason", REASONS[item[2] - 1]);
            line.put("back_status", 0);
            total += item[1];
        }
        bak.put("th_count", total);
        bak.put("pro_count", apply.size());
        user.returns.add(bak);
        order.put("orderstate", 5);
        return ShopServer.ok("退货申请已提交");
    }

    /** /offset/O/pagecount/N to {RetCode 0, data: [RejectOrder...]}, newest first. */
    static ObjectNode returns(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        int offset = Math.max(0, r.intParam("offset", 0));
        int count = Math.max(0, r.intParam("pagecount", 10));
        ObjectNode answer = ShopServer.ok("");
        ArrayNode data = answer.putArray("data");
        for (int i = user.returns.size() - 1 - offset, n = 0; i >= 0 && n < count; i--, n++) {
            data.add(user.returns.get(i).deepCopy());
        }
        return answer;
    }

    /** Lines that may be returned, by their number in the order; none outside 5/6 or after returnDays. */
    private static Map<Integer, ObjectNode> returnableLines(ObjectNode order, int returnDays) {
        Map<Integer, ObjectNode> lines = new LinkedHashMap<Integer, ObjectNode>();
        int state = order.path("orderstate").asInt();
        long shipped = OrderPaths.parse(order.path("fhtime").asText(""));
        if ((state != 5 && state != 6) || shipped < 0
                || System.currentTimeMillis() - shipped >= returnDays * DAY) {
            return lines;
        }
        int n = 0;
        for (JsonNode line : order.path("productids")) {
            n++;
            if (line.path("back_status").asInt() == -1 && line.path("yh_status").asInt() != 1) {
                lines.put(n, (ObjectNode) line);
            }
        }
        return lines;
    }

    /** A as {id, count, reason} triples; 62 when nothing may be returned, 63 for anything wrong in A. */
    private static List<int[]> parseApply(String apply, Map<Integer, ObjectNode> lines) throws Refusal {
        if (lines.isEmpty()) {
            throw new Refusal(62);
        }
        List<int[]> items = new ArrayList<int[]>();
        if (apply == null || apply.isEmpty()) {
            throw new Refusal(63);
        }
        for (String part : apply.split("_", -1)) {
            String[] f = part.split("-", -1);
            int[] item = new int[3];
            try {
                if (f.length != 3) {
                    throw new NumberFormatException(part);
                }
                for (int i = 0; i < 3; i++) {
                    item[i] = Integer.parseInt(f[i].trim());
                }
            } catch (NumberFormatException e) {
                throw new Refusal(63);
            }
            ObjectNode line = lines.get(item[0]);
            if (line == null || item[1] < 1 || item[1] > line.path("count").asInt()
                    || item[2] < 1 || item[2] > REASONS.length) {
                throw new Refusal(63);
            }
            for (int[] other : items) {
                if (other[0] == item[0]) {
                    throw new Refusal(63);
                }
            }
            items.add(item);
        }
        return items;
    }

    // ---- reviews ----

    /**
     * {commentinfoid, productid, orderid, content, rating, c_orderid} reviews one line of a
     * received order: {RetCode 0, id} of the new review, and the line reads reviewed
     * (hascomment 1). 60 for a line not in the caller's order, 61 when the order is not received
     * (6), 65 when the line was reviewed already or its review closed, 64 for content outside
     * 5-500 characters, 1 for a rating outside 1-5.
     */
    static ObjectNode addReview(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        OrderPaths.Line found = OrderPaths.findLine(user, r.text("c_orderid"));
        if (found == null || !found.order.path("orderid").asText().equals(r.text("orderid"))
                || !String.valueOf(found.line.path("id").asInt()).equals(r.text("productid"))) {
            throw new Refusal(60);
        }
        if (found.order.path("orderstate").asInt() != 6) {
            throw new Refusal(61);
        }
        if (found.line.path("hascomment").asInt() != 0) {
            throw new Refusal(65);
        }
        String content = r.text("content");
        if (content.codePointCount(0, content.length()) < 5 || content.codePointCount(0, content.length()) > 500) {
            throw new Refusal(64);
        }
        int rating;
        try {
            rating = Integer.parseInt(r.text("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            throw new Refusal(1, "请给商品打分");
        }
        int id = 0;
        for (ShopUser u : s.users.values()) {
            for (ObjectNode review : u.reviews) {
                id = Math.max(id, review.path("id").asInt());
            }
        }
        id++;
        ObjectNode review = ShopServer.JSON.createObjectNode();
        review.put("id", id);
        review.put("uid", user.id);
        review.put("nickname", user.nickname);
        review.put("productid", found.line.path("id").asInt());
        review.put("orderid", found.order.path("orderid").asText());
        review.put("c_orderid", found.line.path("ordernum_c").asText());
        review.put("commentinfoid", found.line.path("commentinfoid").asInt());
        review.put("colorname", found.line.path("colorname").asText(""));
        review.put("size", found.line.path("size").asText(""));
        review.put("content", content);
        review.put("rating", rating);
        review.put("time", OrderPaths.format(System.currentTimeMillis()));
        review.putArray("images");
        user.reviews.add(review);
        found.line.put("hascomment", 1);
        ObjectNode answer = ShopServer.ok("评论成功");
        answer.put("id", id);
        return answer;
    }

    /**
     * /id/N with the picture as the multipart file "pic" adds it to the caller's review N:
     * {RetCode 0, url}. 69 for a review not the caller's, 1 without a picture or past 4.
     */
    static ObjectNode uploadReviewImage(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        int id = r.intParam("id", 0);
        ObjectNode review = null;
        for (ObjectNode candidate : user.reviews) {
            if (candidate.path("id").asInt() == id) {
                review = candidate;
            }
        }
        if (review == null) {
            throw new Refusal(69);
        }
        byte[] picture = r.files.get("pic");
        if (picture == null || picture.length == 0) {
            throw new Refusal(1, "请选择图片");
        }
        ArrayNode images = (ArrayNode) review.get("images");
        if (images.size() >= MAX_REVIEW_IMAGES) {
            throw new Refusal(1, "最多上传" + MAX_REVIEW_IMAGES + "张图片");
        }
        String url = s.url() + "/upload/review/" + id + "_" + (images.size() + 1) + ".jpg";
        ObjectNode image = images.addObject();
        image.put("url", url);
        image.put("size", picture.length);
        ObjectNode answer = ShopServer.ok("");
        answer.put("url", url);
        return answer;
    }

    // ---- gifts ----

    /**
     * {c_ordernum, content} to {RetCode 0, data: the link that gives the gift}: a gift line
     * (yh_status 1, with its code yh_code) of a paid order of the caller's, with a greeting of
     * 1-50 characters, which is kept as the line's presentTalk. 60 for an unknown line, 66 for a
     * line that is not a gift or an order not paid or cancelled, 1 for the greeting.
     */
    static ObjectNode giftLink(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        OrderPaths.Line found = OrderPaths.findLine(user, r.text("c_ordernum"));
        if (found == null) {
            throw new Refusal(60);
        }
        int state = found.order.path("orderstate").asInt();
        String code = found.line.path("yh_code").asText("");
        if (found.line.path("yh_status").asInt() != 1 || code.isEmpty() || state == 0 || state == 4) {
            throw new Refusal(66);
        }
        String content = r.text("content");
        int length = content.codePointCount(0, content.length());
        if (length == 0 || length > MAX_GREETING) {
            throw new Refusal(1, "祝福语需1-" + MAX_GREETING + "个字");
        }
        found.line.put("presentTalk", content);
        ObjectNode answer = ShopServer.ok("");
        answer.put("data", s.url() + "/index.php/home/share/xieli/code/" + code);
        return answer;
    }
}

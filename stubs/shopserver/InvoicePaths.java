/*
 * Stand-in of the shop server for runs and tests: invoices (apiApp getInvoiceList,
 * getInvoiceOrderList, invoicedetail, setInvoiceApply, delInvoice) as OwnerRecepitFragment,
 * RecepitOrderFragment and RecepitEditFragment read them. Invoices live in ShopUser.invoices in
 * the shape Models.RecepitItem parses; the contents an invoice may name and its mailing fee come
 * from orders.json. Registered by OrderPaths.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class InvoicePaths {

    private static final int MAX_TITLE = 50;

    private InvoicePaths() {
    }

    static void register(ShopServer s, JsonNode data) {
        JsonNode details = data.path("invoiceDetails");
        double postage = data.path("invoicePostage").asDouble();
        s.route("/home/apiApp/getInvoiceList", r -> invoices(r));
        s.route("/home/apiApp/getInvoiceOrderList", r -> invoiceableOrders(r));
        s.route("/home/apiApp/invoicedetail", r -> details(details, r));
        s.route("/home/apiApp/setInvoiceApply", r -> apply(s, details, postage, r));
        s.route("/home/apiApp/delInvoice", r -> delete(r));
    }

    /** /offset/O/pagecount/N to {RetCode 0, items: [RecepitItem...]}, newest first. */
    static ObjectNode invoices(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        int offset = Math.max(0, r.intParam("offset", 0));
        int count = Math.max(0, r.intParam("pagecount", 10));
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (int i = user.invoices.size() - 1 - offset, n = 0; i >= 0 && n < count; i--, n++) {
            items.add(user.invoices.get(i).deepCopy());
        }
        return answer;
    }

    /**
     * /offset/O/pagecount/N to {RetCode 0, items: [RecepitOrderItem...]}: the caller's paid orders
     * (1, 2, 3, 6) that no invoice names yet, newest first, with the amount paid as price.
     */
    static ObjectNode invoiceableOrders(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        int offset = Math.max(0, r.intParam("offset", 0));
        int count = Math.max(0, r.intParam("pagecount", 10));
        List<ObjectNode> orders = new ArrayList<ObjectNode>();
        for (ObjectNode order : OrderPaths.newestFirst(user.orders)) {
            if (invoiceable(user, order)) {
                orders.add(order);
            }
        }
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (int i = offset; i < orders.size() && i < offset + count; i++) {
            ObjectNode order = orders.get(i);
            JsonNode lines = order.path("productids");
            ObjectNode item = items.addObject();
            item.put("orderid", order.path("orderid").asText());
            item.put("ordertime", order.path("time").asText());
            item.put("price", OrderPaths.amountDue(order).setScale(2, RoundingMode.HALF_UP)
                    .toPlainString());
            item.put("p_rejname", order.path("recv_rejname").asText(""));
            item.put("people", order.path("recv_rejname").asText(""));
            String title = lines.path(0).path("title").asText("");
            item.put("title", lines.size() > 1 ? title + " 等" + lines.size() + "件商品" : title);
            item.put("icon", OrderPaths.onServer(r.server, lines.path(0), "image"));
        }
        return answer;
    }

    /** To {RetCode 0, items: [Receipt {index, title}...]}, what an invoice may be made out for. */
    static ObjectNode details(JsonNode details, ShopRequest r) throws Refusal {
        r.requireUser();
        ObjectNode answer = ShopServer.ok("");
        answer.putArray("items").addAll((ArrayNode) details.deepCopy());
        return answer;
    }

    /**
     * {rejproid (the address to mail it to), invoice_desc (a detail's index), invoice_type (0, the
     * plain invoice), invoice_title, devtype, orderid ("12,34")} asks for one invoice over the
     * orders named: {RetCode 0, invoice_numb}. It starts applied for (status 0) with its mailing
     * fee unpaid (is_pay 0); invoice_money is the orders' amount paid. 31 for an address not the
     * caller's, 67 for a wrong detail, type or title, or an order that is not the caller's paid
     * order or is on another invoice.
     */
    static ObjectNode apply(ShopServer s, JsonNode details, double postage, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        int addressId = r.json.path("rejproid").asInt(0);
        ObjectNode address = null;
        for (ObjectNode a : user.addresses) {
            if (a.path("id").asInt() == addressId) {
                address = a;
            }
        }
        if (address == null) {
            throw new Refusal(31);
        }
        int desc = r.json.path("invoice_desc").asInt(-1);
        boolean known = false;
        for (JsonNode d : details) {
            known |= d.path("index").asInt() == desc;
        }
        String title = r.text("invoice_title");
        if (!known || r.json.path("invoice_type").asInt(-1) != 0 || title.isEmpty()
                || title.codePointCount(0, title.length()) > MAX_TITLE) {
            throw new Refusal(67);
        }
        Set<String> orderids = new LinkedHashSet<String>();
        BigDecimal money = BigDecimal.ZERO;
        for (String id : r.text("orderid").split(",")) {
            ObjectNode order = OrderPaths.order(user, id.trim());
            if (order == null || !invoiceable(user, order) || !orderids.add(id.trim())) {
                throw new Refusal(67);
            }
            money = money.add(OrderPaths.amountDue(order));
        }

        int n = 0;
        for (ShopUser u : s.users.values()) {
            n += u.invoices.size();
        }
        long now = System.currentTimeMillis();
        String numb = "FP" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(now))
                + String.format("%04d", n + 1);
        ObjectNode invoice = ShopServer.JSON.createObjectNode();
        invoice.put("invoice_numb", numb);
        invoice.put("invoice_title", title);
        invoice.put("invoice_money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
        invoice.put("invoice_desc", desc);
        invoice.put("invoice_type", 0);
        invoice.put("addtime", OrderPaths.format(now));
        invoice.put("status", 0);
        invoice.put("is_pay", 0);
        invoice.put("refause_memo", "");
        // The mailing fee is paid as an order of its own, numbered as the invoice.
        invoice.put("orderid", numb);
        invoice.put("orderstate", 0);
        invoice.put("postage", postage);
        invoice.put("address_id", addressId);
        ArrayNode named = invoice.putArray("orderids");
        for (String id : orderids) {
            named.add(id);
        }
        user.invoices.add(invoice);
        ObjectNode answer = ShopServer.ok("提交成功");
        answer.put("invoice_numb", numb);
        return answer;
    }

    /**
     * {innumber} deletes the caller's invoice of that number while it is applied for (status 0)
     * and its mailing fee unpaid; its orders may be named again. 68 otherwise.
     */
    static ObjectNode delete(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        String numb = r.text("innumber");
        for (ObjectNode invoice : user.invoices) {
            if (invoice.path("invoice_numb").asText().equals(numb)) {
                if (invoice.path("status").asInt() != 0 || invoice.path("is_pay").asInt() != 0) {
                    break;
                }
                user.invoices.remove(invoice);
                return ShopServer.ok("删除成功");
            }
        }
        throw new Refusal(68);
    }

    /** A paid order (1, 2, 3 or 6) that none of the caller's invoices names. */
    private static boolean invoiceable(ShopUser user, ObjectNode order) {
        int state = order.path("orderstate").asInt();
        if (state != 1 && state != 2 && state != 3 && state != 6) {
            return false;
        }
        String id = order.path("orderid").asText();
        for (ObjectNode invoice : user.invoices) {
            for (JsonNode named : invoice.path("orderids")) {
                if (named.asText().equals(id)) {
                    return false;
                }
            }
        }
        return true;
    }
}

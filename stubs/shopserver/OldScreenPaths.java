/*
 * Stand-in of the shop server for runs and tests: what only the older versions of screens read
 * when they start (issue 13). GetTShowImage gives Unity3d414Activity the backdrop picture of the
 * 3D catwalk (T-show), which it keeps on the device; the picture is named in dressingroom.json
 * (tshowImage). The older order lists (activity.OrderObjFragment, fragment.OrderFragment) read
 * totals from GetOrder that its current callers do not: this group registers after OrderPaths and
 * answers GetOrder as OrderPaths does, with those totals added.
 */
package shopserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

final class OldScreenPaths {

    private OldScreenPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/APIDressingRoomPub/GetTShowImage", r -> tShowImage(s));
        s.route("/home/APIOrder/GetOrder", r -> ordersWithTotals(r));
    }

    /** {"RetCode":0,"image":url}: the catwalk backdrop, "" when the data names none. */
    private static ObjectNode tShowImage(ShopServer s) {
        ObjectNode answer = ShopServer.ok("成功");
        String image = CollocationPaths.read("dressingroom.json").path("tshowImage").asText("");
        answer.put("image", s.goods.url(image));
        return answer;
    }

    /**
     * OrderPaths' GetOrder answer plus totalcount, the caller's orders in the asked tab (state), and
     * nopay, received, success and cancel, its orders in each of the four tabs 0 to 3.
     */
    private static ObjectNode ordersWithTotals(ShopRequest r) throws Refusal {
        ObjectNode answer = OrderPaths.orders(r);
        int tab = r.intParam("state", -1);
        int[] totals = new int[4];
        int totalcount = 0;
        for (ObjectNode order : r.requireUser().orders) {
            int orderstate = order.path("orderstate").asInt();
            for (int t = 0; t < totals.length; t++) {
                if (OrderPaths.inTab(t, orderstate)) {
                    totals[t]++;
                }
            }
            if (OrderPaths.inTab(tab, orderstate)) {
                totalcount++;
            }
        }
        answer.put("totalcount", totalcount);
        answer.put("nopay", totals[0]);
        answer.put("received", totals[1]);
        answer.put("success", totals[2]);
        answer.put("cancel", totals[3]);
        return answer;
    }
}

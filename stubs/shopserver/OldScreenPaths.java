/*
 * Stand-in of the shop server for runs and tests: what only the older versions of screens read
 * when they start. GetTShowImage gives Unity3d414Activity the backdrop picture of the 3D catwalk
 * (T-show), which it keeps on the device; the picture is named in dressingroom.json (tshowImage).
 */
package shopserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

final class OldScreenPaths {

    private OldScreenPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/APIDressingRoomPub/GetTShowImage", r -> tShowImage(s));
    }

    /** {"RetCode":0,"image":url}: the catwalk backdrop, "" when the data names none. */
    private static ObjectNode tShowImage(ShopServer s) {
        ObjectNode answer = ShopServer.ok("成功");
        String image = CollocationPaths.read("dressingroom.json").path("tshowImage").asText("");
        answer.put("image", s.goods.url(image));
        return answer;
    }
}

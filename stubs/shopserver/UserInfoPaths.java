/*
 * Stand-in of the shop server for runs and tests: the public profile path (APIUserInfoPub) that
 * MineFunctionFragment, HomeSpaceFragment, HomePageActivity and the card page read.
 */
package shopserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

final class UserInfoPaths {

    private UserInfoPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/APIUserInfoPub/GetUserInfo", r -> userInfo(s, r));
    }

    /**
     * /uid/N to a flat {RetCode 0, uid, nickname, desc, portrait, likenum, like_goods,
     * collocationsnum, followsnum, fansnum} (MineFunctionFragment maps the whole answer onto
     * Models.UserInfo). When the caller is that user, also username, regtime, jifen, pay0 (orders
     * awaiting payment), pay1 (orders awaiting receipt confirmation), bak_count (returns) and
     * mirtel. RetCode 4 for an unknown uid.
     */
    static ObjectNode userInfo(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = s.users.get(r.intParam("uid", 0));
        if (user == null) {
            throw new Refusal(4);
        }
        int fans = 0;
        for (ShopUser other : s.users.values()) {
            if (other.follows.contains(user.id)) {
                fans++;
            }
        }
        ObjectNode answer = ShopServer.ok("");
        answer.put("uid", user.id);
        answer.put("nickname", user.nickname);
        answer.put("desc", user.desc);
        answer.put("portrait", user.portrait);
        answer.put("likenum", user.favGoods.size() + user.favCollocations.size());
        answer.put("like_goods", user.favGoods.size());
        answer.put("collocationsnum", user.collocations.size());
        answer.put("followsnum", user.follows.size());
        answer.put("fansnum", fans);
        if (r.userId == user.id) {
            answer.put("username", user.username);
            answer.put("regtime", user.regtime);
            answer.put("jifen", user.jifen);
            answer.put("pay0", user.countOrders(0));
            answer.put("pay1", user.countOrders(3));
            answer.put("bak_count", user.returns.size());
            answer.put("mirtel", user.mirtel);
        }
        return answer;
    }
}

/*
 * Stand-in of the shop server for runs and tests: the public profile path (APIUserInfoPub) that
 * MineFunctionFragment, HomeSpaceFragment, HomePageActivity and the card page read, and the
 * logged-in user's own profile paths (APIUserInfo: nickname and signature, avatar, feedback) that
 * UserInfoActivity and FeedbackActivity send.
 */
package shopserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;

final class UserInfoPaths {

    private UserInfoPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/APIUserInfoPub/GetUserInfo", r -> userInfo(s, r));
        s.route("/home/APIUserInfo/SetUserInfo", r -> setUserInfo(s, r));
        s.route("/home/APIUserInfo/UploadUserImg", r -> uploadUserImg(s, r));
        s.route("/home/APIUserInfo/SendFeedback", r -> sendFeedback(s, r));
    }

    /** Longest nickname, in characters. */
    static final int NICKNAME_MAX = 20;
    /** Longest signature (desc), in characters. */
    static final int DESC_MAX = 100;
    /** Longest feedback text, in characters. */
    static final int FEEDBACK_MAX = 500;
    /** Largest avatar image, in bytes. */
    static final int PORTRAIT_MAX_BYTES = 2 * 1024 * 1024;

    /**
     * {"nickname", "desc"} of the calling user to {RetCode 0, nickname, desc}; 1 for an empty or
     * too long nickname or a too long desc, 2 without a valid user token.
     */
    static ObjectNode setUserInfo(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        String nickname = r.text("nickname");
        String desc = r.text("desc");
        if (nickname.isEmpty()) {
            throw new Refusal(1, "昵称不能为空");
        }
        if (nickname.length() > NICKNAME_MAX) {
            throw new Refusal(1, "昵称不能超过" + NICKNAME_MAX + "个字");
        }
        if (desc.length() > DESC_MAX) {
            throw new Refusal(1, "个性签名不能超过" + DESC_MAX + "个字");
        }
        user.nickname = nickname;
        user.desc = desc;
        ObjectNode answer = ShopServer.ok("保存成功");
        answer.put("nickname", user.nickname);
        answer.put("desc", user.desc);
        return answer;
    }

    /**
     * A multipart post with the image in the file field "pic" to {RetCode 0, portrait}: the
     * image becomes the calling user's avatar, at a new address on this server each time. 1 when
     * no image (or one over 2 MB) came, 2 without a valid user token.
     */
    static ObjectNode uploadUserImg(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        byte[] image = r.files.get("pic");
        if (image == null || image.length == 0) {
            throw new Refusal(1, "请选择图片");
        }
        if (image.length > PORTRAIT_MAX_BYTES) {
            throw new Refusal(1, "图片不能超过2M");
        }
        user.portraitImage = image;
        user.portrait = s.url() + "/uploads/portrait/" + user.id + "_" + System.currentTimeMillis() + ".jpg";
        ObjectNode answer = ShopServer.ok("上传成功");
        answer.put("portrait", user.portrait);
        return answer;
    }

    /**
     * {"content"} to {RetCode 0}: kept with the calling user and the time it came. 1 for an empty
     * or too long text, 2 without a valid user token.
     */
    static ObjectNode sendFeedback(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        String content = r.text("content");
        if (content.isEmpty()) {
            throw new Refusal(1, "请输入反馈内容");
        }
        if (content.length() > FEEDBACK_MAX) {
            throw new Refusal(1, "反馈内容不能超过" + FEEDBACK_MAX + "个字");
        }
        ObjectNode feedback = ShopServer.JSON.createObjectNode();
        feedback.put("content", content);
        feedback.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.feedback.add(feedback);
        return ShopServer.ok("感谢您的反馈");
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

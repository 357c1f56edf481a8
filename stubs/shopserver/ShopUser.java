/*
 * Stand-in of the shop server for runs and tests: one shop account and the state kept for it in
 * memory. Path groups add the collections their jobs change.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopUser {

    public final int id;
    /** The login name: the mobile number the account was registered with. */
    public String username;
    /** Lower-case hex MD5 of the password, as the app sends it at login. */
    public String passwordMd5;
    public String nickname = "";
    public String desc = "";
    public String portrait = "";
    /** Registration date, yyyy-MM-dd. */
    public String regtime = "";
    /** Points (积分). */
    public int jifen;
    /** Service hotline of the shop the account belongs to; "" for none. */
    public String mirtel = "";
    /** The invite code (or local area code) given at registration. */
    public String invitedBy = "";

    /** Ids of the users this one follows. */
    public final Set<Integer> follows = new LinkedHashSet<Integer>();
    /** Ids of the goods this user keeps as favourites. */
    public final Set<Integer> favGoods = new LinkedHashSet<Integer>();
    /** Ids of the outfits (collocations) this user keeps as favourites. */
    public final Set<Integer> favCollocations = new LinkedHashSet<Integer>();
    /**
     * Outfits this user saved, oldest first: the one list of outfits on the server (CollocationPaths
     * reads and changes it; CollocationPaths.item renders one for a caller). Fields: id, uid, title,
     * description, createtime, modifytime, cover, cover_width, cover_height, image, state (1 public,
     * 0 seen by its owner only), likebase, goods (goods ids), reviews ({uid, content, createtime}).
     */
    public final List<ObjectNode> collocations = new ArrayList<ObjectNode>();
    /** Body models (measurements) this user saved for the fitting room, by model type (ModelPaths). */
    public final Map<Integer, ObjectNode> models = new LinkedHashMap<Integer, ObjectNode>();
    /**
     * Cart lines (CartPaths), one per SKU in the order added: pro_id, skuid, sid (the shop the
     * line was put in the cart from, 0 for none) and pro_num.
     */
    public final List<ObjectNode> cart = new ArrayList<ObjectNode>();
    /** Orders in the shape order callers parse (Models.OrderObj): "orderstate" 0 unpaid ... 6. */
    public final List<ObjectNode> orders = new ArrayList<ObjectNode>();
    /** Return requests. */
    public final List<ObjectNode> returns = new ArrayList<ObjectNode>();
    /** Feedback the user sent (SendFeedback): content and time, oldest first. */
    public final List<ObjectNode> feedback = new ArrayList<ObjectNode>();
    /** The avatar image last uploaded (UploadUserImg), or null. */
    public byte[] portraitImage;
    /** Shipments by sub-order number (ordernum_c): carrier, waybill number, state and route. */
    public final Map<String, ObjectNode> shipments = new LinkedHashMap<String, ObjectNode>();
    /** Goods reviews this user wrote, with the pictures uploaded to them. */
    public final List<ObjectNode> reviews = new ArrayList<ObjectNode>();
    /** Invoice requests in the shape Models.RecepitItem parses. */
    public final List<ObjectNode> invoices = new ArrayList<ObjectNode>();
    /** Delivery addresses in the shape Models.AddressItem parses (id, rejname, mob, shen, shi, qu, more, isdefault). */
    public final List<ObjectNode> addresses = new ArrayList<ObjectNode>();
    /** Bound coupons (Models.Youhuicard: id, cardnum, money, expiredtime). */
    public final List<ObjectNode> youhuicards = new ArrayList<ObjectNode>();
    /** Bound gift cards (Models.Giftcard: id, cardnum, card_title, money, expiredtime, cardtype, source_type, pinpai_id). */
    public final List<ObjectNode> giftcards = new ArrayList<ObjectNode>();
    /** Points history, newest first (Models.IntegralDetail: jifen, createtime, desc); its sum is jifen. */
    public final List<ObjectNode> jifenlist = new ArrayList<ObjectNode>();

    ShopUser(int id, String username, String passwordMd5) {
        this.id = id;
        this.username = username;
        this.passwordMd5 = passwordMd5;
    }

    /** A user of the catalogue's "users" list (its password in clear). */
    static ShopUser fromCatalogue(JsonNode u) {
        ShopUser user = new ShopUser(u.get("user_id").asInt(), u.get("username").asText(),
                ShopServer.md5(u.get("password").asText()));
        user.nickname = u.path("nickname").asText("");
        user.desc = u.path("desc").asText("");
        user.portrait = u.path("portrait").asText("");
        user.regtime = u.path("regtime").asText("");
        user.jifen = u.path("jifen").asInt(0);
        user.mirtel = u.path("mirtel").asText("");
        for (JsonNode id : u.path("follows")) {
            user.follows.add(id.asInt());
        }
        return user;
    }

    /** Orders in the given state. */
    public int countOrders(int orderstate) {
        int n = 0;
        for (ObjectNode order : orders) {
            if (order.path("orderstate").asInt(-1) == orderstate) {
                n++;
            }
        }
        return n;
    }
}

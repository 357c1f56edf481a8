/*
 * Stand-in of the shop server for runs and tests: one shop account and the state kept for it in
 * memory. Path groups add the collections their jobs change.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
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
    /** Outfits this user saved. */
    public final List<ObjectNode> collocations = new ArrayList<ObjectNode>();
    /** Orders in the shape order callers parse (Models.OrderObj): "orderstate" 0 unpaid ... 6. */
    public final List<ObjectNode> orders = new ArrayList<ObjectNode>();
    /** Return requests. */
    public final List<ObjectNode> returns = new ArrayList<ObjectNode>();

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

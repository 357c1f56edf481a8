/*
 * Stand-in of the shop server for runs and tests: coupons, gift cards and points (APIUserInfo
 * GetCards, jifenlist, BindCard, BindGiftCard) as CardFragment, CardActivity and BindCardActivity
 * read them. The cards the shop has issued, which of them are bound to whom, and each user's points
 * history start from cards.json beside this file; a bound card moves into ShopUser.youhuicards or
 * ShopUser.giftcards.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class CardPaths {

    /** Fields of an issued card that are not shown to its holder. */
    private static final String[] PRIVATE_FIELDS = {"cardpassword", "owner"};

    /** The cards the shop issued, of one server: coupons and gift cards, bound or not. */
    private static final class Issued {
        final List<ObjectNode> youhuicards = new ArrayList<ObjectNode>();
        final List<ObjectNode> giftcards = new ArrayList<ObjectNode>();
    }

    private CardPaths() {
    }

    static void register(ShopServer s) {
        Issued issued = seed(s);
        s.route("/home/APIUserInfo/GetCards", r -> cards(r));
        s.route("/home/APIUserInfo/jifenlist", r -> jifenlist(r));
        s.route("/home/APIUserInfo/BindCard", r -> bindYouhuicard(issued, r));
        s.route("/home/APIUserInfo/BindGiftCard", r -> bindGiftcard(issued, r));
    }

    /**
     * The caller's cards and points: {RetCode 0, youhuicard: [Youhuicard...], giftcard:
     * [Giftcard...], jifen: {jifen: balance}} (the app reads the balance as jifen inside jifen).
     */
    static ObjectNode cards(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode answer = ShopServer.ok("");
        ArrayNode youhuicards = answer.putArray("youhuicard");
        for (ObjectNode card : user.youhuicards) {
            youhuicards.add(card.deepCopy());
        }
        ArrayNode giftcards = answer.putArray("giftcard");
        for (ObjectNode card : user.giftcards) {
            giftcards.add(card.deepCopy());
        }
        answer.putObject("jifen").put("jifen", user.jifen);
        return answer;
    }

    /** /offset/N/pagecount/M of the caller's points history: {RetCode 0, data: {items, mCount}}. */
    static ObjectNode jifenlist(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        int offset = Math.max(r.intParam("offset", 0), 0);
        int count = Math.max(r.intParam("pagecount", 10), 0);
        ObjectNode answer = ShopServer.ok("");
        ObjectNode data = answer.putObject("data");
        ArrayNode items = data.putArray("items");
        for (int i = offset; i < user.jifenlist.size() && i < offset + count; i++) {
            items.add(user.jifenlist.get(i).deepCopy());
        }
        data.put("mCount", user.jifenlist.size());
        return answer;
    }

    /** {"cardnum"} binds an issued coupon to the caller: 33 unknown number, 34 already bound. */
    static ObjectNode bindYouhuicard(Issued issued, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode card = unbound(issued.youhuicards, r.text("cardnum"));
        bind(card, user, user.youhuicards);
        return ShopServer.ok("绑定成功");
    }

    /**
     * {"cardnum", "cardpassword"} binds an issued gift card to the caller: 33 unknown number, 35
     * wrong password, 34 already bound.
     */
    static ObjectNode bindGiftcard(Issued issued, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode card = find(issued.giftcards, r.text("cardnum"));
        if (!card.path("cardpassword").asText().equals(r.text("cardpassword"))) {
            throw new Refusal(35);
        }
        if (card.path("owner").asInt(0) != 0) {
            throw new Refusal(34);
        }
        bind(card, user, user.giftcards);
        return ShopServer.ok("绑定成功");
    }

    private static ObjectNode find(List<ObjectNode> cards, String cardnum) throws Refusal {
        for (ObjectNode card : cards) {
            if (!cardnum.isEmpty() && card.get("cardnum").asText().equalsIgnoreCase(cardnum)) {
                return card;
            }
        }
        throw new Refusal(33);
    }

    private static ObjectNode unbound(List<ObjectNode> cards, String cardnum) throws Refusal {
        ObjectNode card = find(cards, cardnum);
        if (card.path("owner").asInt(0) != 0) {
            throw new Refusal(34);
        }
        return card;
    }

    /** Marks the issued card as the user's and gives the user its public part. */
    private static void bind(ObjectNode card, ShopUser user, List<ObjectNode> held) {
        card.put("owner", user.id);
        ObjectNode shown = card.deepCopy();
        shown.remove(Arrays.asList(PRIVATE_FIELDS));
        held.add(shown);
    }

    /**
     * cards.json: {"youhuicards": [...], "giftcards": [...], "jifenlist": {"uid": [...]}}; a card
     * with "owner" starts bound to that user. Ids are given per kind in file order.
     */
    private static Issued seed(ShopServer s) {
        JsonNode data = AddressPaths.read("cards.json");
        Issued issued = new Issued();
        seedCards(s, data.path("youhuicards"), issued.youhuicards, true);
        seedCards(s, data.path("giftcards"), issued.giftcards, false);
        Iterator<Map.Entry<String, JsonNode>> lists = data.path("jifenlist").fields();
        while (lists.hasNext()) {
            Map.Entry<String, JsonNode> e = lists.next();
            ShopUser user = s.users.get(Integer.valueOf(e.getKey()));
            if (user != null) {
                for (JsonNode item : e.getValue()) {
                    user.jifenlist.add(((ObjectNode) item).deepCopy());
                }
            }
        }
        return issued;
    }

    private static void seedCards(ShopServer s, JsonNode cards, List<ObjectNode> issued, boolean youhui) {
        int id = 0;
        for (JsonNode c : cards) {
            ObjectNode card = ((ObjectNode) c).deepCopy();
            card.put("id", ++id);
            issued.add(card);
            ShopUser owner = s.users.get(card.path("owner").asInt(0));
            if (owner != null) {
                ObjectNode shown = card.deepCopy();
                shown.remove(Arrays.asList(PRIVATE_FIELDS));
                (youhui ? owner.youhuicards : owner.giftcards).add(shown);
            } else {
                card.put("owner", 0);
            }
        }
    }
}

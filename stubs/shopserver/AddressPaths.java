/*
 * Stand-in of the shop server for runs and tests: the delivery address paths (APIRecvAddress) that
 * AddressItemFragment, AddressItemActivity, UpdateAddressActivity, RecepitEditFragment and order
 * confirmation call. Each user's addresses live in ShopUser.addresses; the seed ones come from
 * addresses.json beside this file.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Map;

final class AddressPaths {

    /** How many addresses one user may keep (the app checks the same limit before adding). */
    static final int MAX_ADDRESSES = 20;

    private AddressPaths() {
    }

    static void register(ShopServer s) {
        seed(s);
        s.route("/home/APIRecvAddress/MobileGetAddress", r -> list(r));
        s.route("/home/APIRecvAddress/MobileAddAddress", r -> add(s, r));
        s.route("/home/APIRecvAddress/MobileUpdateAddress", r -> update(r));
        s.route("/home/APIRecvAddress/MobileDeleteAddress", r -> delete(r));
    }

    /** The caller's addresses: {RetCode 0, items: [AddressItem...]} in the order they were added. */
    static ObjectNode list(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (ObjectNode address : user.addresses) {
            items.add(address.deepCopy());
        }
        return answer;
    }

    /**
     * An AddressItem as JSON body (its id is ignored) to {RetCode 0, id}. The first address, or one
     * sent with isdefault 1, becomes the only default. 1 for a missing field or a wrong mobile
     * number, 32 past MAX_ADDRESSES.
     */
    static ObjectNode add(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode address = fields(r);
        if (user.addresses.size() >= MAX_ADDRESSES) {
            throw new Refusal(32);
        }
        int id = nextId(s);
        address.put("id", id);
        boolean isdefault = address.get("isdefault").asInt() == 1 || user.addresses.isEmpty();
        user.addresses.add(address);
        if (isdefault) {
            makeDefault(user, id);
        }
        ObjectNode answer = ShopServer.ok("添加成功");
        answer.put("id", id);
        return answer;
    }

    /**
     * An AddressItem as JSON body, its id one of the caller's addresses, replaces that address.
     * isdefault 1 makes it the only default. 31 for an id the caller does not own, 1 as in add.
     */
    static ObjectNode update(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode stored = find(user, r.json.path("id").asInt(0));
        ObjectNode address = fields(r);
        stored.setAll(address);
        if (address.get("isdefault").asInt() == 1) {
            makeDefault(user, stored.get("id").asInt());
        }
        return ShopServer.ok("修改成功");
    }

    /** {"id"} of one of the caller's addresses deletes it; a deleted default passes to the first left. 31 otherwise. */
    static ObjectNode delete(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode stored = find(user, r.json.path("id").asInt(0));
        user.addresses.remove(stored);
        if (stored.get("isdefault").asInt() == 1 && !user.addresses.isEmpty()) {
            makeDefault(user, user.addresses.get(0).get("id").asInt());
        }
        return ShopServer.ok("删除成功");
    }

    private static ObjectNode find(ShopUser user, int id) throws Refusal {
        for (ObjectNode address : user.addresses) {
            if (address.get("id").asInt() == id) {
                return address;
            }
        }
        throw new Refusal(31);
    }

    /** The checked fields of the body, without id. */
    private static ObjectNode fields(ShopRequest r) throws Refusal {
        ObjectNode address = ShopServer.JSON.createObjectNode();
        for (String name : new String[] {"rejname", "mob", "shen", "shi", "qu", "more"}) {
            String value = r.text(name);
            if (value.isEmpty()) {
                throw new Refusal(1, "缺少" + name);
            }
            address.put(name, value);
        }
        if (!address.get("mob").asText().matches("1\\d{10}")) {
            throw new Refusal(1, "请输入正确的手机号码");
        }
        address.put("isdefault", "1".equals(r.text("isdefault")) ? 1 : 0);
        return address;
    }

    private static void makeDefault(ShopUser user, int id) {
        for (ObjectNode address : user.addresses) {
            address.put("isdefault", address.get("id").asInt() == id ? 1 : 0);
        }
    }

    /** Address ids are unique across users. */
    private static int nextId(ShopServer s) {
        int max = 0;
        for (ShopUser user : s.users.values()) {
            for (ObjectNode address : user.addresses) {
                max = Math.max(max, address.get("id").asInt());
            }
        }
        return max + 1;
    }

    /** addresses.json: {"users": {"uid": [address without id, ...]}}, the first default unless one says isdefault 1. */
    private static void seed(ShopServer s) {
        JsonNode data = read("addresses.json");
        Iterator<Map.Entry<String, JsonNode>> users = data.path("users").fields();
        while (users.hasNext()) {
            Map.Entry<String, JsonNode> e = users.next();
            ShopUser user = s.users.get(Integer.valueOf(e.getKey()));
            if (user == null) {
                continue;
            }
            int defaultId = 0;
            for (JsonNode a : e.getValue()) {
                ObjectNode address = ((ObjectNode) a).deepCopy();
                int id = nextId(s);
                address.put("id", id);
                address.put("isdefault", a.path("isdefault").asInt() == 1 ? 1 : 0);
                if (a.path("isdefault").asInt() == 1 && defaultId == 0) {
                    defaultId = id;
                }
                user.addresses.add(address);
            }
            if (defaultId == 0 && !user.addresses.isEmpty()) {
                defaultId = user.addresses.get(0).get("id").asInt();
            }
            makeDefault(user, defaultId);
        }
    }

    static JsonNode read(String name) {
        try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("shopserver/" + name + " is not on the class path");
            }
            return ShopServer.JSON.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

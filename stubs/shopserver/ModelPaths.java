/*
 * Stand-in of the shop server for runs and tests: the fitting room paths that ClothActivity and
 * SaveCollocationActivity call. The body models (APIModelPub: the default one of each model type,
 * the user's own; APIModel/addmodel keeps the user's measurements), the dressing room
 * (APIDressingRoomPub: standard measurement ranges, clothes groups, the 3D garments by group, type
 * and brand or by goods, outfit styles) and saving an outfit with its cover (APIDressingRoom). The
 * data comes from dressingroom.json beside this file; garments belong to goods of goods.json.
 * Measurements travel in thousandths (165 cm is 165000), as the app divides them by 1000.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

final class ModelPaths {

    /** The measurements kept for a body model, besides id, modeltype and name. */
    private static final String[] STATURE_FIELDS = {"height", "weight", "shoulder", "waist", "hip", "bust",
            "head", "bust_gap", "arm_len", "upper_arm", "down_arm", "butt", "chest", "upper_body",
            "foot_angle", "legupper_len", "legdown_len", "upper_leg", "down_leg", "s_knee", "s_floor",
            "hair_id", "head_id", "skin"};

    /** The measurements that must lie within the standard range of the model type. */
    private static final String[] RANGED_FIELDS = {"height", "weight", "shoulder", "waist", "hip", "bust"};

    private static JsonNode data;

    private ModelPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/APIModelPub/GetDefaultModel", r -> defaultModel(r));
        s.route("/home/APIModelPub/GetModels", r -> models(r));
        s.route("/home/APIModel/addmodel", r -> addModel(s, r));
        s.route("/home/APIDressingRoomPub/GetStandardStatures", r -> standardStatures(r));
        s.route("/home/APIDressingRoomPub/GetAllGroup", r -> groups(s, r));
        s.route("/home/APIDressingRoomPub/GetAllModelPinpai", r -> brands(s, r));
        s.route("/home/APIDressingRoomPub/GetAllDressingByType", r -> dressingsByType(s, r));
        s.route("/home/APIDressingRoomPub/GetDressingByProductID", r -> dressingOfGoods(s, r));
        s.route("/home/APIDressingRoomPub/GetStyles", r -> styles());
        s.route("/home/APIDressingRoom/MobileSaveCollocation", r -> saveCollocation(s, r));
        s.route("/home/APIDressingRoom/UploadCover", r -> uploadCover(s, r));
    }

    // ---- the data ----

    private static synchronized JsonNode data() {
        if (data == null) {
            data = CollocationPaths.read("dressingroom.json");
        }
        return data;
    }

    /** The model type's entry (modeltype, name, default, min, max), or RetCode 85. */
    private static JsonNode modelType(int modeltype) throws Refusal {
        for (JsonNode t : data().path("modelTypes")) {
            if (t.path("modeltype").asInt() == modeltype) {
                return t;
            }
        }
        throw new Refusal(85);
    }

    /** The 3D garment of a goods, or null. */
    static JsonNode dressingOf(int goodsId) {
        for (JsonNode d : data().path("dressings")) {
            if (d.path("prd_id").asInt() == goodsId) {
                return d;
            }
        }
        return null;
    }

    /** The model id of a goods' 3D garment, 0 when it has none. */
    static int modelId(int goodsId) {
        JsonNode d = dressingOf(goodsId);
        return d == null ? 0 : d.path("model_id").asInt();
    }

    private static JsonNode dressingByModelId(int modelId) {
        for (JsonNode d : data().path("dressings")) {
            if (d.path("model_id").asInt() == modelId) {
                return d;
            }
        }
        return null;
    }

    /** A body model as Models.ModelStature parses it: id, modeltype, name, the measurements, is_default. */
    private static ObjectNode stature(JsonNode values, int id, JsonNode type, boolean isDefault) {
        ObjectNode o = ShopServer.JSON.createObjectNode();
        o.put("id", id);
        o.put("modeltype", type.path("modeltype").asInt());
        o.put("name", type.path("name").asText());
        for (String field : STATURE_FIELDS) {
            if (values.has(field)) {
                o.put(field, values.path(field).asInt());
            }
        }
        o.put("is_default", isDefault ? 1 : 0);
        return o;
    }

    /**
     * A garment as Models.Model3DObj parses it: id and model_id (the garment), prd_id (its goods),
     * src and src_low (.sir files), mod_pic, pic, pic_big, brandname, title and memprice of the
     * goods, level, obj_type, model_type, sub_level, foot_angle, aid_type, retain_underware, and sj
     * (0 on the shelf, 1 taken off it).
     */
    private static ObjectNode dressingItem(ShopServer s, JsonNode d) {
        Catalogue.Goods goods = s.goods.goods(d.path("prd_id").asInt());
        ObjectNode o = ShopServer.JSON.createObjectNode();
        o.put("id", d.path("model_id").asInt());
        o.put("model_id", d.path("model_id").asInt());
        o.put("prd_id", d.path("prd_id").asInt());
        for (String field : new String[] {"src", "src_low", "mod_pic", "pic", "pic_big"}) {
            o.put(field, s.fill(d.path(field).asText(), null));
        }
        o.put("brandname", goods == null || goods.brand == null ? "" : goods.brand.title);
        o.put("title", goods == null ? "" : goods.title);
        o.put("memprice", goods == null ? 0 : goods.price);
        for (String field : new String[] {"level", "obj_type", "model_type", "sub_level", "foot_angle",
                "aid_type", "retain_underware"}) {
            o.put(field, d.path(field).asInt());
        }
        o.put("sj", goods != null && goods.onsale ? 0 : 1);
        return o;
    }

    // ---- body models ----

    /** /modeltype/T: {RetCode 0, Model: the type's default body model}; 85 for an unknown type. */
    static ObjectNode defaultModel(ShopRequest r) throws Refusal {
        JsonNode type = modelType(r.intParam("modeltype", 0));
        ObjectNode answer = ShopServer.ok("");
        answer.set("Model", stature(type.path("default"), 0, type, true));
        return answer;
    }

    /**
     * /modeltype/T: the caller's own body model of the type, {RetCode 0, Models: [it]}; a user who
     * saved none yet starts from the type's default (id 0, is_default 1). 2 without a user, 85 for
     * an unknown type.
     */
    static ObjectNode models(ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        JsonNode type = modelType(r.intParam("modeltype", 0));
        ObjectNode own = user.models.get(type.path("modeltype").asInt());
        ObjectNode answer = ShopServer.ok("");
        ArrayNode models = answer.putArray("Models");
        models.add(own != null ? own.deepCopy() : stature(type.path("default"), 0, type, true));
        return answer;
    }

    /**
     * A ModelStature as JSON body (measurements in thousandths) keeps it as the caller's body model
     * of its modeltype, replacing the one saved before. {RetCode 0, id}. 2 without a user, 85 for an
     * unknown type, 87 when height, weight, shoulder, waist, hip or bust lies outside the type's
     * standard range.
     */
    static ObjectNode addModel(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        JsonNode type = modelType(r.json.path("modeltype").asInt(0));
        for (String field : RANGED_FIELDS) {
            int value = r.json.path(field).asInt(0);
            if (value < type.path("min").path(field).asInt() || value > type.path("max").path(field).asInt()) {
                throw new Refusal(87);
            }
        }
        int modeltype = type.path("modeltype").asInt();
        ObjectNode before = user.models.get(modeltype);
        int id = before != null ? before.path("id").asInt() : nextModelId(s);
        user.models.put(modeltype, stature(r.json, id, type, false));
        ObjectNode answer = ShopServer.ok("保存成功");
        answer.put("id", id);
        return answer;
    }

    private static int nextModelId(ShopServer s) {
        int max = 0;
        for (ShopUser user : s.users.values()) {
            for (ObjectNode model : user.models.values()) {
                max = Math.max(max, model.path("id").asInt());
            }
        }
        return max + 1;
    }

    /** /modeltype/T: {RetCode 0, Max, Min}, the type's largest and smallest measurements; 85. */
    static ObjectNode standardStatures(ShopRequest r) throws Refusal {
        JsonNode type = modelType(r.intParam("modeltype", 0));
        ObjectNode answer = ShopServer.ok("");
        answer.set("Max", stature(type.path("max"), 0, type, false));
        answer.set("Min", stature(type.path("min"), 0, type, false));
        return answer;
    }

    // ---- the dressing room ----

    /**
     * /modeltype/T: the clothes groups of the type, {RetCode 0, items: [GroupTypeObj]}: type (the
     * garments' obj_type), level, icon, isupdated, and count (its garments). 85.
     */
    static ObjectNode groups(ShopServer s, ShopRequest r) throws Refusal {
        int modeltype = modelType(r.intParam("modeltype", 0)).path("modeltype").asInt();
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (JsonNode g : data().path("groups")) {
            if (g.path("modeltype").asInt() != modeltype) {
                continue;
            }
            ObjectNode o = items.addObject();
            o.put("type", g.path("type").asInt());
            o.put("level", g.path("level").asInt());
            o.put("icon", s.fill(g.path("icon").asText(), null));
            o.put("isupdated", g.path("isupdated").asInt());
            o.put("count", dressings(s, modeltype, g.path("type").asInt(), g.path("level").asInt(), -1).size());
        }
        return answer;
    }

    /** The garments of the model type with this obj_type, level (0: any) and goods brand (0 or less: any). */
    private static List<JsonNode> dressings(ShopServer s, int modeltype, int objType, int level, int brandId) {
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode d : data().path("dressings")) {
            if (d.path("model_type").asInt() == modeltype && d.path("obj_type").asInt() == objType
                    && (level <= 0 || d.path("level").asInt() == level)
                    && (brandId <= 0 || brandOf(s, d) == brandId)) {
                found.add(d);
            }
        }
        return found;
    }

    /** The brand of the garment's goods, 0 for none. */
    private static int brandOf(ShopServer s, JsonNode d) {
        Catalogue.Goods goods = s.goods.goods(d.path("prd_id").asInt());
        return goods == null || goods.brand == null ? 0 : goods.brand.id;
    }

    /**
     * /devtype/2/objtype/G/level/L/modeltype/T/offset/O/pagecount/C/pinpai_id/B: a page of the
     * type's garments of the group (obj_type G, level L) and brand B (-1: every brand), {RetCode 0,
     * items: [Model3DObj]}. 85.
     */
    static ObjectNode dressingsByType(ShopServer s, ShopRequest r) throws Refusal {
        int modeltype = modelType(r.intParam("modeltype", 0)).path("modeltype").asInt();
        List<JsonNode> found = dressings(s, modeltype, r.intParam("objtype", 0), r.intParam("level", 0),
                r.intParam("pinpai_id", -1));
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("items");
        for (JsonNode d : CollocationPaths.page(found, r.intParam("offset", 0), r.intParam("pagecount", 10))) {
            items.add(dressingItem(s, d));
        }
        return answer;
    }

    /**
     * /modeltype/T/offset/O/pagecount/C: a page of the brands that have garments for the type, in
     * brand order, {RetCode 0, data: [{id, pic_url, title}]}. 85.
     */
    static ObjectNode brands(ShopServer s, ShopRequest r) throws Refusal {
        int modeltype = modelType(r.intParam("modeltype", 0)).path("modeltype").asInt();
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (JsonNode d : data().path("dressings")) {
            if (d.path("model_type").asInt() == modeltype) {
                ids.add(brandOf(s, d));
            }
        }
        List<Catalogue.Brand> found = new ArrayList<Catalogue.Brand>();
        for (Catalogue.Brand brand : s.goods.brands()) {
            if (ids.contains(brand.id)) {
                found.add(brand);
            }
        }
        ObjectNode answer = ShopServer.ok("");
        ArrayNode items = answer.putArray("data");
        for (Catalogue.Brand brand : CollocationPaths.page(found, r.intParam("offset", 0), r.intParam("pagecount", 20))) {
            ObjectNode o = items.addObject();
            o.put("id", brand.id);
            o.put("pic_url", s.fill(brand.pic, null));
            o.put("title", brand.title);
        }
        return answer;
    }

    /** /devtype/2/productid/N: {RetCode 0, item: Model3DObj}, the goods' garment; 86 when it has none. */
    static ObjectNode dressingOfGoods(ShopServer s, ShopRequest r) throws Refusal {
        JsonNode d = dressingOf(r.intParam("productid", 0));
        if (d == null) {
            throw new Refusal(86);
        }
        ObjectNode answer = ShopServer.ok("");
        answer.set("item", dressingItem(s, d));
        return answer;
    }

    /** {RetCode 0, styles: [{id, name, sex}]}: every outfit style; sex 0 women, 1 men, 2 both. */
    static ObjectNode styles() {
        ObjectNode answer = ShopServer.ok("");
        answer.set("styles", data().path("styles").deepCopy());
        return answer;
    }

    // ---- saving an outfit ----

    /**
     * The outfit as SaveCollocationActivity sends it: the body's measurements (height, head, bust,
     * ..., foot_angle), clothids (model ids of the garments worn, "7,9"), sceneid, model_type, skin,
     * hair_id, head_id, szTitle, szDes, styles (style ids, "3,7"), publish (1 public, 0 for the
     * owner only). Kept among the caller's outfits with the goods of its garments; {RetCode 0, id}.
     * 2 without a user, 88 without a title, 85 for an unknown model type, 89 when no garment is
     * named or one is unknown or made for another model type.
     */
    static ObjectNode saveCollocation(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        String title = r.text("szTitle");
        if (title.isEmpty()) {
            throw new Refusal(88);
        }
        JsonNode type = modelType(r.json.path("model_type").asInt(0));
        int modeltype = type.path("modeltype").asInt();
        ObjectNode outfit = ShopServer.JSON.createObjectNode();
        ArrayNode goods = ShopServer.JSON.createArrayNode();
        for (String id : r.text("clothids").split(",")) {
            JsonNode d = id.trim().matches("\\d+") ? dressingByModelId(Integer.parseInt(id.trim())) : null;
            if (d == null || d.path("model_type").asInt() != modeltype) {
                throw new Refusal(89);
            }
            goods.add(d.path("prd_id").asInt());
        }
        ArrayNode styles = ShopServer.JSON.createArrayNode();
        for (String id : r.text("styles").split(",")) {
            for (JsonNode style : data().path("styles")) {
                if (style.path("id").asText().equals(id.trim())) {
                    styles.add(style.path("id").asInt());
                }
            }
        }
        ObjectNode stature = ShopServer.JSON.createObjectNode();
        for (String field : STATURE_FIELDS) {
            if (r.json.has(field)) {
                stature.put(field, r.json.path(field).asInt());
            }
        }
        outfit.put("title", title);
        outfit.put("description", r.text("szDes"));
        outfit.put("cover", "");
        outfit.put("cover_width", 0);
        outfit.put("cover_height", 0);
        outfit.put("image", "");
        outfit.put("state", "0".equals(r.text("publish")) ? 0 : 1);
        outfit.put("likebase", 0);
        outfit.put("model_type", modeltype);
        outfit.put("sceneid", r.json.path("sceneid").asInt());
        outfit.set("styles", styles);
        outfit.set("goods", goods);
        outfit.set("stature", stature);
        CollocationPaths.add(s, user, outfit);
        ObjectNode answer = ShopServer.ok("保存成功");
        answer.put("id", outfit.path("id").asInt());
        return answer;
    }

    /**
     * /id/N with the picture as multipart field "pic": the cover (and big picture) of the caller's
     * outfit N, its size read from the picture. {RetCode 0, cover}. 2 without a user, 80 for no such
     * outfit, 81 for another user's, 90 when "pic" is missing or not a picture.
     */
    static ObjectNode uploadCover(ShopServer s, ShopRequest r) throws Refusal {
        ShopUser user = r.requireUser();
        ObjectNode outfit = CollocationPaths.visible(s, r.intParam("id", 0), user.id);
        if (outfit.path("uid").asInt() != user.id) {
            throw new Refusal(81);
        }
        byte[] pic = r.files.get("pic");
        BufferedImage image = null;
        try {
            image = pic == null ? null : ImageIO.read(new ByteArrayInputStream(pic));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            throw new Refusal(90);
        }
        String cover = "{server}/img/collocation/" + outfit.path("id").asInt() + "-cover.jpg";
        outfit.put("cover", cover);
        outfit.put("image", cover);
        outfit.put("cover_width", image.getWidth());
        outfit.put("cover_height", image.getHeight());
        outfit.put("modifytime", CollocationPaths.now());
        ObjectNode answer = ShopServer.ok("上传成功");
        answer.put("cover", s.fill(cover, null));
        return answer;
    }
}

/*
 * Stand-in of the shop server for runs and tests: the goods paths (category tree, brands, goods
 * lists with sorting, price and brand filters and paging, search, goods detail by id or product
 * number, related goods, SKU stock, shop pick-up and promotion flags, topics, promotions and the
 * home page), computed from the catalogue (Catalogue, goods.json) in the shapes util/RequestHelper's
 * callers parse.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import shopserver.Catalogue.Brand;
import shopserver.Catalogue.Entry;
import shopserver.Catalogue.Goods;
import shopserver.Catalogue.Group;
import shopserver.Catalogue.Sale;
import shopserver.Catalogue.Sku;
import shopserver.Catalogue.Topic;

final class GoodsPaths {

    /** RetCode of a goods that is off the shelf or unknown (the detail screens close on it). */
    static final int OFF_SALE = 23;
    /** RetCode of a goods list whose first page is empty (the list shows its blank text). */
    static final int NO_GOODS = 60;
    /** Width and height of the goods pictures. */
    private static final int PICTURE_WIDTH = 600;
    private static final int PICTURE_HEIGHT = 800;
    /** How many related goods a detail page gets. */
    private static final int RELATED = 6;

    private GoodsPaths() {
    }

    static void register(ShopServer s) {
        s.route("/home/APIGroup/GoodsMainGroup", r -> mainGroups(s));
        s.route("/home/APIGroup/goodsgroup", r -> groups(s, r));
        s.route("/home/apiwm/getTypeListDataNew", r -> typeList(s));
        s.route("/home/APIGroup/goodsgroupitems", r -> groupItems(s, r));
        s.route("/home/APIGroup/getbrandgoods", r -> brandGoods(s, r));
        s.route("/home/APIGroup/brandgroup", r -> brandGroups(s));
        s.route("/Home/APIBrand/GetBrandByCatId", r -> brandsByCategory(s, r));
        s.route("/Home/APIBrand/GetBrandByKeyWords", r -> brandsByKeywords(s, r));
        s.route("/home/APISearch/Search", r -> search(s, r));
        s.route("/home/APIGoods/app_keywords", r -> hotKeywords(s));
        s.route("/home/APIGoodsPub/GoodsItemDetail", r -> detail(s, r));
        s.route("/home/APIGoodsPub/GetRelativeGoods", r -> related(s, r));
        s.route("/Home/Apicar/getkcBysku", r -> skuStock(s, r));
        s.route("/home/Apiwm/getzt", r -> pickUp(s, r));
        s.route("/home/apiwm/getIndexData", r -> index(s));
        s.route("/home/apiwm/getTopicList", r -> activities(s));
        s.route("/home/apiwm/getTopicDetail", r -> topicDetail(s, r));
        s.route("/home/APITopicPub/GetTopic", r -> topics(s, r));
        s.route("/home/APITopicPub/GetTopicItems", r -> topicItems(s, r));
        s.route("/home/APIGroup/GetSaleList", r -> sales(s, r));
        s.route("/home/APIGroup/GetGoodsBySaleID", r -> saleGoods(s, r));
    }

    // ---- category tree ----

    /** {main_group_list: [{id, cn_name, en_name, icon}]} (Models.GoodsMainGroup). */
    static ObjectNode mainGroups(ShopServer s) {
        ObjectNode answer = ShopServer.ok("ok");
        ArrayNode list = answer.putArray("main_group_list");
        for (Group main : s.goods.mainGroups()) {
            ObjectNode o = list.addObject();
            o.put("id", main.id);
            o.put("cn_name", main.name);
            o.put("en_name", main.enName);
            o.put("icon", s.goods.url(main.icon));
        }
        return answer;
    }

    /** /id/N: {goods_group_list: [{id, name, sub: [{id, name}]}]} of main group N (Models.GoodsGroup). */
    static ObjectNode groups(ShopServer s, ShopRequest r) {
        ObjectNode answer = ShopServer.ok("ok");
        ArrayNode list = answer.putArray("goods_group_list");
        Group main = s.goods.group(r.intParam("id", -1));
        if (main != null && main.level == 1) {
            for (Group group : main.children) {
                ObjectNode o = list.addObject();
                o.put("id", group.id);
                o.put("name", group.name);
                ArrayNode subs = o.putArray("sub");
                for (Group sub : group.children) {
                    subs.addObject().put("id", sub.id).put("name", sub.name);
                }
            }
        }
        return answer;
    }

    /**
     * The category page's tree: {data: {leftCat: [{id, title}] main groups, coverImg: [{id, image}]
     * their covers, rightCat: [{id, pid, name, group, sub: [{name, group}]}] their groups}}, where
     * group is the path the goods list is opened with ("1-11", "1-11-111").
     */
    static ObjectNode typeList(ShopServer s) {
        ObjectNode answer = ShopServer.ok("ok");
        ObjectNode data = answer.putObject("data");
        ArrayNode left = data.putArray("leftCat");
        ArrayNode covers = data.putArray("coverImg");
        ArrayNode right = data.putArray("rightCat");
        for (Group main : s.goods.mainGroups()) {
            left.addObject().put("id", main.id).put("title", main.name);
            covers.addObject().put("id", main.id).put("image", s.goods.url(main.icon));
            for (Group group : main.children) {
                ObjectNode o = right.addObject();
                o.put("id", group.id);
                o.put("pid", main.id);
                o.put("name", group.name);
                o.put("group", group.path());
                ArrayNode subs = o.putArray("sub");
                for (Group sub : group.children) {
                    subs.addObject().put("name", sub.name).put("group", sub.path());
                }
            }
        }
        return answer;
    }

    // ---- goods lists ----

    /**
     * /groupid/M/subgroupid/G/sub2groupid/S (-1 any) with optional /groupstring/F (a group path
     * "M-G-S" in place of the ids, or else a word the goods' name or brand must contain),
     * /brandid/B, /smallprice/P, /bigprice/Q, /sort/K and /offset/O/count/N: {items: [GoodsObj],
     * total}.
     */
    static ObjectNode groupItems(ShopServer s, ShopRequest r) throws Refusal {
        String filter = text(r.param("groupstring"));
        List<Goods> list;
        if (filter.matches("\\d+(-\\d*)*")) {
            list = s.goods.inGroupPath(filter);
        } else {
            list = s.goods.inGroup(r.intParam("groupid", -1), r.intParam("subgroupid", -1),
                    r.intParam("sub2groupid", -1));
            if (!filter.isEmpty()) {
                list.retainAll(s.goods.search(filter));
            }
        }
        return page(s, r, list, r.intParam("count", 0));
    }

    /** /brandid/B with price range, sort and paging as goodsgroupitems: {items, total}. */
    static ObjectNode brandGoods(ShopServer s, ShopRequest r) throws Refusal {
        return page(s, r, s.goods.byBrand(r.intParam("brandid", -1)), r.intParam("count", 0));
    }

    /**
     * POST {"keyword"} with /offset/O/pagecount/N/sort/K/brandid/B/smallprice/P/bigprice/Q: the
     * goods whose name, brand, product number or group contains the keyword: {items, total}.
     */
    static ObjectNode search(ShopServer s, ShopRequest r) throws Refusal {
        return page(s, r, s.goods.search(r.text("keyword")), r.intParam("pagecount", 0));
    }

    /**
     * Filters by brandid and price range, sorts by sort and answers the page offset/count. A first
     * page with nothing on it is RetCode 60, on which the goods list shows its blank text; a later
     * page past the end is an empty items list ("no more").
     */
    private static ObjectNode page(ShopServer s, ShopRequest r, List<Goods> list, int count) throws Refusal {
        int brandId = r.intParam("brandid", -1);
        if (brandId > 0) {
            list.removeIf(g -> g.brand == null || g.brand.id != brandId);
        }
        Catalogue.filterPrice(list, r.param("smallprice"), r.param("bigprice"));
        Catalogue.sort(list, r.param("sort"));
        if (list.isEmpty() && r.intParam("offset", 0) <= 0) {
            throw new Refusal(NO_GOODS, "暂无商品");
        }
        ObjectNode answer = ShopServer.ok("ok");
        answer.put("total", list.size());
        answer.set("items", s.goods.listItems(slice(list, r.intParam("offset", 0), count), r.userId));
        return answer;
    }

    /** The part of the list from offset, at most count long (all the rest for a count below 1). */
    static <T> List<T> slice(List<T> list, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = count < 1 ? list.size() : Math.min(from + count, list.size());
        return new ArrayList<T>(list.subList(from, to));
    }

    // ---- brands ----

    /** {brand_group_list: [{id, title, pic}]} (Models.BrandGroup), every brand. */
    static ObjectNode brandGroups(ShopServer s) {
        ObjectNode answer = ShopServer.ok("ok");
        ArrayNode list = answer.putArray("brand_group_list");
        for (Brand b : s.goods.brands()) {
            list.addObject().put("id", b.id).put("title", b.title).put("pic", s.goods.url(b.pic));
        }
        return answer;
    }

    /** /one/M/two/G/three/S: {items: [BrandModel]} the brands with goods on sale in that group. */
    static ObjectNode brandsByCategory(ShopServer s, ShopRequest r) {
        ObjectNode answer = ShopServer.ok("ok");
        answer.set("items", brandModels(s, s.goods.brandsInGroup(r.intParam("one", -1), r.intParam("two", -1),
                r.intParam("three", -1))));
        return answer;
    }

    /** POST {"keywords", "st" offset, "lg" count}: {items: [BrandModel]} whose name contains the keywords. */
    static ObjectNode brandsByKeywords(ShopServer s, ShopRequest r) {
        List<Brand> found = s.goods.brandsByKeyword(r.text("keywords"));
        ObjectNode answer = ShopServer.ok("ok");
        answer.set("items", brandModels(s, slice(found, number(r.text("st")), number(r.text("lg")))));
        return answer;
    }

    /** Brands as Models.BrandModel parses them (id as text). */
    private static ArrayNode brandModels(ShopServer s, List<Brand> brands) {
        ArrayNode items = ShopServer.JSON.createArrayNode();
        for (Brand b : brands) {
            ObjectNode o = items.addObject();
            o.put("id", String.valueOf(b.id));
            o.put("title", b.title);
            o.put("briefdesc", b.briefdesc);
            o.put("pic", s.goods.url(b.pic));
            o.put("mainpic", s.goods.url(b.pic));
            o.put("ios_pic", s.goods.url(b.pic));
            o.put("isluxury", b.isluxury);
        }
        return items;
    }

    /** {items: ["T恤", ...]} the hot search words. */
    static ObjectNode hotKeywords(ShopServer s) {
        ObjectNode answer = ShopServer.ok("ok");
        ArrayNode items = answer.putArray("items");
        for (String word : s.goods.hotKeywords) {
            items.add(word);
        }
        return answer;
    }

    // ---- one goods ----

    /**
     * /id/N or /producnumb/X: the goods' detail as top-level fields beside RetCode
     * (Models.GoodsItemDetail, and productinfo); RetCode 23 when it is off the shelf or unknown.
     */
    static ObjectNode detail(ShopServer s, ShopRequest r) throws Refusal {
        Goods g = r.param("producnumb") != null ? s.goods.goodsByNumber(r.param("producnumb"))
                : s.goods.goods(r.intParam("id", -1));
        if (g == null || !g.onsale) {
            throw new Refusal(OFF_SALE, "商品已下架或记录不存在");
        }
        Catalogue c = s.goods;
        ObjectNode answer = ShopServer.ok("ok");
        answer.put("id", g.id);
        answer.put("producnumb", g.producnumb);
        answer.put("title", g.title);
        answer.put("title_alias", "");
        answer.put("brand", g.brand == null ? "" : g.brand.title);
        answer.put("pinpai_id", g.brand == null ? 0 : g.brand.id);
        answer.put("pic", c.url(g.pic()));
        answer.put("price", price(g.price));
        answer.put("tagprice", price(g.tagprice));
        answer.put("market_price", g.tagprice);
        answer.put("old_price", (int) Math.round(g.tagprice));
        ArrayNode images = answer.putArray("images");
        for (String p : g.pictures) {
            images.add(c.url(p));
        }
        ArrayNode details = answer.putArray("imagess");
        ArrayNode sizes = answer.putArray("imgwh");
        for (String p : g.detailPictures) {
            details.add(c.url(p));
            sizes.addObject().put("width", PICTURE_WIDTH).put("height", PICTURE_HEIGHT);
        }
        ArrayNode skus = answer.putArray("skus");
        for (Sku sku : g.skus) {
            skus.add(c.skuItem(sku));
        }
        answer.putArray("style");
        answer.put("rating", 0);
        answer.put("reviewcount", 0);
        answer.put("isfavorite", c.isFavourite(g, r.userId));
        answer.put("likenum", c.likes(g));
        answer.put("isindressingroom", 0);
        answer.put("iscustomize", 0);
        answer.put("beihuoqi", 0);
        answer.put("model_id", 0);
        answer.put("sizeimage", c.url(g.sizeImage));
        answer.put("description", g.description);
        answer.put("forbid_area", "");
        answer.put("zt", g.zt);
        answer.put("is_baoshui", g.isBaoshui);
        c.putPromotion(answer, g);
        answer.set("productinfo", g.productinfo.deepCopy());
        return answer;
    }

    /**
     * /productid/N: {items: [GoodsObj]} up to six goods on sale like it: same subgroup, then same
     * group, main group and brand.
     */
    static ObjectNode related(ShopServer s, ShopRequest r) {
        Goods g = s.goods.goods(r.intParam("productid", -1));
        List<Goods> found = new ArrayList<Goods>();
        if (g != null) {
            int[] ids = g.groupIds();
            addAll(found, s.goods.inGroup(ids[0], ids[1], ids[2]), g);
            addAll(found, s.goods.inGroup(ids[0], ids[1], -1), g);
            if (g.brand != null) {
                addAll(found, s.goods.byBrand(g.brand.id), g);
            }
            addAll(found, s.goods.inGroup(ids[0], -1, -1), g);
        }
        ObjectNode answer = ShopServer.ok("ok");
        answer.set("items", s.goods.listItems(slice(found, 0, RELATED), r.userId));
        return answer;
    }

    private static void addAll(List<Goods> found, List<Goods> more, Goods self) {
        for (Goods g : more) {
            if (g != self && !found.contains(g)) {
                found.add(g);
            }
        }
    }

    /** /SKU: {data: stock} of one SKU (0 for goods off the shelf); RetCode 1 for an unknown SKU. */
    static ObjectNode skuStock(ShopServer s, ShopRequest r) throws Refusal {
        int skuId = r.rest.isEmpty() ? -1 : number(r.rest.get(r.rest.size() - 1));
        Sku sku = s.goods.sku(skuId);
        if (sku == null) {
            throw new Refusal(1, "商品规格不存在");
        }
        ObjectNode answer = ShopServer.ok("ok");
        answer.put("data", sku.goods.onsale ? s.goods.stock(skuId) : 0);
        return answer;
    }

    /**
     * POST {"id_array": [goods ids]}: {ziti: [{pro_id, zt, is_cx_price, is_cx_number, is_cx_stime,
     * is_cx_etime}]} whether each goods can be picked up in a shop, and its promotion.
     */
    static ObjectNode pickUp(ShopServer s, ShopRequest r) {
        ObjectNode answer = ShopServer.ok("ok");
        ArrayNode list = answer.putArray("ziti");
        for (JsonNode id : r.json.path("id_array")) {
            Goods g = s.goods.goods(id.asInt());
            if (g != null) {
                ObjectNode o = list.addObject();
                o.put("pro_id", g.id);
                o.put("zt", g.zt);
                s.goods.putPromotion(o, g);
            }
        }
        return answer;
    }

    // ---- home page, activities, topics and promotions ----

    /**
     * {goodsday: notice, currentday: today, data: {cover: [Conver], theme: [ThemeModel], huodong:
     * [HuoDong], tuijian: [Recommend], tbtuijian: [SpecialRemcommend]}}.
     */
    static ObjectNode index(ShopServer s) {
        Catalogue c = s.goods;
        ObjectNode answer = ShopServer.ok("ok");
        answer.put("goodsday", c.notice);
        answer.put("currentday", ShopServer.today());
        ObjectNode data = answer.putObject("data");
        ArrayNode cover = data.putArray("cover");
        for (Entry e : c.banners) {
            cover.add(entry(s, e, "img_url"));
        }
        ArrayNode theme = data.putArray("theme");
        for (Entry e : c.themes) {
            ObjectNode o = entry(s, e, "img");
            o.remove("id");
            o.remove("sort");
            theme.add(o);
        }
        ArrayNode huodong = data.putArray("huodong");
        for (Entry e : c.homeActivities) {
            huodong.add(entry(s, e, "img_url"));
        }
        data.set("tuijian", recommendations(s, c.recommended));
        data.set("tbtuijian", recommendations(s, c.specialRecommended));
        return answer;
    }

    /** {data: [Active]} the activity entries: type, url, img_url, group, topic_id, sort (and id, title). */
    static ObjectNode activities(ShopServer s) {
        ObjectNode answer = ShopServer.ok("ok");
        ArrayNode data = answer.putArray("data");
        for (Entry e : s.goods.activities()) {
            data.add(entry(s, e, "img_url"));
        }
        return answer;
    }

    private static ObjectNode entry(ShopServer s, Entry e, String imageKey) {
        ObjectNode o = ShopServer.JSON.createObjectNode();
        o.put("id", e.id);
        o.put("title", e.title);
        o.put(imageKey, s.goods.url(e.img));
        o.put("img_width", e.imgWidth);
        o.put("img_height", e.imgHeight);
        o.put("type", e.type);
        o.put("url", s.goods.url(e.url));
        o.put("group", e.group);
        o.put("topic_id", e.topicId);
        o.put("sort", e.sort);
        return o;
    }

    /** Recommended goods on sale: [{produc_id, title, price, img_url, img_width, img_height}]. */
    private static ArrayNode recommendations(ShopServer s, List<Integer> ids) {
        ArrayNode list = ShopServer.JSON.createArrayNode();
        for (Goods g : s.goods.onSale(ids)) {
            ObjectNode o = list.addObject();
            o.put("produc_id", String.valueOf(g.id));
            o.put("title", g.title);
            o.put("price", price(g.price));
            o.put("img_url", s.goods.url(g.pic()));
            o.put("img_width", PICTURE_WIDTH);
            o.put("img_height", PICTURE_HEIGHT);
        }
        return list;
    }

    /**
     * /tid/N: {title, topic_icon, img_width, img_height, pro_list: [TopicDetail]} the topic's goods
     * on sale; an unknown topic answers without pro_list, its message saying so.
     */
    static ObjectNode topicDetail(ShopServer s, ShopRequest r) {
        Topic t = s.goods.topic(r.intParam("tid", -1));
        if (t == null) {
            return ShopServer.ok("该专题不存在或已结束");
        }
        ObjectNode answer = ShopServer.ok("ok");
        // Before pro_list: the app reads these with findValue, which would find an item's title first.
        answer.put("title", t.title);
        answer.put("topic_icon", s.goods.url(t.icon));
        answer.put("img_width", t.imgWidth);
        answer.put("img_height", t.imgHeight);
        ArrayNode list = answer.putArray("pro_list");
        for (Goods g : s.goods.onSale(t.goodsIds)) {
            ObjectNode o = list.addObject();
            o.put("id", g.id);
            o.put("title", g.title);
            o.put("icon", s.goods.url(g.pic()));
            o.put("img_width", PICTURE_WIDTH);
            o.put("img_height", PICTURE_HEIGHT);
            o.put("memprice", g.price);
            o.put("isfavorite", s.goods.isFavourite(g, r.userId));
            o.put("likenum", s.goods.likes(g));
            s.goods.putPromotion(o, g);
        }
        return answer;
    }

    /** /offset/O/mCount/N: {items: [TopicObj]} topics, newest first: id, title, coverimg, url, topicdate, saleid, salename. */
    static ObjectNode topics(ShopServer s, ShopRequest r) {
        List<Topic> list = s.goods.topics();
        list.sort((a, b) -> b.date.compareTo(a.date));
        ObjectNode answer = ShopServer.ok("ok");
        ArrayNode items = answer.putArray("items");
        for (Topic t : slice(list, r.intParam("offset", 0), r.intParam("mCount", 0))) {
            ObjectNode o = items.addObject();
            o.put("id", t.id);
            o.put("title", t.title);
            o.put("coverimg", s.goods.url(t.icon));
            o.putNull("url");
            o.put("topicdate", t.date);
            if (t.sale != null) {
                o.put("saleid", t.sale.id);
                o.put("salename", t.sale.title);
            }
        }
        return answer;
    }

    /** /topicid/N: {items: [GoodsObj]} the topic's goods on sale. */
    static ObjectNode topicItems(ShopServer s, ShopRequest r) {
        Topic t = s.goods.topic(r.intParam("topicid", -1));
        ObjectNode answer = ShopServer.ok("ok");
        answer.set("items", s.goods.listItems(t == null ? new ArrayList<Goods>() : s.goods.onSale(t.goodsIds), r.userId));
        return answer;
    }

    /** /offset/O/mCount/N: {items: [{id, title}]} the promotions (Models.Sale). */
    static ObjectNode sales(ShopServer s, ShopRequest r) {
        ObjectNode answer = ShopServer.ok("ok");
        ArrayNode items = answer.putArray("items");
        for (Sale sale : slice(s.goods.sales(), r.intParam("offset", 0), r.intParam("mCount", 0))) {
            items.addObject().put("id", sale.id).put("title", sale.title);
        }
        return answer;
    }

    /** /id/N/offset/O/count/C: {items: [GoodsObj]} the promotion's goods on sale. */
    static ObjectNode saleGoods(ShopServer s, ShopRequest r) {
        Sale sale = s.goods.sale(r.intParam("id", -1));
        List<Goods> list = sale == null ? new ArrayList<Goods>() : s.goods.onSale(sale.goodsIds);
        ObjectNode answer = ShopServer.ok("ok");
        answer.put("total", list.size());
        answer.set("items", s.goods.listItems(slice(list, r.intParam("offset", 0), r.intParam("count", 0)), r.userId));
        return answer;
    }

    // ---- helpers ----

    /** A price as text the way the app shows it: 79 for 79.0, 79.5 otherwise. */
    static String price(double price) {
        return price == Math.rint(price) ? String.valueOf((long) price) : String.valueOf(price);
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

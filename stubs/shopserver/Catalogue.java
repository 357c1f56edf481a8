/*
 * Stand-in of the shop server for runs and tests: the goods catalogue (goods.json beside it) with
 * typed access for the path groups: the category tree, brands, goods with colours, sizes, SKUs and
 * their stock, topics, promotions, activity entries, the home page and the web pages they link to.
 * Read once per server; the stock it holds changes with the requests of that server only.
 */
package shopserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Catalogue {

    /** A 1x1 PNG, the answer to every /img/ path. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==");

    /** A group of the category tree: a main group (level 1), a group (2) or a subgroup (3). */
    public static final class Group {
        public final int id;
        public final int level;
        /** The group above, null for a main group. */
        public final Group parent;
        public final String name;
        /** English name and icon of a main group; "" below. */
        public final String enName;
        public final String icon;
        public final List<Group> children = new ArrayList<Group>();

        Group(int id, int level, Group parent, String name, String enName, String icon) {
            this.id = id;
            this.level = level;
            this.parent = parent;
            this.name = name;
            this.enName = enName;
            this.icon = icon;
        }

        /** The path "main-group-subgroup" down to this group, for example "1-11-111" or "1-11". */
        public String path() {
            return parent == null ? String.valueOf(id) : parent.path() + "-" + id;
        }
    }

    public static final class Brand {
        public final int id;
        /** The name the app shows (Chinese where the brand has one). */
        public final String title;
        public final String enTitle;
        public final String pic;
        public final String briefdesc;
        public final String isluxury;

        Brand(int id, String title, String enTitle, String pic, String briefdesc, String isluxury) {
            this.id = id;
            this.title = title;
            this.enTitle = enTitle;
            this.pic = pic;
            this.briefdesc = briefdesc;
            this.isluxury = isluxury;
        }
    }

    public static final class Colour {
        public final String code;
        public final String name;
        /** The main colour (白, 黑, 蓝...). */
        public final String main;

        Colour(String code, String name, String main) {
            this.code = code;
            this.name = name;
            this.main = main;
        }
    }

    /** One colour and size of a goods, with its stock. */
    public static final class Sku {
        public final int id;
        public final Goods goods;
        public final Colour colour;
        public final String size;
        int stock;

        Sku(int id, Goods goods, Colour colour, String size, int stock) {
            this.id = id;
            this.goods = goods;
            this.colour = colour;
            this.size = size;
            this.stock = stock;
        }

        public int stock() {
            return stock;
        }
    }

    /** A promotional price for the first number pieces bought, from start to end (yyyy-MM-dd HH:mm:ss). */
    public static final class Promotion {
        public final double price;
        public final int number;
        public final String start;
        public final String end;

        Promotion(double price, int number, String start, String end) {
            this.price = price;
            this.number = number;
            this.start = start;
            this.end = end;
        }
    }

    public static final class Goods {
        public final int id;
        /** The product number (商品编号), as printed in the goods' QR code. */
        public final String producnumb;
        public final String title;
        public final Brand brand;
        /** The subgroup (or group) the goods belongs to. */
        public final Group group;
        /** The selling price. */
        public final double price;
        /** The old (marked) price, 0 for none. */
        public final double tagprice;
        public boolean onsale;
        /** Pieces sold, for sorting by sales. */
        public final int sales;
        /** The day it went on sale, yyyy-MM-dd, for sorting by new. */
        public final String added;
        public final int likenum;
        public final List<String> pictures;
        public final List<String> detailPictures;
        public final String sizeImage;
        public final List<Colour> colours = new ArrayList<Colour>();
        public final List<String> sizes = new ArrayList<String>();
        public final List<Sku> skus = new ArrayList<Sku>();
        public final String description;
        /** Parameters (mianliao, filler, innertexture, season, prdclass, washway). */
        public final ObjectNode productinfo;
        /** 1: can be picked up in a shop. */
        public final int zt;
        /** 1: bonded (cross-border) goods. */
        public final int isBaoshui;
        /** null for none. */
        public final Promotion promotion;

        Goods(JsonNode g, Brand brand, Group group, List<String> pictures, List<String> detailPictures,
                String sizeImage, Promotion promotion) {
            this.id = g.path("id").asInt();
            this.producnumb = g.path("producnumb").asText();
            this.title = g.path("title").asText();
            this.brand = brand;
            this.group = group;
            this.price = g.path("price").asDouble();
            this.tagprice = g.path("tagprice").asDouble();
            this.onsale = g.path("onsale").asBoolean(true);
            this.sales = g.path("sales").asInt();
            this.added = g.path("added").asText();
            this.likenum = g.path("likenum").asInt();
            this.pictures = pictures;
            this.detailPictures = detailPictures;
            this.sizeImage = sizeImage;
            this.description = g.path("description").asText();
            this.productinfo = g.path("productinfo").isObject() ? (ObjectNode) g.get("productinfo")
                    : ShopServer.JSON.createObjectNode();
            this.zt = g.path("zt").asInt(0);
            this.isBaoshui = g.path("is_baoshui").asInt(0);
            this.promotion = promotion;
        }

        /** The first picture, "" when it has none. */
        public String pic() {
            return pictures.isEmpty() ? "" : pictures.get(0);
        }

        /** The main group, group and subgroup ids of the goods; -1 where its group has no such level. */
        public int[] groupIds() {
            int[] ids = {-1, -1, -1};
            for (Group g = group; g != null; g = g.parent) {
                ids[g.level - 1] = g.id;
            }
            return ids;
        }

        /** The goods' total stock over its SKUs. */
        public int stock() {
            int n = 0;
            for (Sku sku : skus) {
                n += sku.stock;
            }
            return n;
        }
    }

    /** A topic (专题): a titled page of goods. */
    public static final class Topic {
        public final int id;
        public final String title;
        public final String icon;
        public final int imgWidth;
        public final int imgHeight;
        /** yyyy-MM-dd HH:mm:ss */
        public final String date;
        public final List<Integer> goodsIds;
        /** The promotion the topic belongs to, or null. */
        public final Sale sale;

        Topic(JsonNode t, String icon, List<Integer> goodsIds, Sale sale) {
            this.id = t.path("id").asInt();
            this.title = t.path("title").asText();
            this.icon = icon;
            this.imgWidth = t.path("img_width").asInt();
            this.imgHeight = t.path("img_height").asInt();
            this.date = t.path("date").asText();
            this.goodsIds = goodsIds;
            this.sale = sale;
        }
    }

    /** A promotion (促销) and its goods. */
    public static final class Sale {
        public final int id;
        public final String title;
        public final List<Integer> goodsIds;

        Sale(int id, String title, List<Integer> goodsIds) {
            this.id = id;
            this.title = title;
            this.goodsIds = goodsIds;
        }
    }

    /**
     * A picture entry of the home page or the activity list (banner, theme, activity): type 1 opens
     * url, 2 the goods list of the group path, 3 the goods of topic topicId.
     */
    public static final class Entry {
        public final int id;
        public final String title;
        public final String img;
        public final int imgWidth;
        public final int imgHeight;
        public final int type;
        public final String url;
        public final String group;
        public final int topicId;
        public final int sort;

        Entry(JsonNode e, String img, String url) {
            this.id = e.path("id").asInt();
            this.title = e.path("title").asText();
            this.img = img;
            this.imgWidth = e.path("img_width").asInt();
            this.imgHeight = e.path("img_height").asInt();
            this.type = e.path("type").asInt();
            this.url = url;
            this.group = e.path("group").isNull() ? null : e.path("group").asText(null);
            this.topicId = e.path("topic_id").asInt(0);
            this.sort = e.path("sort").asInt(0);
        }
    }

    private final ShopServer server;
    private final List<Group> mainGroups = new ArrayList<Group>();
    private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    private final Map<Integer, Brand> brands = new LinkedHashMap<Integer, Brand>();
    private final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
    private final Map<Integer, Sku> skus = new LinkedHashMap<Integer, Sku>();
    private final Map<Integer, Sale> sales = new LinkedHashMap<Integer, Sale>();
    private final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
    private final Map<Integer, Entry> activities = new LinkedHashMap<Integer, Entry>();
    /** The home page's parts. */
    public final List<Entry> banners = new ArrayList<Entry>();
    public final List<Entry> themes = new ArrayList<Entry>();
    public final List<Entry> homeActivities = new ArrayList<Entry>();
    public final List<Integer> recommended = new ArrayList<Integer>();
    public final List<Integer> specialRecommended = new ArrayList<Integer>();
    /** The notice of the day the home page shows once a day ("" for none). */
    public String notice;
    public final List<String> hotKeywords = new ArrayList<String>();
    /** The web pages under /index.php/home/page/ by name: title and text. */
    private final JsonNode pages;

    /** Reads goods.json from the class path; URLs in it are given the server's address when read. */
    Catalogue(ShopServer server) {
        this.server = server;
        JsonNode doc = read();
        for (JsonNode m : doc.path("groups")) {
            Group main = new Group(m.path("id").asInt(), 1, null, m.path("cn_name").asText(),
                    m.path("en_name").asText(), m.path("icon").asText());
            mainGroups.add(main);
            groups.put(main.id, main);
            for (JsonNode g : m.path("groups")) {
                Group group = new Group(g.path("id").asInt(), 2, main, g.path("name").asText(), "", "");
                main.children.add(group);
                groups.put(group.id, group);
                for (JsonNode s : g.path("subs")) {
                    Group sub = new Group(s.path("id").asInt(), 3, group, s.path("name").asText(), "", "");
                    group.children.add(sub);
                    groups.put(sub.id, sub);
                }
            }
        }
        for (JsonNode b : doc.path("brands")) {
            Brand brand = new Brand(b.path("id").asInt(), b.path("title").asText(), b.path("en_title").asText(),
                    b.path("pic").asText(), b.path("briefdesc").asText(), b.path("isluxury").asText("0"));
            brands.put(brand.id, brand);
        }
        for (JsonNode g : doc.path("goods")) {
            String path = g.path("group").asText();
            Group group = groups.get(Integer.valueOf(path.substring(path.lastIndexOf('-') + 1)));
            JsonNode p = g.path("promotion");
            Promotion promotion = p.isObject() ? new Promotion(p.path("price").asDouble(),
                    p.path("number").asInt(), p.path("start").asText(), p.path("end").asText()) : null;
            Goods item = new Goods(g, brands.get(g.path("brand").asInt()), group, texts(g.path("pictures")),
                    texts(g.path("detail_pictures")), g.path("size_image").asText(""), promotion);
            for (JsonNode c : g.path("colours")) {
                item.colours.add(new Colour(c.path("code").asText(), c.path("name").asText(), c.path("main").asText()));
            }
            item.sizes.addAll(texts(g.path("sizes")));
            JsonNode stock = g.path("stock");
            for (int c = 0; c < item.colours.size(); c++) {
                for (int s = 0; s < item.sizes.size(); s++) {
                    Sku sku = new Sku(item.id * 100 + (c + 1) * 10 + (s + 1), item, item.colours.get(c),
                            item.sizes.get(s), stock.path(c).path(s).asInt(0));
                    item.skus.add(sku);
                    skus.put(sku.id, sku);
                }
            }
            goods.put(item.id, item);
        }
        for (JsonNode s : doc.path("sales")) {
            Sale sale = new Sale(s.path("id").asInt(), s.path("title").asText(), ints(s.path("goods")));
            sales.put(sale.id, sale);
        }
        for (JsonNode t : doc.path("topics")) {
            Topic topic = new Topic(t, t.path("icon").asText(), ints(t.path("goods")), sales.get(t.path("sale").asInt(-1)));
            topics.put(topic.id, topic);
        }
        for (JsonNode e : doc.path("activities")) {
            Entry entry = entry(e);
            activities.put(entry.id, entry);
        }
        JsonNode index = doc.path("index");
        notice = index.path("notice").asText("");
        for (JsonNode e : index.path("banners")) {
            banners.add(entry(e));
        }
        for (JsonNode e : index.path("themes")) {
            themes.add(entry(e));
        }
        for (int id : ints(index.path("activities"))) {
            homeActivities.add(activities.get(id));
        }
        recommended.addAll(ints(index.path("recommended")));
        specialRecommended.addAll(ints(index.path("special")));
        hotKeywords.addAll(texts(doc.path("hotKeywords")));
        pages = doc.path("pages");
    }

    private static JsonNode read() {
        try (InputStream in = Catalogue.class.getResourceAsStream("goods.json")) {
            if (in == null) {
                throw new IllegalStateException("shopserver/goods.json is not on the class path");
            }
            return ShopServer.JSON.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Entry entry(JsonNode e) {
        return new Entry(e, e.path("img").asText(), e.path("url").isNull() ? null : e.path("url").asText(null));
    }

    private static List<String> texts(JsonNode array) {
        List<String> list = new ArrayList<String>();
        for (JsonNode n : array) {
            list.add(n.asText());
        }
        return list;
    }

    private static List<Integer> ints(JsonNode array) {
        List<Integer> list = new ArrayList<Integer>();
        for (JsonNode n : array) {
            list.add(n.asInt());
        }
        return list;
    }

    // ---- addresses ----

    /** The text with {server} replaced by the server's address (catalogue URLs are kept with it). */
    public String url(String text) {
        return text == null ? null : server.fill(text, null);
    }

    /** Answers an /img/ path with the tiny PNG. */
    static void servePicture(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, PICTURE.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(PICTURE);
        }
    }

    /** Answers /index.php/home/page/NAME with that page as plain HTML; 404 for an unknown name. */
    void servePage(HttpExchange exchange) throws IOException {
        JsonNode page = pages.get(exchange.getRequestURI().getPath().substring("/index.php/home/page/".length()));
        byte[] body = new byte[0];
        if (page != null) {
            String title = page.path("title").asText();
            body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + page.path("text").asText() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- groups ----

    public List<Group> mainGroups() {
        return Collections.unmodifiableList(mainGroups);
    }

    /** A group of any level by id, or null. */
    public Group group(int id) {
        return groups.get(id);
    }

    // ---- brands ----

    public List<Brand> brands() {
        return new ArrayList<Brand>(brands.values());
    }

    public Brand brand(int id) {
        return brands.get(id);
    }

    /** Brands whose Chinese or English name contains the keyword (case ignored); all for a blank one. */
    public List<Brand> brandsByKeyword(String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<Brand> found = new ArrayList<Brand>();
        for (Brand b : brands.values()) {
            if (k.isEmpty() || b.title.toLowerCase(Locale.ROOT).contains(k)
                    || b.enTitle.toLowerCase(Locale.ROOT).contains(k)) {
                found.add(b);
            }
        }
        return found;
    }

    /** Brands of the goods on sale in the group given by its ids (-1 or 0: any), in brand order. */
    public List<Brand> brandsInGroup(int mainId, int groupId, int subId) {
        List<Brand> found = new ArrayList<Brand>();
        for (Brand b : brands.values()) {
            for (Goods g : inGroup(mainId, groupId, subId)) {
                if (g.brand == b) {
                    found.add(b);
                    break;
                }
            }
        }
        return found;
    }

    // ---- goods ----

    /** Every goods, on sale or not, in catalogue order. */
    public List<Goods> allGoods() {
        return new ArrayList<Goods>(goods.values());
    }

    /** The goods on sale, in catalogue order. */
    public List<Goods> onSale() {
        List<Goods> list = new ArrayList<Goods>();
        for (Goods g : goods.values()) {
            if (g.onsale) {
                list.add(g);
            }
        }
        return list;
    }

    /** A goods by id, on sale or not; null when there is none. */
    public Goods goods(int id) {
        return goods.get(id);
    }

    /** A goods by product number (case ignored), on sale or not; null when there is none. */
    public Goods goodsByNumber(String producnumb) {
        for (Goods g : goods.values()) {
            if (g.producnumb.equalsIgnoreCase(producnumb == null ? "" : producnumb.trim())) {
                return g;
            }
        }
        return null;
    }

    /** The goods on sale of the brand. */
    public List<Goods> byBrand(int brandId) {
        List<Goods> list = new ArrayList<Goods>();
        for (Goods g : onSale()) {
            if (g.brand != null && g.brand.id == brandId) {
                list.add(g);
            }
        }
        return list;
    }

    /**
     * The goods on sale in the group given by its main group, group and subgroup ids; an id of -1
     * or 0 leaves that level open, an unknown id matches nothing.
     */
    public List<Goods> inGroup(int mainId, int groupId, int subId) {
        List<Goods> list = new ArrayList<Goods>();
        for (Goods g : onSale()) {
            int[] ids = g.groupIds();
            if (matches(mainId, ids[0]) && matches(groupId, ids[1]) && matches(subId, ids[2])) {
                list.add(g);
            }
        }
        return list;
    }

    private static boolean matches(int wanted, int actual) {
        return wanted <= 0 || wanted == actual;
    }

    /** The goods on sale in the group of a path "main-group-subgroup" (shorter paths leave levels open). */
    public List<Goods> inGroupPath(String path) {
        int[] ids = {-1, -1, -1};
        String[] parts = path == null ? new String[0] : path.trim().split("-");
        for (int i = 0; i < parts.length && i < 3; i++) {
            try {
                ids[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                ids[i] = -1;
            }
        }
        return inGroup(ids[0], ids[1], ids[2]);
    }

    /**
     * The goods on sale whose name, brand (Chinese or English), product number or group names
     * contain the keyword (case ignored); every goods on sale for a blank keyword.
     */
    public List<Goods> search(String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<Goods> list = new ArrayList<Goods>();
        for (Goods g : onSale()) {
            if (k.isEmpty() || text(g).contains(k)) {
                list.add(g);
            }
        }
        return list;
    }

    private static String text(Goods g) {
        StringBuilder sb = new StringBuilder(g.title).append(' ').append(g.producnumb);
        if (g.brand != null) {
            sb.append(' ').append(g.brand.title).append(' ').append(g.brand.enTitle);
        }
        for (Group group = g.group; group != null; group = group.parent) {
            sb.append(' ').append(group.name);
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Orders goods by the app's sort key (GoodsListFragment): "0" price ascending, "1" price
     * descending, "2" sales ascending, "3" sales descending, "4" (and anything else) newest first.
     */
    public static void sort(List<Goods> list, String sortKey) {
        Comparator<Goods> newest = Comparator.comparing((Goods g) -> g.added).reversed()
                .thenComparing(g -> g.id);
        Comparator<Goods> order;
        switch (sortKey == null ? "" : sortKey.trim()) {
        case "0":
            order = Comparator.comparingDouble((Goods g) -> g.price).thenComparing(newest);
            break;
        case "1":
            order = Comparator.comparingDouble((Goods g) -> -g.price).thenComparing(newest);
            break;
        case "2":
            order = Comparator.comparingInt((Goods g) -> g.sales).thenComparing(newest);
            break;
        case "3":
            order = Comparator.comparingInt((Goods g) -> -g.sales).thenComparing(newest);
            break;
        default:
            order = newest;
        }
        list.sort(order);
    }

    /**
     * Keeps the goods whose price lies in [smallprice, bigprice]; a bound of 0 or less (or not a
     * number) is open, and bounds given the wrong way round are swapped.
     */
    public static void filterPrice(List<Goods> list, String smallprice, String bigprice) {
        double low = number(smallprice);
        double high = number(bigprice);
        if (low > 0 && high > 0 && low > high) {
            double t = low;
            low = high;
            high = t;
        }
        final double lo = low;
        final double hi = high;
        list.removeIf(g -> (lo > 0 && g.price < lo) || (hi > 0 && g.price > hi));
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- SKUs and stock ----

    public Sku sku(int skuId) {
        return skus.get(skuId);
    }

    /** The SKU of a goods by colour (code or name) and size, or null. */
    public Sku sku(int goodsId, String colour, String size) {
        Goods g = goods.get(goodsId);
        if (g == null) {
            return null;
        }
        for (Sku sku : g.skus) {
            if ((sku.colour.code.equals(colour) || sku.colour.name.equals(colour)) && sku.size.equals(size)) {
                return sku;
            }
        }
        return null;
    }

    /** The stock of a SKU; 0 for an unknown one. */
    public synchronized int stock(int skuId) {
        Sku sku = skus.get(skuId);
        return sku == null ? 0 : sku.stock;
    }

    /** Sets a SKU's stock (for tests that need a given count). */
    public synchronized void setStock(int skuId, int stock) {
        skus.get(skuId).stock = Math.max(stock, 0);
    }

    /**
     * Takes count pieces of a SKU from stock when that many are there; returns false (and takes
     * nothing) for an unknown SKU, a count below 1 or too little stock.
     */
    public synchronized boolean takeStock(int skuId, int count) {
        Sku sku = skus.get(skuId);
        if (sku == null || count < 1 || sku.stock < count) {
            return false;
        }
        sku.stock -= count;
        return true;
    }

    /** Puts pieces back in stock (a cancelled order or a return). */
    public synchronized void putBackStock(int skuId, int count) {
        Sku sku = skus.get(skuId);
        if (sku != null && count > 0) {
            sku.stock += count;
        }
    }

    // ---- topics, promotions and activity entries ----

    public List<Topic> topics() {
        return new ArrayList<Topic>(topics.values());
    }

    public Topic topic(int id) {
        return topics.get(id);
    }

    public List<Sale> sales() {
        return new ArrayList<Sale>(sales.values());
    }

    public Sale sale(int id) {
        return sales.get(id);
    }

    /** The activity entries (活动) in catalogue order. */
    public List<Entry> activities() {
        return new ArrayList<Entry>(activities.values());
    }

    /** The goods on sale among the ids, in their order. */
    public List<Goods> onSale(List<Integer> ids) {
        List<Goods> list = new ArrayList<Goods>();
        for (int id : ids) {
            Goods g = goods.get(id);
            if (g != null && g.onsale) {
                list.add(g);
            }
        }
        return list;
    }

    // ---- answers in the app's shapes ----

    /** Whether the user keeps the goods as a favourite (0 for no user). */
    public int isFavourite(Goods g, int userId) {
        ShopUser user = server.users.get(userId);
        return user != null && user.favGoods.contains(g.id) ? 1 : 0;
    }

    /** The goods' like count: its catalogue count plus the users who keep it as a favourite. */
    public int likes(Goods g) {
        int n = g.likenum;
        for (ShopUser user : server.users.values()) {
            if (user.favGoods.contains(g.id)) {
                n++;
            }
        }
        return n;
    }

    /**
     * A goods as list callers parse it (Models.GoodsObj): id, title, brand, pic, price, tagprice,
     * isfavorite, likenum, model_id, onsale, sj ("1" off the shelf), is_baoshui, zt and the
     * promotion fields is_cx_price, is_cx_number, is_cx_stime, is_cx_etime.
     */
    public ObjectNode listItem(Goods g, int userId) {
        ObjectNode o = ShopServer.JSON.createObjectNode();
        o.put("id", g.id);
        o.put("title", g.title);
        o.put("brand", g.brand == null ? "" : g.brand.title);
        o.put("pic", url(g.pic()));
        o.put("price", g.price);
        o.put("tagprice", g.tagprice);
        o.put("isfavorite", isFavourite(g, userId));
        o.put("likenum", likes(g));
        o.put("model_id", 0);
        o.put("onsale", g.onsale ? 1 : 0);
        o.put("sj", g.onsale ? "0" : "1");
        o.put("is_baoshui", g.isBaoshui);
        o.put("zt", g.zt);
        putPromotion(o, g);
        return o;
    }

    /** listItem of each goods, as an array. */
    public ArrayNode listItems(List<Goods> list, int userId) {
        ArrayNode items = ShopServer.JSON.createArrayNode();
        for (Goods g : list) {
            items.add(listItem(g, userId));
        }
        return items;
    }

    /** The promotion fields (is_cx_price, is_cx_number, is_cx_stime, is_cx_etime); zeros and "" for none. */
    public void putPromotion(ObjectNode o, Goods g) {
        Promotion p = g.promotion;
        o.put("is_cx_price", p == null ? 0 : p.price);
        o.put("is_cx_number", p == null ? 0 : p.number);
        o.put("is_cx_stime", p == null ? "" : p.start);
        o.put("is_cx_etime", p == null ? "" : p.end);
    }

    /** A SKU as Models.Skus parses it: id, color (code), color_desc, main_color, size, price, stock. */
    public ObjectNode skuItem(Sku sku) {
        ObjectNode o = ShopServer.JSON.createObjectNode();
        o.put("id", sku.id);
        o.put("color", sku.colour.code);
        o.put("color_desc", sku.colour.name);
        o.put("main_color", sku.colour.main);
        o.put("size", sku.size);
        o.put("price", sku.goods.price);
        o.put("stock", stock(sku.id));
        return o;
    }
}

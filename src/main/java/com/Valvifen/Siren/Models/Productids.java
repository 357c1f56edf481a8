/*
 * Builds a goods line in three ways. Jackson reads or writes it through the empty constructor and
 * the setters, the text constructors parse a server cart line, and the typed constructor builds an
 * order product. The longer text constructor first runs the shorter one and then adds seven flag,
 * promotion and shop values, so a parse failure stops construction before any of them are set.
 * Made-to-measure sizes live in the inner Stature class, whose instances are tied to the
 * Productids that created them.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A goods line: an item in the cart (kept as JSON in the preferences and sent with an order)
 * or a product of an order. Equality is identity, so lines for the same goods stay apart in
 * sets of selected lines.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Productids implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id; // 商品id
	/**
	 * No constructor sets -1, and the empty constructor leaves 0, so a caller must call
	 * setSkuid(-1) to mark an unchosen size and colour.
	 */
	private int skuid; // -1: size and colour not chosen yet
	private String image;
	private String title;
	/**
	 * color is set only by the order-product constructor. The text constructors fill colorname
	 * from ys and leave color null.
	 */
	private String color;
	private String colorname;
	private String size;
	/**
	 * Boxed, so it is null after the empty constructor until a value is set. getPrice then returns
	 * null, which throws NullPointerException if it is unboxed.
	 */
	private Double price;
	/**
	 * count and stock are not tied together here, and each setter stores any int, zero and
	 * negatives included.
	 */
	private int count;
	private int stock;
	private String pinpai; // 品牌
	private int pinpaiid;
	private Stature stature; // made-to-measure sizes, null for a ready-made item
	private int shop_id;
	private String pos_code;
	private String shop_address;
	private int zt; // 1: picked up in a shop
	private int is_baoshui; // 1: bonded goods
	/**
	 * Unlike price, it holds only whole numbers.
	 */
	private int old_price;
	private double is_cx_price; // 促销价
	private int is_cx_number; // 促销数量
	/**
	 * Kept as text, and nothing in this class parses or compares these times.
	 */
	private String is_cx_stime;
	private String is_cx_etime;
	private double postage; // 运费
	private String ordernum_c; // 子订单号
	private int commentinfoid;
	private int hascomment; // 0: not reviewed, 1: reviewed, 2: review closed
	private int iscustomize; // 1: made to measure
	/**
	 * Starts at 0 in every constructor, so the value -1 has to be set explicitly.
	 */
	private int back_status; // -1: not returned
	private String is_sj; // "0": off the shelf
	private String lq_url;
	private String yh_code; // present code
	private int yh_status;
	private String aftermarket;
	private String presentTalk;
	private boolean hideEqualPinPai;

	/**
	 * Used by Jackson when reading a line, and by callers that fill a line through its setters.
	 * Every field starts at null, 0 or false.
	 */
	public Productids() {
	}

	/**
	 * Builds a line from the server cart, whose values arrive as text. Ids, count and stock must
	 * be whole numbers and the price a number, or this throws NumberFormatException.
	 */
	public Productids(String pro_id, String skuid, String pro_img, String pro_title, String ys,
			String cm, String pric, String pro_num, String brand_title, String brand_id, String kc) {
		// Integer.parseInt accepts only an optional sign followed by digits, so "12" gives 12 and
		// "-1" gives -1. " 12", "12.0" or null throw NumberFormatException, and no object is
		// returned.
		this.id = Integer.parseInt(pro_id);
		this.skuid = Integer.parseInt(skuid);
		this.image = pro_img;
		this.title = pro_title;
		// ys goes to colorname and cm goes to size, while color stays null.
		this.colorname = ys;
		this.size = cm;
		// Double.valueOf trims surrounding blanks, so " 199.00" gives 199.0, unlike the int
		// fields. A null pric throws NullPointerException, not NumberFormatException.
		this.price = Double.valueOf(pric);
		this.count = Integer.parseInt(pro_num);
		this.pinpai = brand_title;
		this.pinpaiid = Integer.parseInt(brand_id);
		// Example: pro_id "12", skuid "345", pric "199.00", pro_num "2", brand_id "7" and kc "10"
		// give id 12, skuid 345, price 199.0, count 2, pinpaiid 7 and stock 10.
		this.stock = Integer.parseInt(kc);
	}

	/**
	 * The server cart line with its bonded, pick-up, promotion and shop values.
	 */
	public Productids(String pro_id, String skuid, String pro_img, String pro_title, String ys,
			String cm, String pric, String pro_num, String brand_title, String brand_id, String kc,
			int is_baoshui, int zt, double is_cx_price, int is_cx_number, String is_cx_stime,
			String is_cx_etime, int shop_id) {
		// Must come first, as Java requires of this(...). If any value fails to parse there, the
		// seven assignments below never run.
		this(pro_id, skuid, pro_img, pro_title, ys, cm, pric, pro_num, brand_title, brand_id, kc);
		// These values arrive already typed and need no parsing, and is_cx_stime and is_cx_etime
		// are stored as the text given.
		this.is_baoshui = is_baoshui;
		this.zt = zt;
		this.is_cx_price = is_cx_price;
		this.is_cx_number = is_cx_number;
		this.is_cx_stime = is_cx_stime;
		this.is_cx_etime = is_cx_etime;
		this.shop_id = shop_id;
	}

	/**
	 * Builds an order product from typed values and sets ordernum_c, iscustomize and hascomment,
	 * which the text constructors leave unset. Shop, pick-up, bonded, promotion and return values
	 * keep 0 or null. Many neighbouring parameters share a type: color, colorname and size; count
	 * and stock; pinpaiid, iscustomize and hascomment. Swapping any of them still compiles.
	 */
	public Productids(int id, int skuid, String image, String title, String color,
			String colorname, String size, Double price, String ordernum_c, int count, int stock,
			String pinpai, Stature stature, int pinpaiid, int iscustomize, int hascomment) {
		this.id = id;
		this.skuid = skuid;
		this.image = image;
		this.title = title;
		this.color = color;
		this.colorname = colorname;
		this.size = size;
		this.price = price;
		this.ordernum_c = ordernum_c;
		this.count = count;
		this.stock = stock;
		this.pinpai = pinpai;
		// The Stature is stored as passed, not copied, so later changes to it show through
		// getStature.
		this.stature = stature;
		this.pinpaiid = pinpaiid;
		this.iscustomize = iscustomize;
		this.hascomment = hascomment;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSkuid() {
		return skuid;
	}

	public void setSkuid(int skuid) {
		this.skuid = skuid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColorname() {
		return colorname;
	}

	public void setColorname(String colorname) {
		this.colorname = colorname;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public Double getPrice() {
		return price;
	}

	/**
	 * Takes a primitive double, so it cannot store null, and the value is boxed into the Double
	 * field.
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public String getPinpai() {
		return pinpai;
	}

	public void setPinpai(String pinpai) {
		this.pinpai = pinpai;
	}

	public int getPinpaiid() {
		return pinpaiid;
	}

	public void setPinpaiid(int pinpaiid) {
		this.pinpaiid = pinpaiid;
	}

	/**
	 * Returns the held Stature itself, or null for a line without one.
	 */
	public Stature getStature() {
		return stature;
	}

	public void setStature(Stature stature) {
		this.stature = stature;
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getPos_code() {
		return pos_code;
	}

	public void setPos_code(String pos_code) {
		this.pos_code = pos_code;
	}

	public String getShop_address() {
		return shop_address;
	}

	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}

	public int getZt() {
		return zt;
	}

	public void setZt(int zt) {
		this.zt = zt;
	}

	public int getIs_baoshui() {
		return is_baoshui;
	}

	public void setIs_baoshui(int is_baoshui) {
		this.is_baoshui = is_baoshui;
	}

	public int getOld_price() {
		return old_price;
	}

	public void setOld_price(int old_price) {
		this.old_price = old_price;
	}

	public double getIs_cx_price() {
		return is_cx_price;
	}

	public void setIs_cx_price(double is_cx_price) {
		this.is_cx_price = is_cx_price;
	}

	public int getIs_cx_number() {
		return is_cx_number;
	}

	public void setIs_cx_number(int is_cx_number) {
		this.is_cx_number = is_cx_number;
	}

	public String getIs_cx_stime() {
		return is_cx_stime;
	}

	public void setIs_cx_stime(String is_cx_stime) {
		this.is_cx_stime = is_cx_stime;
	}

	public String getIs_cx_etime() {
		return is_cx_etime;
	}

	public void setIs_cx_etime(String is_cx_etime) {
		this.is_cx_etime = is_cx_etime;
	}

	public double getPostage() {
		return postage;
	}

	public void setPostage(double postage) {
		this.postage = postage;
	}

	public String getOrdernum_c() {
		return ordernum_c;
	}

	public void setOrdernum_c(String ordernum_c) {
		this.ordernum_c = ordernum_c;
	}

	public int getCommentinfoid() {
		return commentinfoid;
	}

	public void setCommentinfoid(int commentinfoid) {
		this.commentinfoid = commentinfoid;
	}

	public int getHascomment() {
		return hascomment;
	}

	public void setHascomment(int hascomment) {
		this.hascomment = hascomment;
	}

	public int getIscustomize() {
		return iscustomize;
	}

	public void setIscustomize(int iscustomize) {
		this.iscustomize = iscustomize;
	}

	public int getBack_status() {
		return back_status;
	}

	public void setBack_status(int back_status) {
		this.back_status = back_status;
	}

	public String getIs_sj() {
		return is_sj;
	}

	public void setIs_sj(String is_sj) {
		this.is_sj = is_sj;
	}

	public String getLq_url() {
		return lq_url;
	}

	public void setLq_url(String lq_url) {
		this.lq_url = lq_url;
	}

	public String getYh_code() {
		return yh_code;
	}

	public void setYh_code(String yh_code) {
		this.yh_code = yh_code;
	}

	public int getYh_status() {
		return yh_status;
	}

	public void setYh_status(int yh_status) {
		this.yh_status = yh_status;
	}

	public String getAftermarket() {
		return aftermarket;
	}

	public void setAftermarket(String aftermarket) {
		this.aftermarket = aftermarket;
	}

	public String getPresentTalk() {
		return presentTalk;
	}

	public void setPresentTalk(String presentTalk) {
		this.presentTalk = presentTalk;
	}

	public boolean isHideEqualPinPai() {
		return hideEqualPinPai;
	}

	public void setHideEqualPinPai(boolean hideEqualPinPai) {
		this.hideEqualPinPai = hideEqualPinPai;
	}

	/**
	 * Body sizes in centimetres for a made-to-measure item. It is an inner class, created as
	 * productids.new Stature(...); Jackson builds it through the no-argument constructor while
	 * reading the enclosing Productids.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public class Stature implements Serializable {
		/**
		 * As an inner class, a Stature keeps a hidden reference to the Productids that created it.
		 * Java serialization of a Stature therefore also writes that Productids, which need not be
		 * the one whose stature field holds it.
		 */
		private static final long serialVersionUID = 1L;

		private int id;
		/**
		 * Zero unless it is set by the longer constructor or by setModeltype.
		 */
		private int modeltype;
		/**
		 * All measures are doubles, so a missing value reads 0.0 rather than null.
		 */
		private double height;
		private double weight;
		private double shoulder;
		private double bust;
		private double hip;
		private double bust_gap; // 胸距
		private double waist;
		private double arm_len;
		private double upper_arm;
		private double body_len;
		private double legupper_len;
		private double legdown_len;
		private double upper_leg;
		private double down_leg;
		private double s_knee; // shoulder to knee
		private double s_floor; // shoulder to ground

		/**
		 * Leaves every measure at 0.0 and id and modeltype at 0.
		 */
		public Stature() {
		}

		/**
		 * Takes the sixteen measures in field order and leaves id and modeltype at 0. Every
		 * parameter is a double, so passing two in the wrong order, such as bust and hip, still
		 * compiles and silently stores them swapped.
		 */
		public Stature(double height, double weight, double shoulder, double bust, double hip,
				double bust_gap, double waist, double arm_len, double upper_arm, double body_len,
				double legupper_len, double legdown_len, double upper_leg, double down_leg,
				double s_knee, double s_floor) {
			this.height = height;
			this.weight = weight;
			this.shoulder = shoulder;
			this.bust = bust;
			this.hip = hip;
			this.bust_gap = bust_gap;
			this.waist = waist;
			this.arm_len = arm_len;
			this.upper_arm = upper_arm;
			this.body_len = body_len;
			this.legupper_len = legupper_len;
			this.legdown_len = legdown_len;
			this.upper_leg = upper_leg;
			this.down_leg = down_leg;
			this.s_knee = s_knee;
			this.s_floor = s_floor;
		}

		public Stature(int id, int modeltype, double height, double weight, double shoulder,
				double bust, double hip, double bust_gap, double waist, double arm_len,
				double upper_arm, double body_len, double legupper_len, double legdown_len,
				double upper_leg, double down_leg, double s_knee, double s_floor) {
			// Delegates the sixteen measures first, as this(...) must come first, and then adds id
			// and modeltype.
			this(height, weight, shoulder, bust, hip, bust_gap, waist, arm_len, upper_arm, body_len,
					legupper_len, legdown_len, upper_leg, down_leg, s_knee, s_floor);
			this.id = id;
			this.modeltype = modeltype;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getModeltype() {
			return modeltype;
		}

		public void setModeltype(int modeltype) {
			this.modeltype = modeltype;
		}

		public double getHeight() {
			return height;
		}

		public void setHeight(double height) {
			this.height = height;
		}

		public double getWeight() {
			return weight;
		}

		public void setWeight(double weight) {
			this.weight = weight;
		}

		public double getShoulder() {
			return shoulder;
		}

		public void setShoulder(double shoulder) {
			this.shoulder = shoulder;
		}

		public double getBust() {
			return bust;
		}

		public void setBust(double bust) {
			this.bust = bust;
		}

		public double getHip() {
			return hip;
		}

		public void setHip(double hip) {
			this.hip = hip;
		}

		public double getBust_gap() {
			return bust_gap;
		}

		public void setBust_gap(double bust_gap) {
			this.bust_gap = bust_gap;
		}

		public double getWaist() {
			return waist;
		}

		public void setWaist(double waist) {
			this.waist = waist;
		}

		public double getArm_len() {
			return arm_len;
		}

		public void setArm_len(double arm_len) {
			this.arm_len = arm_len;
		}

		public double getUpper_arm() {
			return upper_arm;
		}

		public void setUpper_arm(double upper_arm) {
			this.upper_arm = upper_arm;
		}

		public double getBody_len() {
			return body_len;
		}

		public void setBody_len(double body_len) {
			this.body_len = body_len;
		}

		public double getLegupper_len() {
			return legupper_len;
		}

		public void setLegupper_len(double legupper_len) {
			this.legupper_len = legupper_len;
		}

		public double getLegdown_len() {
			return legdown_len;
		}

		public void setLegdown_len(double legdown_len) {
			this.legdown_len = legdown_len;
		}

		public double getUpper_leg() {
			return upper_leg;
		}

		public void setUpper_leg(double upper_leg) {
			this.upper_leg = upper_leg;
		}

		public double getDown_leg() {
			return down_leg;
		}

		public void setDown_leg(double down_leg) {
			this.down_leg = down_leg;
		}

		public double getS_knee() {
			return s_knee;
		}

		public void setS_knee(double s_knee) {
			this.s_knee = s_knee;
		}

		public double getS_floor() {
			return s_floor;
		}

		public void setS_floor(double s_floor) {
			this.s_floor = s_floor;
		}
	}
}

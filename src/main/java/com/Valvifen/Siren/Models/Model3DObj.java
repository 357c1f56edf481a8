/*
 * Holds one 3D clothing model item both as an ORMLite row in table model3d and as a Jackson-mapped
 * object, with a getter and setter per column. The two flags isNoData and isUserClick live only in
 * memory because they carry no @DatabaseField. parseToUnityJson builds the message for the Unity
 * side from a subset of the fields. Those fields must therefore be filled first, through the full
 * constructor, the setters or a database or JSON load.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Jackson skips unknown JSON properties when reading this class, so extra server fields do not
 * make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "model3d")
public class Model3DObj implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private int id; // 3d模型ID

	@DatabaseField
	private String pic_url;

	/**
	 * Written by both setIsNoData and setNoData, which set this same field; neither flag is stored
	 * by ORMLite.
	 */
	private boolean isNoData = false; // 是否是占位属性
	private boolean isUserClick = false; // 用户是否点击
	@DatabaseField
	private int prd_id;
	@DatabaseField
	private int model_id; // 模型id
	@DatabaseField
	private String src; // 模型地址url
	@DatabaseField
	private String src_low; // 模型低模地址

	@DatabaseField
	private String mod_pic; // 服饰模型下面的展示

	@DatabaseField
	private String brandname; // 品牌名称

	@DatabaseField
	private String title;
	@DatabaseField
	private String pic;

	@DatabaseField
	private String pic_big; // 大图

	/**
	 * Boxed, so it stays null when no price is loaded, while the int columns fall back to 0.
	 */
	@DatabaseField
	private Double memprice;

	@DatabaseField
	private int level;
	@DatabaseField
	private int obj_type; // 服装类型
	@DatabaseField
	private int model_type; // 模型类型
	@DatabaseField
	private int sub_level; // 子特性

	@DatabaseField
	private int foot_angle; // 脚角度

	@DatabaseField
	private int aid_type; // 辅助类型

	@DatabaseField
	private int retain_underware; // 保留内衣
	@DatabaseField
	private int sj; // 该商品是否已经上架
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setIsNoData(boolean isNoData){
		this.isNoData = isNoData;
	}
	
	public void setIsUserClick(boolean isUserClick){
		this.isUserClick = isUserClick;
	}

	public Model3DObj() {
		super();
	}

	/**
	 * Fills every persisted column except id and pic_url, which keep their defaults (0 and null)
	 * until set on their own.
	 */
	public Model3DObj(int prd_id, int model_id, String src, String src_low,
			String mod_pic, String brandname, String title, String pic,
			String pic_big, Double memprice, int level, int obj_type,
			int model_type, int sub_level, int foot_angle, int aid_type,
			int retain_underware, int sj) {
		super();
		this.prd_id = prd_id;
		this.model_id = model_id;
		this.src = src;
		this.src_low = src_low;
		this.mod_pic = mod_pic;
		this.brandname = brandname;
		this.title = title;
		this.pic = pic;
		this.pic_big = pic_big;
		this.memprice = memprice;
		this.level = level;
		this.obj_type = obj_type;
		this.model_type = model_type;
		this.sub_level = sub_level;
		this.foot_angle = foot_angle;
		this.aid_type = aid_type;
		this.retain_underware = retain_underware;
		this.sj = sj;
	}

	/** 转化为unity json **/
	public String parseToUnityJson(int unityQulity) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		// The int local is autoboxed to a new Integer on each put, so reassigning it later does
		// not change values already in the map.
		int i = prd_id;
		map.put("id", i);
		i = obj_type;
		map.put("clothtype", i);
		i = model_type;
		map.put("modeltype", i);
		if (unityQulity == 0) {
			map.put("url", src_low);
		} else {
			map.put("url", src);
		}

		i = level;
		map.put("layer", i);
		i = sub_level;
		map.put("istop", i);
		i = foot_angle;
		map.put("footangle", i);

		i = aid_type;
		map.put("autoskintype", i);

		i = retain_underware;
		map.put("retainunderware", i);

		// A fresh ObjectMapper is made on every call; nothing is cached between calls.
		ObjectMapper om = new ObjectMapper();

		// If serialisation fails, the trace is printed and this initial empty string is returned,
		// so callers never see an exception.
		String statureJson = "";

		try {
			statureJson = om.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		return statureJson;
	}

	public int getPrd_id() {
		return prd_id;
	}

	public void setPrd_id(int prd_id) {
		this.prd_id = prd_id;
	}

	public int getModel_id() {
		return model_id;
	}

	public void setModel_id(int model_id) {
		this.model_id = model_id;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getSrc_low() {
		return src_low;
	}

	public void setSrc_low(String src_low) {
		this.src_low = src_low;
	}

	public String getMod_pic() {
		return mod_pic;
	}

	public void setMod_pic(String mod_pic) {
		this.mod_pic = mod_pic;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic_big() {
		return pic_big;
	}

	public void setPic_big(String pic_big) {
		this.pic_big = pic_big;
	}

	public Double getMemprice() {
		return memprice;
	}

	public void setMemprice(Double memprice) {
		this.memprice = memprice;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getObj_type() {
		return obj_type;
	}

	public void setObj_type(int obj_type) {
		this.obj_type = obj_type;
	}

	public int getModel_type() {
		return model_type;
	}

	public void setModel_type(int model_type) {
		this.model_type = model_type;
	}

	public int getSub_level() {
		return sub_level;
	}

	public void setSub_level(int sub_level) {
		this.sub_level = sub_level;
	}

	public int getFoot_angle() {
		return foot_angle;
	}

	public void setFoot_angle(int foot_angle) {
		this.foot_angle = foot_angle;
	}

	public int getAid_type() {
		return aid_type;
	}

	public void setAid_type(int aid_type) {
		this.aid_type = aid_type;
	}

	public int getRetain_underware() {
		return retain_underware;
	}

	public void setRetain_underware(int retain_underware) {
		this.retain_underware = retain_underware;
	}

	public int getSj() {
		return sj;
	}

	public void setSj(int sj) {
		this.sj = sj;
	}

	public boolean isNoData() {
		return isNoData;
	}

	public void setNoData(boolean isNoData) {
		this.isNoData = isNoData;
	}

	public boolean isUserClick() {
		return isUserClick;
	}

	public void setUserClick(boolean isUserClick) {
		this.isUserClick = isUserClick;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
}

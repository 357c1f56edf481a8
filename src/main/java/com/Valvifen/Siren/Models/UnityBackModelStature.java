/*
 * Holds one body-shape record of a model: numeric body measurements, appearance selectors, a name
 * and type, and five stature flags. The class has no logic beyond accessors, and nothing here
 * links the values to each other. Jackson binds it from JSON through the getter and setter pairs,
 * and JSON keys with no matching property are skipped rather than raising an error. Serializable
 * lets the whole record go through standard Java serialization. Values missing from the JSON keep
 * the field defaults: 0, false, null, or the -1 values set in the constructor.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 图中返回模型的数据结构
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnityBackModelStature implements Serializable, Cloneable{
	/**
	 * Fixed at 1 so that serialized copies stay readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	//基础数据
	private float height;//身高
	private float weight;//体重
	private float shoulder;//肩宽
	private float waist;//腰围
	
	private float head;					//头大小
	private float bust_gap; 			//胸距
	private float hip;					//臀部
	private float arm_len;				//手臂长度
	private float upper_arm;			//上臂长度
	private float down_arm; 			//下臂长度
	private float upper_body;			//上身高度
	private float foot_angle;			//脚部角度
	private float legupper_len;			//腿部上半段长度
	private float legdown_len; 			//腿部下半段长度
	private float upper_leg;			//大腿围度
	private float down_leg; 			//小腿围度
	
	private float s_knee;				//膝部
	private float s_floor;				//接地部
	/**
	 * Identifiers are stored as floats like every other number here; this field and the next two
	 * start at -1 from the constructor, not at the float default 0.
	 */
	private float hair_id;              //佩戴头发号
	private float head_id;				//头部 皮肤SKIN号
	private float skin;					//皮肤SKIN号
	private float is_default;			//是否是默认形象
	private float bust;        			//胸围
	private float butt;             	//臀围
	private float chest;            	//胸围
	
	/**
	 * A float like the rest, so callers that need an integer key must convert it themselves.
	 */
	private float id;
	
	/*name : 体型的名称 modeltype: 体型类型*/
	private float modeltype;
	private String name;
	/**
	 * Five independent flags that all start false; nothing in this class keeps them mutually
	 * exclusive, so a record may have any mix of them set.
	 */
	private boolean bStandStature; //标示是否标准标准身形
	private boolean bStandStatureMax;//标示大号
	private boolean bStandStatureMin;//标示小号
	private boolean bDefaultStature;//标示默认
	private boolean bMySelftStature;//自己的尺码
	
	/**
	 * Jackson needs this no-argument constructor to create the object before it calls the setters.
	 * Only hair_id, head_id and skin get non-zero starting values, and is_default is set to its
	 * own default 0.
	 */
	public UnityBackModelStature() {
		
		hair_id = -1;
		head_id = -1;
		skin    = -1;
		is_default = 0;
	}
	
	
	/**
	 * Setters store the given value without range checks, so negative values or NaN pass through
	 * unchanged.
	 */
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public float getShoulder() {
		return shoulder;
	}
	public void setShoulder(float shoulder) {
		this.shoulder = shoulder;
	}
	public float getWaist() {
		return waist;
	}
	public void setWaist(float waist) {
		this.waist = waist;
	}
	public float getId() {
		return id;
	}
	public void setId(float id) {
		this.id = id;
	}
	public float getModeltype() {
		return modeltype;
	}
	public void setModeltype(float modeltype) {
		this.modeltype = modeltype;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public float getHead() {
		return head;
	}
	public void setHead(float head) {
		this.head = head;
	}
	/**
	 * Jackson takes the JSON key from the accessor name after the get or set prefix, so this pair
	 * binds the key "bust_gap".
	 */
	public float getBust_gap() {
		return bust_gap;
	}
	public void setBust_gap(float bust_gap) {
		this.bust_gap = bust_gap;
	}
	public float getHip() {
		return hip;
	}
	public void setHip(float hip) {
		this.hip = hip;
	}
	public float getArm_len() {
		return arm_len;
	}
	public void setArm_len(float arm_len) {
		this.arm_len = arm_len;
	}
	public float getUpper_arm() {
		return upper_arm;
	}
	public void setUpper_arm(float upper_arm) {
		this.upper_arm = upper_arm;
	}
	public float getDown_arm() {
		return down_arm;
	}
	public void setDown_arm(float down_arm) {
		this.down_arm = down_arm;
	}
	public float getUpper_body() {
		return upper_body;
	}
	public void setUpper_body(float upper_body) {
		this.upper_body = upper_body;
	}
	public float getFoot_angle() {
		return foot_angle;
	}
	public void setFoot_angle(float foot_angle) {
		this.foot_angle = foot_angle;
	}
	public float getLegupper_len() {
		return legupper_len;
	}
	public void setLegupper_len(float legupper_len) {
		this.legupper_len = legupper_len;
	}
	public float getLegdown_len() {
		return legdown_len;
	}
	public void setLegdown_len(float legdown_len) {
		this.legdown_len = legdown_len;
	}
	public float getUpper_leg() {
		return upper_leg;
	}
	public void setUpper_leg(float upper_leg) {
		this.upper_leg = upper_leg;
	}
	public float getDown_leg() {
		return down_leg;
	}
	public void setDown_leg(float down_leg) {
		this.down_leg = down_leg;
	}
	/**
	 * Jackson lowercases the leading capital it gets from the accessor name, so this pair binds
	 * "s_knee", not "S_knee".
	 */
	public float getS_knee() {
		return s_knee;
	}
	public void setS_knee(float s_knee) {
		this.s_knee = s_knee;
	}
	public float getS_floor() {
		return s_floor;
	}
	public void setS_floor(float s_floor) {
		this.s_floor = s_floor;
	}
	public float getHair_id() {
		return hair_id;
	}
	public void setHair_id(float hair_id) {
		this.hair_id = hair_id;
	}
	public float getHead_id() {
		return head_id;
	}
	public void setHead_id(float head_id) {
		this.head_id = head_id;
	}
	public float getSkin() {
		return skin;
	}
	public void setSkin(float skin) {
		this.skin = skin;
	}
	public float getIs_default() {
		return is_default;
	}
	public void setIs_default(float is_default) {
		this.is_default = is_default;
	}
	public float getBust() {
		return bust;
	}
	public void setBust(float bust) {
		this.bust = bust;
	}
	public float getButt() {
		return butt;
	}
	public void setButt(float butt) {
		this.butt = butt;
	}
	public float getChest() {
		return chest;
	}
	public void setChest(float chest) {
		this.chest = chest;
	}
	/**
	 * Because the getter uses the "is" prefix and the setter uses "set", both resolve to the JSON
	 * key "bStandStature"; the same pattern covers the other four flags.
	 */
	public boolean isbStandStature() {
		return bStandStature;
	}
	public void setbStandStature(boolean bStandStature) {
		this.bStandStature = bStandStature;
	}
	public boolean isbStandStatureMax() {
		return bStandStatureMax;
	}
	public void setbStandStatureMax(boolean bStandStatureMax) {
		this.bStandStatureMax = bStandStatureMax;
	}
	public boolean isbStandStatureMin() {
		return bStandStatureMin;
	}
	public void setbStandStatureMin(boolean bStandStatureMin) {
		this.bStandStatureMin = bStandStatureMin;
	}
	public boolean isbDefaultStature() {
		return bDefaultStature;
	}
	public void setbDefaultStature(boolean bDefaultStature) {
		this.bDefaultStature = bDefaultStature;
	}


	public boolean isbMySelftStature() {
		return bMySelftStature;
	}


	public void setbMySelftStature(boolean bMySelftStature) {
		this.bMySelftStature = bMySelftStature;
	} 
}

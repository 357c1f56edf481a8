/*
 * Stores one body-shape profile: integer body measurements, appearance ids, and boolean flags for
 * standard, minimum, maximum, default or own shapes. Every field is an ORMLite column of table
 * modelstature and is also mapped by Jackson, which skips unknown properties. clone gives an
 * independent field-by-field copy, so a profile can be edited without touching the original. The
 * getters and setters each read or write a single field, with no checks and no derived values.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ignoreUnknown lets JSON that carries extra keys still map onto this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "modelstature")
public class ModelStature implements Serializable,Cloneable {
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private int id; // 用户id

	@DatabaseField
	private int modeltype; // 用户类别

	@DatabaseField
	private String name; // 模型名称

	@DatabaseField
	private int height; // 身高

	@DatabaseField
	private int weight; // 体重

	@DatabaseField
	private int shoulder; // 肩宽

	@DatabaseField
	private int waist; // 腰围

	@DatabaseField
	private int head; // 头围
	
	@DatabaseField
	private int bust_gap;  //胸距
	
	@DatabaseField
	private int hip;  //臀围

	@DatabaseField
	private int arm_len; // 臂长

	@DatabaseField
	private int upper_arm; // 上臂围

	@DatabaseField
	private int down_arm; // 下臂围
	
	@DatabaseField
	private int bust;   //胸围
	
	@DatabaseField
	private int butt;   //臀围
	
	@DatabaseField
	private int chest;

	@DatabaseField
	private int upper_body; // 上臂围 直径= 周长/pi (3.14)

	@DatabaseField
	private int foot_angle; // 脚角度

	@DatabaseField
	private int legupper_len; // 腿部上长度

	@DatabaseField
	private int legdown_len; // 腿部下长度

	@DatabaseField
	private int upper_leg; // 上腿围 直径= 周长/pi (3.14)

	@DatabaseField
	private int down_leg; // 下腿围 直径= 周长/pi (3.14)

	@DatabaseField
	private int s_knee; // 膝盖

	@DatabaseField
	private int s_floor; // 与地面的间隔

	/**
	 * Starts at -1 rather than 0, as do head_id and skin below, so a fresh object differs from one
	 * holding id 0; the measurement fields start at 0.
	 */
	@DatabaseField
	private int hair_id = -1; // 头发Id

	@DatabaseField
	private int head_id = -1; // 头型Id

	@DatabaseField
	private int skin = -1; // 皮肤

	/**
	 * An int rather than a boolean, so besides the two listed meanings it can hold any other value
	 * that is set or loaded.
	 */
	@DatabaseField
	private int is_default = 0; /// 是不是默认的用户数据 0：不是，1：是
	
	/**
	 * These flags are plain booleans that default to false. Nothing in this class keeps them
	 * mutually exclusive, so several can be true at once.
	 */
	@DatabaseField
	private boolean bStandStature;  //是否是标准体型
	
	@DatabaseField
	private boolean bStandStatureMin;  //最小标准体型
	
	@DatabaseField
	private boolean bStandStatureMax;   //最大标准体型
	
	@DatabaseField
	private boolean bDefaultStature;
	
	@DatabaseField
	private boolean bMySelftStature;

	/**
	 * Relies on Object.clone, which copies each field's value. All fields are primitives or the
	 * immutable String name, so the copy shares nothing mutable with its source. Because the class
	 * implements Cloneable, the catch branch is not expected to run; if it did, null would be
	 * returned.
	 */
	@Override
	public ModelStature clone() {  
	    ModelStature o = null;  
	    try {  
	        // The cast is needed because Object.clone returns Object. The covariant return type
	        // spares callers their own cast.
	        o = (ModelStature) super.clone();  
	    } catch (CloneNotSupportedException e) {  
	        e.printStackTrace();  
	    }  
	    return o;  
	} 
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getShoulder() {
		return shoulder;
	}

	public void setShoulder(int shoulder) {
		this.shoulder = shoulder;
	}

	public int getWaist() {
		return waist;
	}

	public void setWaist(int waist) {
		this.waist = waist;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHead() {
		return head;
	}

	public void setHead(int head) {
		this.head = head;
	}
	
	

	public int getBust_gap() {
		return bust_gap;
	}

	public void setBust_gap(int bust_gap) {
		this.bust_gap = bust_gap;
	}

	public int getHip() {
		return hip;
	}

	public void setHip(int hip) {
		this.hip = hip;
	}

	public int getArm_len() {
		return arm_len;
	}

	public void setArm_len(int arm_len) {
		this.arm_len = arm_len;
	}

	public int getUpper_arm() {
		return upper_arm;
	}

	public void setUpper_arm(int upper_arm) {
		this.upper_arm = upper_arm;
	}

	public int getDown_arm() {
		return down_arm;
	}

	public void setDown_arm(int down_arm) {
		this.down_arm = down_arm;
	}

	public int getUpper_body() {
		return upper_body;
	}

	public void setUpper_body(int upper_body) {
		this.upper_body = upper_body;
	}

	public int getFoot_angle() {
		return foot_angle;
	}

	public void setFoot_angle(int foot_angle) {
		this.foot_angle = foot_angle;
	}

	public int getLegupper_len() {
		return legupper_len;
	}

	public void setLegupper_len(int legupper_len) {
		this.legupper_len = legupper_len;
	}

	public int getLegdown_len() {
		return legdown_len;
	}

	public void setLegdown_len(int legdown_len) {
		this.legdown_len = legdown_len;
	}

	public int getUpper_leg() {
		return upper_leg;
	}

	public void setUpper_leg(int upper_leg) {
		this.upper_leg = upper_leg;
	}

	public int getDown_leg() {
		return down_leg;
	}

	public void setDown_leg(int down_leg) {
		this.down_leg = down_leg;
	}

	public int getS_knee() {
		return s_knee;
	}

	public void setS_knee(int s_knee) {
		this.s_knee = s_knee;
	}

	public int getS_floor() {
		return s_floor;
	}

	public void setS_floor(int s_floor) {
		this.s_floor = s_floor;
	}

	public int getHair_id() {
		return hair_id;
	}

	public void setHair_id(int hair_id) {
		this.hair_id = hair_id;
	}

	public int getHead_id() {
		return head_id;
	}

	public void setHead_id(int head_id) {
		this.head_id = head_id;
	}

	public int getSkin() {
		return skin;
	}

	public void setSkin(int skin) {
		this.skin = skin;
	}

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}


	public int getBust() {
		return bust;
	}

	public void setBust(int bust) {
		this.bust = bust;
	}

	public int getButt() {
		return butt;
	}

	public void setButt(int butt) {
		this.butt = butt;
	}

	/**
	 * ORMLite and Jackson both use this no-argument constructor to create instances before they
	 * fill the fields.
	 */
	public ModelStature() {
		super();
	}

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

	public int getChest() {
		return chest;
	}

	public void setChest(int chest) {
		this.chest = chest;
	}
	
}

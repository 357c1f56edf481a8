/*
 * Holds one product line as a serializable record that Jackson can map. The line links to an order
 * through its order numbers and also carries display data for the product, amounts, and fields for
 * freezing, returns and payment. Two fields, hideEqualPinPai and isCheck, are client-side flags
 * that start false and are set only by their setters. There is no logic beyond getters and
 * setters, so every value comes from JSON or from direct setter calls after the no-arg
 * constructor.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON keys are skipped, so a server response with more fields than this class still
 * loads.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RejectModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int id;
	private int num;
	private int c_state;
	
	// 商品信息
	private String img;
	private String title;
	private String ys;
	private String colorname;
	private String cm;
	/**
	 * price and ce_money are primitive doubles, so a missing key leaves them at 0.0 instead of
	 * null, and callers cannot tell "absent" from a real zero.
	 */
	private double price;
	private int count;
	private String suretime; // 收货日期
	private String pinpai;
	private int s_state;
	
	/**
	 * money is an int, unlike price and ce_money, so only the double fields can hold an amount
	 * with a fractional part.
	 */
	private int money;
	private int iscustomize;
	
	private String c_ordernum;
	private String ordernum;
	private String zuichi;
	private String orderdate;
	private int pinpai_id;
	private int prdid;
	private String beizhu_dongjie;
	private String parent_orderid;
	private int is_dongjie;
	private double ce_money;
	private int sale_sign;
	private String old_c_ordernum;
	private int return_sign;
	private String beizhu_other;
	
	private int jmuser;
	/** 隐藏相同品牌商品*/
	private boolean hideEqualPinPai  = false;
	/**
	 * The explicit 0 matches the default for an int; a missing JSON key also leaves it at 0.
	 */
	private int paystate=0;
	
	/** 是否选中*/
	private boolean isCheck = false;
	
	/**
	 * Jackson needs this no-arg constructor, and the field initialisers above run here, so both
	 * flags start false.
	 */
	public RejectModel() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getC_state() {
		return c_state;
	}

	public void setC_state(int c_state) {
		this.c_state = c_state;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getYs() {
		return ys;
	}

	public void setYs(String ys) {
		this.ys = ys;
	}

	public String getColorname() {
		return colorname;
	}

	public void setColorname(String colorname) {
		this.colorname = colorname;
	}

	public String getCm() {
		return cm;
	}

	public void setCm(String cm) {
		this.cm = cm;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSuretime() {
		return suretime;
	}

	public void setSuretime(String suretime) {
		this.suretime = suretime;
	}

	public String getPinpai() {
		return pinpai;
	}

	public void setPinpai(String pinpai) {
		this.pinpai = pinpai;
	}

	public int getS_state() {
		return s_state;
	}

	public void setS_state(int s_state) {
		this.s_state = s_state;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getIscustomize() {
		return iscustomize;
	}

	public void setIscustomize(int iscustomize) {
		this.iscustomize = iscustomize;
	}

	public String getC_ordernum() {
		return c_ordernum;
	}

	public void setC_ordernum(String c_ordernum) {
		this.c_ordernum = c_ordernum;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getZuichi() {
		return zuichi;
	}

	public void setZuichi(String zuichi) {
		this.zuichi = zuichi;
	}

	public String getOrderdate() {
		return orderdate;
	}

	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}

	public int getPinpai_id() {
		return pinpai_id;
	}

	public void setPinpai_id(int pinpai_id) {
		this.pinpai_id = pinpai_id;
	}

	public boolean isHideEqualPinPai() {
		return hideEqualPinPai;
	}

	public void setHideEqualPinPai(boolean hideEqualPinPai) {
		this.hideEqualPinPai = hideEqualPinPai;
	}

	/**
	 * Jackson derives the property name check from isCheck and setCheck. A JSON key named isCheck
	 * therefore matches no property and, because unknown keys are ignored, is silently dropped.
	 */
	public boolean isCheck() {
		return isCheck;
	}

	/**
	 * The only way to change the selection flag, and it has to be called explicitly because the
	 * flag starts false.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public int getPrdid() {
		return prdid;
	}

	public void setPrdid(int prdid) {
		this.prdid = prdid;
	}

	public String getBeizhu_dongjie() {
		return beizhu_dongjie;
	}

	public void setBeizhu_dongjie(String beizhu_dongjie) {
		this.beizhu_dongjie = beizhu_dongjie;
	}

	public String getParent_orderid() {
		return parent_orderid;
	}

	public void setParent_orderid(String parent_orderid) {
		this.parent_orderid = parent_orderid;
	}

	public int getIs_dongjie() {
		return is_dongjie;
	}

	public void setIs_dongjie(int is_dongjie) {
		this.is_dongjie = is_dongjie;
	}

	public double getCe_money() {
		return ce_money;
	}

	public void setCe_money(double ce_money) {
		this.ce_money = ce_money;
	}

	public int getSale_sign() {
		return sale_sign;
	}

	public void setSale_sign(int sale_sign) {
		this.sale_sign = sale_sign;
	}

	public String getOld_c_ordernum() {
		return old_c_ordernum;
	}

	public void setOld_c_ordernum(String old_c_ordernum) {
		this.old_c_ordernum = old_c_ordernum;
	}

	public int getReturn_sign() {
		return return_sign;
	}

	public void setReturn_sign(int return_sign) {
		this.return_sign = return_sign;
	}

	public String getBeizhu_other() {
		return beizhu_other;
	}

	public void setBeizhu_other(String beizhu_other) {
		this.beizhu_other = beizhu_other;
	}

	/**
	 * jmuser is a plain int, so it reads 0 when the JSON omits it.
	 */
	public int getJmuser() {
		return jmuser;
	}

	public void setJmuser(int jmuser) {
		this.jmuser = jmuser;
	}

	/**
	 * paystate comes from JSON or from this setter; nothing else in the class changes it.
	 */
	public int getPaystate() {
		return paystate;
	}

	public void setPaystate(int paystate) {
		this.paystate = paystate;
	}

	
}

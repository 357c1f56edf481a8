/*
 * Carries a product id with a pickup flag and a promotion's price, stock and time window, as
 * Jackson binds them from JSON while it skips unknown keys. The class only stores and returns the
 * values.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZiTi implements Serializable {
	private static final long serialVersionUID = 1L;
	/**自提 1 是，0 否*/
	private int zt;
	/**
	 * Stays 0 when the JSON leaves it out, the same as the int default of zt.
	 */
	private int pro_id;
	
	public int getZt() {
		return zt;
	}
	public void setZt(int zt) {
		this.zt = zt;
	}
	public int getPro_id() {
		return pro_id;
	}
	public void setPro_id(int pro_id) {
		this.pro_id = pro_id;
	}
	/**促销价*/
	private double is_cx_price;
	/**促销库存*/
	private int is_cx_number;
	/**促销开始时间*/
	private String is_cx_stime;
	/**促销结束时间*/
	private String is_cx_etime;
	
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
	/**
	 * The start and end times are kept as raw strings; nothing here parses or compares them.
	 */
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
}

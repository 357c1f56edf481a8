/*
 * Holds the header of one return request as a serializable record that Jackson can map. It carries
 * the original order id, a second order id and a record id, two counts, a state code, the contact
 * name, address and phone, a time string, the list of returned product rows in bak, and
 * self-pickup fields. It has only the implicit no-arg constructor, so every value arrives through
 * the setters.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RejectOrder implements Serializable,Cloneable{
	private static final long serialVersionUID = 1L;
	private String orderid;
	private int th_count;
	private int pro_count;
	private String thorderid;
	private int state;
	private String thid;
	private String people;
	private String address;
	private String phone;
	private String time;
	/**
	 * bak holds the returned product rows; it stays null, not empty, when the JSON has no such
	 * key.
	 */
	private List<RejectProduct> bak;
	//自提
	private int zt;
	private String zt_address;
	private String zt_shop;
	private String zt_time;	
	
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public int getTh_count() {
		return th_count;
	}
	public void setTh_count(int th_count) {
		this.th_count = th_count;
	}
	public int getPro_count() {
		return pro_count;
	}
	public void setPro_count(int pro_count) {
		this.pro_count = pro_count;
	}
	public String getThorderid() {
		return thorderid;
	}
	public void setThorderid(String thorderid) {
		this.thorderid = thorderid;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getThid() {
		return thid;
	}
	public void setThid(String thid) {
		this.thid = thid;
	}
	public String getPeople() {
		return people;
	}
	public void setPeople(String people) {
		this.people = people;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * The live list is returned, so callers that edit it change this return request's rows
	 * directly.
	 */
	public List<RejectProduct> getBak() {
		return bak;
	}
	public void setBak(List<RejectProduct> bak) {
		this.bak = bak;
	}
	public int getZt() {
		return zt;
	}
	public void setZt(int zt) {
		this.zt = zt;
	}
	public String getZt_address() {
		return zt_address;
	}
	public void setZt_address(String zt_address) {
		this.zt_address = zt_address;
	}
	public String getZt_shop() {
		return zt_shop;
	}
	public void setZt_shop(String zt_shop) {
		this.zt_shop = zt_shop;
	}
	public String getZt_time() {
		return zt_time;
	}
	public void setZt_time(String zt_time) {
		this.zt_time = zt_time;
	}
}

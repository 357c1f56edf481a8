/*
 * Carries one record's invoice fields, its payment and state codes and its order id, filled by
 * Jackson through the setters with unknown JSON keys skipped. It does no checks or conversion of
 * its own, so every value reads exactly as it arrived.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecepitItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String invoice_numb;
	private String invoice_title;
	/**
	 * The amount is held as text, so parse it before any arithmetic or comparison.
	 */
	private String invoice_money;
	private String addtime;
	/**
	 * status, is_pay and orderstate are plain ints: a missing key reads as 0, the same as an
	 * explicit 0.
	 */
	private int status;
	private int is_pay;
	private String refause_memo;
	private String orderid;
	private int orderstate;
	/**
	 * Boxed Double, unlike the ints: it stays null when the JSON lacks the key, and unboxing that
	 * null into a double throws NullPointerException.
	 */
	private Double postage;

	public String getInvoice_numb() {
		return invoice_numb;
	}

	public void setInvoice_numb(String invoice_numb) {
		this.invoice_numb = invoice_numb;
	}

	public String getInvoice_title() {
		return invoice_title;
	}

	public void setInvoice_title(String invoice_title) {
		this.invoice_title = invoice_title;
	}

	public String getInvoice_money() {
		return invoice_money;
	}

	public void setInvoice_money(String invoice_money) {
		this.invoice_money = invoice_money;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIs_pay() {
		return is_pay;
	}

	public void setIs_pay(int is_pay) {
		this.is_pay = is_pay;
	}

	public String getRefause_memo() {
		return refause_memo;
	}

	public void setRefause_memo(String refause_memo) {
		this.refause_memo = refause_memo;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public int getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(int orderstate) {
		this.orderstate = orderstate;
	}

	public Double getPostage() {
		return postage;
	}

	public void setPostage(Double postage) {
		this.postage = postage;
	}

}

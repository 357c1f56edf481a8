/*
 * Jackson-bound coupon card: its id, card number, value and expiry time, the expiry kept as text.
 * Unknown keys are skipped.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Youhuicard implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String cardnum;
	/**
	 * Boxed, so a card sent without a value has null here rather than 0.
	 */
	private Double money;
	private String expiredtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public String getExpiredtime() {
		return expiredtime;
	}

	public void setExpiredtime(String expiredtime) {
		this.expiredtime = expiredtime;
	}

}

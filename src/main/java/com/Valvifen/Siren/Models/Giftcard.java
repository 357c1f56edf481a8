/*
 * Holds one gift card as read from JSON: its number, title, amount, expiry text and kind. Jackson
 * fills it through the implicit empty constructor and the setters, skipping unknown keys.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Giftcard implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String cardnum;
	private String card_title;
	/**
	 * Boxed, so a card sent without money reads null, and unboxing it into a double then throws
	 * NullPointerException.
	 */
	private Double money;
	/**
	 * The expiry is kept as text, and nothing here parses or compares it.
	 */
	private String expiredtime;
	private int cardtype; // 0: shop card, 1: brand card
	private int source_type; // 1: exchanged on the phone
	/**
	 * Zero when missing, since it is an int.
	 */
	private int pinpai_id;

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

	public String getCard_title() {
		return card_title;
	}

	public void setCard_title(String card_title) {
		this.card_title = card_title;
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

	public int getCardtype() {
		return cardtype;
	}

	public void setCardtype(int cardtype) {
		this.cardtype = cardtype;
	}

	public int getSource_type() {
		return source_type;
	}

	public void setSource_type(int source_type) {
		this.source_type = source_type;
	}

	public int getPinpai_id() {
		return pinpai_id;
	}

	public void setPinpai_id(int pinpai_id) {
		this.pinpai_id = pinpai_id;
	}

}

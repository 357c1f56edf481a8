/*
 * Holds one avatar model's ids, name, flags and a StatureInfo of body measurements, and converts
 * between server JSON and the JSON string sent back. fillWithServerJson reads a parsed response
 * into the fields and passes the same node on to StatureInfo. parseToServerJson flattens the
 * fields and each measurement cell into one map and serializes it. copyTo copies everything into
 * another instance.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Locale;

public class AvatorModel {
	private int modeltype;
	private int id;//模特id

	private String name;//模特名字

	private int hair_id;
	private int head_id;
	private int skin;
	private int is_default;//是否默认模特 

	private StatureInfo statureInfo;//模特属性

	/**
	 * A StatureInfo is created here because copyTo and fillWithServerJson write into it with no
	 * null check; copyTo also writes into the target's StatureInfo, so the target must still hold
	 * one.
	 */
	public AvatorModel() {
		this.modeltype = 1;
		this.id = -1;
		this.name = new String();
		this.hair_id = -1;
		this.head_id = -1;
		this.skin = -1;
		this.is_default = 0;
		this.statureInfo = new StatureInfo();
	}

	public int getModeltype() {
		return modeltype;
	}

	public void setModeltype(int modeltype) {
		this.modeltype = modeltype;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public StatureInfo getStatureInfo() {
		return statureInfo;
	}

	public void setStatureInfo(StatureInfo statureInfo) {
		this.statureInfo = statureInfo;
	}

	public void copyTo(AvatorModel avatorModel) {
		avatorModel.id = this.id;
		avatorModel.hair_id = this.hair_id;
		avatorModel.head_id = this.head_id;
		avatorModel.is_default = this.is_default;
		avatorModel.modeltype = this.modeltype;
		avatorModel.name = this.name;
		avatorModel.skin = this.skin;

		statureInfo.copyTo(avatorModel.getStatureInfo());
	}

	/**
	 * findValue searches the whole tree, so a key may match inside a nested object. If a key is
	 * missing, findValue returns null and the exception is caught and printed; fields assigned
	 * before that key keep their new values and the rest stay unchanged.
	 */
	public void fillWithServerJson(JsonNode jn) {
		try {
			hair_id = jn.findValue("hair_id").asInt();
			head_id = jn.findValue("head_id").asInt();
			skin = jn.findValue("skin").asInt();
			id = jn.findValue("id").asInt();
			name = jn.findValue("name").asText();
			is_default = jn.findValue("is_default").asInt();
			modeltype = jn.findValue("modeltype").asInt();

			statureInfo.fillWithServerJson(jn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String parseToServerJson() {
		HashMap<String, Object> retHash = new HashMap<String, Object>();
		retHash.put("hair_id", this.hair_id);
		retHash.put("head_id", this.head_id);
		retHash.put("skin", this.skin);
		retHash.put("id", this.id);
		retHash.put("name", this.name);
		retHash.put("is_default", this.is_default);
		retHash.put("modeltype", this.modeltype);

		// Cells with an empty server key are skipped. Each value is divided by 1000, formatted to
		// two decimals with Locale.US so the decimal mark is a dot, and sent as a string; for
		// example 1650 becomes "1.65".
		for (StatureInfo.StatureCellInfo statureCellInfo : statureInfo.getCellList()) {
			if (statureCellInfo != null && statureCellInfo.getServerKey().length() > 0) {
				retHash.put(statureCellInfo.getServerKey(),
						String.format(Locale.US, "%.2f", (double) statureCellInfo.getValue()/1000));
			}
		}

		// If serialization fails, the exception is printed and an empty string is returned.
		ObjectMapper om = new ObjectMapper();
		String serverJson = "";
		try {
			serverJson = om.writeValueAsString(retHash);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		return serverJson;
	}
}

/*
 * Plain bean that pairs a scene id and a source string with an AvatorModel and a set of integer
 * body measurements, for reading with Jackson and for Java serialization. Jackson builds it
 * through the no-argument constructor and then the setters, so each JSON key is the setter's name
 * without "set" and with its first letter lowered.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON keys are ignored instead of failing the whole read, so a response may carry fields
 * this class does not have.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelAndScene implements Serializable{

	/**
	 * Kept fixed so serialized instances stay readable after compatible edits to the class, as
	 * long as this value is not changed.
	 */
	private static final long serialVersionUID = 1L;
	private int sceneid;
	private String src;
	private AvatorModel avatorModel;

	/**
	 * Measurements are bare ints with no unit or range check, and any that are not set stay 0. The
	 * JSON key for each follows its setter, so setBust_gap reads "bust_gap" and setLegupper_len
	 * reads "legupper_len".
	 */
	private int height;
	private int weight;
	private int head;
	private int shoulder;
	private int bust;
	private int bust_gap;
	private int hip;
	private int waist;
	private int arm_len;
	private int upper_arm;
	private int down_arm;
	private int upper_body;
	private int foot_angle;
	private int legupper_len;
	private int legdown_len;
	private int upper_leg;
	private int down_leg;
	
	
	/**
	 * Starts with a fresh AvatorModel so callers can read it with no null check; a JSON read with
	 * no "avatorModel" key keeps this default, while an explicit null replaces it.
	 */
	public ModelAndScene() {
		avatorModel = new AvatorModel();
	}
	
	public int getSceneid() {
		return sceneid;
	}

	public void setSceneid(int sceneid) {
		this.sceneid = sceneid;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	
	public AvatorModel getAvatorModel() {
		return avatorModel;
	}

	public void setAvatorModel(AvatorModel avatorModel) {
		this.avatorModel = avatorModel;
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

	public int getHead() {
		return head;
	}

	public void setHead(int head) {
		this.head = head;
	}

	public int getShoulder() {
		return shoulder;
	}

	public void setShoulder(int shoulder) {
		this.shoulder = shoulder;
	}

	public int getBust() {
		return bust;
	}

	public void setBust(int bust) {
		this.bust = bust;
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

	public int getWaist() {
		return waist;
	}

	public void setWaist(int waist) {
		this.waist = waist;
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

}

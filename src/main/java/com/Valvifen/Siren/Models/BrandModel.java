package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BrandModel implements Serializable {
  private static final long serialVersionUID = 1L;
  private String id;
  private String title;
  private String briefdesc;
  private String pic;

  public Boolean getFlg() {
    return flg;
  }

  public void setFlg(Boolean flg) {
    this.flg = flg;
  }

  private String show_s;
  private String jmuser;
  private String sh;
  private String ios_pic;
  private String mainpic;
  private String isluxury;
  private String luxury_pic;
  private String ppmd_pic;
  private String scale;
  private Boolean flg = false;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getBriefdesc() {
    return briefdesc;
  }

  public void setBriefdesc(String briefdesc) {
    this.briefdesc = briefdesc;
  }

  public String getPic() {
    return pic;
  }

  public void setPic(String pic) {
    this.pic = pic;
  }

  public String getShow_s() {
    return show_s;
  }

  public void setShow_s(String show_s) {
    this.show_s = show_s;
  }

  public String getJmuser() {
    return jmuser;
  }

  public void setJmuser(String jmuser) {
    this.jmuser = jmuser;
  }

  public String getSh() {
    return sh;
  }

  public void setSh(String sh) {
    this.sh = sh;
  }

  public String getIos_pic() {
    return ios_pic;
  }

  public void setIos_pic(String ios_pic) {
    this.ios_pic = ios_pic;
  }

  public String getMainpic() {
    return mainpic;
  }

  public void setMainpic(String mainpic) {
    this.mainpic = mainpic;
  }

  public String getIsluxury() {
    return isluxury;
  }

  public void setIsluxury(String isluxury) {
    this.isluxury = isluxury;
  }

  public String getLuxury_pic() {
    return luxury_pic;
  }

  public void setLuxury_pic(String luxury_pic) {
    this.luxury_pic = luxury_pic;
  }

  public String getPpmd_pic() {
    return ppmd_pic;
  }

  public void setPpmd_pic(String ppmd_pic) {
    this.ppmd_pic = ppmd_pic;
  }

  public String getScale() {
    return scale;
  }

  public void setScale(String scale) {
    this.scale = scale;
  }
}

package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsItemDetail implements Serializable {
  private static final long serialVersionUID = 1L;
  private ArrayList<String> images;


  private String title;
  private String brand;
  private double market_price;
  private ArrayList<Skus> skus;
  private ArrayList<String> style;
  private int rating;
  private int reviewcount;
  // 是否收藏
  private int isfavorite;
  // 是否在试衣间
  private int isindressingroom;
  // 是否订制
  private int iscustomize;
  private int beihuoqi;
  private String sizeimage;
  private String description;

  // 喜欢数量
  private int likenum;
  private int model_id;
  // 商品编码
  private int id;
  // 品牌编码
  private int pinpai_id;
  private ArrayList<String> imagess;
  private ArrayList<ImageWidthHeight> imgwh;
  private int zt;
  private String pos_code;
  private String shop_address;

  private String is_cx_stime;

  private String is_cx_etime;

  private double is_cx_price;

  private int is_cx_number;

  private String title_alias;

  private String forbid_area;

  private String pic;

  private String price;

  private String tagprice;

  public int getShop_id() {
    return shop_id;
  }

  public void setShop_id(int shop_id) {
    this.shop_id = shop_id;
  }

  public String getPos_code() {
    return pos_code;
  }

  public void setPos_code(String pos_code) {
    this.pos_code = pos_code;
  }

  public String getShop_address() {
    return shop_address;
  }

  public void setShop_address(String shop_address) {
    this.shop_address = shop_address;
  }

  private int shop_id;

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

  public int getIs_baoshui() {
    return is_baoshui;
  }

  public void setIs_baoshui(int is_baoshui) {
    this.is_baoshui = is_baoshui;
  }

  private int is_baoshui;

  public int getOld_price() {
    return old_price;
  }

  public void setOld_price(int old_price) {
    this.old_price = old_price;
  }

  private int old_price;

  public GoodsItemDetail() {
  }

  public String getTitle_alias() {
    return title_alias;
  }

  public void setTitle_alias(String title_alias) {
    this.title_alias = title_alias;
  }

  public String getForbid_area() {
    return forbid_area;
  }

  public void setForbid_area(String forbid_area) {
    this.forbid_area = forbid_area;
  }

  public String getPic() {
    return pic;
  }

  public void setPic(String pic) {
    this.pic = pic;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getTagprice() {
    return tagprice;
  }

  public void setTagprice(String tagprice) {
    this.tagprice = tagprice;
  }

  public GoodsItemDetail(ArrayList<String> images, String title, String brand, double market_price,
      ArrayList<Skus> skus, ArrayList<String> style, int rating, int reviewcount, int isfavorite,
      int isindressingroom, int iscustomize, int beihuoqi, String sizeimage, String description,
      int likenum, int model_id) {
    super();
    this.images = images;
    this.title = title;
    this.brand = brand;
    this.market_price = market_price;
    this.skus = skus;
    this.style = style;
    this.rating = rating;
    this.reviewcount = reviewcount;
    this.isfavorite = isfavorite;
    this.isindressingroom = isindressingroom;
    this.iscustomize = iscustomize;
    this.beihuoqi = beihuoqi;
    this.sizeimage = sizeimage;
    this.description = description;
    this.likenum = likenum;
    this.model_id = model_id;
  }

  public ArrayList<String> getImages() {
    return images;
  }

  public ArrayList<String> getImagess() {
    return imagess;
  }

  public void setImages(ArrayList<String> images) {
    this.images = images;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getBrand() {
    return brand;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  public double getMarket_price() {
    return market_price;
  }

  public void setMarket_price(double market_price) {
    this.market_price = market_price;
  }

  public ArrayList<Skus> getSkus() {
    return skus;
  }

  public void setSkus(ArrayList<Skus> skus) {
    this.skus = skus;
  }

  public ArrayList<String> getStyle() {
    return style;
  }

  public void setStyle(ArrayList<String> style) {
    this.style = style;
  }

  public int getRating() {
    return rating;
  }

  public void setRating(int rating) {
    this.rating = rating;
  }

  public int getReviewcount() {
    return reviewcount;
  }

  public void setReviewcount(int reviewcount) {
    this.reviewcount = reviewcount;
  }

  public int getIsfavorite() {
    return isfavorite;
  }

  public void setIsfavorite(int isfavorite) {
    this.isfavorite = isfavorite;
  }

  public int getIsindressingroom() {
    return isindressingroom;
  }

  public void setIsindressingroom(int isindressingroom) {
    this.isindressingroom = isindressingroom;
  }

  public int getIscustomize() {
    return iscustomize;
  }

  public void setIscustomize(int iscustomize) {
    this.iscustomize = iscustomize;
  }

  public int getBeihuoqi() {
    return beihuoqi;
  }

  public void setBeihuoqi(int beihuoqi) {
    this.beihuoqi = beihuoqi;
  }

  public String getSizeimage() {
    return sizeimage;
  }

  public void setSizeimage(String sizeimage) {
    this.sizeimage = sizeimage;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getLikenum() {
    return likenum;
  }

  public void setLikenum(int likenum) {
    this.likenum = likenum;
  }

  public int getModel_id() {
    return model_id;
  }

  public void setModel_id(int model_id) {
    this.model_id = model_id;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getPinpai_id() {
    return pinpai_id;
  }

  public void setPinpai_id(int pinpai_id) {
    this.pinpai_id = pinpai_id;
  }

  public void setImagess(ArrayList<String> imagess) {
    this.imagess = imagess;
  }

  public ArrayList<ImageWidthHeight> getImgwh() {
    return imgwh;
  }

  public void setImgwh(ArrayList<ImageWidthHeight> imgwh) {
    this.imgwh = imgwh;
  }

  public int getZt() {
    return zt;
  }

  public void setZt(int zt) {
    this.zt = zt;
  }
}

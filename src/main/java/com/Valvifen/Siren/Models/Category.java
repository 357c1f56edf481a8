package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Serializable, Cloneable {
  private static final long serialVersionUID = 1L;
  private ArrayList<Productids> coverImg;
  private ArrayList<Productids> leftCat;

  @Override
  public Category clone() {
    Category o = null;
    try {
      o = (Category) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return o;
  }

  public ArrayList<Productids> getCoverImg() {
    return coverImg;
  }

  public void setCoverImg(ArrayList<Productids> coverImg) {
    this.coverImg = coverImg;
  }

  public ArrayList<Productids> getLeftCat() {
    return leftCat;
  }

  public void setLeftCat(ArrayList<Productids> leftCat) {
    this.leftCat = leftCat;
  }
}

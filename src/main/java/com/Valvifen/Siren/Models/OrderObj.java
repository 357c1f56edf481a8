/*
 * Holds one order as a plain data object that Jackson can map from JSON and Java can serialize. It
 * carries the order id and state, the recipient address fields, the courier and payment ids, the
 * price amounts, a product list, logistics fields and self-pickup fields. Jackson builds it
 * through the no-arg constructor and the bean setters, so a JSON key such as recv_shen reaches the
 * field through setRecv_shen. The full constructor fills only the order, address, price and
 * product fields. clone makes a shallow copy that shares the product list with the original.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ignoreUnknown makes Jackson skip JSON keys that have no matching setter instead of failing the
 * whole read, so extra server fields do no harm.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class OrderObj implements Serializable,Cloneable{
	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving one from the class shape, so
	 * adding a field does not by itself make older serialized orders unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String orderid;
	private int orderstate;
	private int recvaddressid;
	private String recv_shen;	
	private String recv_shi;	
	private String recv_qu;	
	private String recv_rejname;	
	private String recv_mob;	
	private String recv_tel;	
	private String recv_youbian;	
	private String recv_more;
	private int kuaidiid;
	/**
	 * The four money fields are boxed Double, so they stay null when the JSON omits them, and
	 * unboxing one of them in arithmetic then throws NullPointerException.
	 */
	private Double kuaidiprice; 
	private String zhifuid;	
	private Double price;
	private Double yhprice;
	private Double postage;
	private String time;
	/**
	 * The constructor and setProductids store the caller's list reference directly, and a clone
	 * shares it too, so changing the list through any holder changes it for all of them.
	 */
	private ArrayList<Productids> productids;
	
	/** 当前订单物流信息*/
	private int state;	//当前物流位置
	private int position ;
	private String bakk;	//物流信息
	private String fhtime;	//发货时间
	/** 自提*/
	private String zt_address;
	private String zt_shop;
	/**
	 * zt is a plain int and reads 0 whenever the JSON does not supply it.
	 */
	private int zt;
	private String zt_time;
	
	
	
	/**
	 * super.clone copies every field by value, so the copy gets the same productids list object
	 * and not a new list. Because the class implements Cloneable, Object.clone does not throw
	 * here, and the null return in the catch path is never reached.
	 */
	@Override
	public OrderObj clone() {
		OrderObj o = null;  
        try{  
            o = (OrderObj) super.clone();  
        }catch(CloneNotSupportedException e) {  
            e.printStackTrace();  
        }  
        return o;  
	}
	
	/**
	 * Jackson needs this no-arg constructor to create the object before it calls the setters.
	 */
	public OrderObj(){}
	
	/**
	 * The logistics fields (state, position, bakk, fhtime) and every zt field are not parameters
	 * here, so they stay 0 or null until their setters run.
	 */
	public OrderObj(String orderid, int orderstate, int recvaddressid,
			String recv_shen, String recv_shi, String recv_qu,
			String recv_rejname, String recv_mob, String recv_tel,
			String recv_youbian, String recv_more, int kuaidiid, Double kuaidiprice,
			String zhifuid, Double price, Double yhprice, Double postage,
			String time,ArrayList<Productids> productids) {
		super();
		this.orderid = orderid;
		this.orderstate = orderstate;
		this.recvaddressid = recvaddressid;
		this.recv_shen = recv_shen;
		this.recv_shi = recv_shi;
		this.recv_qu = recv_qu;
		this.recv_rejname = recv_rejname;
		this.recv_mob = recv_mob;
		this.recv_tel = recv_tel;
		this.recv_youbian = recv_youbian;
		this.recv_more = recv_more;
		this.kuaidiid = kuaidiid;
		this.kuaidiprice = kuaidiprice;
		this.zhifuid = zhifuid;
		this.price = price;
		this.yhprice = yhprice;
		this.postage = postage;
		this.time = time;
		this.productids = productids;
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
	public int getRecvaddressid() {
		return recvaddressid;
	}
	public void setRecvaddressid(int recvaddressid) {
		this.recvaddressid = recvaddressid;
	}
	public String getRecv_shen() {
		return recv_shen;
	}
	public void setRecv_shen(String recv_shen) {
		this.recv_shen = recv_shen;
	}
	public String getRecv_shi() {
		return recv_shi;
	}
	public void setRecv_shi(String recv_shi) {
		this.recv_shi = recv_shi;
	}
	public String getRecv_qu() {
		return recv_qu;
	}
	public void setRecv_qu(String recv_qu) {
		this.recv_qu = recv_qu;
	}
	public String getRecv_rejname() {
		return recv_rejname;
	}
	public void setRecv_rejname(String recv_rejname) {
		this.recv_rejname = recv_rejname;
	}
	public String getRecv_mob() {
		return recv_mob;
	}
	public void setRecv_mob(String recv_mob) {
		this.recv_mob = recv_mob;
	}
	public String getRecv_tel() {
		return recv_tel;
	}
	public void setRecv_tel(String recv_tel) {
		this.recv_tel = recv_tel;
	}
	public String getRecv_youbian() {
		return recv_youbian;
	}
	public void setRecv_youbian(String recv_youbian) {
		this.recv_youbian = recv_youbian;
	}
	public String getRecv_more() {
		return recv_more;
	}
	public void setRecv_more(String recv_more) {
		this.recv_more = recv_more;
	}
	public int getKuaidiid() {
		return kuaidiid;
	}
	public void setKuaidiid(int kuaidiid) {
		this.kuaidiid = kuaidiid;
	}
	public Double getKuaidiprice() {
		return kuaidiprice;
	}
	public void setKuaidiprice(Double kuaidiprice) {
		this.kuaidiprice = kuaidiprice;
	}
	public String getZhifuid() {
		return zhifuid;
	}
	public void setZhifuid(String zhifuid) {
		this.zhifuid = zhifuid;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Double getYhprice() {
		return yhprice;
	}
	public void setYhprice(Double yhprice) {
		this.yhprice = yhprice;
	}
	public Double getPostage() {
		return postage;
	}
	public void setPostage(Double postage) {
		this.postage = postage;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * The live list is returned, so callers that add or remove items change this order's product
	 * list directly.
	 */
	public ArrayList<Productids> getProductids() {
		return productids;
	}
	public void setProductids(ArrayList<Productids> productids) {
		this.productids = productids;
	}

	/**
	 * The logistics getters and setters from here down are filled only through the setters,
	 * normally by Jackson; the full constructor never sets them.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getBakk() {
		return bakk;
	}

	public void setBakk(String bakk) {
		this.bakk = bakk;
	}

	public String getFhtime() {
		return fhtime;
	}

	public void setFhtime(String fhtime) {
		this.fhtime = fhtime;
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

	/**
	 * Callers read zt together with the zt_address, zt_shop and zt_time strings; these strings
	 * stay null unless the JSON or a setter fills them.
	 */
	public int getZt() {
		return zt;
	}

	public void setZt(int zt) {
		this.zt = zt;
	}

	public String getZt_time() {
		return zt_time;
	}

	public void setZt_time(String zt_time) {
		this.zt_time = zt_time;
	}

	
}

/*
 * Holds one offer record, together with the business that posted it and the list of users who have
 * already taken part. All state sits in private fields behind plain getters and setters, with no
 * checks. Counts and points are stored as strings, so callers parse them before doing arithmetic.
 * The class is Serializable so the whole object, list included, can be written out, and toString
 * renders every field as one string.
 */
package com.sellatec.usersapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * With no serialVersionUID declared, the default id is computed from the class shape, so changing
 * the fields stops older serialized copies from being read. Serializing succeeds only if every
 * HongBaoUserModel in the list is itself serializable.
 */
@SuppressWarnings("serial")
public class HongBaoModel implements Serializable {
	/** id : 1 类型ID title : 红包标题 pic : 照片地址 typeid : 类型ID typeidstr : 类型描述
	 * counttotal : 红包个数 countremain : 剩余个数 point : 积分面值 msg : 描述 */
	private String id;
	private String title;
	private String pic;
	private String typeid;
	private String typeidstr;
	private String counttotal;
	private String countremain;
	private String point;
	private String msg;

	/** 商家ID */
	private String bizid;
	/** 商家logo */
	private String bizlogo;
	/** 商家标签 */
	private String biztag;
	/** 商家标题 */
	private String bizname;

	/** 红包已抢列表 */
	private ArrayList<HongBaoUserModel> baoUserModels;

	/**
	 * Returns the stored list itself, so changes made by the caller also change this model; the
	 * result is null until the setter is called.
	 */
	public ArrayList<HongBaoUserModel> getBaoUserModels() {
		return baoUserModels;
	}

	/**
	 * Keeps the given list reference as is, so later changes to that list show up here; null is
	 * accepted.
	 */
	public void setBaoUserModels(ArrayList<HongBaoUserModel> baoUserModels) {
		this.baoUserModels = baoUserModels;
	}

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypeidstr() {
		return typeidstr;
	}

	public void setTypeidstr(String typeidstr) {
		this.typeidstr = typeidstr;
	}

	public String getCounttotal() {
		return counttotal;
	}

	public void setCounttotal(String counttotal) {
		this.counttotal = counttotal;
	}

	/**
	 * Like counttotal, this is a string; compare it as text or parse it before checking whether
	 * any remain.
	 */
	public String getCountremain() {
		return countremain;
	}

	public void setCountremain(String countremain) {
		this.countremain = countremain;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getBizid() {
		return bizid;
	}

	public void setBizid(String bizid) {
		this.bizid = bizid;
	}

	public String getBiztag() {
		return biztag;
	}

	public void setBiztag(String biztag) {
		this.biztag = biztag;
	}

	public String getBizlogo() {
		return bizlogo;
	}

	public void setBizlogo(String bizlogo) {
		this.bizlogo = bizlogo;
	}

	public String getBizname() {
		return bizname;
	}

	public void setBizname(String bizname) {
		this.bizname = bizname;
	}

	/**
	 * Concatenates every field, and null fields print as "null". The list part uses
	 * ArrayList.toString, which calls each HongBaoUserModel's own toString.
	 */
	@Override
	public String toString() {
		return "HongBaoModel [id=" + id + ", title=" + title + ", pic=" + pic
				+ ", typeid=" + typeid + ", typeidstr=" + typeidstr
				+ ", counttotal=" + counttotal + ", countremain="
				+ countremain + ", point=" + point + ", msg=" + msg
				+ ", bizid=" + bizid + ", biztag=" + biztag + ", bizlogo="
				+ bizlogo + ", bizname=" + bizname + ", baoUserModels="
				+ baoUserModels + "]";
	}

}

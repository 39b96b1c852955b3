/*
 * Holds one red-packet winner as strings, including the points won; being Serializable lets these
 * objects travel in intents or bundles.
 */
package com.sellatec.usersapp.model;

import java.io.Serializable;

/**
 * 抢到红包的用户：用户名（手机号）、头像、时间和抢到的积分
 */
@SuppressWarnings("serial")
public class HongBaoUserModel implements Serializable {
	private String addtime;
	/**
	 * Points are kept as the text received, not as a number.
	 */
	private String point;
	private String uavatar;
	private String uname;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getUavatar() {
		return uavatar;
	}

	public void setUavatar(String uavatar) {
		this.uavatar = uavatar;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}

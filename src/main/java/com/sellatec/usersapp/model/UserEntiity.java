/*
 * Member profile kept entirely as strings, sex and birthday included, with plain accessors; being
 * Serializable lets a profile pass between screens inside an intent.
 */
package com.sellatec.usersapp.model;

import java.io.Serializable;

/**
 * 会员资料
 */
public class UserEntiity implements Serializable {
	/**
	 * A fixed version id keeps earlier serialized profiles readable after changes Java
	 * serialization tolerates, such as added fields.
	 */
	private static final long serialVersionUID = 1L;
	private String username;
	private String nickname;
	private String mobile;
	private String address;
	private String sex;
	private String birthday;
	private String avatar;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}

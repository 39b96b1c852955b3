/*
 * Holds one entry of the registered-user list as five public strings.
 */
package com.sellatec.usersapp.model;

public class UserInviteModel{
    //注册用户列表
	public String uname;
	public String upoint;
	public String uname_true;
	public String avatar;
	public String addtime;

}

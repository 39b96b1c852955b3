package com.sellatec.usersapp.common;

/**
 * 页面请求编码
 */
public class Keys {
	/**
	 * Each code identifies one page's request; values must stay distinct.
	 */
	public static int HomePageCode = 0;	//主页面请求编码
	public static int NewsListCode = 1;	//最新资讯列表请求编码
	public static int FaqListCode = 2;	//FAQ列表请求编码
	public static int MagazineListCode = 3; //杂志列表请求编码
}

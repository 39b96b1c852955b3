/*
 * Groups the fields of one business detail page. Scalar values are kept as strings, and nested
 * lists are kept as raw org.json arrays that callers read entry by entry.
 */
package com.sellatec.usersapp.model;

import org.json.JSONArray;

public class BizDetailModel {

		public String id;
		public String title;
		public String pic;
		public String banner;
		public String zhaiyao;
		public String linkurl;
		public String remamenews;
		public String remameproduct;
		public String remamecontent;
		public String commenttips;
		public String biztel;
		public String lat;
		public String lng;
		public String biztag;
		public String bizaddress;
		public String bizstatus;
		public String canconsume;
		public String detailurl;
		public String pageadmin;
		public String commentcount;
		/**
		 * Each JSONArray here is null until assigned, and its elements must be read and converted
		 * by the caller.
		 */
		public JSONArray newslist;
		public JSONArray prolist;
		public JSONArray commentlist;
		public JSONArray customemenu;
		public JSONArray funbtns;
		public String click;
		public JSONArray focuslist;//关注列表
		//公司介绍循环列表
		public JSONArray sublist;
		public String sublistname;
		/**
		 * Starts at 0 rather than being left unset, so an unassigned model falls into the first
		 * case of the rule beside it.
		 */
		public int commentaudiomax = 0;//0表示不可发送 n>0表示可发送N秒
		/**
		 * Starts as an empty string rather than null, so it can be read without a null check.
		 */
		public String commentaudiotips = "";
}

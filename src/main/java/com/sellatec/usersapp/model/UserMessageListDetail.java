package com.sellatec.usersapp.model;

public class UserMessageListDetail {
	/**系统消息
 id: "22", 当前消息滴ID
 type: "sys",当前列表类型
 title: "", 消息标题
 is_read: "0", 消息是否被读，0="false"=未读,1=已读
 post_time: "2014-12-01 10:27:29", 消息发送时间
 post_user_name: "",
 */
	public String id;
	public String type;
	public String title;
	/**
	 * is_read is text. According to the note above, both "0" and "false" mean unread.
	 */
	public String is_read;
	public String post_time;
	public String post_user_name;
}

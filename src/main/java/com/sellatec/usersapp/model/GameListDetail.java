/*
 * Holds one game list entry; usercount and isgame are strings, so callers compare text such as "0"
 * rather than numbers.
 */
package com.sellatec.usersapp.model;

public class GameListDetail {
	/**"id":"1","title":"malltang首屏","linkurl":"","pic":"","zhaiyao":"mall华成游","tips":"日新想表符情论队","usercount":"1","addtime":"2014/05/09","isgame":"0"},*/
	public String id;
	public String title;
	public String zhaiyao;
	public String pic;
	public String addtime;
	public String tips;
	public String linkurl;
	public String usercount;
	public String isgame;
}

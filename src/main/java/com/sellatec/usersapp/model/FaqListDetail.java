/*
 * Holds one FAQ list entry with its id, title, time and page link.
 */
package com.sellatec.usersapp.model;

public class FaqListDetail {
	/**{"faqid":"","title":"","addtime":"","pageurl":""}*/
	public String faqid;
	public String title;
	public String addtime;
	public String pageurl;
}

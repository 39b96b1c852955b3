/*
 * Holds one label and value pair as two strings.
 */
package com.sellatec.usersapp.model;

public class UserExchangeChangeDetailModel {
	/**{"key":"\u59d3\u540d","value":""}*/
	public String title;
	public String value;
}

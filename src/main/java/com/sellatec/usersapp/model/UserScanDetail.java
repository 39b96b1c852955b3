/*
 * Holds one scan record with its content and time as strings.
 */
package com.sellatec.usersapp.model;

public class UserScanDetail {
    
	public String content;
	public String addtime;
}

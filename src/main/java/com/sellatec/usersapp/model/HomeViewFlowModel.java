/*
 * Holds one home ad entry as picture, title, link and content strings.
 */
package com.sellatec.usersapp.model;

public class HomeViewFlowModel {
    
	public String adpic;
	public String adtitle;
	public String adurl;
	public String adcontent;
}

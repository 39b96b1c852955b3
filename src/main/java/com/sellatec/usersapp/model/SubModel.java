/*
 * Holds a child entry linked to its parent through parentid; the constructor sets all three fields
 * at once.
 */
package com.sellatec.usersapp.model;

public class SubModel {
	public String parentid;
	public String id;
	public String titles;
	
	public  SubModel(String parentid,String id,String titles){
		this.parentid=parentid;
		this.id=id;
		this.titles=titles;
	}
}

/*
 * Holds one sub-site entry that pairs a city code with its city name.
 */
package com.sellatec.usersapp.model;

public class SubSiteDetail {
	/**{"id":"1","citycode":"350100","cityname":"福州市"}*/

	public String id;
	public String citycode;
	public String cityname;
}

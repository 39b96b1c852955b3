/*
 * Holds one prize detail line as a pair of title and value strings.
 */
package com.sellatec.usersapp.model;

public class UserPrizeDetailModel {
    
    public String title;
    
    public String value;
}

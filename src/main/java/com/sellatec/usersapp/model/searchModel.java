/*
 * Holds one item as an id and a title, both set by the constructor.
 */
package com.sellatec.usersapp.model;

//本地搜索-历史记录
public class searchModel {
    public String id;
    public String title;
    
    public  searchModel(String id,String title){
        this.id=id;
        this.title=title;
    }

}

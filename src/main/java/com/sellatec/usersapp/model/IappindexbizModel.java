/*
 * Holds one business entry with its id, title, picture and tag, all as public strings.
 */
package com.sellatec.usersapp.model;

public class IappindexbizModel {
    /**
     * {"id":"10","title":"Mall\u9152\u5e97\u91cd\u5e86\u68c0 Mall ","pic":"","tag":"\u9152\u5e97"}
     */
    public String id;
    public String title;
    public String pic;
    public String tag;
}

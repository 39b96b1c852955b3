package com.sellatec.usersapp.model;

public class CommodityRecommendationModel {
	/**["id": "9", "title": "果蔬-银健2", "pic": "", "point": "2"]*/
    public String id;
    public String title;
    public String pic;
    /**
     * The points value is held as a String, for example "2" in the sample above.
     */
    public String point;
}

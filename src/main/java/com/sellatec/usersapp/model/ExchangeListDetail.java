package com.sellatec.usersapp.model;

/**
 * One exchange list row. Every field is a String, including the numeric ones.
 */
public class ExchangeListDetail {
	/**　[　　　{　　　　　'id':%pro_id%,//产品Id
	　　　　　 'istag': '0',//是否是产品  0=服务 1=产品
	　　　　 'title': '%pro_name%',//产品名称
	　　　　 'subtitle': '%pro_sub_name%',//产品副标题
	　　　　 'pic': '%pro_img%',//产品图片
	　　　　 'point': '%pro_point%',//产品积分
	　　　　 'method': '%pro_method%',//产品兑换方式  goods=实物 tel=充值 coupon=电子券 points=积分 cash=现金
	　　　　 'cashpay': '%pro_cashpay%',//如果既有积分又有现金支付，则现金价格为
	　　　　 'prostatus': '%pro_isshow%', //产品状态
	　　　　 'stock': '',//库存
	　　　　 'changedcount': '',//已换数量
	　　　　 'validCount': ''//是否允许兑换(不大于0则表示可用兑换)
	　　　　 'havetao': ''//是否申领
	};
	　![]*/
	public String id;
	public String istag;
	public String title;
	public String subtitle;
	public String pic;
	public String point;
	public String method;
	public String cashpay;
	public String prostatus;
	public String stock;
	public String changedcount;
	/**
	 * Held as text. Parse it before applying the "not above 0" rule noted above, because comparing
	 * Strings does not compare numbers.
	 */
	public String validCount;
	public String havetao;
}

package com.sellatec.usersapp.activity;

/** 确认订单页的另一个名字（商品详情页和商家详情页按此名打开），见 Consume_Exchange_ChangeDetailActivity */
public class Consume_Biz_Comment_Post_activity extends Consume_Exchange_ChangeDetailActivity {
}

/*
 * Displays a payment result from a string list passed under
 * Consume_Exchange_ChangeDetailActivity.PARAMS_PROINFO. Entries 0 to 3 fill the result, total and
 * name fields. Entry 4 equal to "1" selects the exchange-mall layout; any other value shows the
 * private layout with the business name from entry 6. Entry 5 equal to "0" hides the return row;
 * otherwise its value is shown. Back, from the button or the key, opens Tab_UserActivitys and
 * closes this screen.
 */
package com.sellatec.usersapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;

import java.util.ArrayList;

/**
 * 支付成功之后
 * 
 */
public class PaySuccessActivity extends baseUserActivity {
	private static final String TAG = "PaySuccessActivity";

    private TextView TxtName,Tv_zongjia,Tv_zhifubao_Result,Tv_tongban_Result
    ,right_title,Txt_fanhutongban,Txt_Private_biz_name
    ,mTitleTv;
    
    private ImageView back_img;
    private RelativeLayout Rel_Shangquan_Layout,Rel_fanhutongban;
    
    private LinearLayout LL_Duihuanshangcheng_Layout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		// The list must hold at least six entries, or seven when entry 4 is not "1". With no
		// extras it is null.
		getproinfo=getIntentListValue(Consume_Exchange_ChangeDetailActivity.PARAMS_PROINFO);
	    
		// Must come before the branches below, because they change the views it looks up.
		InitView();
		//私有积分还是兑换商城
        if(getproinfo.get(4).equals("1")){
        	LL_Duihuanshangcheng_Layout.setVisibility(View.VISIBLE);   
        	Rel_Shangquan_Layout.setVisibility(View.GONE);
        	
        	right_title.setVisibility(View.GONE);
        }else{
        	right_title.setVisibility(View.VISIBLE);
        	Rel_Shangquan_Layout.setVisibility(View.VISIBLE);
        	LL_Duihuanshangcheng_Layout.setVisibility(View.GONE);
        	
        	Txt_Private_biz_name.setText(getproinfo.get(6));
        }
        
        //判断返回同版是否为0
        if(getproinfo.get(5).equals("0")){
        	Rel_fanhutongban.setVisibility(View.GONE);
        }else{
        	Rel_fanhutongban.setVisibility(View.VISIBLE);
         	Txt_fanhutongban.setText(getproinfo.get(5));
        }
		
		// Runs after the layout choice; it fills the four fields that both layouts share.
		InitDate();
	}
	
	ArrayList<String> getproinfo=null;
	/**
	 * 控件
	 */
	private void InitView(){
		back_img=(ImageView)findViewById(R.id.back_img);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TxtName=(TextView)findViewById(R.id.TxtName);
		Tv_zongjia=(TextView)findViewById(R.id.Tv_zongjia);
		Tv_zhifubao_Result=(TextView)findViewById(R.id.Tv_zhifubao_Result);
		Tv_tongban_Result=(TextView)findViewById(R.id.Tv_tongban_Result);
		Rel_Shangquan_Layout=(RelativeLayout)findViewById(R.id.Rel_Shangquan_Layout);
		LL_Duihuanshangcheng_Layout=(LinearLayout)findViewById(R.id.LL_Duihuanshangcheng_Layout);
		right_title=(TextView)findViewById(R.id.right_title);
		Rel_fanhutongban=(RelativeLayout)findViewById(R.id.Rel_fanhutongban);
		Txt_fanhutongban=(TextView)findViewById(R.id.Txt_fanhutongban);
		Txt_Private_biz_name=(TextView)findViewById(R.id.Txt_Private_biz_name);

	}
	
	
	private void InitDate(){
		Tv_tongban_Result.setText(getproinfo.get(0));
		Tv_zhifubao_Result.setText(getproinfo.get(1));
		Tv_zongjia.setText(getproinfo.get(2));
		TxtName.setText(getproinfo.get(3));
	}
	
	private ArrayList<String> getIntentListValue(String paramName) {
		Bundle bundle = null;
		bundle = getIntent().getExtras();
		// Returns null when the intent carries no extras.
		return bundle != null ? bundle.getStringArrayList(paramName) : null;
	}
	
	//返回时打开主页面
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Tab_UserActivitys.class);
		// A start from the application context rather than an activity needs
		// FLAG_ACTIVITY_NEW_TASK. super.onBackPressed then finishes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent); 
		super.onBackPressed();
	}
}

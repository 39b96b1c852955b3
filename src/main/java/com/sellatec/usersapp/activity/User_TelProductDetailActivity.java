/*
 * Shows one item chosen in User_TelProductListActivity. Its title goes to both the header and the
 * name field, and tips are rendered as HTML only when present. The data arrives as a string list
 * extra whose index 0 is the title and index 1 the tips text.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.Utils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class User_TelProductDetailActivity extends baseUserActivity {

	public static String PARAMS_LOGID = "logid";
	public static String PARAMS_PROINFO = "proinfo";
	public static String LOGTAG =User_TelProductDetailActivity.class.getSimpleName();
	private String getlogid = "0";	
	private ArrayList<String> getproinfo = null;
	private TextView mTitleTv;
	private TextView tv_getstate;
	private TextView tv_proname;
	private LinearLayout layout_exchange_tips;
	private TextView tv_changetips;
	private String isget = "0";
	private String changedtips = "";
	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_telproduct_detail);
        
        getlogid = this.getIntentValue(PARAMS_LOGID);
        getproinfo = this.getIntentListValue(PARAMS_PROINFO);               
        initView();    
	}
	
    private void initView() {    		
		
    	mTitleTv = (TextView) findViewById(R.id.title_tv);
    	mTitleTv.setText(getResources().getString(R.string.title_userexchangedetail));

    	tv_getstate = (TextView) findViewById(R.id.tv_getstate);
    	tv_proname = (TextView) findViewById(R.id.tv_proname);

    	layout_exchange_tips = (LinearLayout) findViewById(R.id.layout_exchange_tips);
    	tv_changetips = (TextView) findViewById(R.id.tv_changetips);
    	
    	// Without the list extra, the default title and empty fields stay; with it, the list needs
    	// at least two entries.
    	if(getproinfo!=null)
    	{
    		tv_proname.setText(getproinfo.get(0));
    		// Tips that Utils.isNull rejects hide the tips block, and anything else is parsed as
    		// HTML.
    		if(!Utils.isNull(getproinfo.get(1))){
    			layout_exchange_tips.setVisibility(View.VISIBLE);
    			
    			tv_changetips.setText(Html.fromHtml(getproinfo.get(1)));
    		}else{
    			layout_exchange_tips.setVisibility(View.GONE);
    		}
    		
    		mTitleTv.setText(getproinfo.get(0));		
    	}
    		
	}
    
    /**
     * Returns null when the intent has no extras, which initView treats as no data.
     */
    private ArrayList<String> getIntentListValue(String paramname) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			return bundle.getStringArrayList(paramname);
		}
		return null;
	}
    
    /**
     * Returns "" when there are no extras; otherwise it returns what Bundle.getString gives, which
     * is null for a missing key.
     */
    private String getIntentValue(String paramname) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			return bundle.getString(paramname);
		}
		return "";
	}
    
}

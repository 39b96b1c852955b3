/*
 * Shows a variant of the user tab: the login name, the avatar, the point count from ApiHelper, and
 * the per-module badges from DbHelper. Tapping the profile row opens User_ProfileActivitys with
 * request code 1. Any activity result fetches the counts again, and code 1 also reloads the avatar
 * from the login config. Module rows open an activity named by the tapped view's tag. Back
 * finishes every activity held by ActivityCollector and starts MainActivity.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.collector.ActivityCollector;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.view.BadgeView;
import com.sellatec.usersapp.view.CircleImageView;
import com.sellatec.usersapp.view.CustomDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab_UserActivitys extends baseUserActivity implements View.OnClickListener{
	private TextView mTitleTv;
	private TextView Txt_username;
	private TextView Txt_home_point_count;
	BadgeView badgeViewMyPrize, badgeViewMyTelproduct, badgeViewMyCoupon, badgeViewMyExchange, badgeViewMyMessage, badgeViewMyInvite, badgeViewMyConsume;
	public BadgeView[] badgeViews;
	public String[] MODULES;
	private CircleImageView feature_earn_sep;
	private RelativeLayout Rel_ziliao;
	public String PAGENAME="my";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_users);
        // Views are looked up first, since initData and InitCountTask write into them.
        InitView();

		badgeViewMyPrize = new BadgeView(getApplicationContext(), findViewById(R.id.layout_myprizes));
		badgeViewMyTelproduct = new BadgeView(getApplicationContext(), findViewById(R.id.layout_mypoints));
		badgeViewMyConsume = new BadgeView(getApplicationContext(), findViewById(R.id.layout_myconsumes));
		badgeViewMyCoupon = new BadgeView(getApplicationContext(), findViewById(R.id.layout_mycoupons));
		badgeViewMyExchange = new BadgeView(getApplicationContext(), findViewById(R.id.layout_myexchanges));
		badgeViewMyMessage = new BadgeView(getApplicationContext(), findViewById(R.id.layout_mymessages));
		badgeViewMyInvite = new BadgeView(getApplicationContext(), findViewById(R.id.layout_myinvites));
		
        // Index i of MODULES must match badgeViews[i]. Both arrays hold seven entries in the same
        // order, so reordering one without the other moves badges to the wrong rows.
        MODULES = new String[] {"myprize", "mytelproduct", "mycoupon", "myexchange", "mymessage", "myinvite", "myconsume"};
        
        badgeViews = new BadgeView[] { badgeViewMyPrize, badgeViewMyTelproduct, badgeViewMyCoupon, badgeViewMyExchange, badgeViewMyMessage, badgeViewMyInvite, badgeViewMyConsume};

		try {
			initData();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		// Counts are fetched here and after each activity result, not on resume.
		new InitCountTask().execute();
    }
 
	@Override
	protected void onResume() {
		super.onResume();
		// Badges are read again on every resume, so they reflect messages handled on other
		// screens.
		tipsUpdate();
	}
	private void InitView(){
		Rel_ziliao = (RelativeLayout) findViewById(R.id.Rel_ziliao);
		Rel_ziliao.setOnClickListener(this);
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("我的资料");
		
		feature_earn_sep = (CircleImageView) findViewById(R.id.feature_earn_sep);
		Txt_username = (TextView) findViewById(R.id.Txt_username);
		Txt_home_point_count = (TextView) findViewById(R.id.Txt_home_point_count);
		
	}
	
    /**
     * Same lookup per module; a true result shows that row's badge at offsets 455,10, and false
     * hides it.
     */
    protected void tipsUpdate() {
    	for(int i =0; i<MODULES.length; i++){
        	if(DbHelper.getInstance(getApplicationContext()).MessageSelectAll(PAGENAME, MODULES[i], 0, Utils.get_userid(getApplicationContext()))){
        		Utils.showBadgeView(badgeViews[i], 455, 10);
        	}
        	else{
        		Utils.hideBadgeView(badgeViews[i]);
        	}
    	}	
    }	
	
	@SuppressLint("NewApi")
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {

		public InitCountTask() {
			// The progress dialog is shown on every fetch, and onPostExecute always stops it.
			Tab_UserActivitys.this.startProgressDialog(Tab_UserActivitys.this);
		}

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject resultJson = null;
			try {
				resultJson = ApiHelper
						.GetUserAmountCount(getApplicationContext());

			} catch (IOException | JSONException e) {
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();
			if (result != null) {
				try {
					// Only the point count is filled; a non-"1" status or a null result leaves the
					// label unchanged, with no message.
					if (result.getString("status").equals("1")) {
						Txt_home_point_count.setText(""+ result.getString("pointcount"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	private void initData() throws IOException, JSONException {
		// When logged out, the name and the avatar keep their layout defaults.
		if(Utils.IsLogin(getApplicationContext())){
			String uName = FileService.readLoginConfig(this,"uname");
			Txt_username.setText("会员帐号 " + uName);
			String avatar = FileService.readLoginConfig(this,"avatar");
			if(!Utils.isNull(avatar)){
				AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(getApplicationContext());
				Bitmap bitmap = asyncBitmapLoader.loadBitmap(feature_earn_sep,avatar,new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView,Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
				if (bitmap != null) {
					feature_earn_sep.setImageBitmap(bitmap);
				} else {
					feature_earn_sep.setImageResource(R.drawable.user_profile_avatar);
				}
			}
			else
			{
				feature_earn_sep.setImageResource(R.drawable.user_profile_avatar);
			}	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The counts are fetched again for any request and result code, before the switch.
		new InitCountTask().execute();
		switch (requestCode) { 
        // Code 1 comes from the profile row. The stored avatar is read again so the image matches
        // the config after that screen returns.
        case 1:
            try {
            	String avatar = FileService.readLoginConfig(this,"avatar");
				if(!Utils.isNull(avatar)){
					AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(getApplicationContext());
					Bitmap bitmap = asyncBitmapLoader.loadBitmap(feature_earn_sep,avatar,new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView,Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
					// A null return from loadBitmap shows the default avatar until the callback
					// supplies a bitmap.
					if (bitmap != null) {
						feature_earn_sep.setImageBitmap(bitmap);
					} else {
						feature_earn_sep.setImageResource(R.drawable.user_profile_avatar);
					}
				}
				else
				{
					feature_earn_sep.setImageResource(R.drawable.user_profile_avatar);
				}	
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	break;
        default:
        	break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	public void user_Findpass(View v){
		Utils.launchActivity(getApplicationContext(), User_ModifyPassActivity.class);
	}

	// 我的奖品、话费、消费等各行：布局中的tag为要打开的页面
	public void user_Module(View v){
		Intent intent = new Intent();
		// The tag must be a simple class name in this package. A tag X gives
		// com.sellatec.usersapp.activity.X, and a class that cannot be found there makes
		// startActivity throw.
		intent.setClassName(getApplicationContext(), "com.sellatec.usersapp.activity." + v.getTag());
		startActivity(intent);
	}
	
	public void user_Exit(View v){
		// On confirm, Utils.UserExit runs and the activity finishes; an IOException is printed,
		// and the dialog is dismissed either way.
		CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(this);
		customBuilder1
				.setMessage("确定要注销当前登录么？")
				.setPositiveButton(R.string.confirmtext,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									Utils.UserExit(Tab_UserActivitys.this);
									finish();
								} catch (IOException e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.canceltext,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		customBuilder1.create().show();
	}

	@Override
	public void onBackPressed() {
		// The super call finishes this activity; finishAll then finishes those held by
		// ActivityCollector, and MainActivity is started fresh.
		super.onBackPressed();
		ActivityCollector.finishAll();
		
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Rel_ziliao:
			// Request code 1 is what onActivityResult uses to reload the avatar after the profile
			// screen.
			this.startActivityForResult(new Intent(this,
					User_ProfileActivitys.class), 1);
			break;

		default:
			break;
		}
	}
	
}

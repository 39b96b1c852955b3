/*
 * Runs the user tab screen. It shows the login name, the stored address, the avatar, and the coin
 * and point counts fetched through ApiHelper, and it puts a badge on each module row that DbHelper
 * reports as having messages. To change the avatar, the photo dialog starts the gallery (request
 * 1) or the camera (request 2). Either result is passed to the crop screen (request 3). The
 * cropped bitmap is then shown, JPEG- and Base64-encoded, and sent by UploadTask, which on success
 * stores the server's avatar value in the login config. The crop result is handed from
 * onActivityResult to uploadPic through the dataIntent field.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.Base64Coder;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.view.BadgeView;
import com.sellatec.usersapp.view.CircleImageView;
import com.sellatec.usersapp.view.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab_UserActivity extends baseUserActivity {
	private TextView mTitleTv;
	private TextView tv_username;
	TextView tv_point_count;
	TextView tv_coin_count;
	TextView tv_myaddress;
	private CircleImageView feature_earn_sep;
	private Button btn_photoselect_gallery,btn_photoselect_camera;
	Dialog photoSelectDialog;
	
	BadgeView badgeViewMyPrize, badgeViewMyTelproduct, badgeViewMyCoupon, badgeViewMyExchange, badgeViewMyMessage, badgeViewMyInvite, badgeViewMyConsume;
	public BadgeView[] badgeViews;
	public String[] MODULES;
	/**
	 * Page key sent with every module name to the message lookup in tipsUpdate.
	 */
	public String PAGENAME="my";
	// number of completed count loads; the progress dialog is shown only for the first one
	private int loadFlag = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_user);
        
    	// Views must be looked up before initData, because initData writes into them.
    	initViews();
		// A config read failure is only printed, so the screen keeps its layout defaults.
		try {
			initData();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	protected void initViews() {
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_coin_count = (TextView) findViewById(R.id.tv_coin_count);
		tv_point_count = (TextView) findViewById(R.id.tv_point_count);
		tv_myaddress =  (TextView) findViewById(R.id.tv_myaddress);
		feature_earn_sep = (CircleImageView) findViewById(R.id.feature_earn_sep);
		
		badgeViewMyPrize = new BadgeView(getApplicationContext(), findViewById(R.id.layout_myprize));
		badgeViewMyTelproduct = new BadgeView(getApplicationContext(), findViewById(R.id.layout_mypoint));
		badgeViewMyConsume = new BadgeView(getApplicationContext(), findViewById(R.id.layout_myconsume));
		badgeViewMyCoupon = new BadgeView(getApplicationContext(), findViewById(R.id.layout_mycoupon));
		badgeViewMyExchange = new BadgeView(getApplicationContext(), findViewById(R.id.layout_myexchange));
		badgeViewMyMessage = new BadgeView(getApplicationContext(), findViewById(R.id.layout_mymessage));
		badgeViewMyInvite = new BadgeView(getApplicationContext(), findViewById(R.id.layout_myinvite));
		
        // Index i of MODULES must name the module whose badge is badgeViews[i]. Both arrays hold
        // seven entries in the same order, with myconsume last, so reordering one without the
        // other puts badges on the wrong rows.
        MODULES = new String[] {"myprize", "mytelproduct", "mycoupon", "myexchange", "mymessage", "myinvite", "myconsume"};
        badgeViews = new BadgeView[] { badgeViewMyPrize, badgeViewMyTelproduct, badgeViewMyCoupon, badgeViewMyExchange, badgeViewMyMessage, badgeViewMyInvite, badgeViewMyConsume};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the tab, so badges and counts are refreshed each time, not
		// just at creation.
		tipsUpdate();
		new InitCountTask().execute();
	}
	
    /**
     * For each module, the lookup is asked about this page, module, 0 and the current user id. A
     * true result shows that row's badge at offsets 55,26; false hides it.
     */
    protected void tipsUpdate() {
    	for(int i =0; i<MODULES.length; i++){
        	if(DbHelper.getInstance(getApplicationContext()).MessageSelectAll(PAGENAME, MODULES[i], 0, Utils.get_userid(getApplicationContext()))){
        		Utils.showBadgeView(badgeViews[i], 55, 26);
        	}
        	else{
        		Utils.hideBadgeView(badgeViews[i]);
        	}
    	}	
    }	
	
	/**
	 * One listener serves the username label, which is attached only when logged out, and both
	 * buttons of the photo dialog.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_username:
            	Utils.launchActivity(getApplicationContext(), User_LoginActivity.class);
                break;
            //从图库中选择图片
            case R.id.btn_photoselect_gallery:
            	// The picked image comes back as request code 1 in onActivityResult.
            	Intent intent = new Intent(Intent.ACTION_PICK, null);     
            	intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");     
            	startActivityForResult(intent, 1);
            	photoSelectDialog.dismiss();
            	break;
            //调用相机拍照
            case R.id.btn_photoselect_camera:
            	/** 
                * 下面这句指定调用相机拍照后的照片存储的路径 
                */  
            	Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            	// The camera writes its full image to this fixed file in the external storage
            	// root. Case 2 of onActivityResult rebuilds the same path, so the two names must
            	// stay identical.
            	intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg")));
            	startActivityForResult(intent2, 2);// 采用ForResult打开
            	photoSelectDialog.dismiss();
            	break;
            default:
            	break;
            }
        }
    };
    
	/**
	 * The constructor runs on the calling thread, so the progress dialog appears before the fetch
	 * starts. It is shown and stopped only while loadFlag is 0. Example: first resume, loadFlag 0,
	 * dialog shown then hidden, loadFlag becomes 1; second resume, no dialog.
	 */
	@SuppressLint("NewApi")
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {

		public InitCountTask() {
			if(loadFlag == 0)
				Tab_UserActivity.this.startProgressDialog(Tab_UserActivity.this);
		}

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... params) {
			// On an IO or JSON failure this stays null, and onPostExecute then leaves the counts
			// unchanged.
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
			if(loadFlag == 0)
				Tab_UserActivity.this.stopProgressDialog();
			loadFlag ++;
			if (result != null) {
				try {
					// Status "1" fills both counts; any other status shows the server's msg as a
					// toast.
					if (result.getString("status").equals("1")) {
						tv_coin_count.setText(""+ result.getString("coincount"));
						tv_point_count.setText(""+ result.getString("pointcount"));
					} else {
						toast(result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	protected void initData() throws IOException, JSONException {
		mTitleTv.setText(R.string.function_user);
		String myaddress = FileService.readLoginConfig(getApplicationContext(), "uaddress");
		// The address label is left as laid out when Utils.isNull reports the stored value empty.
		if(!Utils.isNull(myaddress)){
			tv_myaddress.setText(myaddress);
		}
		
		if(Utils.IsLogin(getApplicationContext())){
			String uName = FileService.readLoginConfig(this,"uname");
			tv_username.setText("会员帐号 " + uName);
			String avatar = FileService.readLoginConfig(this,"avatar");
			if(!Utils.isNull(avatar)){
				AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(getApplicationContext());
				// A non-null return is shown at once; a null return shows the default avatar. The
				// callback passed here sets whatever bitmap it is handed on its view.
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
			else{
				feature_earn_sep.setImageResource(R.drawable.user_profile_avatar);
			}
		}
		else{
			// Only in the logged-out case does the label become clickable, sending the user to the
			// login screen.
			tv_username.setText("点击登录");
			tv_username.setBackgroundResource(R.drawable.roundrect_white_transparent);
			tv_username.setOnClickListener(listener);
		}
	}
    
	public void user_findpass(View v){
		Utils.launchActivity(getApplicationContext(), User_ModifyPassActivity.class);
	}
	
	/**
	 * Asks for confirmation first. Confirm runs Utils.UserExit and finishes the activity; if that
	 * throws IOException, the activity stays open, but the dialog is still dismissed.
	 */
	public void user_exit(View v){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setMessage("确定要注销当前登录么？")
				.setPositiveButton(R.string.confirmtext,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									Utils.UserExit(Tab_UserActivity.this);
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
		customBuilder.create().show();
		
	}
	
	public void userPhoto_Click(View v){
    	showPhotoSelectDialog();
    }

	private void showPhotoSelectDialog() {
		// A new view and a new Dialog are built on each call, and photoSelectDialog is replaced,
		// so the listener always dismisses the latest dialog.
		View view = getLayoutInflater().inflate(R.layout.dialog_photo_choose,null);
		btn_photoselect_gallery = (Button) view.findViewById(R.id.btn_photoselect_gallery);
		btn_photoselect_camera = (Button) view.findViewById(R.id.btn_photoselect_camera);
		btn_photoselect_gallery.setOnClickListener(listener);
		btn_photoselect_camera.setOnClickListener(listener);
		
		photoSelectDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		photoSelectDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
        Window window = photoSelectDialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The vertical offset is set to the full display height.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        
        // 设置显示位置
        photoSelectDialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        photoSelectDialog.setCanceledOnTouchOutside(true);
        photoSelectDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 (gallery) and 2 (camera) both lead into the crop screen, whose result returns as
		// code 3.
		switch (requestCode) { 
        case 1:  
        	// Only a null data intent is checked here; resultCode is not.
        	if (data != null) {
        		startPhotoZoom(data.getData());
        	}
            break;  
        case 2:  
        	// The camera result carries no data, because the image went to the file, so a cancel
        	// is detected through resultCode instead.
        	if (resultCode != RESULT_OK) {
        		break;
        	}
        	File temp = new File(Environment.getExternalStorageDirectory() + "/xiaoma.jpg");
        	startPhotoZoom(Uri.fromFile(temp));
            break; 
        case 3:   
            if (data != null) { 
            	// The crop result must be stored before setPicToView, because uploadPic reads the
            	// bitmap from this field and not from its argument.
            	dataIntent = data;
                setPicToView(data);  
            }  
            break;
        default:
        	break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 /** 
     * 裁剪图片方法实现 
     *  
     * @param uri 
     */  
    public void startPhotoZoom(Uri uri) {  
        // The crop is set to a 1:1 aspect with 250x250 output. return-data asks for the cropped
        // bitmap to come back in the extras under "data", the key that setPicToView and uploadPic
        // read.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        // 设置裁剪  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX,outputY 是剪切的图片的宽高  
        intent.putExtra("outputX", 250);  
        intent.putExtra("outputY", 250);  
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);  
    }  
    /**
     * Holds the latest crop result; it is null until a crop has returned.
     */
    private Intent dataIntent = null;
    /** 
     * 保存裁剪之后的图片数据 
     * @param picdata 
     */  
    private void setPicToView(Intent picdata) {  
        Bundle extras = picdata.getExtras();  
        if (extras != null) {  
            Bitmap photo = extras.getParcelable("data");
            // The cropped image is shown locally before the upload completes.
            feature_earn_sep.setImageBitmap(photo);
            uploadPic();
        }
    }
    
    private void uploadPic(){

	   // A missing crop intent, or a null "data" bitmap, ends in the same "图片不存在" toast, and
	   // nothing is uploaded.
	   if(dataIntent !=null){
			Bundle extras = dataIntent.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				if(photo == null){
					toast("图片不存在");
				}
				else{
					new BitmapDrawable(photo);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// JPEG at quality 80, then Base64 text; this string is the only argument
					// UploadTask reads.
					photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					byte[] bytes = stream.toByteArray();
					String picStr = new String(Base64Coder.encodeLines(bytes));
					new UploadTask().execute(picStr);
				}
			}
	   }else{
		   toast("图片不存在");
	   }
    } 
    
	@SuppressLint("NewApi")
	class UploadTask extends AsyncTask<String, String, JSONObject> {

		/**
		 * Unlike InitCountTask, this shows the progress dialog on every upload, and onPostExecute
		 * always stops it.
		 */
		public UploadTask() {
			Tab_UserActivity.this.startProgressDialog(Tab_UserActivity.this);
		}

		@Override
		protected JSONObject doInBackground(String... paramsStrings) {
			try {
				// Returns null on IO or JSON failure, which onPostExecute skips after closing the
				// dialog.
				return ApiHelper.UserHeaderPic_Upload(getApplicationContext(), paramsStrings[0]);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Tab_UserActivity.this.stopProgressDialog();
			try {
				if(result != null){
					// The server msg is shown as a toast whether or not the status is "1".
					toast(result.getString("msg"));
					if(result.getString("status").equals("1")){
						try {
							// saveLoginInfo takes every login field, so the other fields are read
							// back from the config and passed unchanged, and only avatar takes the
							// server's new value.
							FileService.saveLoginInfo(Tab_UserActivity.this,
									FileService.readLoginConfig(getApplicationContext(), "uid"),
									FileService.readLoginConfig(getApplicationContext(), "uname"),
									FileService.readLoginConfig(getApplicationContext(), "upass"),
									true, 
									FileService.readLoginConfig(getApplicationContext(), "uaddress"),
									FileService.readLoginConfig(getApplicationContext(), "utags"),
									result.getString("avatar")
									);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The new avatar value is passed to AsyncBitmapLoader together with true.
						new AsyncBitmapLoader(getApplicationContext()).loadBitmap(result.getString("avatar"),true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}    
    
}

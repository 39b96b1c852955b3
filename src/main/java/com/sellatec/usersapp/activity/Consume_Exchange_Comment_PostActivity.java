/*
 * Collects a comment for the business whose id comes in the launching intent, optionally with one
 * cropped photo and one audio clip, and posts it from a background task. Each attachment ends up
 * as Base64 text in pic or audio, and a newer attachment replaces the older one. Photos go from
 * the gallery (request 1) or the camera (request 2) into a crop screen (request 3), whose bitmap
 * is JPEG-encoded. Audio comes from the record dialog callback, the system picker (request 22) or
 * the file dialog built in onCreateDialog, and its button is shown only when the intent gives a
 * positive audio maximum.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Base64Coder;
import com.sellatec.usersapp.common.CallbackBundle;
import com.sellatec.usersapp.common.OpenFileDialog;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.recorder.MyInterface;
import com.sellatec.usersapp.recorder.RecordDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户写评论
 */
public class Consume_Exchange_Comment_PostActivity extends baseUserActivity implements View.OnClickListener,MyInterface.DialogReturn {

	/**
	 * Dialog id that onCreateDialog recognises; only this id produces the audio file dialog.
	 */
	private static int openfileDialogId = 0;

	/**
	 * Intent extra keys read in onCreate; bizid must be non-empty for postComment to send, and a
	 * positive audiomax both shows the audio button and sets the recording time limit.
	 */
	public static String PARAMS_BIZID = "bizid";
	public static String PARAMS_BIZNAME = "bizname";
	public static String PARAMS_REPLYID = "replyid";
	public static String PARAMS_REPLYTIPS = "replytips";
	public static String PARAMS_AUDIOMAX = "audiomax";
	public static String PARAMS_AUDIOTIPS = "audiotips";

	private TextView mTitleTv;
	private ImageView mOkImg;
	private EditText mContentEdit;

	private TextView tv_addpic,tv_addaudio,tv_post;

	// 选择图片
	private Button btn_photoselect_gallery,btn_photoselect_camera;
	/**
	 * Rebuilt on every showPhotoSelectDialog call; onClick dismisses it after launching the
	 * gallery or the camera.
	 */
	Dialog photoSelectDialog;
	// 录制音频
	private Button btn_record_online,btn_record_select;
	Dialog audioSelectDialog;
	private RecordDialog dialog;

	/**
	 * Filled from the intent; when extras exist but a key is absent these can be null, because
	 * Bundle.getString returns null for missing keys.
	 */
	private String pbizid = "";
	private String pbizname = "";
	private String preplyid = "";
	private String preplytips = "";
	private int paudiomax = 0;
	private String paudiotips = "";

	/**
	 * Base64 text of the chosen picture and audio; left empty when nothing was attached and sent
	 * as is by PostCommentTask.
	 */
	private String pic = "";
	private String audio = "";

	/**
	 * Holds the crop result so uploadPic can read the bitmap back out of its extras.
	 */
	private Intent dataIntent = null;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before init because init uses paudiomax and preplytips to set up the
		// views.
		pbizid = getIntentValue(PARAMS_BIZID);
		pbizname = getIntentValue(PARAMS_BIZNAME);
		preplyid = getIntentValue(PARAMS_REPLYID);
		preplytips = getIntentValue(PARAMS_REPLYTIPS);
		paudiomax = getIntentIntValue(PARAMS_AUDIOMAX);
		paudiotips = getIntentValue(PARAMS_AUDIOTIPS);

		this.setContentView(R.layout.activity_consume_biz_comment_post);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
	}

	private void init() {
		// 标题
		mTitleTv = (TextView) this.findViewById(R.id.title_tv);
		mTitleTv.setText("写评论");
		//确定按钮
		mOkImg = (ImageView) this.findViewById(R.id.right_img);
		mOkImg.setImageResource(R.drawable.bt_queding);
		mOkImg.setVisibility(View.VISIBLE);

		tv_post = (TextView)findViewById(R.id.tv_post);
		tv_addpic = (TextView)findViewById(R.id.tv_addpic);
		tv_addaudio = (TextView)findViewById(R.id.tv_addaudio);
		// Without a positive maximum the audio view gets no listener, so audio can only be
		// attached when the caller allows it.
		if (paudiomax>0){
			tv_addaudio.setVisibility(View.VISIBLE);
			tv_addaudio.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showAudioSelectDialog();
				}
			});
		}

		mContentEdit = (EditText)findViewById(R.id.et_content);


		mOkImg.setOnClickListener(this);
		tv_post.setOnClickListener(this);
		tv_addpic.setOnClickListener(this);


		if (!Utils.isNull(preplytips)){
			mTitleTv.setText(preplytips);
			mContentEdit.setHint(preplytips);
		}

        // Registering this activity as the listener lets RecordDialog hand the recorded file path
        // back through onDialogCompleted.
        myInterface = new MyInterface();
		myInterface.setListener(this);

		Bundle bundle = null;
		initLocationData(bundle);

	}

	// 回调函数
	MyInterface myInterface;
	MyInterface.DialogReturn dialogReturn;
	@Override
	public void onDialogCompleted(String answer) {
		if (!Utils.isNull(answer)) {
			tv_addaudio.setBackgroundResource(R.drawable.ic_comment_upload_audio_on);
			File file = new File(answer);
			byte[] buffer = Utils.GetBytesFromFile(file);
			audio = new String(Base64Coder.encodeLines(buffer));

		}
	}



	@Override
	public void onClick(View v) {
		// Shared handler for the confirm image, the post and add-picture views, and the buttons
		// inside both bottom dialogs, which are given this activity as their listener.
		switch (v.getId()) {
		case R.id.right_img:
			postComment();
			break;
		case R.id.tv_addpic:
			showPhotoSelectDialog();
			break;
			case R.id.tv_post:
				postComment();
			break;
			// 选择图片
			case R.id.btn_photoselect_gallery:
				// Request code 1 makes onActivityResult send the picked image URI on to the crop
				// screen.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
				photoSelectDialog.dismiss();
				break;
			case R.id.btn_photoselect_camera:
				// 用户点击了从照相机获取
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera writes its photo to a fixed file in external storage, and the
				// request-2 branch of onActivityResult reopens that same path.
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg")));
				startActivityForResult(getImageByCamera, 2);
			    photoSelectDialog.dismiss();
				break;
			case R.id.btn_record_online:
				this.audioSelectDialog.dismiss();
				// A new RecordDialog is made on each tap, counting down from paudiomax and
				// reporting through myInterface.
				dialog = new RecordDialog(this, paudiotips, myInterface);
				dialog.setCountTime(paudiomax);
				dialog.setCountDownTime(true);
				dialog.showDialog();
				break;
			case R.id.btn_record_select:
				this.audioSelectDialog.dismiss();
				Intent audioIntent = new Intent(Intent.ACTION_GET_CONTENT);
				audioIntent.setType("audio/*");
				audioIntent.addCategory(Intent.CATEGORY_OPENABLE);

				try {
					// Request code 22 is checked in onActivityResult; if no app can handle the
					// chooser, a toast is shown instead.
					startActivityForResult(Intent.createChooser(audioIntent, "选择音频文件"), 22);
				} catch (ActivityNotFoundException ex) {
					toast("没有发现文件管理器");
				}
				break;
		default:
			break;
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Any other id falls through and returns null.
		if (id == openfileDialogId) {
			String fileExts = ".wav;.mp3;.ogg;.amr;.3gp;.m4a;";

			Map<String, Integer> images = new HashMap<String, Integer>();
			// 下面几句设置各文件类型的图标
			images.put("/sdcard/", R.drawable.filedialog_root);// 根目录图标
			images.put("..", R.drawable.filedialog_folder_up);// 返回上一层的图标
			images.put(".", R.drawable.filedialog_folder);// 文件夹图标
			images.put("wav", R.drawable.filedialog_wavfile);// 音频文件图标
			images.put("mp3", R.drawable.filedialog_wavfile);// 音频文件图标
			images.put("ogg", R.drawable.filedialog_wavfile);// 音频文件图标
			images.put("amr", R.drawable.filedialog_wavfile);// 音频文件图标
			images.put("3gp", R.drawable.filedialog_wavfile);// 音频文件图标
			images.put("m4a", R.drawable.filedialog_wavfile);// 音频文件图标

			images.put("", R.drawable.filedialog_root); // 其他图标
			dialog = OpenFileDialog.createDialog(id, this, "打开文件",
					new CallbackBundle() {
						@Override
						public void callback(Bundle bundle) {
							// The chosen file arrives under the "path" key and is encoded the same
							// way as a recorded clip, replacing earlier audio.
							String filepath = bundle.getString("path");
							Log.e("", "============filepath:"+filepath);
							tv_addaudio.setBackgroundResource(R.drawable.ic_comment_upload_audio_on);
							File file = new File(filepath);
							byte[] buffer = Utils.GetBytesFromFile(file);
							audio = new String(Base64Coder.encodeLines(buffer));

						}
					},
					fileExts,
					images);
		}
		return dialog;
	}

	/**
	 * 选择图片
	 * **/
	@SuppressLint("InflateParams")
	private void showPhotoSelectDialog() {
		// Inflated with no parent, so the layout params passed to setContentView decide its size.
		View contentView = this.getLayoutInflater().inflate(R.layout.dialog_photo_choose, null);
		this.btn_photoselect_gallery = (Button) contentView.findViewById(R.id.btn_photoselect_gallery);
		this.btn_photoselect_camera = (Button) contentView.findViewById(R.id.btn_photoselect_camera);
		// 绑定事件
		this.btn_photoselect_gallery.setOnClickListener(this);
		this.btn_photoselect_camera.setOnClickListener(this);
		photoSelectDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		photoSelectDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = photoSelectDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// 设置显示位置
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the full display height moves the dialog to the bottom edge of the screen.
		wl.y = this.getWindowManager().getDefaultDisplay().getHeight();

		// 设置宽度
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes to the window before the dialog is shown.
		photoSelectDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		photoSelectDialog.setCanceledOnTouchOutside(true);
		photoSelectDialog.show();
	}

	/**
	 * 选择音频
	 * **/
	@SuppressLint("InflateParams")
	private void showAudioSelectDialog() {
		// Same bottom-sheet setup as the photo dialog, but its buttons start recording or pick an
		// existing audio file.
		View contentView = this.getLayoutInflater().inflate(R.layout.dialog_audio_choose, null);
		this.btn_record_online = (Button) contentView.findViewById(R.id.btn_record_online);
		this.btn_record_select = (Button) contentView.findViewById(R.id.btn_record_select);
		// 绑定事件
		this.btn_record_online.setOnClickListener(this);
		this.btn_record_select.setOnClickListener(this);
		audioSelectDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		audioSelectDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = audioSelectDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// 设置显示位置
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = this.getWindowManager().getDefaultDisplay().getHeight();

		// 设置宽度
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		audioSelectDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		audioSelectDialog.setCanceledOnTouchOutside(true);
		audioSelectDialog.show();
	}



	/**
	 * Chains the photo steps: requests 1 and 2 both lead to startPhotoZoom, and request 3 shows
	 * and encodes the cropped bitmap. Request 2 does not look at resultCode and crops whatever is
	 * at the fixed camera path, and any exception there is swallowed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case 2:
				try {
					File temp = new File(
							Environment.getExternalStorageDirectory() + "/xiaoma.jpg");
					startPhotoZoom(Uri.fromFile(temp));
				} catch (Exception ex) {
				}
				break;
			case 3:
				if (data != null) {
					dataIntent = data;
					setPicToView(data);
				}
				break;
			case 22:
				if (resultCode == RESULT_OK) {
					// Get the Uri of the selected file
					Uri uri = data.getData();

					String path = Utils.getPath(this, uri);
					if (Utils.isNull(path)) {
						return;
					} else {
						if (path.indexOf(".") > -1) {
							if (!Utils.getMIMEType(path).equals("audio/*")) {
								toast("文件类型不正确");
								return;
							}
						} else {
							toast("文件类型不正确");
							return;
						}
					}
					File file = new File(path);
					byte[] buffer = Utils.GetBytesFromFile(file);
					audio = new String(Base64Coder.encodeLines(buffer));
					tv_addaudio.setBackgroundResource(R.drawable.ic_comment_upload_audio_on);
				}
				break;
		}

		// The early returns in the request-22 branch skip this call.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop screen for a 1:1 crop scaled to 250x250. With return-data set, the
	 * bitmap comes back in the result extras under "data" instead of in a file, and it is handled
	 * as request 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Shows the cropped bitmap as the add-picture view's background, then encodes it; a result
	 * without extras changes nothing.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			this.tv_addpic.setBackgroundDrawable(drawable);

			uploadPic();
		}

	}
	/**
	 * Only encodes the bitmap into pic. The network send happens later in PostCommentTask.
	 */
	private void uploadPic(){
		if (dataIntent != null) {
			Bundle extras = dataIntent.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				if (photo == null) {
					toast("图片不存在");
				} else {
					Drawable drawable = new BitmapDrawable(photo);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// JPEG at quality 80, then wrapped Base64, so a 250x250 crop becomes a few
					// kilobytes of text.
					photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					byte[] buffer = baos.toByteArray();
					pic = new String(Base64Coder.encodeLines(buffer));
				}
			}

		}else{
			toast("图片不存在");
		}
	}

	/**
	 * 提交评论数据
	 * **/
	void postComment() {
		// Text is required and is signalled by shaking the field; picture and audio are optional
		// and go out empty when not set.
		if (Utils.isNull(mContentEdit.getText().toString())) {
			Utils.startShakeAnim(this, mContentEdit);
			return;
		}
		if (Utils.isNull(pbizid)) {
			toast("参数传递不完整！");
			return;
		}
		new PostCommentTask().execute();
	}

	/**
	 * 提交信息
	 * **/
	@SuppressLint("NewApi") class PostCommentTask extends AsyncTask<String, String, JSONObject> {

		/**
		 * The constructor runs on the UI thread when the task is created, so the confirm image is
		 * disabled and the progress dialog shown before execute starts the work.
		 */
		public PostCommentTask() {
			mOkImg.setEnabled(false);
			startProgressDialog(Consume_Exchange_Comment_PostActivity.this);
		}

		@Override
		protected JSONObject doInBackground(String... url) {
			try {
				// Reads the edit text and the current pic and audio when the background work runs;
				// any of the caught exceptions returns null, which onPostExecute treats as a
				// failed submit.
				return ApiHelper.ExchangeCommentPost(getApplicationContext(), pbizid,mContentEdit.getText().toString(), pic, audio);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		// can use UI thread here
		protected void onPostExecute(JSONObject data) {
			stopProgressDialog();
			if (data != null) {
				try {
					toast(data.getString("msg"));
					mContentEdit.setText("");
					// Status "0" keeps the user on the screen with the confirm image enabled
					// again, and any other status closes the activity. The text is cleared in both
					// cases, and if the msg or status key is missing the JSONException leaves the
					// button disabled.
					if (data.getString("status").equals("0")) {
						mOkImg.setEnabled(true);
					} else {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				mOkImg.setEnabled(true);
				toast("数据提交失败");
			}
		}

	}

	/**
	 * Returns "" only when the intent has no extras at all; otherwise a missing key yields null.
	 */
	private String getIntentValue(String paramName) {
		String defValue = "";
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null) {
			defValue = data.getString(paramName);
		}
		return defValue;
	}

	/**
	 * Bundle.getInt gives 0 for a missing key, which keeps the audio button hidden.
	 */
	private int getIntentIntValue(String paramName) {
		int defValue = 0;
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null) {
			defValue = data.getInt(paramName);
		}
		return defValue;
	}

}

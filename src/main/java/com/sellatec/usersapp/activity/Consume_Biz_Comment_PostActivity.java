/*
 * Lets the user write a comment for one business, optionally attach one cropped photo and one
 * audio clip, and post it. Photo and audio results from several sources all end up as Base64 text
 * in the fields pic and audio, which the background PostCommentTask sends with the text through
 * ApiHelper.BizCommentPost. Intent extras must be read before init runs, because init depends on
 * the audio limit and the reply tips. On a status other than "0" the screen opens the comment list
 * for the same business and finishes itself.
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
 * 发布评论
 * 
 */
public class Consume_Biz_Comment_PostActivity extends baseUserActivity
		implements View.OnClickListener, MyInterface.DialogReturn {

	/**
	 * Request id that onCreateDialog answers with the audio file browser.
	 */
	private static int openfileDialogId = 0;

	/**
	 * Recorder dialog, rebuilt on each tap of the online-record button and reporting back through
	 * myInterface.
	 */
	private RecordDialog dialog;

	private TextView mTitleTv;
	private ImageView mOkImg;
	private TextView tv_post, tv_addpic, tv_addaudio;
	private EditText mContentEdit;

	// ========上传照片=======
	Dialog photoSelectDialog;

	private Button btn_photoselect_gallery, btn_photoselect_camera;

	Dialog audioSelectDialog;

	private Button btn_record_online, btn_record_select;

	MyInterface.DialogReturn dialogReturn;
	/**
	 * Bridge whose listener is this activity, so the recorder's result reaches onDialogCompleted.
	 */
	MyInterface myInterface;

	/* ==============传入参数变量================ */
	// 商家ID/参数
	public static String PARAMS_BIZID = "bizid";
	/**
	 * Filled from the launching intent. With extras present but the key absent, Bundle.getString
	 * yields null, so these fields may be null or empty.
	 */
	private String pbizid = "";

	// 商家名称/参数
	public static String PARAMS_BIZNAME = "bizname";
	private String pbizname = "";

	// 回复评论ID/参数
	public static String PARAMS_REPLYID = "replyid";
	private String preplyid = "";

	// 回复评论提示语/参数
	public static String PARAMS_REPLYTIPS = "replytips";
	private String preplytips = "";

	// 最大持续录音限制
	public static String PARAMS_AUDIOMAX = "audiomax";
	/**
	 * Recording limit passed to RecordDialog.setCountTime. Bundle.getInt yields 0 when the key is
	 * absent, and that keeps the audio button hidden.
	 */
	private int paudiomax = 0;

	// 录音时提示语
	public static String PARAMS_AUDIOTIPS = "audiotips";
	private String paudiotips = "";

	/* =============产生变量================ */
	private String pic = "";
	/**
	 * Base64 text of the attached audio; pic holds the photo the same way. Both stay empty when
	 * nothing is attached and are posted as they are.
	 */
	private String audio = "";

	/**
	 * Crop result kept so uploadPic can read the bitmap again after setPicToView has displayed it.
	 */
	private Intent dataIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These reads must come before init, which uses paudiomax to show the audio button and
		// preplytips to replace the title.
		pbizid = getIntentValue(PARAMS_BIZID);
		pbizname = getIntentValue(PARAMS_BIZNAME);
		preplyid = getIntentValue(PARAMS_REPLYID);
		preplytips = getIntentValue(PARAMS_REPLYTIPS);

		paudiomax = getIntentIntValue(PARAMS_AUDIOMAX);
		paudiotips = getIntentValue(PARAMS_AUDIOTIPS);

		setContentView(R.layout.activity_consume_biz_comment_post);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		init();
	}

	private void init() {

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("写评论");

		mOkImg = (ImageView) findViewById(R.id.right_img);
		mOkImg.setImageResource(R.drawable.bt_queding);
		mOkImg.setVisibility(View.VISIBLE);

		tv_post = (TextView) findViewById(R.id.tv_post);
		tv_addpic = (TextView) findViewById(R.id.tv_addpic);
		tv_addaudio = (TextView) findViewById(R.id.tv_addaudio);

		// The audio button only becomes visible and clickable when a positive recording limit was
		// passed in.
		if (paudiomax > 0) {
			tv_addaudio.setVisibility(View.VISIBLE);
			tv_addaudio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAudioSelectDialog();
				}
			});
		}

		mContentEdit = (EditText) findViewById(R.id.et_content);

		mOkImg.setOnClickListener(this);
		tv_post.setOnClickListener(this);
		tv_addpic.setOnClickListener(this);

		// For a reply, the tip text replaces both the fixed title and the input hint.
		if (!Utils.isNull(preplytips)) {
			mTitleTv.setText(preplytips);
			mContentEdit.setHint(preplytips);
		}

		myInterface = new MyInterface();
		myInterface.setListener(this);

		this.initLocationData(null);
	}

	/**
	 * Called by the recorder with the recorded file path. An empty answer leaves audio and the
	 * button's look unchanged, while a path is read whole and Base64-encoded into audio.
	 */
	@Override
	public void onDialogCompleted(String answer) {
		if (!Utils.isNull(answer)) {
			tv_addaudio
					.setBackgroundResource(R.drawable.ic_comment_upload_audio_on);

			File audioFile = new File(answer);
			byte[] bytes = Utils.GetBytesFromFile(audioFile);
			audio = new String(Base64Coder.encodeLines(bytes));
		}
	}

	/**
	 * Handles both the screen's own views and the buttons inside the two bottom-sheet dialogs,
	 * which register this same listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_post:
			postComment();
			break;

		case R.id.tv_addpic:
			showPhotoSelectDialog();
			break;

		case R.id.right_img:
			postComment();
			break;

		case R.id.btn_photoselect_gallery:
			// 从相册中取
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTO_REQUEST);
			photoSelectDialog.dismiss();
			break;

		case R.id.btn_photoselect_camera:
			// 拍个照片上传
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its picture to a fixed file in the external storage root, and the
			// CAMERA_REQUEST branch reads that same path back.
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "xiaoma.jpg")));
			startActivityForResult(imageCaptureIntent, CAMERA_REQUEST);
			photoSelectDialog.dismiss();
			break;

		case R.id.btn_record_online:
			// 在线制作上传
			audioSelectDialog.dismiss();
			// The recorder counts down from paudiomax and returns its file through myInterface.
			dialog = new RecordDialog(this, paudiotips, myInterface);
			dialog.setCountTime(paudiomax);
			dialog.setCountDownTime(true);
			dialog.showDialog();
			break;

		case R.id.btn_record_select:
			// 选择本机音频上传
			audioSelectDialog.dismiss();
			Intent audioIntent = new Intent(Intent.ACTION_GET_CONTENT);
			audioIntent.setType("audio/*");
			audioIntent.addCategory(Intent.CATEGORY_OPENABLE);

			// The chooser result comes back as SELECT_AUDIO_FROM_FILES_REQUEST. A device with
			// nothing to handle it only gets a toast.
			try {
				startActivityForResult(
						Intent.createChooser(audioIntent, "选择音频文件"),
						SELECT_AUDIO_FROM_FILES_REQUEST);
			} catch (ActivityNotFoundException ex) {
				toast("没有发现文件管理器");
			}

			break;
		}
	}

	/**
	 * Builds the file-browser dialog for id openfileDialogId; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (id == openfileDialogId) {

			// Only files with these audio extensions are offered by the browser.
			String fileExts = ".wav;.mp3;.ogg;.amr;.3gp;.m4a;";
			// Icon map: keys are directory markers or extensions without the dot, and every listed
			// audio type shares one icon.
			Map<String, Integer> images = new HashMap<String, Integer>();
			// 下面几句设置各文件类型的图标

			images.put("/sdcard/", R.drawable.filedialog_root); // 根目录图标
			images.put("..", R.drawable.filedialog_folder_up); // 返回上一层的图标
			images.put(".", R.drawable.filedialog_folder); // 文件夹图标

			images.put("wav", R.drawable.filedialog_wavfile);
			images.put("mp3", R.drawable.filedialog_wavfile);
			images.put("ogg", R.drawable.filedialog_wavfile);
			images.put("amr", R.drawable.filedialog_wavfile);
			images.put("3gp", R.drawable.filedialog_wavfile);
			images.put("m4a", R.drawable.filedialog_wavfile);

			images.put("", R.drawable.filedialog_root); // 默认图标

			dialog = OpenFileDialog.createDialog(id, this, "打开文件",
					new CallbackBundle() {
						@Override
						public void callback(Bundle bundle) {
							// The chosen file is read whole and Base64-encoded into audio, the
							// same way the recorder result is handled.
							String filepath = bundle.getString("path");
							Log.e("", "============filepath:" + filepath);

							tv_addaudio
									.setBackgroundResource(R.drawable.ic_comment_upload_audio_on);

							File audioFile = new File(filepath);
							byte[] bytes = Utils.GetBytesFromFile(audioFile);
							audio = new String(Base64Coder.encodeLines(bytes));
						}
					}, fileExts, images);
		}
		return dialog;
	}

	/**
	 * Inflates a fresh photo-source sheet on each call and rebinds its buttons, so the button
	 * fields always refer to the dialog currently shown.
	 */
	@SuppressLint("InflateParams")
	private void showPhotoSelectDialog() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_photo_choose, null);
		btn_photoselect_gallery = (Button) view
				.findViewById(R.id.btn_photoselect_gallery);
		btn_photoselect_camera = (Button) view
				.findViewById(R.id.btn_photoselect_camera);

		btn_photoselect_gallery.setOnClickListener(this);
		btn_photoselect_camera.setOnClickListener(this);

		photoSelectDialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		photoSelectDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = photoSelectDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		// A y offset equal to the display height pushes the window toward the lower edge so it
		// appears as a bottom sheet.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Applies the modified layout params; without this call the width, height and offset
		// changes above would not reach the window.
		photoSelectDialog.onWindowAttributesChanged(wl);
		photoSelectDialog.setCanceledOnTouchOutside(true);
		photoSelectDialog.show();
	}

	/**
	 * Same bottom-sheet construction as the photo dialog, but with the online-record and
	 * pick-a-file choices.
	 */
	@SuppressLint("InflateParams")
	private void showAudioSelectDialog() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_audio_choose, null);
		btn_record_online = (Button) view.findViewById(R.id.btn_record_online);
		btn_record_select = (Button) view.findViewById(R.id.btn_record_select);

		btn_record_online.setOnClickListener(this);
		btn_record_select.setOnClickListener(this);

		audioSelectDialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		audioSelectDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = audioSelectDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		audioSelectDialog.onWindowAttributesChanged(wl);
		audioSelectDialog.setCanceledOnTouchOutside(true);
		audioSelectDialog.show();
	}

	// 用于调用相册
	static final int PHOTO_REQUEST = 1;

	// 用于调用拍照
	static final int CAMERA_REQUEST = 2;

	// 调用剪切功能
	static final int PHOTO_CROP = 3;

	// 调用音频文件选择
	static final int SELECT_AUDIO_FROM_FILES_REQUEST = 22;

	/**
	 * Photo results run in a chain: gallery or camera, then crop, then PHOTO_CROP. The audio pick
	 * is validated, then encoded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST:
			// The gallery branch checks only for returned data, not resultCode, before starting
			// the crop.
			if (data != null)
				// 得到图片的全路径
				startPhotoZoom(data.getData());
			break;

		case CAMERA_REQUEST:
			// A cancelled capture stops here; otherwise the fixed capture file is sent to the
			// cropper and any exception is swallowed.
			if (resultCode != RESULT_OK)
				break;
			try {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/xiaoma.jpg");
				startPhotoZoom(Uri.fromFile(temp));
			} catch (Exception e) {
			}
			break;

		case PHOTO_CROP:
			if (data != null) {
				dataIntent = data;
				setPicToView(data);
			}
			break;

		case SELECT_AUDIO_FROM_FILES_REQUEST:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();

				String path = Utils.getPath(this, uri);

				if (!Utils.isNull(path)) {
					if (path.indexOf(".") > -1) {
						if (!Utils.getMIMEType(path).equals("audio/*")) {
							this.toast("文件类型不正确");
							return;
						}

					} else {
						this.toast("文件类型不正确");
						return;
					}
				} else {
					this.toast("文件类型不正确");
					return;
				}

				// Only a validated path gets here; the encoded audio replaces any earlier
				// recording or pick.
				File audioFile = new File(path);
				byte[] bytes = Utils.GetBytesFromFile(audioFile);
				audio = new String(Base64Coder.encodeLines(bytes));

				tv_addaudio
						.setBackgroundResource(R.drawable.ic_comment_upload_audio_on);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system cropper for a square (1:1) image scaled to 250 by 250 pixels, returned
	 * inline as result data under PHOTO_CROP.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		// Returning the bitmap in the result extras is what lets setPicToView and uploadPic read
		// the "data" parcelable.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CROP);
	}

	/**
	 * Shows the cropped bitmap as the add-photo button's background, then encodes it. Nothing
	 * happens when the result carries no extras.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			tv_addpic.setBackgroundDrawable(drawable);

			uploadPic();
		}
	}

	/**
	 * Reads the bitmap again from dataIntent and stores it in pic. A missing intent or a null
	 * bitmap only shows a toast and leaves pic unchanged.
	 */
	private void uploadPic() {
		// 上传到服务器的图片
		if (dataIntent != null) {
			Bundle extras = dataIntent.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");

				if (photo == null) {
					toast("图片不存在");
					return;
				}

				// base64编码
				new BitmapDrawable(photo);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 80 keeps the 250 by 250 crop small before Base64 encoding.
				photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				byte[] bytes = baos.toByteArray();
				pic = new String(Base64Coder.encodeLines(bytes));
			}
		} else {

			toast("图片不存在");
		}
	}

	/**
	 * Blank text shakes the input and sends nothing. Without a business id, the post is refused
	 * with a toast.
	 */
	void postComment() {
		if (Utils.isNull(mContentEdit.getText().toString())) {
			Utils.startShakeAnim(this, mContentEdit);
			return;
		}

		if (Utils.isNull(pbizid)) {
			this.toast("参数传递不完整！");
			return;
		}

		new PostCommentTask().execute();
	}

	/**
	 * The constructor runs on the calling UI thread when the task is created, so the OK image is
	 * disabled and the progress dialog shown before execute starts the background work.
	 */
	@SuppressLint("NewApi")
	class PostCommentTask extends AsyncTask<String, String, JSONObject> {
		public PostCommentTask() {
			mOkImg.setEnabled(false);
			startProgressDialog(Consume_Biz_Comment_PostActivity.this);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// Sends the current text together with pic, audio and preplyid; empty fields mean
				// no attachment or no reply target.
				return ApiHelper.BizCommentPost(
						getApplicationContext(), pbizid,
						mContentEdit.getText().toString(), pic, audio,
						preplyid);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after any of the three caught exceptions, which onPostExecute reports as a
			// failed submit.
			return null;
		}

		/**
		 * Runs on the UI thread. It always closes the progress dialog, then toasts the server
		 * message and clears the input whatever the status.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			stopProgressDialog();

			if (result != null) {
				try {
					toast(result.getString("msg"));
					mContentEdit.setText("");

					// Status "0" keeps the user on this screen and lets them try again. Any other
					// status goes on to the comment list.
					if (result.getString("status").equals("0")) {
						mOkImg.setEnabled(true);
					} else {
						// Passes the business id, name and audio settings on, so the list can open
						// this screen again with the same limits.
						Intent intent = new Intent(
								Consume_Biz_Comment_PostActivity.this,
								Consume_Biz_Comment_ListActivity.class);
						intent.putExtra(
								Consume_Biz_Comment_ListActivity.PARAMS_BIZID,
								pbizid);
						intent.putExtra(
								Consume_Biz_Comment_ListActivity.PARAMS_BIZNAME,
								pbizname);
						intent.putExtra(Consume_Biz_Comment_ListActivity.PARAMS_AUDIOMAX, paudiomax);
						intent.putExtra(Consume_Biz_Comment_ListActivity.PARAMS_AUDIOTIPS, paudiotips);
						startActivity(intent);

						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// A null result means the request threw, so the OK image is enabled again for a
				// retry.
				mOkImg.setEnabled(true);
				toast("数据提交失败");
			}
		}

	}

	/**
	 * Returns "" only when the intent has no extras at all; a missing key in existing extras gives
	 * null.
	 */
	private String getIntentValue(String paramName) {
		Bundle extras = getIntent().getExtras();
		return extras != null ? extras.getString(paramName) : "";
	}

	/**
	 * Returns 0 both when extras are absent and when the key is missing.
	 */
	private int getIntentIntValue(String paramName) {
		Bundle extras = getIntent().getExtras();
		return extras != null ? extras.getInt(paramName) : 0;
	}
}

/*
 * Shows and edits the signed-in user's profile. On create, a background thread fetches the profile
 * JSON by user id and parses it into a UserEntiity. It posts the entity to User_profiles_Handler,
 * which fills the text views on the main thread and closes the progress dialog. One shared click
 * listener opens dialogs for sex and birthday, starts Revice_User_Activity for address, phone and
 * nickname, and on save copies the views back into the shared entiity and posts them through
 * InitCountTask. The avatar runs from gallery or camera, through cropping, to a Base64 upload in
 * UploadTask, which then stores the returned avatar in the login config.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.Base64Coder;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.HttpHelp;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.UserEntiity;
import com.sellatec.usersapp.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class User_ProfileActivitys extends baseUserActivity {
	public static final String LOGTAG = "User_ProfileActivitys";
	private static final String TAG = "User_ProfileActivitys";
	/**
	 * The circular avatar view, filled from the login config in initData and from the crop result
	 * in setPicToView.
	 */
	private CircleImageView feature_earn_sep;
	private RelativeLayout Rel_Sex, Rel_name, Rel_add, Rel_bir, Rel_tel;
	private ImageView back_img;
	private TextView Txt_sex, Txt_Add, Txt_name, Txt_Bir, Txt_tel,
			Txt_username, mTitleTv;
	private Button Btn_update_Information, btn_photoselect_gallery,
			btn_photoselect_camera;
	/**
	 * Last sex label picked in the sex dialog; the value actually sent is read back from Txt_sex.
	 */
	private String sex;
	private AlertDialog myDialog = null;
	/**
	 * Crop result kept for uploadPic, assigned in onActivityResult just before setPicToView runs.
	 */
	private Intent dataIntent = null;
	private DatePicker dpPicker;
	private AlertDialog myDataDialog = null;
	User_profiles_Handler profiles_Handler;
	/**
	 * Profile written by the fetch thread, then overwritten from the views by InitCountTask before
	 * sending; stays null if the fetch or parse failed.
	 */
	UserEntiity entiity = null;
	Dialog photoSelectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profiles);
		// Created on the main thread before InitDatas starts its thread, so the no-argument
		// Handler binds to the main looper and the fetch thread always has a target to post to.
		profiles_Handler = new User_profiles_Handler();
		// Views must be bound before the handler can write into them.
		initView();
		// Closed by User_profiles_Handler on both the success and the failure path.
		startProgressDialog(this);
		InitDatas();
		try {
			initData();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void userPhoto_Click(View v) {
		showPhotoSelectDialog();
	}

	private void InitDatas() {
		// The uid is an int, so it goes into the query without encoding.
		final int id = Utils.get_userid(this);
		// Network I/O runs off the main thread, where Android would throw
		// NetworkOnMainThreadException.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String Url = "http://www.shop.example/app_service/usersapp/userinfo.ashx?uid=" + id;
				String result = connServerForResult(Url);
				Log.d(LOGTAG, "" + result);
				// An empty or malformed result makes parseJson return null, which the handler
				// treats as a failed load.
				entiity = parseJson(result);
				Message message = new Message();
				Bundle b = new Bundle();// 存放数据
				b.putSerializable("entity", entiity);
				message.setData(b);
				profiles_Handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Returns the body only for HTTP 200; any other status or an I/O error yields the empty
	 * string, never null.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}

	// Query values are URL-encoded so user input cannot break or add parameters
	private static String encodeParam(Object value) {
		// String.valueOf turns a null value into the text null, which is then encoded like any
		// other text; UTF-8 is always supported in Java, so the fallback branch is not reached in
		// practice.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Getting status first means the default error text is kept unless both status and msg exist;
	 * an empty response, as after a failed POST, also gives the default.
	 */
	private String UpdateDate(String strResult) {
		String msg = "网络访问发生错误";
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			jsonObj.getString("status");
			msg = jsonObj.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * All seven keys are required: a missing key makes getString throw, and the method returns
	 * null rather than a partly filled entity.
	 */
	private UserEntiity parseJson(String strResult) {
		UserEntiity entiity = null;
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			String nickname = jsonObj.getString("nickname");
			String username = jsonObj.getString("username");
			String mobile = jsonObj.getString("mobile");
			String address = jsonObj.getString("address");
			String sex = jsonObj.getString("sex");
			String birthday = jsonObj.getString("birthday");
			String avatar = jsonObj.getString("avatar");
			entiity = new UserEntiity();
			entiity.setAddress(address);
			entiity.setAvatar(avatar);
			entiity.setBirthday(birthday);
			entiity.setMobile(mobile);
			entiity.setNickname(nickname);
			entiity.setSex(sex);
			entiity.setUsername(username);
		} catch (JSONException ex) {
			// 异常处理代码
			System.out.println("Json parse error");
			ex.printStackTrace();
		}
		return entiity;
	}

	/**
	 * Address is taken from the tag rather than the text, because the tag is where the handler and
	 * the edit result store the address value.
	 */
	private void UpadteEntity() {
		entiity.setAddress(String.valueOf(Txt_Add.getTag()));
		entiity.setBirthday(Txt_Bir.getText().toString().trim());
		entiity.setMobile(Txt_tel.getText().toString().trim());
		entiity.setNickname(Txt_name.getText().toString().trim());
		entiity.setSex(Txt_sex.getText().toString().trim());
		entiity.setUsername(Txt_username.getText().toString().trim());
	}

	/**
	 * Saves the edited profile: doInBackground builds a form body and POSTs it through HttpHelp,
	 * and onPostExecute toasts the server message and closes the progress dialog opened by the
	 * save click.
	 */
	class InitCountTask extends AsyncTask<UserEntiity, Void, String> {

		@Override
		protected String doInBackground(UserEntiity... params) {
			// params[0] is the same object as entiity, so the values copied here are the ones read
			// into the body below.
			UpadteEntity();
			Log.d(LOGTAG, entiity.toString());
			String Url = "http://www.shop.example/app_service/usersapp/userinfo_post.ashx";
			String body = "pwd=YOUR_API_PASSWORD&umobile="
					+ encodeParam(Txt_username.getText().toString()) + "&upass="
					+ encodeParam(Utils.get_userpass(User_ProfileActivitys.this))
					+ "&NickName=" + encodeParam(params[0].getNickname()) + "&Sex="
					+ encodeParam(params[0].getSex()) + "&Birthday="
					+ encodeParam(params[0].getBirthday()) + "&Mobile="
					+ encodeParam(params[0].getMobile()) + "&Address="
					+ encodeParam(params[0].getAddress());
			// The password goes in the body, not in the address.
			String result = "";
			// On any exception result stays the empty string, which UpdateDate maps to the default
			// error message.
			try {
				result = HttpHelp.getInstance(User_ProfileActivitys.this).uploadPostUrlRequest(Url, body.getBytes("UTF-8")).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(LOGTAG, result);
			String msg = UpdateDate(result);
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			try {
				toast(msg);
				stopProgressDialog();
			} catch (Exception e) {
			}
			super.onPostExecute(msg);
		}
	}

	/**
	 * Trims, then splits on hyphens. For example, "1990-05-07 " gives ["1990","05","07"], and an
	 * empty text gives a single empty element.
	 */
	private String[] birthdayParts() {
		return Txt_Bir.getText().toString().trim().split("-");
	}

	/**
	 * One listener serves the back image, the five editable rows, the save button and the two
	 * photo dialog buttons, dispatching on view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Built on every click but started only by the address, phone and nickname rows, each
			// with request code 4 and a title extra that onActivityResult uses to choose the field
			// to update.
			Intent intents = new Intent();
			intents.setClass(User_ProfileActivitys.this,
					Revice_User_Activity.class);
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.Rel_Sex: {
				myDialog = new AlertDialog.Builder(User_ProfileActivitys.this)
						.create();
				// The custom layout is set after show(), because show() is where AlertDialog
				// installs its own content, which would replace one set earlier.
				myDialog.show();
				myDialog.getWindow().setContentView(
						R.layout.alert_sex_choice_layout);
				myDialog.getWindow().setLayout(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				myDialog.getWindow().findViewById(R.id.Btn_can)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								myDialog.dismiss();
							}
						});
				myDialog.getWindow().findViewById(R.id.TxtNan)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								sex = "男";
								Txt_sex.setText(sex);
								myDialog.dismiss();
							}
						});
				myDialog.getWindow().findViewById(R.id.TxtNv)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								sex = "女";
								Txt_sex.setText(sex);
								myDialog.dismiss();
							}
						});
				myDialog.getWindow().findViewById(R.id.TxtBaomi)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								sex = "保密";
								Txt_sex.setText(sex);
								myDialog.dismiss();
							}
						});
				break;
			}
			case R.id.Rel_add: {
				intents.putExtra("title", "地址");
				intents.putExtra("content", Txt_Add.getText().toString());
				startActivityForResult(intents, 4);
				break;
			}
			case R.id.Rel_bir: {
				myDataDialog = new AlertDialog.Builder(User_ProfileActivitys.this)
						.create();
				myDataDialog.show();
				myDataDialog.getWindow().setContentView(
						R.layout.activity_datatimepicker);
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
				myDataDialog.getWindow().setLayout(-1, -2);
				dpPicker = (DatePicker) myDataDialog.getWindow().findViewById(
						R.id.dpPicker);
				myDataDialog.getWindow().findViewById(R.id.Btn_quxiao)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								myDataDialog.dismiss();
							}
						});
				// Confirm only closes the dialog; Txt_Bir is already updated by the date listener
				// on every change.
				myDataDialog.getWindow().findViewById(R.id.Btn_quren)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								myDataDialog.dismiss();
							}
						});
				String[] strarray = birthdayParts();
				for (int i = 0; i < strarray.length; i++) {
				}
				// Today's date is the fallback when the shown birthday cannot be parsed.
				Calendar today = Calendar.getInstance();
				int Y = today.get(Calendar.YEAR);
				int M = today.get(Calendar.MONTH) + 1;
				int D = today.get(Calendar.DAY_OF_MONTH);
				try {
					int y = Integer.parseInt(strarray[0].trim());
					int m = Integer.parseInt(strarray[1].trim());
					int d = Integer.parseInt(strarray[2].trim());
					// Assigned only after all three parts parse, so a partial date never mixes
					// with today's values. For example, "1990-05" throws at index 2, and "" throws
					// NumberFormatException; in both cases today's date stays.
					Y = y;
					M = m;
					D = d;
				} catch (NumberFormatException e) {
				} catch (ArrayIndexOutOfBoundsException e) {
				}
				// DatePicker months are zero-based, so a stored 05 becomes 4 here, and
				// onDateChanged gets 4 back for that month.
				dpPicker.init(Y, M - 1, D, new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar calendar = Calendar.getInstance();
						calendar.set(year, monthOfYear, dayOfMonth);
						// The pattern ends with a space; birthdayParts and UpadteEntity both trim
						// it away.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd ");
						Txt_Bir.setText(format.format(calendar.getTime()));
					}
				});
				break;
			}
			case R.id.Rel_tel: {
				intents.putExtra("title", "电话号码");
				intents.putExtra("content", Txt_tel.getText().toString());
				startActivityForResult(intents, 4);
				break;
			}
			case R.id.Rel_name: {
				intents.putExtra("title", "昵称");
				intents.putExtra("content", Txt_name.getText().toString());
				startActivityForResult(intents, 4);
				break;
			}
			case R.id.Btn_update_Information: {
				// Username, phone and address are checked in that order, and only the first empty
				// one is reported; nickname, sex and birthday may be empty.
				if (TextUtils.isEmpty(Txt_username.getText().toString())) {
					toast("用户名不能为空哦");
					break;
				} else if (TextUtils.isEmpty(Txt_tel.getText().toString())) {
					toast("手机号不能为空哦");
					break;
				} else if (TextUtils.isEmpty(Txt_Add.getText().toString())) {
					toast("地址不能为空哦");
					break;
				} else {
					// The progress dialog opened here is closed in InitCountTask.onPostExecute.
					new InitCountTask().execute(entiity);
					startProgressDialog(User_ProfileActivitys.this);
					break;
				}
			}
			case R.id.btn_photoselect_gallery: {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
				galleryIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(galleryIntent, 1);
				// These buttons exist only inside photoSelectDialog, so it is set whenever this
				// branch runs.
				photoSelectDialog.dismiss();
				break;
			}
			case R.id.btn_photoselect_camera: {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				cameraIntent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "xiaoma.jpg")));
				// The photo goes to a fixed file in external storage; onActivityResult case 2
				// rebuilds the same path to read it back.
				startActivityForResult(cameraIntent, 2);
				photoSelectDialog.dismiss();
				break;
			}
			}
		}
	};

	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 (gallery pick) and 2 (camera shot) both lead to cropping, 3 is the crop
		// result, and 4 is a text edit from Revice_User_Activity.
		switch (requestCode) {
		case 1:
			// A cancelled pick returns null data and is ignored.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			// The camera result carries no data because the image went to EXTRA_OUTPUT, so only
			// resultCode shows success.
			if (resultCode != RESULT_OK) {
				break;
			}
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/xiaoma.jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:
			if (data != null) {
				// Stored before setPicToView because uploadPic reads the bitmap from dataIntent,
				// not from its argument.
				dataIntent = data;
				setPicToView(data);
			}
			break;
		case 4:
			Bundle bunde = data.getExtras();
			String title = bunde.getString("title");
			// The title sent with the request picks the field to update; only the address branch
			// also sets the tag that UpadteEntity reads.
			if (title.equals("地址")) {
				Txt_Add.setTag(bunde.getString("result"));
				Txt_Add.setText(bunde.getString("result"));
			} else if (title.equals("昵称")) {
				Txt_name.setText(bunde.getString("result"));
			} else if (title.equals("电话号码")) {
				Txt_tel.setText(bunde.getString("result"));
			}
			Log.d(LOGTAG, bunde.getString("result"));
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a square 250 by 250 image, returned inline as the data
	 * extra that setPicToView reads under request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Builds a fresh dialog on each tap; its buttons go to the shared listener, whose gallery and
	 * camera cases dismiss it.
	 */
	private void showPhotoSelectDialog() {
		View view = getLayoutInflater()
				.inflate(R.layout.dialog_photo_choose, null);

		btn_photoselect_gallery = (Button) view
				.findViewById(R.id.btn_photoselect_gallery);
		btn_photoselect_camera = (Button) view
				.findViewById(R.id.btn_photoselect_camera);

		btn_photoselect_gallery.setOnClickListener(listener);
		btn_photoselect_camera.setOnClickListener(listener);

		photoSelectDialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		photoSelectDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = photoSelectDialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsets the window downward by the full display height so it sits at the bottom of the
		// screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Pushes the edited attributes to the dialog's window.
		photoSelectDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		photoSelectDialog.setCanceledOnTouchOutside(true);
		photoSelectDialog.show();
	}

	private void initView() {
		mTitleTv=(TextView)findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_userprofile));
		feature_earn_sep = (CircleImageView) findViewById(R.id.feature_earn_seps);
		Txt_Add = (TextView) findViewById(R.id.Txt_Add);
		Txt_name = (TextView) findViewById(R.id.Txt_name);
		Txt_tel = (TextView) findViewById(R.id.Txt_tel);
		Txt_sex = (TextView) findViewById(R.id.Txt_sex);
		Txt_Bir = (TextView) findViewById(R.id.Txt_Bir);
		Txt_username = (TextView) findViewById(R.id.Txt_username);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(listener);
		Rel_Sex = (RelativeLayout) findViewById(R.id.Rel_Sex);
		Rel_Sex.setOnClickListener(listener);
		Rel_name = (RelativeLayout) findViewById(R.id.Rel_name);
		Rel_name.setOnClickListener(listener);
		Rel_tel = (RelativeLayout) findViewById(R.id.Rel_tel);
		Rel_tel.setOnClickListener(listener);
		Rel_add = (RelativeLayout) findViewById(R.id.Rel_add);
		Rel_add.setOnClickListener(listener);
		Rel_bir = (RelativeLayout) findViewById(R.id.Rel_bir);
		Rel_bir.setOnClickListener(listener);
		Btn_update_Information = (Button) findViewById(R.id.Btn_update_Information);
		Btn_update_Information.setOnClickListener(listener);
	}

	/**
	 * Shows the cropped bitmap at once and then uploads it; with no extras nothing happens.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			feature_earn_sep.setImageBitmap(photo);
			uploadPic();
		}
	}

	/**
	 * Compresses the bitmap as JPEG at quality 80, Base64-encodes it with line breaks and hands
	 * the text to UploadTask; a null intent or a missing bitmap only shows a toast.
	 */
	private void uploadPic() {
		if (dataIntent != null) {
			Bundle extras = dataIntent.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");

				if (photo == null) {
					toast("图片不存在");
				} else {
					// 压缩比例
					final int PICTURE_QUALITY = 80;
					new BitmapDrawable(photo);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, stream);
					byte[] bytes = stream.toByteArray();
					String picStr = new String(Base64Coder.encodeLines(bytes));
					new UploadTask().execute(picStr);
				}
			}
		} else {
			toast("图片不存在");
		}
	}

	@SuppressLint("NewApi")
	class UploadTask extends AsyncTask<String, String, JSONObject> {
		/**
		 * The progress dialog opens when the task is constructed on the main thread in uploadPic,
		 * and closes first thing in onPostExecute.
		 */
		public UploadTask() {
			startProgressDialog(User_ProfileActivitys.this);
		}

		@Override
		protected JSONObject doInBackground(String... paramsStrings) {
			// Any IO or JSON error yields null, which onPostExecute reports as a network error.
			try {
				return ApiHelper.UserHeaderPic_Upload(
						getApplicationContext(), paramsStrings[0]);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			stopProgressDialog();
			try {
				if (result != null) {
					toast(result.getString("msg"));
					// Status "1" marks success; the server's msg is toasted either way.
					if (result.getString("status").equals("1")) {
						try {
							// Rewrites the stored login info with each field read back unchanged
							// except the avatar, which takes the URL the server returned, so
							// initData shows the new avatar next time.
							FileService.saveLoginInfo(
									User_ProfileActivitys.this,
									FileService.readLoginConfig(
											getApplicationContext(), "uid"),
									FileService.readLoginConfig(
											getApplicationContext(), "uname"),
									FileService.readLoginConfig(
											getApplicationContext(), "upass"),
									true,
									FileService.readLoginConfig(
											getApplicationContext(), "uaddress"),
									FileService.readLoginConfig(
											getApplicationContext(), "utags"),
									result.getString("avatar"));
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						new AsyncBitmapLoader(getApplicationContext())
								.loadBitmap(result.getString("avatar"), true);
					}
				} else {
					toast("网络访问发生错误");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the avatar path saved in the login config. With no path, or when loadBitmap returns
	 * null, the default drawable is shown; the callback sets any bitmap it later receives on the
	 * same view.
	 */
	private void initData() throws IOException, JSONException {
		String imagePath = FileService.readLoginConfig(this, "avatar");
		if (!Utils.isNull(imagePath)) {
			AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(
					getApplicationContext());
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(feature_earn_sep,
					imagePath, new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			if (bitmap != null) {
				feature_earn_sep.setImageBitmap(bitmap);
			} else {
				feature_earn_sep.setImageResource(R.drawable.user_profile_avatar);
			}
		} else {
			feature_earn_sep.setImageResource(R.drawable.user_profile_avatar);
		}
	}

	/**
	 * Its handleMessage runs on the main thread because the handler was created there, and it
	 * reads the entity that InitDatas put under the key entity.
	 */
	class User_profiles_Handler extends Handler {
		public void handleMessage(Message msg) {
			UserEntiity entiity = (UserEntiity) msg.getData().getSerializable(
					"entity");
			Log.d(LOGTAG, "en=" + entiity);
			// A null entity means the fetch or parse failed; the views keep their layout text and
			// only the dialog is closed.
			if (entiity == null) {
				stopProgressDialog();
				return;
			}
			Txt_Add.setText(entiity.getAddress());
			// The tag keeps the address value that UpadteEntity sends.
			Txt_Add.setTag(entiity.getAddress());
			Txt_Bir.setText(entiity.getBirthday());
			Txt_name.setText(entiity.getNickname());
			Txt_sex.setText(entiity.getSex());
			Txt_tel.setText(entiity.getMobile());
			Txt_username.setText(entiity.getUsername());
			stopProgressDialog();
		}
	}
}

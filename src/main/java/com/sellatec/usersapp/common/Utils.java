/*
 * Static helpers shared across the app's screens: they build intents that open in-app pages by
 * class name, read the stored login values to derive the user id and a request token, and wrap
 * platform services for notifications, dialing, sharing, connectivity and caches. IsLogin,
 * getToken and addUrl all go through loginValue, so a failed read behaves as logged out.
 * Page-opening calls add FLAG_ACTIVITY_NEW_TASK so they work from any Context, not only an
 * Activity. The class keeps no state of its own beyond constants; persistence goes through
 * FileService, SharePreferenceUtils and DbHelper.
 */
package com.sellatec.usersapp.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.util.ChineseCalendar;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellatec.usersapp.R;
import com.sellatec.usersapp.view.BadgeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

/**
 * 公共方法
 */
public class Utils {
	public static final String LOGTAG = "Utils";
	/** 各页面所在的包，按类名打开页面 */
	private static final String ACTIVITY_PACKAGE = "com.sellatec.usersapp.activity.";
	/** 广告积分提醒通知的编号 */
	private static final int NOTIFICATION_DM = 1;
	/** 新功能引导图 */
	private static final int[] WHATSNEW_PICS = { R.drawable.img_1, R.drawable.img_2, R.drawable.img_3,
			R.drawable.img_4, R.drawable.img_5 };

	/**
	 * Treats null, text that is blank after trimming, and the literal text "null" as empty; the
	 * comparison is case-sensitive, so "NULL" counts as a value.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || str.equals("null");
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 自定义布局的提示，文字显示在布局的toast_message中
	 */
	public static void toastCustom(int layoutId, Context context, String msg) {
		// Inflated with no parent, so the root's own layout params are ignored; if the layout has
		// no toast_message view the toast still shows, just without the text.
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		TextView text = (TextView) view.findViewById(R.id.toast_message);
		if (text != null) {
			text.setText(msg);
		}
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Builds an intent for a page of this app from its class name, e.g. "MainActivity" becomes
	 * com.sellatec.usersapp.activity.MainActivity; a name with no such class fails only when
	 * startActivity runs. NEW_TASK lets callers holding a non-Activity Context start the page.
	 */
	private static Intent activityIntent(Context context, String activityName) {
		Intent intent = new Intent();
		intent.setClassName(context, ACTIVITY_PACKAGE + activityName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void launchActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 在内置浏览器中打开网址
	 */
	public static void DoUrl(Context context, String url) {
		// Short form: no title, picture or summary, and the page's own url is what gets shared.
		DoUrl(context, url, "", "", "", url);
	}

	public static void DoUrl(Context context, String url, String title, String pic, String zhaiyao, String shareurl) {
		context.startActivity(webIntent(context, url, title, pic, zhaiyao, shareurl));
	}

	public static void DoUrl(Context context, String url, String title, String pic, String zhaiyao, String shareurl,
			String ispageadmin, String newsstatus, String newsid) {
		Intent intent = webIntent(context, url, title, pic, zhaiyao, shareurl);
		// The admin flag, status and news id are added to the same intent webIntent builds; the
		// news id goes under the key "id".
		intent.putExtra("ispageadmin", ispageadmin);
		intent.putExtra("newsstatus", newsstatus);
		intent.putExtra("id", newsid);
		context.startActivity(intent);
	}

	private static Intent webIntent(Context context, String url, String title, String pic, String zhaiyao,
			String shareurl) {
		// Every web page opens in WebBroswerActivity; the title is stored under both "pagetitle"
		// and "title", and the picture under "img".
		Intent intent = activityIntent(context, "WebBroswerActivity");
		intent.putExtra("url", url);
		intent.putExtra("pagetitle", title);
		intent.putExtra("title", title);
		intent.putExtra("img", pic);
		intent.putExtra("zhaiyao", zhaiyao);
		intent.putExtra("shareurl", shareurl);
		return intent;
	}

	/**
	 * 网址后加上用户令牌参数
	 */
	public static String addUrl(Context context, String url, String paramName) {
		// Appends the token as one more query parameter: with paramName "t", "a.html" becomes
		// "a.html?t=TOKEN" and "a.html?x=1" becomes "a.html?x=1&t=TOKEN". When logged out getToken
		// gives "", so the parameter is present but empty.
		return url + (url.contains("?") ? "&" : "?") + paramName + "=" + getToken(context);
	}

	public static boolean isMobile(String mobile) {
		// Matches exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine more;
		// spaces, dashes or a country prefix make it false.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean IsLogin(Context context) {
		// Logged in only when the stored uid parses to a positive number.
		return get_userid(context) > 0;
	}

	/**
	 * 退出登录，回到登录页
	 */
	public static void UserExit(Activity activity) throws IOException {
		// The login config is cleared first; an IOException from that stops the method before the
		// login page opens.
		FileService.clearLoginConfig(activity);
		activity.startActivity(activityIntent(activity, "User_LoginActivity"));
	}

	/**
	 * Any exception while reading the login config becomes "", which callers treat as absent.
	 */
	private static String loginValue(Context context, String key) {
		try {
			return FileService.readLoginConfig(context, key);
		} catch (Exception e) {
			return "";
		}
	}

	public static int get_userid(Context context) {
		try {
			// A missing or non-numeric uid, including the "" from loginValue, ends in
			// NumberFormatException and so 0, meaning logged out.
			return Integer.parseInt(loginValue(context, "uid"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String get_usermobile(Context context) {
		return loginValue(context, "uname");
	}

	public static String get_userpass(Context context) {
		return loginValue(context, "upass");
	}

	/**
	 * 用户令牌：用户id加上用户id与手机号的摘要，服务端据此识别用户
	 */
	public static String getToken(Context context) {
		// Logged-out users get an empty token rather than one built from uid 0.
		if (!IsLogin(context)) {
			return "";
		}
		String uid = String.valueOf(get_userid(context));
		// The uid, an underscore, then the 32-character MD5 hex of uid followed by mobile: uid 42
		// gives "42_" plus the digest of "42" joined to the stored mobile.
		return uid + "_" + md5(uid + get_usermobile(context));
	}

	public static String getUToken(Context context) {
		return getToken(context);
	}

	private static String md5(String str) {
		try {
			// Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lowercase hex
			// digits; masking with 0xff turns the byte into 0 to 255 before formatting. Any
			// failure yields "".
			byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static void showBadgeView(BadgeView badgeView) {
		badgeView.show();
	}

	public static void showBadgeView(BadgeView badgeView, int x, int y) {
		// Margins are set before showing so the badge appears at its final spot.
		badgeView.setBadgeMargin(x, y);
		badgeView.show();
	}

	public static void hideBadgeView(BadgeView badgeView) {
		badgeView.hide();
	}

	/**
	 * 分享
	 */
	public static void shareMsg(Activity activity, String title, String content, String url, String imageUrl) {
		// Sends plain text: the subject is the title and the body is content, a space, then url;
		// the chooser uses the title as its heading.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * 推荐给好友
	 */
	public static void RecommentFrient(Activity activity) {
		// Shares the app's recommend text with the download link from getAppDownUrl.
		shareMsg(activity, activity.getString(R.string.app_recommend), activity.getString(R.string.app_ad), getAppDownUrl(activity), "");
	}

	public static byte[] GetBytesFromFile(File file) {
		// The buffer is sized from file.length() before opening; the loop stops when it is full or
		// read returns -1, so a file that shrinks leaves zero bytes at the end. An empty file
		// gives a zero-length array; an IOException gives null.
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) > 0) {
				off += len;
			}
			in.close();
		} catch (IOException e) {
			return null;
		}
		return data;
	}

	/**
	 * 由Uri取得文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		// file URIs already hold the path; any other scheme, or none, is looked up through the
		// content resolver's DATA column.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		// Null when the provider returns no cursor or no rows.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	public static String getMIMEType(String fileName) {
		return HttpHelp.getMIMEType(fileName);
	}

	public static void tel(Context context, String number) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void sms(Context context, String mobile, String body) {
		// smsto opens a messaging app addressed to mobile, with the body prefilled through the
		// sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
		intent.putExtra("sms_body", body);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void map(Context context, String lat, String lng) {
		// Asks a map app to show the point geo:lat,lng; both strings are passed unchanged.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 生成本地验证码，编码后保存，发送短信时交给服务端
	 */
	public static void saveUserVcode(Activity activity) throws IOException {
		// 100000 plus a value from 0 to 899999 always gives a six-digit code, 100000 to 999999.
		String vcode = String.valueOf(100000 + new Random().nextInt(900000));
		// Stored as Base64 without line breaks; getUserVcode reverses it with the same flag.
		FileService.saveVcode(activity, Base64.encodeToString(vcode.getBytes(), Base64.NO_WRAP));
	}

	public static String getUserVcode(Context context) throws IOException, JSONException {
		String encoded = FileService.readVcode(context);
		// Nothing saved gives "", which checkUserVcode then rejects.
		if (isNull(encoded)) {
			return "";
		}
		return new String(Base64.decode(encoded, Base64.NO_WRAP));
	}

	public static boolean checkUserVcode(Context context, String vcode) throws IOException, JSONException {
		String saved = getUserVcode(context);
		// A missing or blank saved code never matches, even when the input is empty too.
		return !isNull(saved) && saved.equals(vcode);
	}

	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network or it is not yet connected.
		return info != null && info.isConnected();
	}

	/**
	 * 已定分站（固定分站名或已选过）时进入首页，否则先选择分站
	 */
	public static void selectSubSite(Context context) {
		// A non-blank app_subname resource fixes the subsite; otherwise a saved subsiteid
		// preference counts as already chosen.
		if (!isNull(context.getString(R.string.app_subname))
				|| !isNull(SharePreferenceUtils.getInstance(context).getValue("subsiteid"))) {
			context.startActivity(activityIntent(context, "MainActivity"));
		} else {
			context.startActivity(activityIntent(context, "SubSiteListActivity"));
		}
	}

	/**
	 * 状态栏通知；autoCancel为false时通知一直保留，直到clearNotication
	 */
	public static void showNotification(Context context, String text, String type, boolean autoCancel) {
		// The default notification opens CollectionDMActivity.
		Intent intent = activityIntent(context, "CollectionDMActivity");
		notify(context, text, type, autoCancel, intent);
	}

	public static void showNotification(Context context, String text, String type, boolean autoCancel, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notify(context, text, type, autoCancel, intent);
	}

	@SuppressWarnings("deprecation")
	private static void notify(Context context, String text, String type, boolean autoCancel, Intent intent) {
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		// setOngoing(!autoCancel) keeps a non-auto-cancel notification from being swiped away;
		// getNotification is the older name of build, hence the suppressed warning.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(pi)
				.setAutoCancel(autoCancel)
				.setOngoing(!autoCancel)
				.getNotification();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Type "dm" always uses id 1, the one clearNotication cancels; other types use the type's
		// hashCode, so a later notification of the same type replaces the earlier one. type must
		// not be null.
		nm.notify(type.equals("dm") ? NOTIFICATION_DM : type.hashCode(), notification);
	}

	public static void clearNotication(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the "dm" notification is cancelled; those posted under other types stay.
		nm.cancel(NOTIFICATION_DM);
	}

	/**
	 * 输入框为空时左右晃动提示
	 */
	public static void startShakeAnim(Context context, View view) {
		// Moves from 0 to 10 px sideways; CycleInterpolator(4) turns that into four back-and-forth
		// swings within the 500 ms.
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(4));
		view.startAnimation(shake);
	}

	public static Typeface getDefaultFontType(Context context) {
		return Typeface.DEFAULT;
	}

	public static boolean isReceiveDM(Context context) {
		// Receiving is on by default ("1"); only an explicit "0" turns it off.
		return !SharePreferenceUtils.getInstance(context).getValue("receive_dm", "1").equals("0");
	}

	private static String appInfo(Context context, String key) {
		try {
			// Reads a key from the app info file; any failure gives "", which callers treat as
			// unset.
			return FileService.readConfig(context, FileService.appinfofileName, key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 闪屏图片地址，来自应用基本信息
	 */
	public static String appSlpash(Context context) {
		return appInfo(context, "appslpash");
	}

	/**
	 * 新功能引导图
	 */
	public static List<Bitmap> GetWhatsNewPics(Context context) {
		List<Bitmap> pics = new ArrayList<Bitmap>();
		for (int id : WHATSNEW_PICS) {
			// Pictures that fail to decode are skipped rather than added as null.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
			if (bitmap != null) {
				pics.add(bitmap);
			}
		}
		// Returns null, not an empty list, when no picture decodes, so callers must check for
		// null.
		return pics.isEmpty() ? null : pics;
	}

	/**
	 * 应用数据版本与页面缓存的数据版本不同时需要更新
	 */
	public static boolean IsUpdate(Context context, String pageName, int pageId) throws IOException, JSONException {
		// No appdataver yet means no update. Otherwise any difference counts, not only a newer
		// number: "3" against a cached 2 is true, and so is "3" against 4. A non-numeric version
		// throws NumberFormatException.
		String ver = FileService.readConfig(context, FileService.appinfofileName, "appdataver");
		if (isNull(ver)) {
			return false;
		}
		return Integer.parseInt(ver) != FileService.getDataVer(context, pageName, pageId);
	}

	/**
	 * 数据版本更新时清除接口数据缓存
	 */
	public static void ClearCacheByVer(Context context) {
		DbHelper.getInstance(context).ClearDatabase();
	}

	/**
	 * 清除缓存：接口数据、图片和WebView缓存
	 */
	public static void ClearCache(Context context) {
		// API data first, then the cache directory through FileService.delFiles, then the two
		// WebView databases by name.
		ClearCacheByVer(context);
		FileService.delFiles(context.getCacheDir().getPath(), "", true);
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}

	/**
	 * 创建桌面快捷方式（只创建一次）
	 */
	public static void checkShortCut(Activity activity, Class<?> cls) {
		String key = "shortcut";
		// A "1" under "shortcut" means the shortcut was already requested.
		if (SharePreferenceUtils.getInstance(activity).getValue(key).equals("1")) {
			return;
		}
		Intent launch = new Intent(activity, cls);
		// The shortcut launches cls as a main launcher entry.
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		// duplicate=false asks the launcher not to add a second icon with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
		activity.sendBroadcast(shortcut);
		// Written after the broadcast, so later calls return early whether or not the launcher
		// added the shortcut.
		SharePreferenceUtils.getInstance(activity).setValue(key, "1");
	}

	public static String getCurrentVersionName(Context context) {
		try {
			// Falls back to "" here and to 0 in getCurrentVersionCode when the package lookup
			// fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 渠道名（清单中UMENG_CHANNEL），如 "xx-user_手机号"
	 */
	public static String get_channelname(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Meta-data is only loaded because of GET_META_DATA; a missing bundle or key gives "".
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return info.metaData.get("UMENG_CHANNEL").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	/**
	 * 应用下载地址：优先取应用基本信息中的地址
	 */
	public static String getAppDownUrl(Context context) {
		String url = appInfo(context, "appdownurl");
		// The app info file's download url wins; a blank or missing one falls back to the
		// app_downurl string resource.
		return isNull(url) ? context.getString(R.string.app_downurl) : url;
	}

	/**
	 * 生成二维码图片
	 */
	public static Bitmap Create2DCode(String str, int width, int height) throws WriterException {
		// Encodes str as a QR matrix for width×height; the loop then paints set modules black and
		// others white in row-major order, so a 200×200 matrix fills 40000 ints at index y*200+x.
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 春节期间：农历腊月二十三至正月十五
	 */
	public static boolean isChunJie() {
		ChineseCalendar lunar = new ChineseCalendar(Calendar.getInstance().getTime());
		// ChineseCalendar months start at 0, so +1 makes the twelfth lunar month 12 and the first
		// 1; the range therefore spans the lunar new year.
		int month = lunar.get(ChineseCalendar.MONTH) + 1;
		int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		return (month == 12 && day >= 23) || (month == 1 && day <= 15);
	}

	/**
	 * 下载目录
	 */
	public static String Cache_PATH(Context context) {
		// No trailing separator, and the directory is not created here, unlike Audio_PATH.
		return context.getExternalCacheDir().getAbsolutePath() + File.separator + "download";
	}

	/**
	 * 录音目录（带结尾分隔符）
	 */
	public static String Audio_PATH(Context context) {
		File dir = new File(context.getExternalCacheDir(), "audio");
		// Creates the audio directory when missing; the result ends with a separator so a file
		// name can be appended directly.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 网址中的中文等字符编码
	 */
	public static String enCodeFileUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Only non-ASCII chars and spaces are encoded, so /, :, ? and & keep their meaning;
			// URLEncoder writes a space as "+", which becomes "%20". "a b" turns into "a%20b", and
			// 中 into %E4%B8%AD.
			if (c > 127 || c == ' ') {
				try {
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
				} catch (Exception e) {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

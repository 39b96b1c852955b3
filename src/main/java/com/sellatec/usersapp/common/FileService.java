/*
 * Reads and writes small text files in the app's private storage: login info stored as JSON, a
 * login code, per-page data versions, visited-news markers per class, and JSON config files.
 * Writers go through save, which replaces a file's contents with the string's default-charset
 * bytes and closes the stream; readers go through read, which drains and closes the input. Most
 * readers catch every exception and return "" or 0, so a missing or malformed file reads the same
 * as an empty value. delFiles separately walks a directory tree deleting files whose names contain
 * a given text.
 */
package com.sellatec.usersapp.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class FileService {
	public static String appuserfileName = "config.ini";// 用户信息
	public static String appuservcode = "vcode.txt";// 用户登录时取服务端的验证码
	public static String appinfofileName = "appinfo.txt";// 应用程序基本信息
	public static String currentDataverfileName = "currver.txt";// 缓存的数据版本
	
	@SuppressLint("DefaultLocale")
	public static int getDataVer(Context context,String Activityname,int pageid) {
		// Returns 0 when the file is missing or its content is not an integer.
		int verid =0;
		try {
			Activityname = Activityname.toLowerCase();
			// File name is the lowercased activity name, "_", the page id and "currver.txt", e.g.
			// "Main" and 3 give "main_3currver.txt".
			String myString = Activityname+"_"+pageid+currentDataverfileName;
			InputStream inStream = context.openFileInput(myString);
			verid = Integer.parseInt(read(inStream).toString());
		}catch (Exception e) {

		}
		return verid;
	}
	
	public static void saveDataVer(Context context,String Activityname,int pageid) throws IOException, JSONException {
		// Copies "appdataver" from the appinfo JSON; if that is missing readConfig returns "", an
		// empty file is written and getDataVer later yields 0.
		String currver = readConfig(context,appinfofileName,"appdataver");
		Activityname = Activityname.toLowerCase();
		OutputStream outputStream = context.openFileOutput(Activityname+"_"+pageid+currentDataverfileName, Context.MODE_PRIVATE);
		save(outputStream, currver);
	}
	
	public static void saveNewsClassVisited(Context context, String newids, String classid) throws IOException, JSONException {
		String filename = "newsclass_"+classid+".txt";
		OutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
		save(outputStream, newids);
	}
	
	public static boolean checkNewsClassVisited(Context context, String newids,String classid) throws IOException, JSONException {
		String content = readNewsClassVisited(context, classid);
		// Exact string comparison; a missing file reads as "", which matches only an empty newids.
		if (content.equals(newids)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String readNewsClassVisited(Context context, String classid) throws IOException, JSONException {
		String filename = "newsclass_"+classid+".txt";
		String str = "";
		try {
			InputStream inStream = context.openFileInput(filename);
			str = read(inStream).toString();
		} catch (Exception e) {
		}
		return str;
	}
	
	//读取配置文件 fileName配置文件 nodeName配置文件下分组
	public static String readConfig(Context context,String fileName, String nodeName) throws IOException, JSONException {
		String str = "";
		try {
			// A missing file, bad JSON or absent node all end in the catch and return "".
			InputStream inStream = context.openFileInput(fileName);
			String jstr = read(inStream).toString();
			if (!TextUtils.isEmpty(jstr)) {
				JSONObject jsonObject = new JSONObject(jstr);
				str = jsonObject.getString(nodeName);
			}else{
				str = "";
			}
		} catch (Exception e) {
			
		}
		return str;
	}
	
	// 配置文件写入
	public static void saveConfig(Context context,String fileName, String content) throws IOException {
		// MODE_PRIVATE replaces any existing content rather than appending.
		OutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		save(outputStream, content);
	}

	// 清空配置
	public static void clearConfig(Context context,String fileName) throws IOException{
		saveConfig(context,fileName,"");
	}

	// 文件写入
	public static void save(OutputStream outStream, String content)
			throws IOException {
		// Uses the platform default charset, the same one read uses to decode.
		outStream.write(content.getBytes());
		outStream.close();
	}

	// 读取文件
	public static String read(InputStream inStream) throws IOException {
		// 创建字节输出流对象
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// 定义读取长度
		int len = 0;
		// 定义数组
		byte[] buffer = new byte[1024];

		// 按照长度读取流
		while ((len = inStream.read(buffer)) != -1) {
			// 将数组中的数据输出
			outStream.write(buffer, 0, len);
		}
		// 关闭并释放资源
		byte[] data = outStream.toByteArray();
		outStream.close();
		// Both streams are closed here, so the caller's input stream cannot be reused.
		inStream.close();
		return new String(data);
	}

	// 获得登录用户信息
	public static String readLoginConfig(Context context, String nodeName)
			throws IOException, JSONException {
		String str = "";
		try {
			// Same lookup as readConfig but always on the login file; values are the strings
			// written by saveLoginInfo.
			InputStream inStream = context.openFileInput(appuserfileName);
			String jstr = read(inStream).toString();
			if (!TextUtils.isEmpty(jstr)) {
				// 字符串转为Json格式
				JSONObject jsonObject = new JSONObject(jstr);
				// 读取Json字符串中nodeName对应的值
				str = jsonObject.getString(nodeName);
			}else{
				str = "";
			}
		} catch (Exception e) {
		}
		return str;
	}
	
	// 登录用户信息写入
	public static void saveLoginConfig(Activity activity, String content)
			throws IOException {
		OutputStream outputStream = activity.openFileOutput(appuserfileName, Context.MODE_PRIVATE);
		save(outputStream, content);
	}

	// 保存登录用户信息
	public static void saveLoginInfo(Activity activity, String uid,
			String uName, final String uPass, Boolean IsAutoLogin,String userAddress,String uTags,String avatar)
			throws ClientProtocolException, IOException, JSONException {
		JSONObject loginInfo = new JSONObject();
		// Every value is stored as a string: autologin becomes "true" or "false" and a null
		// argument becomes the text "null".
		loginInfo.put("uid", String.valueOf(uid));
		loginInfo.put("uname", String.valueOf(uName));
		loginInfo.put("upass", String.valueOf(uPass));
		loginInfo.put("autologin", String.valueOf(IsAutoLogin));
		loginInfo.put("uaddress", String.valueOf(userAddress));
		loginInfo.put("utags", String.valueOf(uTags));
		loginInfo.put("avatar", String.valueOf(avatar));
		saveLoginConfig(activity, loginInfo.toString());
	}

	// 退出用户登录
	public static void clearLoginConfig(Activity activity) throws IOException {
		// Leaves an empty file, so readLoginConfig afterwards returns "" for every node.
		saveLoginConfig(activity, "");
	}

	
	// 获得登录验证码
	public static String readVcode(Context context) throws IOException,
			JSONException {
		String str = "";
		try {
			InputStream inStream = context.openFileInput(appuservcode);
			String jstr = read(inStream).toString();
			// Returns the whole file content unparsed, or "" when it is empty or missing.
			if (!TextUtils.isEmpty(jstr)) {
				str = jstr;
			}else{
				str = "";
			}
		} catch (Exception e) {
		}
		return str;
	}
	
	// 保存登录验证码
	public static void saveVcode(Activity activity, String content)
			throws IOException {
		OutputStream outputStream = activity.openFileOutput(appuservcode, Context.MODE_PRIVATE);
		save(outputStream, content);
	}
		
    /** 
     * 删除指定目录及其子目录下文件名包含指定扩展名的文件. 
     *  
     */  
    public static void delFiles(String Path, String Extension, boolean IsIterative)  //搜索目录，扩展名；IsIterative未使用，总是进入子文件夹  
    {  
        // listFiles returns null when the path is not a readable directory, which ends the call.
        File[] files = new File(Path).listFiles();
        if(files == null)
        {
        	return ;
        }        
        for (int i = 0; i < files.length; i++)  
        {  
            File f = files[i];  
            if (f.isFile())  
            {
                // Matches the text anywhere in the name, so ".jpg" also matches "a.jpg.bak"; the
                // result of delete is not checked.
                if (f.getName().contains(Extension))  
                {
                    Log.d("findfile", f.getName());
                	f.delete();
                }
            }  
            else if (f.isDirectory() )  
            {
            	// Recurses into every subdirectory whatever IsIterative holds; directories
            	// themselves are kept, only matching files go.
            	delFiles(f.getPath(), Extension, IsIterative);
            }
        }  
    }
}

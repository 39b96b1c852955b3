/*
 * Downloads a url over HttpURLConnection and streams the body into a file in the app's private
 * files directory, returning that file.
 */
package com.sellatec.usersapp.recorder;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 录音文件：下载到应用的数据目录
 */
public class RecordFileHelper {

	/**
	 * 把网址的内容下载为应用数据目录下的fileName，返回该文件
	 */
	public static File DownloadFromUrlToData(String url, String fileName, Context context) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect and 20 s between reads; a timeout reaches the caller as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		File file = new File(context.getFilesDir(), fileName);
		// An HTTP error status makes getInputStream throw here, before the output file is opened,
		// so nothing is written.
		InputStream in = conn.getInputStream();
		// An existing file of the same name is overwritten.
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams and the connection are released even when copying fails.
			out.close();
			in.close();
			conn.disconnect();
		}
		return file;
	}
}

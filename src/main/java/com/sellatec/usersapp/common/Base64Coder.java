/*
 * Wraps Android's Base64 encoder as one static call.
 */
package com.sellatec.usersapp.common;

import android.util.Base64;

/**
 * Base64编码（上传图片、录音用）
 */
public class Base64Coder {

	/**
	 * 编成每76个字符一行的Base64文本
	 */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}
}

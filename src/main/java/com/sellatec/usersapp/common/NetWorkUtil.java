/*
 * Posts form-encoded name/value pairs with Apache HttpClient and returns the response body as
 * text. Failures come back as fixed message strings rather than exceptions, so callers must tell
 * them apart from a real body.
 */
package com.sellatec.usersapp.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具类
 *
 */
public class NetWorkUtil {
	public static String httpPost(String url , List<NameValuePair> params){
		HttpPost httpRequest = new HttpPost(url);
		// This message stays the result when the params cannot be encoded.
		String strResult = "URL有误";
		try {
			//添加请求参数
			httpRequest.setEntity(new UrlEncodedFormEntity(params));
			//获取HttpClient对象
			HttpClient httpClient = new DefaultHttpClient();
			//请求HttpClient，取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// The body is returned whatever the HTTP status.
			strResult = EntityUtils.toString(httpResponse.getEntity());
		}  catch (UnsupportedEncodingException e) {
			return strResult;
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it must be caught first to
			// get its own message.
			strResult = "连接失败";
			return strResult;
		} catch (IOException e) {
			strResult = "服务器有误";
			return strResult;
		}
		return strResult;
	}
}

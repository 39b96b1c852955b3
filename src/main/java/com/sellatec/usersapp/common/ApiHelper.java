/*
 * Builds request URLs for the endpoints named in ApiConfig, sends them through HttpHelp and
 * returns the parsed JSON. Every request goes through url(), which adds appid, uid, utoken and
 * subsiteid before the call's own pairs. The public methods differ only in their endpoint, their
 * pairs and their wrapper. get returns commonGetUrlRequestDirect's result as is. getOrError turns
 * null into a fixed error object, and postOrError does the same for exceptions from post.
 * getCached uses HttpHelp's caching call, and post moves the fields into the request body.
 * Requests run on the calling thread; the pages shown call them from doInBackground.
 */
package com.sellatec.usersapp.common;

import android.content.Context;

import com.sellatec.usersapp.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端接口：GET请求，参数在查询串中（密码、图片、语音以POST放在正文中）；每个请求都带上应用id、用户id、用户令牌和分站id
 */
public class ApiHelper {

	/**
	 * 请求地址：接口地址加公共参数和 键,值,键,值... 形式的参数
	 */
	private static String url(Context context, String url, String... params) {
		// The common values are appended without encoding. Only the values of the call's own pairs
		// are encoded.
		StringBuilder sb = new StringBuilder(url);
		sb.append("?appid=").append(context.getString(R.string.app_id));
		sb.append("&uid=").append(Utils.get_userid(context));
		sb.append("&utoken=").append(Utils.getUToken(context));
		sb.append("&subsiteid=").append(SharePreferenceUtils.getInstance(context).getValue("subsiteid"));
		// Example: url(ctx, api, "pageindex", "2") gives
		// api?appid=…&uid=…&utoken=…&subsiteid=…&pageindex=2. A trailing key without a value is
		// dropped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// null becomes "", so an absent value is sent as "key=". Example: "a b" is encoded as
			// "a+b".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so in practice this branch is
			// not reached.
			return "";
		}
	}

	/** 不取缓存，失败时返回null */
	private static JSONObject get(Context context, String api, String... params) {
		// Whatever HttpHelp returns is passed straight back; callers such as IsUser check it for
		// null.
		return HttpHelp.getInstance(context).commonGetUrlRequestDirect(url(context, api, params));
	}

	/** 取网络数据并缓存，没有网络数据时取缓存 */
	private static JSONObject getCached(Context context, String api, String... params)
			throws HttpHelp.KukaException, JSONException {
		// Passes TYPE_NETWORK. Errors come back through the declared KukaException and
		// JSONException, not as a null from this method.
		return HttpHelp.getInstance(context).commonGetUrlRequest(url(context, api, params), HttpHelp.TYPE_NETWORK);
	}

	/** 失败时返回 {"status":"-1","msg":"网络访问发生错误"} */
	private static JSONObject getOrError(Context context, String api, String... params) {
		// orError guarantees that this method does not return null.
		return orError(get(context, api, params));
	}

	/** 以POST方式提交，失败时同上 */
	private static JSONObject postOrError(Context context, String api, String... fields) {
		try {
			// IOException and JSONException both become the same error object, so callers cannot
			// tell them apart. A null reply from post is returned as is.
			return post(context, api, fields);
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return orError(null);
	}

	/**
	 * A non-null reply passes through unchanged, so a server reply keeps its own status and msg.
	 */
	private static JSONObject orError(JSONObject result) {
		if (result == null) {
			// put with a non-null String key and value cannot fail here; the catch exists only
			// because put declares JSONException.
			result = new JSONObject();
			try {
				result.put("status", "-1");
				result.put("msg", "网络访问发生错误");
			} catch (JSONException e) {
			}
		}
		return result;
	}

	/** 以POST方式提交 键=值&键=值 形式的内容（图片、语音等较长数据，密码） */
	private static JSONObject post(Context context, String api, String... fields) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		// Builds k=v&k=v with no leading &. url(context, api) receives no pairs, so these fields
		// appear only in the body, not the query string.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(encode(fields[i + 1]));
		}
		// The body is sent as UTF-8 bytes of the encoded form text.
		return HttpHelp.getInstance(context).uploadPostUrlRequest(url(context, api), body.toString().getBytes("UTF-8"));
	}

	/**
	 * 手机号是否已注册："1"已注册，"0"未注册
	 */
	public static String IsUser(Context context, String mobile) throws IOException, JSONException {
		// A null reply becomes an IOException, so callers can tell a network failure apart from a
		// "0" status.
		JSONObject result = get(context, ApiConfig.urlIsUser, "mobile", mobile);
		if (result == null) {
			throw new IOException("no reply");
		}
		return result.getString("status");
	}

	/**
	 * 消费是否已被商家确认："1"已确认
	 */
	public static String UserConsumeIsCheck(Context context, String logid) throws IOException, JSONException {
		// Uses the same null-to-IOException rule as IsUser, and returns only the status string.
		JSONObject result = get(context, ApiConfig.urlUserConsumeIsCheck, "logid", logid);
		if (result == null) {
			throw new IOException("no reply");
		}
		return result.getString("status");
	}

	/**
	 * 按输入的号码查找用户手机号
	 */
	public static JSONArray GetUserMoibleList(Context context, String mobile) throws JSONException {
		// Sent through NetWorkUtil.httpPost with mobile as a form field. The reply must be a JSON
		// array, not an object, or the parse throws JSONException.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		return new JSONArray(NetWorkUtil.httpPost(url(context, ApiConfig.urlGetUserMobileSearch), params));
	}

	public static JSONObject UserHeaderPic_Upload(Context context, String pic) throws IOException, JSONException {
		// The picture string travels in the POST body as pic.
		return post(context, ApiConfig.urlUserUploadHeadpic, "pic", pic);
	}

	public static JSONObject BizCommentPost(Context context, String bizid, String content, String pic, String audio,
			String replyid) throws IOException, JSONException {
		// Five body fields; any null among content, pic, audio or replyid is sent as an empty
		// value.
		return post(context, ApiConfig.urlBizCommentPost, "bizid", bizid, "content", content, "pic", pic, "audio", audio,
				"replyid", replyid);
	}

	public static JSONObject SubSiteList(Context context) throws IOException, JSONException {
		// Sends no pairs of its own; subsiteid is still added from preferences by url().
		return get(context, ApiConfig.urlSubSiteList);
	}

	public static JSONObject DM_GetAll(Context context) throws IOException, JSONException, HttpHelp.KukaException {
		// Goes through getCached, so failures arrive as exceptions instead of a null return.
		return getCached(context, ApiConfig.urlGetDM_All);
	}

	public static JSONObject HomeFocusPic(Context context, String ptype) throws IOException, JSONException {
		// Sends ptype as the only pair.
		return get(context, ApiConfig.urlHomeFocusPic, "ptype", ptype);
	}

	public static JSONObject GetUserAmountCount(Context context) throws IOException, JSONException {
		return get(context, ApiConfig.urlGetUserAmountCount);
	}

	public static JSONObject UserLoginCheck(Context context) throws IOException, JSONException {
		return get(context, ApiConfig.urlCheckUserLogin);
	}

	public static JSONObject CommodityRecommendation(Context context) throws IOException, JSONException {
		return get(context, ApiConfig.urlIcommodityrecommendation);
	}

	public static JSONObject urlIappindexbiz(Context context) throws IOException, JSONException {
		return get(context, ApiConfig.urlIappindexbiz);
	}

	public static JSONObject GetConsumeLimit(Context context) throws IOException, JSONException {
		return get(context, ApiConfig.urlConsumeLimit);
	}

	public static JSONObject GetCollectionLimit(Context context) throws IOException, JSONException {
		return get(context, ApiConfig.urlCollectionLimit);
	}

	public static JSONObject DM_LogSave(Context context, String adid) throws IOException, JSONException {
		return get(context, ApiConfig.urlGetDM_LogSave, "adid", adid);
	}

	public static JSONObject UserPointAdd(Context context, int adid, int serverlogid, int point, int gettype) throws IOException, JSONException {
		// The ints are sent as decimal strings. serverlogid goes under the key logid. Example:
		// adid 5, serverlogid 9 gives "&adid=5&logid=9&point=…&gettype=…".
		return get(context, ApiConfig.urlUserPoint_Add, "adid", String.valueOf(adid), "logid", String.valueOf(serverlogid), "point", String.valueOf(point), "gettype", String.valueOf(gettype));
	}

	public static JSONObject SignDM_Get(Context context) throws IOException, JSONException, HttpHelp.KukaException {
		// Goes through getCached, like DM_GetAll.
		return getCached(context, ApiConfig.urlGetSignDM);
	}

	public static JSONObject GameList(Context context, int page) throws IOException, JSONException {
		// The page number is sent as pageindex, the same key every paged list here uses.
		return get(context, ApiConfig.urlGameList, "pageindex", String.valueOf(page));
	}

	public static JSONObject MagazineList(Context context, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlMagazineList, "pageindex", String.valueOf(page));
	}

	public static JSONObject MagazineOpen(Context context, String magazineid) throws IOException, JSONException {
		// Sends only magazineid. MagazineView below uses the same pair on another endpoint.
		return get(context, ApiConfig.urlMagazineOpen, "magazineid", magazineid);
	}

	public static JSONObject MagazineView(Context context, String magazineid) throws IOException, JSONException {
		return get(context, ApiConfig.urlMagazineView, "magazineid", magazineid);
	}

	public static JSONObject MagazineCheckPoint(Context context, String magazineid, String pageid) throws IOException, JSONException {
		// Sends magazineid and pageid together.
		return get(context, ApiConfig.urlMagazineCheckPoint, "magazineid", magazineid, "pageid", pageid);
	}

	public static JSONObject NewsList(Context context, String keyword, String ptype, int page) throws IOException, JSONException {
		// A null keyword is sent as "keyword=", because encode maps null to "".
		return get(context, ApiConfig.urlNewsList, "keyword", keyword, "ptype", ptype, "pageindex", String.valueOf(page));
	}

	public static JSONObject UserSharePointAdd(Context context, String conid, String title, String point, int type, String channel) throws IOException, JSONException {
		// type is turned into a decimal string; the other values are sent as passed.
		return get(context, ApiConfig.urlUserSharePointAdd, "conid", conid, "title", title, "point", point, "type", String.valueOf(type), "channel", channel);
	}

	public static JSONObject ExchangeAdmincheck(Context context, String id) throws IOException, JSONException {
		return get(context, ApiConfig.urlIchangeadmincheck, "id", id);
	}

	public static JSONObject ExchangeAdminbizcheck(Context context, String id) throws IOException, JSONException {
		return get(context, ApiConfig.urlIchangeadbizmincheck, "id", id);
	}

	public static JSONObject ExchangeIndex(Context context) throws IOException, JSONException {
		return get(context, ApiConfig.urlIchangeIndex);
	}

	public static JSONObject ExchangeList(Context context, String ptype, String point, String orderby, int page) throws IOException, JSONException {
		// Sends four filters in the order ptype, point, orderby, pageindex.
		return get(context, ApiConfig.urlIchangeList, "ptype", ptype, "point", point, "orderby", orderby, "pageindex", String.valueOf(page));
	}

	public static JSONObject ExchangeClassList(Context context, String ptype) throws IOException, JSONException {
		return get(context, ApiConfig.urlIchangeClassList, "ptype", ptype);
	}

	public static JSONObject ExchangeDetail(Context context, String proid) throws IOException, JSONException {
		return get(context, ApiConfig.urlIchangeDetail, "proid", proid);
	}

	public static JSONObject ExchangeCheck(Context context, String proid, String num) throws IOException, JSONException {
		// Sends proid and num as strings, with no numeric check here.
		return get(context, ApiConfig.urlIchangeCheck, "proid", proid, "num", num);
	}

	public static JSONObject SearchSuggest(Context context, String keyword) throws IOException, JSONException {
		return get(context, ApiConfig.urlIsearchsuggest, "keyword", keyword);
	}

	public static JSONObject ExchangeSearchList(Context context, String title) throws IOException, JSONException {
		return get(context, ApiConfig.urlIsearchsuggestList, "title", title);
	}

	public static JSONObject BizExchangeList(Context context, String proid, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlBizExchangeList, "proid", proid, "pageindex", String.valueOf(page));
	}

	public static JSONObject ExchangeCommentPost(Context context, String proid, String content, String pic, String audio)
			throws IOException, JSONException {
		// Comment fields go in the POST body, like BizCommentPost, but without replyid.
		return post(context, ApiConfig.urlExchcngeCommentPost, "proid", proid, "content", content, "pic", pic, "audio", audio);
	}

	public static JSONObject BizCommentOper(Context context, String action, String bizid, String commentid) throws IOException, JSONException {
		// action selects the operation on the comment and is passed through without checks.
		return get(context, ApiConfig.urlBizCommentOper, "action", action, "bizid", bizid, "commentid", commentid);
	}

	public static JSONObject BizCommentList(Context context, String bizid, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlBizCommentList, "bizid", bizid, "pageindex", String.valueOf(page));
	}

	public static JSONObject BizList(Context context, String ptype, String special, String orderby, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlBizList, "ptype", ptype, "special", special, "orderby", orderby, "pageindex", String.valueOf(page));
	}

	public static JSONObject BizClassList(Context context) throws IOException, JSONException {
		return get(context, ApiConfig.urlBizClassList);
	}

	public static JSONObject BizDetail(Context context, String tag) throws IOException, JSONException {
		return get(context, ApiConfig.urlBizDetail, "tag", tag);
	}

	public static JSONObject BizNewsList(Context context, String bizid, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlBizNewsList, "bizid", bizid, "pageindex", String.valueOf(page));
	}

	public static JSONObject BizProductList(Context context, String bizid, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlBizProductList, "bizid", bizid, "pageindex", String.valueOf(page));
	}

	public static JSONObject ShangquanDuihuan(Context context, String amount, String bizid) {
		// Goes through getOrError, so it returns an object with a status field even when the
		// request fails, and declares no exceptions.
		return getOrError(context, ApiConfig.urlIshangquan, "amount", amount, "bizid", bizid);
	}

	public static JSONObject TelProductList(Context context, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlTelProductList, "pageindex", String.valueOf(page));
	}

	public static JSONObject TelProducDetail(Context context, String proid) throws IOException, JSONException {
		return get(context, ApiConfig.urlTelProductDetail, "proid", proid);
	}

	public static JSONObject TelProducPost(Context context, String proid) throws IOException, JSONException {
		return get(context, ApiConfig.urlTelProductPost, "proid", proid);
	}

	public static JSONObject ExpressDetail(Context context, String ordernum, String express) throws IOException, JSONException {
		return get(context, ApiConfig.urlExpressDetail, "ordernum", ordernum, "express", express);
	}

	public static JSONObject FaqList(Context context, String type, String ptype, int page) throws IOException, JSONException {
		// Example: the FAQ category page calls FaqList(ctx, "faqclass", "", 1), and the URL ends
		// in "&type=faqclass&ptype=&pageindex=1".
		return get(context, ApiConfig.urlFaqList, "type", type, "ptype", ptype, "pageindex", String.valueOf(page));
	}

	public static JSONObject FeedBackAdd(Context context, String mobile, String content) throws IOException, JSONException {
		// The feedback content is sent in the query string of a GET, not in a body.
		return get(context, ApiConfig.urlFeedbackAdd, "mobile", mobile, "content", content);
	}

	public static JSONObject FeedBackList(Context context, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlFeedbackList, "pageindex", String.valueOf(page));
	}

	public static JSONObject getLocalVcode(Context context, String mobile) throws IOException, JSONException {
		return get(context, ApiConfig.urlGetLocalVcode, "mobile", mobile);
	}

	public static JSONObject SMSService(Context context, String type, String mobile, String vcode) throws IOException, JSONException {
		// Sends type, mobile and vcode as query pairs.
		return get(context, ApiConfig.urlSMSService, "type", type, "mobile", mobile, "vcode", vcode);
	}

	public static JSONObject UserReg(Context context, String mobile, String pass, String invite, String biztag) {
		// The password goes in the POST body. Exceptions from post become the error object, and a
		// null reply from post is returned as is.
		return postOrError(context, ApiConfig.urlCheckUserReg, "mobile", mobile, "pass", pass, "invite", invite, "biztag", biztag);
	}

	public static JSONObject UserFindPass(Context context, String mobile, String pass) {
		return postOrError(context, ApiConfig.urlUserFindPass, "mobile", mobile, "pass", pass);
	}

	public static JSONObject UserLoginfb(Context context, String mobile) {
		// Goes through getOrError, so a failed request returns status "-1".
		return getOrError(context, ApiConfig.urlCheckUserLoginfb, "mobile", mobile);
	}

	public static JSONObject UserAmountList(Context context, String ptype, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserAmount_List, "ptype", ptype, "pageindex", String.valueOf(page));
	}

	public static JSONObject UserConsumeCheck(Context context, String logid, String bizid, String bizpass) throws IOException, JSONException {
		// bizpass goes in the POST body. Unlike UserReg, exceptions propagate to the caller.
		return post(context, ApiConfig.urlUserConsumeCheck, "logid", logid, "bizid", bizid, "bizpass", bizpass);
	}

	public static JSONObject UserConsumeDetail(Context context, String logid) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserConsumeDetail, "logid", logid);
	}

	public static JSONObject UserConsumeList(Context context, String ischeck, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserConsumeList, "ischeck", ischeck, "pageindex", String.valueOf(page));
	}

	public static JSONObject UserConsumePost(Context context, String moneytotal, String pointpay, String biztag) throws IOException, JSONException {
		// The amounts are sent as given strings in the query string.
		return get(context, ApiConfig.urlUserConsumePost, "moneytotal", moneytotal, "pointpay", pointpay, "biztag", biztag);
	}

	public static JSONObject UserCouponCheck(Context context, String logid, String bizid, String bizpass) throws IOException, JSONException {
		// Uses the same body fields as UserConsumeCheck on a different endpoint.
		return post(context, ApiConfig.urlUserCouponCheck, "logid", logid, "bizid", bizid, "bizpass", bizpass);
	}

	public static JSONObject UserCouponDetail(Context context, String logid) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserCouponDetail, "logid", logid);
	}

	public static JSONObject UserCouponList(Context context, String isget, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserCouponList, "isget", isget, "pageindex", String.valueOf(page));
	}

	public static JSONObject UserExchangeDetail(Context context, String logid) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserIchangeDetail, "logid", logid);
	}

	public static JSONObject UserExchangeList(Context context, String isget, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserIchangeList, "isget", isget, "pageindex", String.valueOf(page));
	}

	public static JSONObject ExchangeConfirm(Context context, String logid, String bizid, String bizpass) throws IOException, JSONException {
		// logid, bizid and bizpass in the body, the same shape as the other confirm calls.
		return post(context, ApiConfig.urlUserIchangeConfirm, "logid", logid, "bizid", bizid, "bizpass", bizpass);
	}

	public static JSONObject UserInviteList(Context context, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserInviteList, "pageindex", String.valueOf(page));
	}

	public static JSONObject UserMessageDetail(Context context, String id) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserMessageDetail, "id", id);
	}

	public static JSONObject UserMessageList(Context context, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserMessageList, "pageindex", String.valueOf(page));
	}

	public static JSONObject UserMessageReply(Context context, String acceptmobile, String content) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserMessageReply, "acceptmobile", acceptmobile, "content", content);
	}

	public static JSONObject UserPointDetail(Context context) throws IOException, JSONException {
		return get(context, ApiConfig.urlGetUserPointDetail);
	}

	public static JSONObject UserPointList(Context context, String ptype, int gettype, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserPoint_List, "ptype", ptype, "gettype", String.valueOf(gettype), "pageindex", String.valueOf(page));
	}

	public static JSONObject UserPointToAmount(Context context, String userpass, int pay) throws IOException, JSONException {
		// userpass and pay go in the POST body. Example: pay 100 gives a body of
		// "userpass=…&pay=100".
		return post(context, ApiConfig.urlUserPointToAmount, "userpass", userpass, "pay", String.valueOf(pay));
	}

	public static JSONObject UserPrizeConfirm(Context context, String logid, String bizid, String bizpass) throws IOException, JSONException {
		// The same body shape as ExchangeConfirm.
		return post(context, ApiConfig.urlUserPrizeConfirm, "logid", logid, "bizid", bizid, "bizpass", bizpass);
	}

	public static JSONObject UserPrizeDetail(Context context, String logid) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserPrizeDetail, "logid", logid);
	}

	public static JSONObject UserPrizeList(Context context, String isget, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserPrizeList, "isget", isget, "pageindex", String.valueOf(page));
	}

	public static JSONObject UserRechargeAdd(Context context, String paymobile, String userpass, int pay) throws IOException, JSONException {
		// Three body fields; pay is turned into a decimal string first.
		return post(context, ApiConfig.urlUserRecharge_Add, "paymobile", paymobile, "userpass", userpass, "pay", String.valueOf(pay));
	}

	public static JSONObject UserRechargeList(Context context, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserRecharge_List, "pageindex", String.valueOf(page));
	}

	public static JSONObject UserTelProductList(Context context, String isget, int page) throws IOException, JSONException {
		return get(context, ApiConfig.urlUserTelProductList, "isget", isget, "pageindex", String.valueOf(page));
	}

	public static JSONObject AppParams(Context context, String pagename) throws IOException, JSONException {
		// InitAppParamsTask calls this with a page's name, and the reply's pagetips field becomes
		// that page's tip.
		return get(context, ApiConfig.urlAppParams, "pagename", pagename);
	}

	public static JSONObject SubSiteCheck(Context context, String lat, String lng) throws IOException, JSONException {
		// locate passes the latitude and longitude strings as lat and lng; the reply's subsiteid
		// and cityname are read there.
		return get(context, ApiConfig.urlSubSiteCheck, "lat", lat, "lng", lng);
	}
}

// Part of the stand-in backend (see StubServer): the paths that the account and More screens call.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import static stubserver.StubServer.data;
import static stubserver.StubServer.find;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.route;

class AccountApi {
	/** Lists are served in pages of this size. */
	static final int PAGESIZE = 5;

	static void register() {
		route("isuser.ashx", req -> reply(user(req.get("mobile")) == null ? "0" : "1", ""));
		// Test numbers use the code made on the phone ("99"); other numbers get it by SMS ("1").
		route("get_local_vcode.ashx", req -> {
			String mobile = req.get("mobile");
			if (!mobile.matches("1[3-9]\\d{9}")) {
				return reply("0", "手机号码不正确");
			}
			if (localVcode(mobile)) {
				return reply("99", "");
			}
			return reply("1", "验证码已发送，请注意查收短信");
		});
		// Sends the phone's own code (vcode, Base64) to the mobile by SMS, at most smsdaylimit a day.
		route("smsservice.ashx", req -> {
			String mobile = req.get("mobile");
			if (!req.get("type").equals("vcode") || !mobile.matches("1[3-9]\\d{9}") || req.get("vcode").isEmpty()) {
				return reply("0", "短信发送失败");
			}
			if (localVcode(mobile)) {
				return reply("99", "");
			}
			JSONArray log = account().getJSONArray("smslog");
			int sent = 0;
			for (int i = 0; i < log.length(); i++) {
				JSONObject sms = log.getJSONObject(i);
				sent += sms.getString("mobile").equals(mobile) && sms.getString("date").equals(today()) ? 1 : 0;
			}
			if (sent >= account().getInt("smsdaylimit")) {
				return reply("0", "今日短信发送次数已达上限");
			}
			String code = new String(Base64.getDecoder().decode(req.get("vcode")), "UTF-8");
			// No SMS goes out here: the message is only appended to the account's smslog, which
			// the daily-limit count above also reads, whereas a real SMS service would deliver it
			// to the phone.
			log.put(new JSONObject().put("mobile", mobile).put("date", today())
					.put("content", "您的验证码是" + code + "，请勿告诉他人。"));
			return reply("1", "验证码已发送至" + mobile);
		});
		// Login by mobile after the code check on the phone; a new mobile is registered on the way.
		route("userlogin_fb.ashx", req -> {
			String mobile = req.get("mobile");
			if (!mobile.matches("1[3-9]\\d{9}")) {
				return reply("0", "手机号码不正确");
			}
			JSONObject user = user(mobile);
			if (user == null) {
				user = newUser(mobile, "", "", "");
			}
			return reply("1", "").put("userid", user.getString("id")).put("useraddress", user.getString("address"))
					.put("usertags", user.getString("tags")).put("avatar", user.getString("avatar"));
		});
		route("userreg.ashx", req -> {
			String mobile = req.get("mobile"), invite = req.get("invite");
			if (!mobile.matches("1[3-9]\\d{9}") || req.get("pass").isEmpty()) {
				return reply("0", "手机号码或密码不正确");
			}
			if (user(mobile) != null) {
				return reply("0", "该手机号码已经注册过了");
			}
			JSONObject inviter = invite.isEmpty() ? null : user(invite);
			if (!invite.isEmpty() && (inviter == null || invite.equals(mobile))) {
				return reply("0", "邀请人不存在");
			}
			JSONObject user = newUser(mobile, req.get("pass"), invite, req.get("biztag"));
			if (inviter != null) {
				inviter.put("point", String.valueOf(StubServer.points(inviter) + account().getInt("invitepoint")));
			}
			return reply("1", "注册成功，赠送" + account().getInt("regpoint") + "铜板").put("uid", user.getString("id"));
		});
		route("userfindpass.ashx", req -> {
			JSONObject user = user(req.get("mobile"));
			if (user == null) {
				return reply("0", "该手机号码尚未注册");
			}
			if (req.get("pass").isEmpty()) {
				return reply("0", "密码不能为空");
			}
			user.put("pass", req.get("pass"));
			return reply("1", "密码修改成功").put("uid", user.getString("id"));
		});
		// The profile pages at www.shop.example: read by uid; written with the API password, found by mobile.
		route("userinfo.ashx", req -> {
			JSONObject user = find(data.getJSONArray("users"), "id", req.get("uid"));
			if (user == null) {
				return reply("0", "用户不存在");
			}
			return reply("1", "").put("username", user.getString("mobile")).put("nickname", user.getString("name"))
					.put("mobile", user.getString("tel")).put("address", user.getString("address"))
					.put("sex", user.getString("sex")).put("birthday", user.getString("birthday"))
					.put("avatar", user.getString("avatar"));
		});
		route("userinfo_post.ashx", req -> {
			JSONObject user = user(req.get("umobile"));
			if (!req.get("pwd").equals(account().getString("apipwd")) || user == null) {
				return reply("0", "会员不存在");
			}
			if (req.get("Mobile").trim().isEmpty() || req.get("Address").trim().isEmpty()) {
				return reply("0", "电话和地址不能为空");
			}
			user.put("name", req.get("NickName")).put("sex", req.get("Sex")).put("birthday", req.get("Birthday").trim())
					.put("tel", req.get("Mobile")).put("address", req.get("Address"));
			return reply("1", "资料保存成功");
		});
		// The avatar arrives as line-broken Base64 of a JPEG; it is served back from the upload folder.
		route("userheadpic_upload.ashx", req -> {
			JSONObject user = req.user();
			if (user == null) {
				return reply("0", "请先登录");
			}
			byte[] jpeg = Base64.getMimeDecoder().decode(req.get("pic"));
			if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
				return reply("0", "图片格式不正确");
			}
			String avatar = "http://www.appservice.example/upload/avatar/" + user.getString("id") + "_"
					+ StubServer.md5(req.get("pic")).substring(0, 8) + ".jpg";
			user.put("avatar", avatar);
			return reply("1", "头像上传成功").put("avatar", avatar);
		});
		route("feedback_add.ashx", req -> {
			JSONObject user = req.user();
			if (user == null) {
				return reply("0", "请先登录");
			}
			if (req.get("content").trim().isEmpty() || req.get("mobile").trim().isEmpty()) {
				return reply("0", "请填写反馈内容和联系电话");
			}
			JSONArray all = account().getJSONArray("feedbacks");
			all.put(new JSONObject().put("id", String.valueOf(nextId(all, "id"))).put("uid", user.getString("id"))
					.put("mobile", req.get("mobile")).put("content", req.get("content"))
					.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
					.put("replycontent", "").put("replytime", ""));
			return reply("1", "感谢您的反馈，我们会尽快回复");
		});
		// The user's feedback, newest first.
		route("feedback_list.ashx", req -> {
			JSONObject user = req.user();
			if (user == null) {
				return reply("0", "请先登录");
			}
			JSONArray all = account().getJSONArray("feedbacks"), mine = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				if (all.getJSONObject(i).getString("uid").equals(user.getString("id"))) {
					mine.put(all.getJSONObject(i));
				}
			}
			return page(mine, req, PAGESIZE);
		});
		// type=faqclass: the FAQ classes, isnew = the id of the class's newest FAQ; type=faq: the FAQs of class
		// ptype, newest first (the shared "faqs" also serve the points screens).
		route("getfaqlist.ashx", req -> {
			JSONArray classes = account().getJSONArray("faqclasses"), faqs = data.getJSONArray("faqs");
			if (req.get("type").equals("faqclass")) {
				JSONArray list = new JSONArray();
				for (int i = 0; i < classes.length(); i++) {
					String id = classes.getJSONObject(i).getString("id"), newest = "";
					for (int j = 0; j < faqs.length(); j++) {
						newest = faqs.getJSONObject(j).getString("ptype").equals(id) ? faqs.getJSONObject(j).getString("id") : newest;
					}
					list.put(new JSONObject().put("id", id).put("title", classes.getJSONObject(i).getString("title"))
							.put("isnew", newest));
				}
				return page(list, req, 20);
			}
			if (!req.get("type").equals("faq")) {
				return reply("0", "类型不正确");
			}
			JSONObject cls = find(classes, "id", req.get("ptype"));
			JSONArray list = new JSONArray();
			for (int i = faqs.length() - 1; i >= 0; i--) {
				if (faqs.getJSONObject(i).getString("ptype").equals(req.get("ptype"))) {
					list.put(faqs.getJSONObject(i));
				}
			}
			return page(list, req, PAGESIZE).put("typename", cls == null ? "" : cls.getString("title"));
		});
	}

	static JSONObject account() throws Exception {
		return data.getJSONObject("account");
	}

	static JSONObject user(String mobile) throws Exception {
		return mobile.isEmpty() ? null : find(data.getJSONArray("users"), "mobile", mobile);
	}

	static boolean localVcode(String mobile) throws Exception {
		JSONArray list = account().getJSONArray("localvcodemobiles");
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(mobile)) {
				return true;
			}
		}
		return false;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A new user with the registration gift of points; the birthday starts as the day of registration. */
	static JSONObject newUser(String mobile, String pass, String invite, String biztag) throws Exception {
		JSONArray users = data.getJSONArray("users");
		JSONObject user = new JSONObject().put("id", String.valueOf(nextId(users, "id"))).put("mobile", mobile)
				.put("pass", pass).put("name", "").put("sex", "保密").put("birthday", today()).put("avatar", "")
				.put("address", "").put("tags", "").put("point", String.valueOf(account().getInt("regpoint")))
				.put("amount", "0").put("lastlogin", "").put("invite", invite).put("biztag", biztag).put("tel", "");
		users.put(user);
		return user;
	}
}

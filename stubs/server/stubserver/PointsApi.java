// Part of the stand-in backend (see StubServer): the paths that points, coins and orders call.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stubserver.StubServer.data;
import static stubserver.StubServer.find;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.points;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.route;
import static stubserver.StubServer.user;
import static stubserver.StubServer.now;
import static stubserver.StubServer.list;

class PointsApi {

	static void register() {
		// 积分汇总：总数、收入支出合计，按类别的合计
		user("userpoint_detail.ashx", (req, user) -> {
			int in = 0, out = 0;
			JSONArray inlist = new JSONArray(), outlist = new JSONArray(), types = cfg().getJSONArray("gettypes");
			for (int i = 0; i < types.length(); i++) {
				JSONObject type = types.getJSONObject(i);
				int sum = 0;
				for (JSONObject log : mine("pointlogs", user)) {
					if (log.getString("gettype").equals(type.getString("type"))) {
						sum += log.getInt("value");
					}
				}
				boolean isIn = type.getString("ptype").equals("in");
				(isIn ? inlist : outlist).put(new JSONObject().put("type", type.getString("type"))
						.put("value", type.getString("name") + "：" + Math.abs(sum)));
			}
			for (JSONObject log : mine("pointlogs", user)) {
				int v = log.getInt("value");
				if (v > 0) {
					in += v;
				} else {
					out -= v;
				}
			}
			return reply("1", "").put("pointcount", user.getString("point")).put("point_in", String.valueOf(in))
					.put("point_out", String.valueOf(out)).put("inlist", inlist).put("outlist", outlist);
		});
		// 积分明细：ptype为in/out（空为全部），gettype为-1时不限类别
		user("userpoint_list.ashx", (req, user) -> {
			JSONArray list = new JSONArray();
			for (JSONObject log : mine("pointlogs", user)) {
				int v = log.getInt("value");
				if ((req.get("ptype").equals("in") && v <= 0) || (req.get("ptype").equals("out") && v > 0)
						|| (req.getInt("gettype", -1) != -1 && req.getInt("gettype", -1) != log.getInt("gettype"))) {
					continue;
				}
				list.put(new JSONObject().put("value", String.valueOf(v)).put("remark", log.getString("remark"))
						.put("addtime", log.getString("addtime")));
			}
			return page(list, req);
		});
		// 铜板兑换金币
		user("userpointtoamount.ashx", (req, user) -> {
			int pay = req.getInt("pay", 0);
			JSONObject error = checkPay(req, user, pay);
			if (error != null) {
				return error;
			}
			int coins = pay / cfg().getInt("pointpercoin");
			user.put("point", String.valueOf(points(user) - pay));
			user.put("amount", String.valueOf(Integer.parseInt(user.getString("amount")) + coins));
			addPointLog(user, -pay, "11", "兑换" + coins + "金币");
			JSONArray amounts = cfg().getJSONArray("amountlogs");
			amounts.put(new JSONObject().put("id", String.valueOf(nextId(amounts, "id"))).put("uid", user.getString("id"))
					.put("amount", String.valueOf(coins)).put("biz_type", "1").put("bizname", "")
					.put("remark", "铜板兑换金币").put("addtime", now()));
			return reply("1", "兑换成功，获得" + coins + "金币");
		});
		// 金币明细：ptype为in（收入）或out（支出，biz_type为0）
		user("useramount_list.ashx", (req, user) -> {
			JSONArray list = new JSONArray();
			for (JSONObject log : mine("amountlogs", user)) {
				boolean out = log.getString("biz_type").equals("0");
				if ((req.get("ptype").equals("in") && out) || (req.get("ptype").equals("out") && !out)) {
					continue;
				}
				list.put(log);
			}
			return page(list, req);
		});
		// 铜板充话费：扣铜板，记下待处理的充值
		user("userrecharge_add.ashx", (req, user) -> {
			int pay = req.getInt("pay", 0);
			if (!req.get("paymobile").matches("^1[3-9]\\d{9}$")) {
				return reply("0", "手机号不正确");
			}
			JSONObject error = checkPay(req, user, pay);
			if (error != null) {
				return error;
			}
			user.put("point", String.valueOf(points(user) - pay));
			addPointLog(user, -pay, "12", "话费充值" + req.get("paymobile"));
			JSONArray recharges = cfg().getJSONArray("recharges");
			recharges.put(new JSONObject().put("id", String.valueOf(nextId(recharges, "id"))).put("uid", user.getString("id"))
					.put("mobile", req.get("paymobile")).put("point", String.valueOf(pay)).put("isrecharge", "False")
					.put("addtime", now()));
			return reply("1", "充值申请已提交，请等待到账");
		});
		user("userrecharge_list.ashx", (req, user) -> page(array(mine("recharges", user)), req));
		// 我邀请的好友：注册时填了我的手机号的用户
		user("userinvitelist.ashx", (req, user) -> {
			JSONArray users = data.getJSONArray("users"), list = new JSONArray();
			for (int i = users.length() - 1; i >= 0; i--) {
				JSONObject u = users.getJSONObject(i);
				if (u.optString("invite").equals(user.getString("mobile"))) {
					String mobile = u.getString("mobile");
					list.put(new JSONObject().put("avatar", u.optString("avatar")).put("upoint", cfg().getString("invitepoint"))
							.put("uname", mobile.substring(0, 3) + "****" + mobile.substring(7)).put("uname_true", mobile)
							.put("addtime", u.optString("regtime")));
				}
			}
			return page(list, req).put("myinvite", user.getString("mobile")).put("myinvite_true", user.getString("mobile"));
		});
		// 我的消息：收到的和发出的
		user("usermessage_list.ashx", (req, user) -> {
			JSONArray list = new JSONArray();
			for (JSONObject m : messages(user)) {
				list.put(new JSONObject().put("id", m.getString("id")).put("is_read", m.getString("is_read"))
						.put("post_time", m.getString("post_time")).put("post_user_name", sender(m))
						.put("title", m.getString("title")).put("type", m.getString("type")));
			}
			return page(list, req);
		});
		// 消息详情：收件人看过即为已读
		user("usermessage_detail.ashx", (req, user) -> {
			for (JSONObject m : messages(user)) {
				if (m.getString("id").equals(req.get("id"))) {
					if (m.getString("touid").equals(user.getString("id"))) {
						m.put("is_read", "1");
					}
					return reply("1", "").put("post_user_name", sender(m)).put("post_time", m.getString("post_time"))
							.put("content", m.getString("content")).put("type", m.getString("type"));
				}
			}
			return reply("0", "消息不存在");
		});
		user("usermessage_reply.ashx", (req, user) -> {
			JSONObject to = find(data.getJSONArray("users"), "mobile", req.get("acceptmobile"));
			String content = req.get("content").trim();
			if (to == null) {
				return reply("0", "接收人不存在");
			}
			if (to == user) {
				return reply("0", "不能给自己发消息");
			}
			if (content.isEmpty()) {
				return reply("0", "消息内容不能为空");
			}
			content = content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			JSONArray messages = cfg().getJSONArray("messages");
			messages.put(new JSONObject().put("id", String.valueOf(nextId(messages, "id"))).put("fromuid", user.getString("id"))
					.put("touid", to.getString("id")).put("title", content.length() > 20 ? content.substring(0, 20) + "…" : content)
					.put("content", content).put("post_time", now()).put("is_read", "0").put("type", "0"));
			return reply("1", "消息已发送");
		});
		// 按输入的号码前缀找用户手机号：[输入, [手机号…]]
		route("get_usermobile.ashx", req -> {
			JSONArray users = data.getJSONArray("users"), mobiles = new JSONArray();
			for (int i = 0; i < users.length(); i++) {
				String mobile = users.getJSONObject(i).getString("mobile");
				if (!req.get("mobile").isEmpty() && mobile.startsWith(req.get("mobile"))) {
					mobiles.put(mobile);
				}
			}
			return new JSONArray().put(req.get("mobile")).put(mobiles);
		});
		// 奖品
		user("user_prize_list.ashx", (req, user) -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : filter(mine("prizes", user), "isget", req.get("isget"))) {
				list.put(new JSONObject().put("prizeid", p.getString("prizeid")).put("prizename", p.getString("prizename"))
						.put("id", p.getString("id")).put("isget", p.getString("isget"))
						.put("isgetstr", p.getString("isget").equals("1") ? "已领取" : "未领取").put("addtime", p.getString("addtime")));
			}
			return page(list, req);
		});
		user("user_prize_detail.ashx", (req, user) -> {
			JSONObject p = record("prizes", user, req);
			if (p == null) {
				return reply("0", "记录不存在");
			}
			JSONObject biz = merchant(p);
			return reply("1", "").put("isget", p.getString("isget")).put("bizid", p.getString("bizid"))
					.put("bizname", biz.getString("title")).put("list", new JSONArray()
							.put(row("奖品", p.getString("prizename"))).put(row("中奖时间", p.getString("addtime")))
							.put(row("领取地址", biz.getString("address"))));
		});
		user("user_prize_confirm.ashx", (req, user) -> confirm("prizes", user, req, "isget", "0", "1", "领取成功"));
		// 优惠券
		user("usercoupon_list.ashx", (req, user) -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : mine("coupons", user)) {
				JSONObject type = find(cfg().getJSONArray("coupontypes"), "id", c.getString("couponid"));
				String used = c.getString("used").equals("1") ? "True" : "False";
				if (!matches(used, req.get("isget"))) {
					continue;
				}
				list.put(new JSONObject().put("couponid", type.getString("id")).put("couponname", type.getString("title"))
						.put("id", c.getString("id")).put("isget", used).put("isgetstr", used.equals("True") ? "已使用" : "未使用")
						.put("bizname", merchant(type).getString("title")).put("addtime", c.getString("addtime")));
			}
			return page(list, req);
		});
		user("usercoupon_detail.ashx", (req, user) -> {
			JSONObject c = record("coupons", user, req);
			if (c == null) {
				return reply("0", "记录不存在");
			}
			JSONObject type = find(cfg().getJSONArray("coupontypes"), "id", c.getString("couponid"));
			return reply("1", "").put("ischeck", c.getString("used").equals("1") ? "True" : "False")
					.put("bizid", c.getString("bizid")).put("bizname", merchant(c).getString("title"))
					.put("title", type.getString("title")).put("pic", type.getString("pic")).put("explain", type.getString("explain"));
		});
		user("usercoupon_check.ashx", (req, user) -> confirm("coupons", user, req, "used", "0", "1", "优惠券已使用"));
		// 到店消费：列表、提交、详情、商家密码确认、确认状态
		user("userpoint_consume_list.ashx", (req, user) -> {
			JSONArray list = new JSONArray();
			double moneytotal = 0, moneypay = 0;
			int pointpay = 0;
			for (JSONObject c : mine("consumes", user)) {
				String checked = c.getString("ischeck").equals("1") ? "True" : "False";
				if (!matches(checked, req.get("ischeck"))) {
					continue;
				}
				moneytotal += Double.parseDouble(c.getString("moneytotal"));
				moneypay += Double.parseDouble(c.getString("moneypay"));
				pointpay += c.getInt("pointpay");
				list.put(new JSONObject().put("moneytotal", c.getString("moneytotal")).put("moneypay", c.getString("moneypay"))
						.put("pointpay", c.getString("pointpay")).put("id", c.getString("id")).put("ischeck", checked)
						.put("ischeckstr", checked.equals("True") ? "已确认" : "未确认").put("bizname", merchant(c).getString("title"))
						.put("addtime", c.getString("addtime")));
			}
			return page(list, req).put("moneytotal", money(moneytotal)).put("moneypay", money(moneypay))
					.put("pointpay", String.valueOf(pointpay));
		});
		// 铜板抵现：未给出抵扣铜板数时，按余额、消费金额和每日上限算出
		user("userpoint_consume_post.ashx", (req, user) -> {
			JSONObject biz = find(data.getJSONArray("merchants"), "tag", req.get("biztag"));
			double total;
			try {
				total = Double.parseDouble(req.get("moneytotal"));
			} catch (NumberFormatException e) {
				total = 0;
			}
			if (biz == null || !biz.getString("canconsume").equals("1")) {
				return reply("0", "该商家暂不支持铜板消费");
			}
			if (total <= 0) {
				return reply("0", "消费金额不正确");
			}
			int rate = cfg().getInt("pointperyuan"), most = (int) (total * rate);
			int pointpay = req.get("pointpay").isEmpty() ? Math.min(Math.min(points(user), most),
					data.getJSONObject("app").getInt("consumelimit")) : req.getInt("pointpay", -1);
			if (pointpay < 0 || pointpay > most) {
				return reply("0", "抵扣铜板数不正确");
			}
			if (pointpay > points(user)) {
				return reply("0", "铜板不足");
			}
			JSONArray consumes = cfg().getJSONArray("consumes");
			JSONObject c = new JSONObject().put("id", String.valueOf(nextId(consumes, "id"))).put("uid", user.getString("id"))
					.put("bizid", biz.getString("id")).put("moneytotal", money(total)).put("pointpay", String.valueOf(pointpay))
					.put("moneypay", money(total - (double) pointpay / rate)).put("validmethod", biz.getString("validmethod"))
					.put("ischeck", "0").put("addtime", now());
			JSONObject coupon = find(cfg().getJSONArray("coupontypes"), "bizid", biz.getString("id"));
			c.put("couponid", coupon == null ? "0" : coupon.getString("id"));
			consumes.put(c);
			return consumeDetail(c);
		});
		user("userpoint_consume_detail.ashx", (req, user) -> {
			JSONObject c = record("consumes", user, req);
			return c == null ? reply("0", "记录不存在") : consumeDetail(c);
		});
		StubServer.UserApi check = (req, user) -> {
			JSONObject c = record("consumes", user, req);
			if (c != null && c.getString("ischeck").equals("0") && c.getInt("pointpay") > points(user)) {
				return reply("0", "铜板不足");
			}
			JSONObject result = confirm("consumes", user, req, "ischeck", "0", "1", "消费已确认");
			if (result.getString("status").equals("1")) {
				settle(c, user);
			}
			return result;
		};
		user("userpoint_consume_check.ashx", check);
		// 商家用自己的应用扫用户的消费二维码（bizcheckconsume:bizid|logid），凭商家确认密码确认：同上
		route("biz_consume_check.ashx", req -> {
			JSONObject c = find(cfg().getJSONArray("consumes"), "id", req.get("logid"));
			JSONObject user = c == null ? null : find(data.getJSONArray("users"), "id", c.getString("uid"));
			return user == null ? reply("0", "记录不存在") : check.handle(req, user);
		});
		user("userpoint_consume_ischeck.ashx", (req, user) -> {
			JSONObject c = record("consumes", user, req);
			return reply(c != null && c.getString("ischeck").equals("1") ? "1" : "0", "");
		});
		// 话费记录
		user("usertelproduct_list.ashx", (req, user) -> {
			JSONArray list = new JSONArray();
			for (JSONObject t : mine("telproductlogs", user)) {
				if (matches(t.getString("isget"), req.get("isget"))) {
					list.put(new JSONObject(t.toString()).put("isgetstr", t.getString("isget").equals("True") ? "已到账" : "处理中"));
				}
			}
			return page(list, req);
		});
		// 兑换记录：isget 0未领取，1已领取，其他为已撤销；getmethod 1到商家凭密码领取，其他为快递
		user("userpoint_changlist.ashx", (req, user) -> {
			JSONArray list = new JSONArray();
			for (JSONObject e : filter(mine("exchangelogs", user), "isget", req.get("isget"))) {
				String isget = e.getString("isget");
				list.put(new JSONObject().put("goodsid", e.getString("goodsid")).put("goodstitle", goods(e))
						.put("id", e.getString("id")).put("isget", isget).put("point", e.getString("point"))
						.put("isgetstr", isget.equals("0") ? "未领取" : isget.equals("1") ? "已领取" : "已撤销")
						.put("addtime", e.getString("addtime")));
			}
			return page(list, req);
		});
		user("userpoint_changdetail.ashx", (req, user) -> {
			JSONObject e = record("exchangelogs", user, req);
			if (e == null) {
				return reply("0", "记录不存在");
			}
			JSONArray rows = new JSONArray().put(row("商品", goods(e))).put(row("使用铜板", e.getString("point")))
					.put(row("兑换时间", e.getString("addtime")));
			JSONObject express = express(e.getString("expressnum"), e.getString("expresscom"));
			if (!e.getString("getmethod").equals("1")) {
				rows.put(row("快递公司", e.getString("expresscom"))).put(row("运单号", e.getString("expressnum")));
			}
			return reply("1", "").put("isget", e.getString("isget")).put("bizid", e.getString("bizid"))
					.put("bizname", merchant(e) == null ? "" : merchant(e).getString("title")).put("getmethod", e.getString("getmethod"))
					.put("changedtips", e.getString("changedtips")).put("expresscom", e.getString("expresscom"))
					.put("expressnum", e.getString("expressnum"))
					.put("expressstate", express == null ? "待发货" : express.getString("state")).put("list", rows);
		});
		user("userpoint_changeconfirm.ashx", (req, user) -> confirm("exchangelogs", user, req, "isget", "0", "1", "领取成功"));
		// 物流详情
		route("express_detail.ashx", req -> {
			JSONObject e = express(req.get("ordernum"), req.get("express"));
			if (e == null) {
				return reply("0", "暂无物流信息");
			}
			return reply("1", "").put("expresscom", e.getString("com")).put("expressstate", e.getString("state"))
					.put("expressnum", e.getString("num")).put("expresstel", e.getString("tel")).put("list", e.getJSONArray("list"));
		});
	}

	private static JSONObject cfg() throws JSONException {
		return data.getJSONObject("points");
	}

	private static JSONObject page(JSONArray list, StubServer.Request req) throws JSONException {
		return StubServer.page(list, req, cfg().getInt("pagesize"));
	}

	private static JSONArray array(List<JSONObject> list) {
		return new JSONArray(list);
	}

	/** The user's records of a collection in the points block, newest first. */
	private static List<JSONObject> mine(String collection, JSONObject user) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : list(cfg().getJSONArray(collection))) {
			if (o.getString("uid").equals(user.getString("id"))) {
				list.add(o);
			}
		}
		Collections.reverse(list);
		return list;
	}

	/** Records whose key holds the value; an empty value keeps them all. */
	private static List<JSONObject> filter(List<JSONObject> list, String key, String value) throws JSONException {
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			if (value.isEmpty() || o.getString(key).equals(value)) {
				kept.add(o);
			}
		}
		return kept;
	}

	/** A "True"/"False" flag against a filter given as True/False or 1/0; empty keeps all. */
	private static boolean matches(String flag, String filter) {
		return filter.isEmpty() || flag.equals(filter.equals("1") ? "True" : filter.equals("0") ? "False" : filter);
	}

	/** The user's record named by the logid parameter. */
	private static JSONObject record(String collection, JSONObject user, StubServer.Request req) throws JSONException {
		for (JSONObject o : mine(collection, user)) {
			if (o.getString("id").equals(req.get("logid"))) {
				return o;
			}
		}
		return null;
	}

	/** A merchant confirms a record with its password: the flag goes from one value to the other. */
	private static JSONObject confirm(String collection, JSONObject user, StubServer.Request req, String key, String from,
			String to, String done) throws JSONException {
		JSONObject o = record(collection, user, req);
		if (o == null) {
			return reply("0", "记录不存在");
		}
		if (!o.getString("bizid").equals(req.get("bizid"))) {
			return reply("0", "该商家不能确认此记录");
		}
		if (!merchant(o).getString("bizpass").equals(req.get("bizpass"))) {
			return reply("0", "商家确认密码错误");
		}
		if (!o.getString(key).equals(from)) {
			return reply("0", "该记录已确认过了");
		}
		o.put(key, to);
		return reply("1", done);
	}

	/** The password, start amount and balance checks of a payment in points. */
	private static JSONObject checkPay(StubServer.Request req, JSONObject user, int pay) throws JSONException {
		if (!user.getString("pass").equals(req.get("userpass"))) {
			return reply("0", "密码错误");
		}
		if (pay < cfg().getInt("startpoint")) {
			return reply("0", "支付铜板不能小于" + cfg().getInt("startpoint"));
		}
		if (pay > points(user)) {
			return reply("0", "铜板不足");
		}
		return null;
	}

	static void addPointLog(JSONObject user, int value, String gettype, String remark) throws JSONException {
		JSONArray logs = cfg().getJSONArray("pointlogs");
		logs.put(new JSONObject().put("id", String.valueOf(nextId(logs, "id"))).put("uid", user.getString("id"))
				.put("value", String.valueOf(value)).put("gettype", gettype).put("remark", remark).put("addtime", now()));
	}

	/** Confirms a consume record: charges its points once, marks it confirmed, writes the point record and gives the merchant's coupon. */
	static void settle(JSONObject c, JSONObject user) throws JSONException {
		user.put("point", String.valueOf(points(user) - c.getInt("pointpay")));
		c.put("ischeck", "1");
		addPointLog(user, -c.getInt("pointpay"), "13", merchant(c).getString("title") + "消费");
		// 商家有礼券时，确认后送一张
		if (!c.getString("couponid").equals("0")) {
			JSONArray coupons = cfg().getJSONArray("coupons");
			coupons.put(new JSONObject().put("id", String.valueOf(nextId(coupons, "id"))).put("uid", user.getString("id"))
					.put("couponid", c.getString("couponid")).put("bizid", c.getString("bizid")).put("used", "0")
					.put("addtime", now()));
		}
	}

	private static JSONObject consumeDetail(JSONObject c) throws JSONException {
		return reply("1", "").put("ischeck", c.getString("ischeck")).put("logid", c.getString("id"))
				.put("couponid", c.getString("couponid")).put("validmethod", c.getString("validmethod"))
				.put("moneypay", c.getString("moneypay")).put("bizid", c.getString("bizid"))
				.put("bizname", merchant(c).getString("title")).put("list", new JSONArray()
						.put(row("消费金额", c.getString("moneytotal"))).put(row("铜板抵扣", c.getString("pointpay")))
						.put(row("消费时间", c.getString("addtime"))));
	}

	/** Messages that the user received or sent, newest first. */
	private static List<JSONObject> messages(JSONObject user) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : list(cfg().getJSONArray("messages"))) {
			if (m.getString("touid").equals(user.getString("id")) || m.getString("fromuid").equals(user.getString("id"))) {
				list.add(m);
			}
		}
		Collections.reverse(list);
		return list;
	}

	/** The sender's mobile, or the system's name. */
	private static String sender(JSONObject m) throws JSONException {
		JSONObject from = find(data.getJSONArray("users"), "id", m.getString("fromuid"));
		return from == null ? "系统消息" : from.getString("mobile");
	}

	private static JSONObject merchant(JSONObject o) throws JSONException {
		return find(data.getJSONArray("merchants"), "id", o.getString("bizid"));
	}

	private static String goods(JSONObject exchange) throws JSONException {
		JSONObject product = find(data.getJSONArray("products"), "id", exchange.getString("goodsid"));
		return product == null ? "" : product.getString("title");
	}

	private static JSONObject express(String num, String com) throws JSONException {
		for (JSONObject e : list(cfg().getJSONArray("expresses"))) {
			if (e.getString("num").equals(num) && e.getString("com").equals(com)) {
				return e;
			}
		}
		return null;
	}

	private static JSONObject row(String title, String value) throws JSONException {
		return new JSONObject().put("title", title).put("value", value);
	}

	private static String money(double value) {
		return value == Math.floor(value) ? String.valueOf((long) value) : String.format("%.2f", value);
	}

}

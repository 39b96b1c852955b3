// Part of the stand-in backend (see StubServer): the paths that the exchange mall and the order
// confirmation screen call.
// Products are the shared "products" collection; classes, comments, phone-credit goods and the page
// admins are in the "exchange" block. A redeem lowers stock, charges the user's points and adds a record
// to the user's exchange list ("points"."exchangelogs"); a merchant payment confirmed there adds a record to
// "points"."consumes" and confirms it at once (PointsApi.settle); a phone-credit grab marks the goods as bought by the user
// and adds a record to "points"."telproductlogs".
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

class ExchangeApi {

	static void register() {
		// 商城首页：4格推荐商品、排行、一级分类
		route("ichange_index.ashx", req -> {
			JSONArray four = new JSONArray(), top = new JSONArray(), classes = new JSONArray();
			for (JSONObject p : products()) {
				if (p.optString("four").equals("1")) {
					four.put(new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"))
							.put("subtitle", p.getString("subtitle")).put("pic", p.getString("pic")));
				}
				if (p.optString("top").equals("1")) {
					top.put(row(p));
				}
			}
			for (JSONObject c : list(cfg().getJSONArray("classes"))) {
				if (c.getString("parentid").equals("0")) {
					classes.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
							.put("iconimg_url", c.getString("iconimg_url")));
				}
			}
			return reply("1", "").put("fourList", four).put("toplist", top).put("allClassList", classes);
		});
		// 分类（ptype为0时全部一级分类，否则该分类及其子分类）和铜板、排序的筛选项
		route("ichangeclass_list.ashx", req -> {
			JSONArray list = new JSONArray();
			String ptype = req.get("ptype").isEmpty() ? "0" : req.get("ptype");
			JSONObject chosen = find(cfg().getJSONArray("classes"), "id", ptype);
			if (chosen == null) {
				list.put(new JSONObject().put("id", "0").put("title", "全部").put("sub", new JSONArray()));
			} else {
				list.put(new JSONObject().put("id", ptype).put("title", chosen.getString("title")).put("sub", new JSONArray()));
			}
			for (JSONObject c : list(cfg().getJSONArray("classes"))) {
				if (c.getString("parentid").equals(chosen == null ? "0" : ptype)) {
					JSONArray sub = new JSONArray();
					for (JSONObject s : list(cfg().getJSONArray("classes"))) {
						if (s.getString("parentid").equals(c.getString("id"))) {
							sub.put(new JSONObject().put("parentid", c.getString("id")).put("id", s.getString("id"))
									.put("title", s.getString("title")));
						}
					}
					list.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title")).put("sub", sub));
				}
			}
			return reply("1", "").put("list", list).put("pointlist", cfg().getJSONArray("pointlist"))
					.put("orderlist", cfg().getJSONArray("orderlist"));
		});
		// 商品列表：分类（含子分类）、铜板区间"低-高"、排序，分页
		route("ichange_list.ashx", req -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			String[] range = req.get("point").split("-", -1);
			for (JSONObject p : products()) {
				int point = p.getInt("point");
				if (inClass(p, req.get("ptype")) && (range.length < 2
						|| ((range[0].isEmpty() || point >= Integer.parseInt(range[0]))
								&& (range[1].isEmpty() || point < Integer.parseInt(range[1]))))) {
					list.add(p);
				}
			}
			sort(list, req.get("orderby"));
			JSONArray rows = new JSONArray();
			for (JSONObject p : list) {
				rows.put(row(p));
			}
			return StubServer.page(rows, req, cfg().getInt("pagesize"));
		});
		// 搜索建议：标题含关键字的商品
		route("ichange_search_suggest.ashx", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : search(req.get("keyword"))) {
				list.put(new JSONObject().put("id", p.getString("id")).put("title", p.getString("title")));
			}
			return reply("1", "").put("list", list);
		});
		// 搜索结果
		route("ichange_list_fb.ashx", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : search(req.get("title"))) {
				list.put(row(p));
			}
			return reply("1", "").put("list", list);
		});
		route("ichange_detail.ashx", req -> {
			JSONObject p = product(req.get("proid"));
			if (p == null) {
				return reply("0", "商品不存在");
			}
			JSONObject user = req.user();
			JSONObject biz = find(data.getJSONArray("merchants"), "id", p.getString("bizid"));
			JSONArray banners = new JSONArray();
			for (int i = 0; i < p.getJSONArray("banners").length(); i++) {
				banners.put(new JSONObject().put("albums", p.getJSONArray("banners").getString(i)));
			}
			List<JSONObject> comments = comments(p.getString("id"));
			JSONObject out = row(p).put("status", "1").put("msg", "")
					.put("bizname", biz == null ? "" : biz.getString("title"))
					.put("biztag", biz == null ? "" : biz.getString("tag"))
					.put("biztel", biz == null ? "" : biz.getString("tel"))
					.put("ablumslist", join(p.getJSONArray("albums")))
					.put("zhaiyao", p.getString("zhaiyao")).put("linkurl", p.getString("linkurl"))
					.put("bannerpic", p.getString("bannerpic")).put("addtime", p.getString("addtime"))
					.put("getaddress", p.getString("getaddress")).put("unite", p.getString("unite"))
					.put("changelitmit", p.getString("changelitmit")).put("updateinput", p.getString("updateinput"))
					.put("attributelist", p.getJSONArray("attributes")).put("bannerpiclist", banners)
					.put("pageadmin", isAdmin(user) ? "1" : "0")
					.put("commenttips", comments.isEmpty() ? "快来发表第一条评论" : comments.get(0).getString("content"))
					.put("commentcount", String.valueOf(comments.size())).put("commentlist", "");
			return out;
		});
		// 兑换前检查数量：库存、限兑、铜板
		user("ichange_changecheck.ashx", (req, user) -> {
			JSONObject p = product(req.get("proid"));
			int num = req.getInt("num", 0);
			JSONObject error = check(p, null, user, num);
			if (error != null) {
				return error;
			}
			int point = p.getInt("point") * num;
			double cash = p.getDouble("cashpay") * num;
			return reply("1", "").put("zongjiaPoint", String.valueOf(point)).put("zongjia", money(cash))
					.put("tb", point > 0 ? "1" : "0").put("zfb", cash > 0 ? "1" : "0").put("isZfbPassword", "0")
					.put("updateinput", p.getString("updateinput"))
					.put("backpoint", String.valueOf(p.getInt("backpoint") * num));
		});
		// 确认兑换：扣库存和铜板，返还铜板，记入兑换记录
		user("ichange_post_fb_fb.ashx", (req, user) -> {
			JSONObject p = product(req.get("proid"));
			int num = req.getInt("num", 0);
			JSONObject attr = null;
			if (p != null && !req.get("attrid").equals("0")) {
				attr = find(p.getJSONArray("attributes"), "id", req.get("attrid"));
				if (attr == null) {
					return reply("0", "请选择商品属性");
				}
			}
			JSONObject error = check(p, attr, user, num);
			if (error != null) {
				return error;
			}
			JSONObject priced = attr == null ? p : attr;
			int point = priced.getInt("point") * num, back = p.getInt("backpoint") * num;
			double cash = p.getDouble("cashpay") * num;
			for (JSONObject o : attr == null ? new JSONObject[] { p } : new JSONObject[] { p, attr }) {
				o.put("stock", o.getInt("stock") - num).put("changedcount", o.getInt("changedcount") + num);
			}
			user.put("point", String.valueOf(points(user) - point + back));
			JSONArray logs = collection(data.getJSONObject("points"), "exchangelogs");
			boolean onsite = p.getString("method").equals("1");
			logs.put(new JSONObject().put("id", String.valueOf(nextId(logs, "id"))).put("uid", user.getString("id"))
					.put("goodsid", p.getString("id")).put("num", String.valueOf(num)).put("attrid", req.get("attrid"))
					.put("point", String.valueOf(point)).put("bizid", p.getString("bizid").isEmpty() ? "0" : p.getString("bizid"))
					.put("getmethod", onsite ? "1" : "2").put("isget", "0").put("expresscom", "").put("expressnum", "")
					.put("changedtips", onsite ? "请到" + p.getString("getaddress") + "领取" : "").put("addtime", now()));
			return reply("1", "兑换成功").put("point", String.valueOf(point)).put("cashpay", money(cash))
					.put("backpoint", String.valueOf(back));
		});
		// 确认商家消费（确认订单页，商家详情页算好的金额和铜板）：记入消费记录并当即确认（扣铜板、记入铜板明细）
		user("biz_offline_confirm.ashx", (req, user) -> {
			JSONObject m = find(data.getJSONArray("merchants"), "tag", req.get("biztag"));
			if (m == null || !m.getString("canconsume").equals("1")) {
				return reply("0", "该商家暂不支持铜板消费");
			}
			int amount = req.getInt("amount", 0), point = req.getInt("point", -1);
			double cash;
			try {
				cash = Double.parseDouble(req.get("cashpay"));
			} catch (NumberFormatException e) {
				cash = -1;
			}
			if (amount <= 0 || point < 0 || cash < 0) {
				return reply("0", "消费金额不正确");
			}
			if (point > points(user)) {
				return reply("0", "您的铜板数不够哦，继续努力");
			}
			JSONArray consumes = collection(data.getJSONObject("points"), "consumes");
			JSONObject c = new JSONObject().put("id", String.valueOf(nextId(consumes, "id"))).put("uid", user.getString("id"))
					.put("bizid", m.getString("id")).put("moneytotal", String.valueOf(amount))
					.put("pointpay", String.valueOf(point)).put("moneypay", money(cash)).put("validmethod", "input")
					.put("ischeck", "0").put("couponid", "0").put("addtime", now());
			consumes.put(c);
			PointsApi.settle(c, user);
			return reply("1", "支付成功").put("point", String.valueOf(point)).put("cashpay", money(cash))
					.put("backpoint", "0");
		});
		// 页面管理员审核/撤审文章：商品、资讯、商家动态的id不重叠，状态大于0为待审核；各有各的管理员
		user("ichange_admincheck.ashx", (req, user) -> {
			JSONObject earn = data.getJSONObject("earn"), a = product(req.get("id"));
			JSONArray admins = cfg().getJSONArray("admins");
			if (a == null && (a = find(earn.getJSONArray("news"), "id", req.get("id"))) != null) {
				admins = earn.getJSONArray("newsadmins");
			}
			if (a == null && (a = find(data.getJSONObject("biz").getJSONArray("news"), "id", req.get("id"))) != null) {
				admins = find(data.getJSONArray("merchants"), "id", a.getString("bizid")).getJSONArray("admins");
			}
			if (a == null || !admins.toString().contains("\"" + user.getString("id") + "\"")) {
				return reply("0", "您没有审核权限");
			}
			String key = a.has("prostatus") ? "prostatus" : "newsstatus";
			boolean pending = a.getInt(key) > 0;
			a.put(key, pending ? "0" : "1");
			return reply("1", pending ? "审核成功" : "撤审成功");
		});
		// 商品评论，新的在前
		route("ichange_comment_list.ashx", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : comments(req.get("proid"))) {
				JSONObject user = find(data.getJSONArray("users"), "id", c.getString("uid"));
				list.put(new JSONObject().put("id", c.getString("id")).put("content", c.getString("content"))
						.put("isgood", c.getString("isgood")).put("addtime", c.getString("addtime"))
						.put("useravatar", user.getString("avatar")).put("userid", user.getString("id"))
						.put("username", user.getString("name")).put("replylist", c.getJSONArray("replylist")));
			}
			return StubServer.page(list, req, cfg().getInt("commentpagesize"));
		});
		// 发表评论："0"为失败；图片、语音为分行的Base64
		user("ichange_comment_post.ashx", (req, user) -> {
			if (product(req.get("proid")) == null) {
				return reply("0", "商品不存在");
			}
			if (req.get("content").trim().isEmpty()) {
				return reply("0", "评论内容不能为空");
			}
			JSONArray all = cfg().getJSONArray("comments");
			all.put(new JSONObject().put("id", String.valueOf(nextId(all, "id"))).put("proid", req.get("proid"))
					.put("uid", user.getString("id")).put("content", req.get("content")).put("isgood", "0")
					.put("addtime", now()).put("replylist", new JSONArray()).put("pic", req.get("pic")).put("audio", req.get("audio")));
			return reply("1", "评论成功");
		});
		// 话费：列表标出本人已抢到的
		route("telproduct_list.ashx", req -> {
			JSONObject user = req.user();
			JSONArray list = new JSONArray();
			for (JSONObject t : list(cfg().getJSONArray("telproducts"))) {
				list.put(new JSONObject(t, new String[] { "id", "proc_name", "point", "icon", "stock", "getcount",
						"proc_img", "explain", "changelimit" }).put("userchecked", bought(t, user) ? "1" : "0"));
			}
			return StubServer.page(list, req, cfg().getInt("pagesize"));
		});
		route("telproduct_detail.ashx", req -> {
			JSONObject t = find(cfg().getJSONArray("telproducts"), "id", req.get("proid"));
			if (t == null) {
				return reply("0", "商品不存在");
			}
			return reply("1", "").put("getcount", t.getString("getcount")).put("stock", t.getString("stock"))
					.put("isbuyed", bought(t, req.user()) ? "1" : "0").put("changedtips", t.getString("changedtips"));
		});
		// 分享后抢话费：每人一次，扣铜板，记入话费记录
		user("telproduct_post.ashx", (req, user) -> {
			JSONObject t = find(cfg().getJSONArray("telproducts"), "id", req.get("proid"));
			if (t == null) {
				return reply("0", "商品不存在");
			}
			if (bought(t, user)) {
				return reply("0", "您已经抢过了");
			}
			if (t.getInt("stock") <= 0) {
				return reply("0", "库存不足，无法兑换");
			}
			if (points(user) < t.getInt("point")) {
				return reply("0", "您的铜板数不够哦，继续努力");
			}
			t.put("stock", String.valueOf(t.getInt("stock") - 1)).put("getcount", String.valueOf(t.getInt("getcount") + 1));
			t.getJSONArray("buyers").put(user.getString("id"));
			user.put("point", String.valueOf(points(user) - t.getInt("point")));
			JSONArray logs = collection(data.getJSONObject("points"), "telproductlogs");
			logs.put(new JSONObject().put("id", String.valueOf(nextId(logs, "id"))).put("uid", user.getString("id"))
					.put("protitle", t.getString("proc_name")).put("content", "").put("point", t.getString("point"))
					.put("isget", "False").put("addtime", now()));
			return reply("1", "抢购成功，话费将充值到您的手机");
		});
	}

	private static JSONObject cfg() throws JSONException {
		return data.getJSONObject("exchange");
	}

	private static List<JSONObject> products() throws JSONException {
		return list(data.getJSONArray("products"));
	}

	private static JSONObject product(String id) throws JSONException {
		return find(data.getJSONArray("products"), "id", id);
	}

	/** A product as the lists show it. */
	private static JSONObject row(JSONObject p) throws JSONException {
		return new JSONObject(p, new String[] { "id", "title", "subtitle", "pic", "point", "cashpay", "stock",
				"changedcount", "method", "istag", "prostatus" })
				.put("validCount", p.getString("stock")).put("havetao", p.getDouble("cashpay") > 0 ? "1" : "0");
	}

	/** The product is in the class or in one of its sub-classes; "0" or "" is every class. */
	private static boolean inClass(JSONObject p, String ptype) throws JSONException {
		if (ptype.isEmpty() || ptype.equals("0") || p.getString("classid").equals(ptype)) {
			return true;
		}
		JSONObject c = find(cfg().getJSONArray("classes"), "id", p.getString("classid"));
		return c != null && c.getString("parentid").equals(ptype);
	}

	private static void sort(List<JSONObject> list, final String orderby) {
		Comparator<JSONObject> by;
		if (orderby.equals("point_asc")) {
			by = Comparator.comparingInt(p -> p.optInt("point"));
		} else if (orderby.equals("point_desc")) {
			by = Comparator.comparingInt((JSONObject p) -> p.optInt("point")).reversed();
		} else if (orderby.equals("hot")) {
			by = Comparator.comparingInt((JSONObject p) -> p.optInt("changedcount")).reversed();
		} else if (orderby.equals("new")) {
			by = Comparator.comparing((JSONObject p) -> p.optString("addtime")).reversed();
		} else {
			return;
		}
		Collections.sort(list, by);
	}

	private static List<JSONObject> search(String keyword) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : products()) {
			if (!keyword.trim().isEmpty() && p.getString("title").contains(keyword.trim())) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * Why the user cannot redeem num of the product (or of its attribute), or null: stock, the per-user
	 * limit over earlier redeems, and the points (unless the product lets the amount be entered).
	 */
	private static JSONObject check(JSONObject p, JSONObject attr, JSONObject user, int num) throws JSONException {
		if (p == null) {
			return reply("0", "商品不存在");
		}
		if (num < 1) {
			return reply("0", "兑换数量不正确");
		}
		JSONObject priced = attr == null ? p : attr;
		if (priced.getInt("stock") < num) {
			return reply("0", "兑换数量超出可用库存量了");
		}
		int limit = p.getInt("changelitmit");
		if (limit > 0) {
			int had = 0;
			for (JSONObject e : list(collection(data.getJSONObject("points"), "exchangelogs"))) {
				if (e.getString("uid").equals(user.getString("id")) && e.getString("goodsid").equals(p.getString("id"))) {
					had += e.optInt("num", 1);
				}
			}
			if (had + num > limit) {
				return reply("0", "每人限兑" + limit + p.getString("unite") + "，您已兑换" + had + p.getString("unite"));
			}
		}
		if (!p.getString("updateinput").equals("1") && priced.getInt("point") * num > points(user)) {
			return reply("0", "您的铜板数不够哦，继续努力");
		}
		return null;
	}

	private static boolean isAdmin(JSONObject user) throws JSONException {
		if (user == null) {
			return false;
		}
		JSONArray admins = cfg().getJSONArray("admins");
		for (int i = 0; i < admins.length(); i++) {
			if (admins.getString(i).equals(user.getString("id"))) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> comments(String proid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : list(cfg().getJSONArray("comments"))) {
			if (c.getString("proid").equals(proid)) {
				list.add(c);
			}
		}
		Collections.reverse(list);
		return list;
	}

	private static boolean bought(JSONObject t, JSONObject user) throws JSONException {
		JSONArray buyers = t.getJSONArray("buyers");
		for (int i = 0; user != null && i < buyers.length(); i++) {
			if (buyers.getString(i).equals(user.getString("id"))) {
				return true;
			}
		}
		return false;
	}

	/** The array under the key, made when the block has none yet. */
	private static JSONArray collection(JSONObject block, String key) throws JSONException {
		if (!block.has(key)) {
			block.put(key, new JSONArray());
		}
		return block.getJSONArray(key);
	}

	private static String join(JSONArray array) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			sb.append(i == 0 ? "" : "|").append(array.getString(i));
		}
		return sb.toString();
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}

}

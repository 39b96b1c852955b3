// Part of the stand-in backend (see StubServer): the paths that the merchant screens call.
// Merchants are the shared "merchants" collection; classes, filters, news, products and comments are
// in the "biz" block of data.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static stubserver.StubServer.data;
import static stubserver.StubServer.find;
import static stubserver.StubServer.html;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.page;
import static stubserver.StubServer.points;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.route;
import static stubserver.StubServer.now;

class BizApi {
	private static final String HOST = "http://www.appservice.example";
	/** 商家动态，由 getnews_list.ashx 在请求带 bizid 时回答（见 EarnApi） */
	static StubServer.Api news;

	static void register() {
		route("biz_classlist.ashx", req -> reply("1", "").put("list", cfg().getJSONArray("classes"))
				.put("speciallist", cfg().getJSONArray("specials")).put("orderlist", cfg().getJSONArray("orders")));
		// 商家列表：ptype为分类（大类含其小类），special为 consume/recommend，orderby为 click/addtime
		route("biz_list.ashx", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : merchants()) {
				if (inClass(m, req.get("ptype")) && special(m, req.get("special"))) {
					rows.add(m);
				}
			}
			String order = req.get("orderby");
			if (order.equals("click")) {
				Collections.sort(rows, (a, b) -> Integer.parseInt(b.optString("click")) - Integer.parseInt(a.optString("click")));
			} else if (order.equals("addtime")) {
				Collections.sort(rows, (a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
			}
			JSONArray list = new JSONArray();
			for (JSONObject m : rows) {
				list.put(row(m));
			}
			return page(list, req, cfg().getInt("pagesize"));
		});
		// 商家详情：每看一次人气加一
		route("biz_detail.ashx", req -> {
			JSONObject m = find(data.getJSONArray("merchants"), "tag", req.get("tag"));
			if (m == null) {
				return reply("0", "商家不存在");
			}
			m.put("click", String.valueOf(Integer.parseInt(m.getString("click")) + 1));
			JSONObject labels = cfg().getJSONObject("labels");
			String id = m.getString("id");
			JSONArray sublist = new JSONArray();
			for (JSONObject s : merchants()) {
				if (s.optString("parentid").equals(id)) {
					sublist.put(new JSONObject().put("title", s.getString("title")).put("tag", s.getString("tag")));
				}
			}
			JSONObject r = row(m).put("status", "1").put("msg", "").put("biztag", m.getString("tag"))
					.put("bizaddress", m.getString("address")).put("biztel", m.getString("tel"))
					.put("lat", m.optString("lat")).put("lng", m.optString("lng"))
					.put("detailurl", HOST + "/app_service/webapp/biz.aspx?tag=" + m.getString("tag") + "&show=detail")
					.put("banner", m.getString("pic")).put("focuslist", m.optJSONArray("focuslist") == null ? new JSONArray() : m.getJSONArray("focuslist"))
					.put("newslist", blocks(visibleNews(m, req), "news")).put("prolist", blocks(of("products", id), "product"))
					.put("sublist", sublist).put("funbtns", m.optJSONArray("funbtns") == null ? new JSONArray() : m.getJSONArray("funbtns"))
					.put("customemenu", m.optJSONArray("customemenu") == null ? new JSONArray() : m.getJSONArray("customemenu"))
					.put("commentaudiomax", m.optInt("commentaudiomax")).put("commentaudiotips", m.optString("commentaudiotips"))
					.put("pageadmin", isAdmin(m, req) ? "1" : "0");
			List<JSONObject> comments = of("comments", id);
			JSONArray commentlist = new JSONArray();
			for (int i = 0; i < comments.size() && i < 3; i++) {
				commentlist.put(comment(comments.get(i), m, req));
			}
			r.put("commentcount", String.valueOf(comments.size())).put("commentlist", commentlist);
			for (String key : new String[] { "sublistname", "remamenews", "remameproduct", "remamecontent", "commenttips" }) {
				r.put(key, labels.getString(key));
			}
			return r;
		});
		// 商家审核（管理员）：待审核(bizstatus 1)与已审核(0)互换
		route("biz_admincheck.ashx", req -> {
			JSONObject m = find(data.getJSONArray("merchants"), "id", req.get("id"));
			if (m == null) {
				return reply("0", "商家不存在");
			}
			if (!isAdmin(m, req)) {
				return reply("0", "没有审核权限");
			}
			boolean pending = Integer.parseInt(m.getString("bizstatus")) > 0;
			m.put("bizstatus", pending ? "0" : "1");
			return reply("1", pending ? "审核成功" : "撤审成功");
		});
		// 到店消费：按余额、消费金额和每日上限算出可抵扣的铜板，其余为现金
		route("biz_offline.ashx", req -> {
			JSONObject user = req.user();
			if (user == null) {
				return reply("0", "请先登录");
			}
			JSONObject m = find(data.getJSONArray("merchants"), "id", req.get("bizid"));
			if (m == null || !m.getString("canconsume").equals("1")) {
				return reply("0", "该商家暂不支持铜板消费");
			}
			int amount = req.getInt("amount", 0);
			if (amount <= 0) {
				return reply("0", "消费金额不正确");
			}
			int rate = cfg().getInt("pointperyuan");
			int point = Math.min(Math.min(points(user), amount * rate), data.getJSONObject("app").getInt("consumelimit"));
			double cash = amount - (double) point / rate;
			return reply("1", "").put("price", String.valueOf(amount)).put("point", String.valueOf(point))
					.put("cashpay", String.format("%.2f", cash)).put("isZhi", cash > 0 ? "1" : "0")
					.put("upoint", user.getString("point")).put("canconsume", m.getString("canconsume"));
		});
		// 商家动态：待审核的(newsstatus>0)只给管理员看
		news = req -> {
			JSONObject m = find(data.getJSONArray("merchants"), "id", req.get("bizid"));
			if (m == null) {
				return reply("0", "商家不存在");
			}
			JSONArray list = new JSONArray();
			for (JSONObject n : visibleNews(m, req)) {
				list.put(item(n, "news").put("newsstatus", n.getString("newsstatus")));
			}
			return page(list, req, cfg().getInt("pagesize")).put("ispageadmin", isAdmin(m, req) ? "1" : "0");
		};
		route("biz_product_list.ashx", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : of("products", req.get("bizid"))) {
				list.put(item(p, "product").put("price_market", p.getString("price_market"))
						.put("price_members", p.getString("price_members")));
			}
			return page(list, req, cfg().getInt("pagesize"));
		});
		// 商家或商品的网页（新闻、产品、商家页）
		html("biz_page.aspx", req -> {
			JSONObject o = find(cfg().getJSONArray(req.get("type").equals("news") ? "news" : "products"), "id", req.get("id"));
			return o == null ? null : new JSONObject().put("title", o.getString("title")).put("content", "<p>" + o.getString("zhaiyao") + "</p>");
		});
		html("biz.aspx", req -> {
			JSONObject m = find(data.getJSONArray("merchants"), "tag", req.get("tag"));
			return m == null ? null : new JSONObject().put("title", m.getString("title")).put("content", "<p>" + m.getString("zhaiyao")
					+ "</p><p>" + m.getString("address") + " <a href=\"tel://" + m.getString("tel") + "\">" + m.getString("tel") + "</a></p>");
		});
		// 评论列表：新的在前；isadmin表示看的人是不是这家商家的管理员
		route("biz_comment_list.ashx", req -> {
			JSONObject m = find(data.getJSONArray("merchants"), "id", req.get("bizid"));
			if (m == null) {
				return reply("0", "商家不存在");
			}
			JSONArray list = new JSONArray();
			for (JSONObject c : of("comments", m.getString("id"))) {
				list.put(comment(c, m, req));
			}
			return page(list, req, cfg().getInt("pagesize"));
		});
		// 评论管理（管理员）：del 删除，good 设为/取消精华
		route("biz_comment_oper.ashx", req -> {
			JSONObject m = find(data.getJSONArray("merchants"), "id", req.get("bizid"));
			JSONArray comments = cfg().getJSONArray("comments");
			JSONObject c = find(comments, "id", req.get("commentid"));
			if (m == null || c == null || !c.getString("bizid").equals(m.getString("id"))) {
				return reply("0", "评论不存在");
			}
			if (!isAdmin(m, req)) {
				return reply("0", "没有管理权限");
			}
			if (req.get("action").equals("del")) {
				for (int i = 0; i < comments.length(); i++) {
					if (comments.getJSONObject(i) == c) {
						comments.remove(i);
					}
				}
				return reply("1", "删除成功");
			}
			if (req.get("action").equals("good")) {
				boolean good = c.getString("isgood").equals("1");
				c.put("isgood", good ? "0" : "1");
				return reply("1", good ? "已取消精华" : "已设为精华");
			}
			return reply("0", "不支持的操作");
		});
		// 发表评论（replyid为0）或回复（管理员）；图片、语音为分行的Base64
		route("biz_comment_post.ashx", req -> {
			JSONObject user = req.user();
			if (user == null) {
				return reply("0", "请先登录");
			}
			JSONObject m = find(data.getJSONArray("merchants"), "id", req.get("bizid"));
			if (m == null) {
				return reply("0", "商家不存在");
			}
			String content = req.get("content").trim();
			if (content.isEmpty()) {
				return reply("0", "评论内容不能为空");
			}
			JSONArray comments = cfg().getJSONArray("comments");
			String replyid = req.get("replyid").isEmpty() ? "0" : req.get("replyid");
			if (!replyid.equals("0")) {
				JSONObject c = find(comments, "id", replyid);
				if (c == null || !c.getString("bizid").equals(m.getString("id"))) {
					return reply("0", "回复的评论不存在");
				}
				if (!isAdmin(m, req)) {
					return reply("0", "只有商家管理员可以回复");
				}
				c.getJSONArray("replylist").put(new JSONObject().put("replycontent", content).put("reply_time", now()));
				return reply("1", "回复成功");
			}
			Base64.Decoder mime = Base64.getMimeDecoder();
			String id = String.valueOf(nextId(comments, "id"));
			JSONObject site = find(data.getJSONArray("subsites"), "id", req.get("subsiteid"));
			JSONObject c = new JSONObject().put("id", id).put("bizid", m.getString("id")).put("userid", user.getString("id"))
					.put("content", content).put("city", site == null ? "" : site.getString("cityname")).put("isgood", "0")
					.put("addtime", now()).put("replylist", new JSONArray()).put("pic", "").put("audio", "");
			String file = HOST + "/app_service/usersapp/biz_comment_file.ashx?id=" + id + "&type=";
			if (!req.get("pic").isEmpty()) {
				c.put("picdata", Base64.getEncoder().encodeToString(mime.decode(req.get("pic")))).put("pic", file + "pic");
			}
			if (!req.get("audio").isEmpty()) {
				c.put("audiodata", Base64.getEncoder().encodeToString(mime.decode(req.get("audio")))).put("audio", file + "audio");
			}
			comments.put(c);
			return reply("1", "评论成功");
		});
		// 评论的图片、语音文件
		route("biz_comment_file.ashx", req -> {
			JSONObject c = find(cfg().getJSONArray("comments"), "id", req.get("id"));
			String key = req.get("type") + "data";
			return c == null || !c.has(key) ? new byte[0] : Base64.getDecoder().decode(c.getString(key));
		});
	}

	private static JSONObject cfg() throws JSONException {
		return data.getJSONObject("biz");
	}

	private static List<JSONObject> merchants() throws JSONException {
		JSONArray all = data.getJSONArray("merchants");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		Collections.sort(list, (a, b) -> Integer.parseInt(a.optString("id")) - Integer.parseInt(b.optString("id")));
		return list;
	}

	/** The objects of a biz collection that belong to a merchant, newest (highest id) first. */
	private static List<JSONObject> of(String collection, String bizid) throws JSONException {
		JSONArray all = cfg().getJSONArray(collection);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("bizid").equals(bizid)) {
				list.add(all.getJSONObject(i));
			}
		}
		Collections.sort(list, (a, b) -> Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id")));
		return list;
	}

	private static List<JSONObject> visibleNews(JSONObject m, StubServer.Request req) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject n : of("news", m.getString("id"))) {
			if (Integer.parseInt(n.getString("newsstatus")) == 0 || isAdmin(m, req)) {
				list.add(n);
			}
		}
		return list;
	}

	/** The empty class is every class; a class also holds its sub-classes (their parentid). */
	private static boolean inClass(JSONObject m, String ptype) throws JSONException {
		if (ptype.isEmpty() || m.getString("ptype").equals(ptype)) {
			return true;
		}
		JSONArray classes = cfg().getJSONArray("classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONArray sub = classes.getJSONObject(i).getJSONArray("sub");
			if (find(sub, "id", m.getString("ptype")) != null && find(sub, "parentid", ptype) != null) {
				return true;
			}
		}
		return false;
	}

	private static boolean special(JSONObject m, String special) throws JSONException {
		return special.isEmpty() || (special.equals("consume") && m.getString("canconsume").equals("1"))
				|| (special.equals("recommend") && m.getString("recommend").equals("1"));
	}

	private static boolean isAdmin(JSONObject m, StubServer.Request req) throws JSONException {
		JSONObject user = req.user();
		JSONArray admins = m.optJSONArray("admins");
		if (user == null || admins == null) {
			return false;
		}
		for (int i = 0; i < admins.length(); i++) {
			if (admins.getString(i).equals(user.getString("id"))) {
				return true;
			}
		}
		return false;
	}

	/** A merchant as a list row. */
	private static JSONObject row(JSONObject m) throws JSONException {
		JSONObject r = new JSONObject();
		for (String key : new String[] { "id", "tag", "title", "zhaiyao", "pic", "address", "canconsume", "addtime", "click",
				"linkurl", "tel", "bizstatus" }) {
			r.put(key, m.getString(key));
		}
		return r;
	}

	/** A news or product row of a list page. */
	private static JSONObject item(JSONObject o, String type) throws JSONException {
		return new JSONObject().put("id", o.getString("id")).put("title", o.getString("title")).put("pic", o.getString("pic"))
				.put("zhaiyao", o.getString("zhaiyao")).put("addtime", o.getString("addtime"))
				.put("pageurl", HOST + "/app_service/webapp/biz_page.aspx?type=" + type + "&id=" + o.getString("id"));
	}

	/** The first three news or products for the detail page's blocks, which show the summary as plain text. */
	private static JSONArray blocks(List<JSONObject> all, String type) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.size() && i < 3; i++) {
			JSONObject it = item(all.get(i), type);
			list.put(new JSONObject().put("title", it.getString("title")).put("zhaiyao", it.getString("zhaiyao").replaceAll("<[^>]*>", ""))
					.put("pic", it.getString("pic")).put("linkurl", it.getString("pageurl")));
		}
		return list;
	}

	private static JSONObject comment(JSONObject c, JSONObject m, StubServer.Request req) throws JSONException {
		JSONObject user = find(data.getJSONArray("users"), "id", c.getString("userid"));
		return new JSONObject().put("id", c.getString("id")).put("content", c.getString("content")).put("pic", c.getString("pic"))
				.put("audio", c.getString("audio")).put("city", c.getString("city")).put("isgood", c.getString("isgood"))
				.put("addtime", c.getString("addtime")).put("userid", c.getString("userid"))
				.put("username", user == null ? "" : user.getString("name")).put("useravatar", user == null ? "" : user.getString("avatar"))
				.put("isadmin", isAdmin(m, req) ? 1 : 0).put("replylist", c.getJSONArray("replylist"));
	}

}

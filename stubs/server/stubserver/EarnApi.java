// Part of the stand-in backend (see StubServer): the paths that earning and news call.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.StubServer.data;
import static stubserver.StubServer.find;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.points;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.route;
import static stubserver.StubServer.user;
import static stubserver.StubServer.now;

class EarnApi {

	static void register() {
		// 每日收取上限：今天还剩的次数由今天已收的记录算出
		user("userscollectionlimit.ashx", (req, user) -> {
			JSONObject lim = cfg().getJSONObject("limits");
			int inout = remainingAds(user), usercheck = remaining("usercheck", "signs", user);
			int newscheck = remaining("newscheck", "magazinepoints", user);
			return reply("1", "").put("adtext", "您现有" + user.getString("point") + "铜板，今天还可以收取" + inout + "次电话广告铜板")
					.put("out_point", lim.getString("out_point")).put("in_point", lim.getString("in_point"))
					.put("userscheck_point", lim.getString("userscheck_point"))
					.put("limit_inout", String.valueOf(inout)).put("limit_usercheck", String.valueOf(usercheck))
					.put("limit_newscheck", String.valueOf(newscheck)).put("limit_game", lim.getString("game"));
		});
		// 收取电话广告铜板：每条广告记录只能收一次；logid为0（记录还没上传）时新建一条已收的记录
		user("userpoint_add.ashx", (req, user) -> {
			JSONObject ad = find(data.getJSONArray("dmads"), "adid", req.get("adid"));
			if (!req.get("gettype").equals("1") || ad == null) {
				return reply("0", "广告不存在");
			}
			String point = req.get("point");
			if (point.equals("0") || !(point.equals(ad.getString("pointin")) || point.equals(ad.getString("pointout")))) {
				return reply("0", "铜板数不对");
			}
			if (remainingAds(user) <= 0) {
				return reply("0", "今天的广告铜板已经收满了");
			}
			JSONArray logs = data.getJSONArray("adlogs");
			JSONObject log;
			if (req.getInt("logid", 0) > 0) {
				log = find(logs, "logid", req.get("logid"));
				if (log == null || !log.getString("adid").equals(req.get("adid"))
						|| !(log.getString("uid").equals(user.getString("id")) || log.getString("uid").equals("0"))) {
					return reply("0", "广告记录不存在");
				}
				if (log.getString("credited").equals("1")) {
					return reply("0", "这条广告的铜板已经收取过了");
				}
			} else {
				log = new JSONObject().put("logid", String.valueOf(nextId(logs, "logid"))).put("adid", req.get("adid"));
				logs.put(log);
			}
			log.put("uid", user.getString("id")).put("credited", "1").put("point", point).put("addtime", now());
			addPoints(user, Integer.parseInt(point));
			return reply("1", "收取成功").put("point", point).put("pointcount", user.getString("point"));
		});
		// 摇一摇签到：每天一次，轮流给出签到广告
		user("getsigndm.ashx", (req, user) -> {
			if (remaining("usercheck", "signs", user) <= 0) {
				return reply("0", "今天已经签到过了，明天再来摇一摇吧");
			}
			JSONArray ads = cfg().getJSONArray("signads"), signs = cfg().getJSONArray("signs");
			JSONObject ad = ads.getJSONObject(mine(signs, user) % ads.length());
			signs.put(new JSONObject().put("uid", user.getString("id")).put("adid", ad.getString("id"))
					.put("point", ad.getString("point")).put("addtime", now()));
			addPoints(user, ad.getInt("point"));
			String msg = (ad.getString("isprize").equals("1") ? "恭喜中奖！" : "") + "签到成功，获得" + ad.getString("point") + "铜板";
			JSONObject item = new JSONObject();
			for (String key : new String[] { "adpic", "weburl", "webtel", "weburlname", "webtelname" }) {
				item.put(key, ad.getString(key));
			}
			return reply("1", msg).put("isprize", ad.getString("isprize")).put("point", ad.getString("point"))
					.put("list", new JSONArray().put(item));
		});
		route("game_list.ashx", req -> {
			JSONObject banner = cfg().getJSONObject("gamebanner");
			return page(cfg().getJSONArray("games"), req, "games").put("banner_img", banner.getString("img"))
					.put("banner_url", banner.getString("url"));
		});
		// 杂志列表：只列顶层杂志，subcount为其下的期数
		route("magazine_list.ashx", req -> {
			JSONArray all = cfg().getJSONArray("magazines"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (m.getString("parentid").equals("0")) {
					list.put(new JSONObject(m.toString()).put("subcount", issues(m).length()));
				}
			}
			return page(list, req, "magazines");
		});
		route("magazine_view.ashx", req -> {
			JSONObject m = find(cfg().getJSONArray("magazines"), "id", req.get("magazineid"));
			if (m == null) {
				return reply("0", "杂志不存在");
			}
			JSONObject reply = reply("1", "");
			for (String key : new String[] { "id", "title", "subtitle", "content", "pointcount", "istag", "linkurl",
					"shareurl", "bigpic", "pic", "pagesurl", "zhaiyao" }) {
				reply.put(key, m.getString(key));
			}
			JSONArray sublist = new JSONArray(), issues = issues(m);
			for (int i = 0; i < issues.length(); i++) {
				JSONObject s = issues.getJSONObject(i);
				sublist.put(new JSONObject().put("id", s.getString("id")).put("title", s.getString("title"))
						.put("pagesurl", s.getString("pagesurl")));
			}
			return reply.put("sublist", sublist);
		});
		// 打开杂志：记一次阅读；未登录时提示登录后才能赚铜板
		route("magazine_open.ashx", req -> {
			JSONObject m = find(cfg().getJSONArray("magazines"), "id", req.get("magazineid"));
			if (m == null) {
				return reply("0", "杂志不存在");
			}
			if (req.user() == null) {
				return reply("0", "登录后阅读杂志可以赚铜板");
			}
			m.put("readcount", String.valueOf(m.optInt("readcount") + 1));
			return reply("1", "");
		});
		// 杂志页积分：每页每人一次，每天有上限
		route("magazine_checkpoint.ashx", req -> {
			JSONObject user = req.user();
			JSONObject m = find(cfg().getJSONArray("magazines"), "id", req.get("magazineid"));
			if (user == null) {
				return reply("0", "请先登录");
			}
			String point = m == null ? "" : m.getJSONObject("pagepoints").optString(req.get("pageid"));
			if (point.isEmpty()) {
				return reply("0", "这一页没有铜板");
			}
			JSONArray got = cfg().getJSONArray("magazinepoints");
			for (int i = 0; i < got.length(); i++) {
				JSONObject g = got.getJSONObject(i);
				if (g.getString("uid").equals(user.getString("id")) && g.getString("magazineid").equals(req.get("magazineid"))
						&& g.getString("pageid").equals(req.get("pageid"))) {
					return reply("0", "这一页的铜板已经领过了");
				}
			}
			if (remaining("newscheck", "magazinepoints", user) <= 0) {
				return reply("0", "今天看杂志的铜板已经领完了");
			}
			got.put(new JSONObject().put("uid", user.getString("id")).put("magazineid", req.get("magazineid"))
					.put("pageid", req.get("pageid")).put("point", point).put("addtime", now()));
			addPoints(user, Integer.parseInt(point));
			return reply("1", "阅读奖励" + point + "铜板").put("point", point);
		});
		// 资讯列表：ptype为分类id（空或0为全部）；未审核的资讯只有管理员看得到；带bizid时为该商家的动态
		route("getnews_list.ashx", req -> {
			if (!req.get("bizid").isEmpty()) {
				return BizApi.news.handle(req);
			}
			JSONObject user = req.user();
			boolean admin = user != null && cfg().getJSONArray("newsadmins").toString().contains("\"" + user.getString("id") + "\"");
			String ptype = req.get("ptype");
			boolean all = ptype.isEmpty() || ptype.equals("0");
			JSONArray news = cfg().getJSONArray("news"), list = new JSONArray();
			for (int i = 0; i < news.length(); i++) {
				JSONObject n = news.getJSONObject(i);
				if ((all || n.getString("classid").equals(ptype)) && (admin || n.getInt("newsstatus") <= 0)
						&& n.getString("title").contains(req.get("keyword"))) {
					list.put(n);
				}
			}
			JSONObject cls = all ? null : find(data.getJSONArray("newsclasses"), "id", ptype);
			return page(list, req, "news").put("ispageadmin", admin ? "1" : "0").put("typename", cls == null ? "" : cls.getString("title"));
		});
		route("getnews_focus_list.ashx", req -> {
			JSONArray all = cfg().getJSONArray("newsfocus"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("tid").equals(req.get("tid"))) {
					list.put(all.getJSONObject(i));
				}
			}
			return reply("1", "").put("list", list);
		});
		// 分享资讯得铜板：铜板数以资讯为准，每人每条一次
		user("usershare_add.ashx", (req, user) -> {
			JSONObject n = find(cfg().getJSONArray("news"), "id", req.get("conid"));
			if (n == null || n.getInt("point") <= 0) {
				return reply("0", "这条资讯分享不送铜板");
			}
			JSONArray shares = cfg().getJSONArray("newsshares");
			for (int i = 0; i < shares.length(); i++) {
				JSONObject s = shares.getJSONObject(i);
				if (s.getString("uid").equals(user.getString("id")) && s.getString("newsid").equals(n.getString("id"))) {
					return reply("0", "您已经分享过这条资讯了");
				}
			}
			shares.put(new JSONObject().put("uid", user.getString("id")).put("newsid", n.getString("id"))
					.put("channel", req.get("channel")).put("point", n.getString("point")).put("addtime", now()));
			addPoints(user, n.getInt("point"));
			return reply("1", "分享成功，获得" + n.getString("point") + "铜板").put("point", n.getString("point"));
		});
		// 红包（www.shop.example）：每页一个红包，datacount为红包个数
		route("redbag_list.ashx", req -> {
			JSONArray bags = cfg().getJSONArray("redbags"), list = new JSONArray();
			for (int i = 0; i < bags.length(); i++) {
				JSONObject bag = new JSONObject(bags.getJSONObject(i).toString());
				JSONObject biz = find(data.getJSONArray("merchants"), "id", bag.getString("bizid"));
				bag.put("bizname", biz.getString("title")).put("bizlogo", biz.getString("pic")).put("biztag", biz.getString("tag"));
				JSONArray grabs = cfg().getJSONArray("redbaggrabs"), loglist = new JSONArray();
				for (int j = 0; j < grabs.length(); j++) {
					JSONObject g = grabs.getJSONObject(j);
					if (g.getString("bagid").equals(bag.getString("id"))) {
						JSONObject u = find(data.getJSONArray("users"), "id", g.getString("uid"));
						loglist.put(new JSONObject().put("uname", u.getString("mobile")).put("uavatar", u.getString("avatar"))
								.put("addtime", g.getString("addtime")).put("point", g.getString("point")));
					}
				}
				list.put(bag.put("loglist", loglist));
			}
			return StubServer.page(list, req, 1);
		});
		// 抢红包：应用的口令和用户令牌都要对，每人每个红包一次
		route("redbag_post.ashx", req -> {
			if (!req.get("pwd").equals(cfg().getString("redbagpwd"))) {
				return reply("0", "请求无效");
			}
			JSONObject user = tokenUser(req.get("utoken"));
			JSONObject bag = find(cfg().getJSONArray("redbags"), "id", req.get("bagid"));
			if (user == null) {
				return reply("0", "请先登录");
			}
			if (bag == null) {
				return reply("0", "红包不存在");
			}
			JSONArray grabs = cfg().getJSONArray("redbaggrabs");
			for (int i = 0; i < grabs.length(); i++) {
				JSONObject g = grabs.getJSONObject(i);
				if (g.getString("bagid").equals(bag.getString("id")) && g.getString("uid").equals(user.getString("id"))) {
					return reply("0", "您已经抢过这个红包了");
				}
			}
			if (bag.getInt("countremain") <= 0) {
				return reply("0", "红包已经被抢光了");
			}
			bag.put("countremain", String.valueOf(bag.getInt("countremain") - 1));
			grabs.put(new JSONObject().put("bagid", bag.getString("id")).put("uid", user.getString("id"))
					.put("point", bag.getString("point")).put("addtime", now()));
			addPoints(user, bag.getInt("point"));
			return reply("1", "恭喜您抢到" + bag.getString("point") + "铜板");
		});
	}

	private static JSONObject cfg() throws JSONException {
		return data.getJSONObject("earn");
	}

	private static JSONObject page(JSONArray list, StubServer.Request req, String name) throws JSONException {
		return StubServer.page(list, req, cfg().getJSONObject("pagesize").getInt(name));
	}

	private static void addPoints(JSONObject user, int value) throws JSONException {
		user.put("point", String.valueOf(points(user) + value));
	}

	/** How many records of the user the collection holds, or only today's when today is set. */
	private static int count(JSONArray records, JSONObject user, boolean today) throws JSONException {
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int n = 0;
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			if (r.optString("uid").equals(user.getString("id")) && (!today || r.optString("addtime").startsWith(date))) {
				n++;
			}
		}
		return n;
	}

	private static int mine(JSONArray records, JSONObject user) throws JSONException {
		return count(records, user, false);
	}

	/** The day's limit less what the user took today from the earn collection. */
	private static int remaining(String limit, String collection, JSONObject user) throws JSONException {
		return Math.max(0, cfg().getJSONObject("limits").getInt(limit) - count(cfg().getJSONArray(collection), user, true));
	}

	/** Call-ad collections left today: credited ad logs count. */
	private static int remainingAds(JSONObject user) throws JSONException {
		JSONArray logs = data.getJSONArray("adlogs"), credited = new JSONArray();
		for (int i = 0; i < logs.length(); i++) {
			if (logs.getJSONObject(i).optString("credited").equals("1")) {
				credited.put(logs.getJSONObject(i));
			}
		}
		return Math.max(0, cfg().getJSONObject("limits").getInt("inout") - count(credited, user, true));
	}

	/** The issues of a magazine (magazines whose parentid is its id). */
	private static JSONArray issues(JSONObject magazine) throws JSONException {
		JSONArray all = cfg().getJSONArray("magazines"), list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("parentid").equals(magazine.getString("id"))) {
				list.put(all.getJSONObject(i));
			}
		}
		return list;
	}

	/** The user that a token alone names (uid before the "_"), when the token is right. */
	static JSONObject tokenUser(String utoken) throws JSONException {
		JSONObject user = find(data.getJSONArray("users"), "id", utoken.replaceAll("_.*", ""));
		return user != null && utoken.equals(user.getString("id") + "_" + md5(user.getString("id") + user.getString("mobile")))
				? user : null;
	}
}

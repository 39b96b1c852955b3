// Part of the stand-in backend (see StubServer): the paths of the app's start, home and consume tab.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.StubServer.data;
import static stubserver.StubServer.find;
import static stubserver.StubServer.points;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.route;

class StartApi {
	static void register() {
		// 启动统计
		route("appopen.aspx", req -> {
			JSONObject app = data.getJSONObject("app");
			app.put("opencount", String.valueOf(app.getInt("opencount") + 1));
			return reply("1", "").put("opencount", app.getString("opencount"));
		});
		route("appinfo.aspx", req -> req.get("appid").equals(data.getJSONObject("app").getString("appid"))
				? data.getJSONObject("app") : reply("0", "应用不存在"));
		route("appparams.ashx", req -> reply("1", "").put("pagetips",
				data.getJSONObject("pagetips").optString(req.get("pagename"))));
		route("subsite_list.ashx", req -> reply("1", "").put("list", data.getJSONArray("subsites")));
		// 离所给经纬度最近的分站
		route("subsite_check.ashx", req -> {
			JSONArray sites = data.getJSONArray("subsites");
			double lat = Double.parseDouble(req.get("lat")), lng = Double.parseDouble(req.get("lng"));
			JSONObject best = null;
			double bestDistance = Double.MAX_VALUE;
			for (int i = 0; i < sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				double d = Math.pow(site.getDouble("lat") - lat, 2) + Math.pow(site.getDouble("lng") - lng, 2);
				if (d < bestDistance) {
					bestDistance = d;
					best = site;
				}
			}
			return reply("1", "").put("subsiteid", best.getString("id")).put("cityname", best.getString("cityname"));
		});
		// 焦点图：按位置和分站（0为全部分站）
		route("getfocuspic.ashx", req -> {
			JSONArray all = data.getJSONArray("focuspics"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject pic = all.getJSONObject(i);
				if (pic.getString("ptype").equals(req.get("ptype"))
						&& (pic.getString("subsiteid").equals("0") || pic.getString("subsiteid").equals(req.get("subsiteid")))) {
					list.put(pic);
				}
			}
			return new JSONObject().put("list", list);
		});
		route("getdm_all.ashx", req -> new JSONObject().put("list", data.getJSONArray("dmads")));
		// 广告查看记录
		route("adlogsave.ashx", req -> {
			if (find(data.getJSONArray("dmads"), "adid", req.get("adid")) == null) {
				return reply("0", "广告不存在");
			}
			JSONArray logs = data.getJSONArray("adlogs");
			String logid = String.valueOf(StubServer.nextId(logs, "logid"));
			logs.put(new JSONObject().put("logid", logid).put("adid", req.get("adid")).put("uid", req.get("uid"))
					.put("credited", "0"));
			return reply("1", "").put("logid", logid);
		});
		route("getuseramountcount.ashx", req -> {
			JSONObject user = req.user();
			if (user == null) {
				return reply("0", "请先登录");
			}
			return reply("1", "").put("pointcount", user.getString("point")).put("amountcount", user.getString("amount"))
					.put("coincount", user.getString("amount"));
		});
		// 登录检查：每天第一次检查时奖励登录铜板
		route("userlogin.ashx", req -> {
			JSONObject user = req.user();
			if (user == null) {
				return reply("0", "请先登录");
			}
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String tips = "";
			if (!today.equals(user.optString("lastlogin"))) {
				int bonus = data.getJSONObject("app").getInt("dayloginpoint");
				user.put("lastlogin", today);
				user.put("point", String.valueOf(points(user) + bonus));
				PointsApi.addPointLog(user, bonus, "3", "每日登录");
				tips = "今日首次登录，奖励" + bonus + "铜板";
			}
			return reply("1", "").put("userid", user.getString("id")).put("useraddress", user.getString("address"))
					.put("usertags", user.getString("tags")).put("avatar", user.getString("avatar"))
					.put("daylogintips", tips);
		});
		route("appindexexchange.ashx", req -> {
			JSONArray all = data.getJSONArray("products"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i);
				if (p.getString("recommend").equals("1")) {
					list.put(new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"))
							.put("point", p.getString("point")).put("pic", p.getString("pic")));
				}
			}
			return new JSONObject().put("Exchangelist", list);
		});
		route("appindexbiz.ashx", req -> {
			JSONArray all = data.getJSONArray("merchants"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("recommend").equals("1")) {
					list.put(all.getJSONObject(i));
				}
			}
			return new JSONObject().put("bizlist", list);
		});
		route("usersconsumelimit.ashx", req -> {
			JSONObject user = req.user();
			if (user == null) {
				return reply("0", "请先登录");
			}
			return reply("1", "").put("adtext", "您有" + user.getString("point") + "铜板，每日最多可消费"
					+ data.getJSONObject("app").getString("consumelimit") + "铜板");
		});
		// 首页新闻分类（www.api.example）
		route("appindex.ashx", req -> new JSONObject().put("datalist", data.getJSONArray("newsclasses")));
	}
}

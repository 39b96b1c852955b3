// Part of the stand-in backend (see StubServer): the web pages that the app opens in its WebViews. Each is made
// of the record that the request names; their links are the ones the app's page handling acts on (activity://,
// tel://, getmagazinepoint://). News, FAQ answers ("faqpages", by newsid) and About keep their HTML in "content".
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.find;
import static stubserver.StubServer.html;

class PageApi {

	static void register() {
		html("news_detail.aspx", req -> find(earn().getJSONArray("news"), "id", req.get("id")));
		html("faq_detail.aspx", req -> find(data.getJSONArray("faqpages"), "newsid", req.get("newsid")));
		html("about.html", req -> data.getJSONObject("about"));
		// 外部网站的页面（如资讯的报名页）：链接到它的资讯
		html("marathon.html", req -> find(earn().getJSONArray("news"), "linkurl", "http://" + req.host + req.path));
		// 杂志页：有铜板的页带领取链接 getmagazinepoint://杂志|页|区域
		html("magazine_page.aspx", req -> {
			JSONObject m = find(earn().getJSONArray("magazines"), "id", req.get("id"));
			JSONArray pages = m == null ? null : m.optJSONArray("pages");
			int n = req.getInt("page", 0);
			if (pages == null || n < 1 || n > pages.length()) {
				return null;
			}
			String point = m.getJSONObject("pagepoints").optString(String.valueOf(n));
			return of(m.getString("title"), "<p>" + n + "/" + pages.length() + "</p>" + pages.getString(n - 1) + (point.isEmpty() ? ""
					: "<p><a href=\"getmagazinepoint://" + m.getString("id") + "|" + n + "|0\">读完本页领" + point + "铜板</a></p>"));
		});
		// 链接到本页的杂志（商家导购）：列出推荐商家
		html("guide.aspx", req -> {
			JSONObject m = find(earn().getJSONArray("magazines"), "linkurl", "http://" + req.host + req.path);
			StringBuilder sb = new StringBuilder();
			for (JSONObject b : StubServer.list(data.getJSONArray("merchants"))) {
				if (b.getString("recommend").equals("1")) {
					sb.append("<p><a href=\"activity://Consume_Biz_DetailActivity?tag=").append(b.getString("tag")).append("\">")
							.append(b.getString("title")).append("</a>：").append(b.getString("zhaiyao")).append("</p>");
				}
			}
			return m == null ? null : of(m.getString("title"), sb.toString());
		});
		html("ichange.aspx", req -> {
			JSONObject p = find(data.getJSONArray("products"), "id", req.get("id"));
			return p == null ? null : of(p.getString("title"), p.getString("zhaiyao") + "<p>" + p.getString("point") + "铜板</p>");
		});
		// 商品图片页：第n张为商品的第n张大图，没有大图时为商品图
		html("ichange_pic.aspx", req -> {
			JSONObject p = find(data.getJSONArray("products"), "id", req.get("id"));
			int n = req.getInt("page", 0);
			if (p == null || n < 1 || n > p.getJSONArray("albums").length()) {
				return null;
			}
			JSONArray pics = p.getJSONArray("banners");
			return of(p.getString("title"), "<p>" + n + "/" + p.getJSONArray("albums").length() + "</p><img src=\""
					+ (n <= pics.length() ? pics.getString(n - 1) : p.getString("pic")) + "\">");
		});
		html("game.aspx", req -> {
			JSONObject g = find(earn().getJSONArray("games"), "id", req.get("id"));
			return g == null ? null : of(g.getString("title"), "<p>" + g.getString("zhaiyao") + "</p><p>" + g.getString("usercount") + "人在玩</p>");
		});
		html("game_event.aspx", req -> earn().getJSONObject("gamebanner"));
		html("research_list.aspx", req -> {
			StringBuilder sb = new StringBuilder();
			for (JSONObject s : StubServer.list(earn().getJSONArray("surveys"))) {
				sb.append("<p>").append(s.getString("title")).append("（答完得").append(s.getString("point")).append("铜板）</p>");
			}
			return of("问卷调查", sb.length() == 0 ? "<p>暂时没有问卷</p>" : sb.toString());
		});
		// 网页版资料：令牌所指的用户
		html("userprofile.aspx", req -> {
			JSONObject u = EarnApi.tokenUser(req.get("utoken"));
			StringBuilder sb = new StringBuilder();
			String[] keys = { "mobile", "sex", "birthday", "address", "point" }, labels = { "手机", "性别", "生日", "地址", "铜板" };
			for (int i = 0; u != null && i < keys.length; i++) {
				sb.append("<p>").append(labels[i]).append("：").append(u.optString(keys[i])).append("</p>");
			}
			return u == null ? null : of(u.optString("name").isEmpty() ? u.getString("mobile") : u.getString("name"), sb.toString());
		});
	}

	private static JSONObject earn() throws JSONException {
		return data.getJSONObject("earn");
	}

	private static JSONObject of(String title, String content) throws JSONException {
		return new JSONObject().put("title", title).put("content", content);
	}
}

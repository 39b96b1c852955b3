// Part of the stand-in backend (see StubServer): the paths that the background jobs (push, call-end ads, ad-log upload, APK download) call.
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.route;

class BackgroundApi {
	static void register() {
		// 最新版本安装包（appdownurl所指的路径）：一个zip，内含版本信息；长度随回复的Content-Length发出
		route("usersapp.apk", req -> {
			JSONObject app = data.getJSONObject("app");
			if (!req.path.equals(new URL(app.getString("appdownurl")).getPath())) {
				return reply("0", "安装包不存在");
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.setLevel(0);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("appid=" + app.getString("appid") + "\nappver=" + app.getString("appver") + "\nappvercode="
					+ app.getString("appvercode") + "\n").getBytes("UTF-8"));
			// 安装包正文：按版本号生成的内容，足够多次报告下载进度
			zip.putNextEntry(new ZipEntry("classes.dex"));
			// Filler only: 16 blocks of 4096 bytes, so this zip, unlike a real release package,
			// cannot be installed by Android.
			byte[] block = new byte[4096];
			for (int i = 0; i < 16; i++) {
				java.util.Arrays.fill(block, (byte) (i + app.getInt("appvercode")));
				zip.write(block);
			}
			zip.close();
			return bytes.toByteArray();
		});
	}
}

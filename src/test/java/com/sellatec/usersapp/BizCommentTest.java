/*
 * Robolectric tests that reach the merchant news, product and comment screens from the merchant
 * detail page. They also post a comment with a cropped picture and a recorded voice, and play a
 * voice back. Most tests log in first: user 1 sees admin-only content, such as pending news and
 * the popup's admin section, and user 2 does not. Screens are reached by taking the intent the
 * previous screen started and opening it, so the order of clicks and opens matters. Checks cover
 * both the views and the stub server's shared JSON data, which posting and admin actions change
 * within a test.
 */
package com.sellatec.usersapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.activity.Consume_Biz_Comment_ListActivity;
import com.sellatec.usersapp.activity.Consume_Biz_Comment_PostActivity;
import com.sellatec.usersapp.activity.Consume_MusicPlayerActivity;
import com.sellatec.usersapp.activity.WebBroswerActivity;
import com.sellatec.usersapp.common.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.sellatec.usersapp.BizTest.confirm;
import static com.sellatec.usersapp.BizTest.detail;
import static com.sellatec.usersapp.BizTest.popup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A merchant's news and products, its comments with the admin menu, writing a comment with a picture and a voice, playing a voice. */
public class BizCommentTest extends AppTestCase {
	/**
	 * Bytes written over the recorded audio file before it is submitted; the post test then
	 * expects the server to have received exactly these bytes, Base64-decoded from the posted
	 * audiodata field.
	 */
	private static final byte[] VOICE = { 'I', 'D', '3', 3, 0, 0, 1, 2, 3, 4 };

	/**
	 * Returns the stub server's own comment array rather than a snapshot, so after an admin action
	 * or a post it already shows what the server stored, including earlier changes in the same
	 * test.
	 */
	static JSONArray comments() throws Exception {
		return StubServer.data.getJSONObject("biz").getJSONArray("comments");
	}

	/** Opens the screen that a view of the merchant detail page starts. */
	static Activity fromDetail(String tag, int viewId) throws Exception {
		// detail returns only after the page's comment subtitle has text, so the click lands on a
		// page whose merchant data has arrived.
		click(detail(tag), viewId);
		return open(nextStarted());
	}

	/**
	 * Taps a list row the way a user would; getChildAt only reaches rows that are laid out, so the
	 * row is first scrolled into view.
	 */
	static void tapRow(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		list.setSelection(position);
		// Runs 100 ms of main-looper work so the layout pass caused by setSelection happens before
		// the child is looked up.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The child index is the adapter position minus the first visible position, e.g. position
		// 2 with row 1 at the top gives child 1.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
	}

	/**
	 * Pickers such as gallery, crop and the file chooser are started for a result; this hands back
	 * their intent, or null when none is pending, so the test can answer with receiveResult.
	 */
	static Intent forResult(Activity a) {
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		return next == null ? null : next.intent;
	}

	/**
	 * News list for user 1: the first page holds two items, including one still awaiting review
	 * and shown with the Img_sheng badge. Load more appends a third, and tapping a row opens the
	 * web page with admin and status flags.
	 */
	@Test
	public void newsAndProductListsPageOnAndOpenTheirPages() throws Exception {
		login("1", "13800000001");
		Activity news = fromDetail("mjcg", R.id.tv_news_more);
		waitUntil(() -> count(news, R.id.news_list) == 2);
		assertEquals("闽江茶馆商家动态", text(news, R.id.title_tv));
		ListView list = (ListView) news.findViewById(R.id.news_list);
		// The row is built straight from the adapter instead of the laid-out child, so its text
		// and badge can be read without scrolling.
		View pending = list.getAdapter().getView(0, null, list);
		assertEquals("会员日八折\n待审核的活动\n", texts(pending));
		assertEquals(View.VISIBLE, pending.findViewById(R.id.Img_sheng).getVisibility());
		click(news, R.id.btn_loadmore);
		waitUntil(() -> count(news, R.id.news_list) == 3);
		assertTrue(rows(news, R.id.news_list).endsWith("|春茶上新 明前龙井到店|"));
		tapRow(news, R.id.news_list, 0);
		Intent page = nextStarted();
		assertEquals(WebBroswerActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("biz_page.aspx?type=news&id=303"));
		assertEquals("1", page.getStringExtra("ispageadmin"));
		assertEquals("1", page.getStringExtra("newsstatus"));
		// The back key is dispatched by hand; the list is expected to set result code 1 and finish
		// itself.
		news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(news).getResultCode());
		assertTrue(news.isFinishing());

		Activity products = fromDetail("mjcg", R.id.tv_pro_more);
		waitUntil(() -> count(products, R.id.product_list) == 2);
		assertEquals("闽江茶馆推荐产品", text(products, R.id.title_tv));
		assertEquals("茉莉花茶 福州特产 原价30元 会员价25元|茶点拼盘 六样点心|", rows(products, R.id.product_list));
		click(products, R.id.btn_loadmore);
		waitUntil(() -> count(products, R.id.product_list) == 3);
		// A second load-more after the last page is expected only to toast that there is no more
		// data.
		click(products, R.id.btn_loadmore);
		assertEquals("没有更多数据了", toast());
		tapRow(products, R.id.product_list, 2);
		assertTrue(nextStarted().getStringExtra("url").endsWith("biz_page.aspx?type=product&id=1"));

		// 不是管理员看不到待审核的动态
		login("2", "13800000002");
		// Logging in again switches users within the same test; the first page again has two rows
		// but lacks the pending item.
		Activity other = fromDetail("mjcg", R.id.tv_news_more);
		waitUntil(() -> count(other, R.id.news_list) == 2);
		assertFalse(rows(other, R.id.news_list).contains("会员日八折"));
	}

	/**
	 * User 1 works through the admin popup menu: play a voice, mark a comment good, delete one
	 * after a confirm dialog, and reply. After each change the stub server's comment array is
	 * checked.
	 */
	@Test
	public void commentsShowPicturesAndRepliesAndTheAdminManagesThem() throws Exception {
		login("1", "13800000001");
		Activity a = fromDetail("mjcg", R.id.layout_comment);
		waitUntil(() -> count(a, R.id.comment_list) == 2);
		assertEquals("闽江茶馆评论", text(a, R.id.title_tv));
		click(a, R.id.btn_loadmore);
		waitUntil(() -> count(a, R.id.comment_list) == 3);
		ListView list = (ListView) a.findViewById(R.id.comment_list);
		// Position 2 is the row that load more added; read through the adapter, it shows the
		// comment and reply texts, the good badge and a grid of two pictures.
		View first = list.getAdapter().getView(2, null, list);
		assertEquals("李四\n2026-03-02 15:00\n环境很好，茶也不错\n福州市\n2026-03-02 18:00\n谢谢光临\n", texts(first));
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_good).getVisibility());
		assertEquals(2, ((GridView) first.findViewById(R.id.gv_gridView)).getAdapter().getCount());

		// Row 1 carries a voice, so the menu shows both the admin section and the play entry. Play
		// opens the music player with the comment's text and its audio URL.
		tapRow(a, R.id.comment_list, 1);
		View menu = popup().getContentView();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.popu_oper).getVisibility());
		menu.findViewById(R.id.popu_audio).performClick();
		Intent play = nextStarted();
		assertEquals(Consume_MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("服务热情", play.getStringExtra(Consume_MusicPlayerActivity.PARAMS_FILECONTENT));
		assertTrue(play.getStringExtra(Consume_MusicPlayerActivity.PARAMS_FILEPATH).endsWith("biz_comment_file.ashx?id=2&type=audio"));

		tapRow(a, R.id.comment_list, 0);
		// Row 0 has no voice, so its play entry is hidden.
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.popu_audio).getVisibility());
		popup().getContentView().findViewById(R.id.popu_red).performClick();
		waitUntil(() -> "已设为精华".equals(toast()));
		assertEquals("1", StubServer.find(comments(), "id", "3").getString("isgood"));
		// The list reloads its first page after the change, which brings the count back to two
		// rows.
		waitUntil(() -> count(a, R.id.comment_list) == 2);

		tapRow(a, R.id.comment_list, 0);
		popup().getContentView().findViewById(R.id.popu_del).performClick();
		// Deleting first asks for confirmation; confirm presses the dialog's positive button.
		assertEquals("确定要删除，此操作不可恢复", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		confirm();
		waitUntil(() -> "删除成功".equals(toast()));
		assertNull(StubServer.find(comments(), "id", "3"));
		// Once comment 3 is gone from the stub data, the reloaded list starts with the next
		// comment.
		waitUntil(() -> rows(a, R.id.comment_list).startsWith("张三"));

		tapRow(a, R.id.comment_list, 0);
		popup().getContentView().findViewById(R.id.popu_reply).performClick();
		Intent reply = nextStarted();
		assertEquals(Consume_Biz_Comment_PostActivity.class.getName(), reply.getComponent().getClassName());
		// Reply opens the writer for comment 2 with an @-prefixed tip and a 30-second audio limit,
		// and the list screen finishes itself.
		assertEquals("2", reply.getStringExtra("replyid"));
		assertEquals("@张三", reply.getStringExtra("replytips"));
		assertEquals(30, reply.getIntExtra("audiomax", 0));
		assertTrue(a.isFinishing());
	}

	/**
	 * User 2 may only listen, so the popup's admin section is gone while play stays. The floating
	 * button opens a new top-level comment (replyid 0) for merchant 1, and a merchant without
	 * comments shows the empty layout instead of the list.
	 */
	@Test
	public void guestsOnlyListenAndAnEmptyListSaysSo() throws Exception {
		login("2", "13800000002");
		Activity a = fromDetail("mjcg", R.id.layout_comment);
		waitUntil(() -> count(a, R.id.comment_list) == 2);
		tapRow(a, R.id.comment_list, 1);
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.popu_oper).getVisibility());
		assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.popu_audio).getVisibility());
		click(a, R.id.layout_float_info);
		Intent write = nextStarted();
		assertEquals("0", write.getStringExtra("replyid"));
		assertEquals("1", write.getStringExtra("bizid"));

		Activity none = fromDetail("xgktv", R.id.layout_comment);
		waitUntil(() -> none.findViewById(R.id.layout_none).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.comment_list).getVisibility());
	}

	/**
	 * User 2 posts a comment. An empty post is refused: an animation starts on the input and no
	 * screen opens. Next, a gallery picture is cropped to 250 by 250 and a voice is recorded. The
	 * final post is checked against what the stub server stored.
	 */
	@Test
	public void commentWithAPictureAndARecordedVoiceIsPosted() throws Exception {
		login("2", "13800000002");
		Activity list = fromDetail("mjcg", R.id.layout_comment);
		click(list, R.id.layout_float_info);
		Activity a = open(nextStarted());
		assertEquals("写评论", text(a, R.id.title_tv));
		EditText content = (EditText) a.findViewById(R.id.et_content);
		click(a, R.id.tv_post);
		assertNotNull(content.getAnimation());
		assertNull(nextStarted());
		content.setText("茶很香");

		// The picture flow is gallery pick, then crop; each picker is answered through
		// receiveResult, and the crop result carries the bitmap in its data extra.
		click(a, R.id.tv_addpic);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photoselect_gallery).performClick();
		Intent gallery = forResult(a);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = forResult(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(250, crop.getIntExtra("outputX", 0));
		Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		click(a, R.id.tv_addaudio);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_record_online).performClick();
		Dialog recorder = ShadowDialog.getLatestDialog();
		assertTrue(recorder.isShowing());
		// The recorder's tip shows the 30-second limit that the list passed on as audiomax.
		assertEquals("录音请勿超过30秒\n", texts(recorder.findViewById(R.id.layout_content)));
		recorder.findViewById(R.id.mic).performClick();
		// Pressing the mic creates exactly one file in the audio folder; the test overwrites it
		// with VOICE so the uploaded content is known, then submits, which closes the dialog.
		File[] recorded = new File(Utils.Audio_PATH(a)).listFiles();
		assertEquals(1, recorded.length);
		FileOutputStream out = new FileOutputStream(recorded[0]);
		out.write(VOICE);
		out.close();
		recorder.findViewById(R.id.submit).performClick();
		assertFalse(recorder.isShowing());

		// right_img sends here. After the success toast, the screen restarts the comment list for
		// merchant 1 and finishes.
		click(a, R.id.right_img);
		waitUntil(() -> "评论成功".equals(toast()));
		Intent back = nextStarted();
		assertEquals(Consume_Biz_Comment_ListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("bizid"));
		assertTrue(a.isFinishing());
		Activity again = open(back);
		click(again, R.id.layout_float_info);
		assertEquals(View.VISIBLE, open(nextStarted()).findViewById(R.id.tv_addaudio).getVisibility());
		// The new comment is the last entry in the stub's array. Its audio must round-trip byte
		// for byte, and its picture must start with the JPEG start-of-image bytes FF D8.
		JSONObject posted = comments().getJSONObject(comments().length() - 1);
		assertEquals("茶很香", posted.getString("content"));
		assertEquals("2", posted.getString("userid"));
		assertArrayEquals(VOICE, Base64.getDecoder().decode(posted.getString("audiodata")));
		byte[] jpeg = Base64.getDecoder().decode(posted.getString("picdata"));
		assertEquals((byte) 0xff, jpeg[0]);
		assertEquals((byte) 0xd8, jpeg[1]);
	}

	/**
	 * In reply mode the @ tip serves as both title and hint. A non-audio file from the chooser is
	 * rejected by type. When the server refuses the reply, the screen stays open with send enabled
	 * and the input cleared, and comment 1 keeps one reply. Without bizid, the post is refused
	 * locally and the audio entry is hidden.
	 */
	@Test
	public void postRefusedByTheServerStaysAndAudioFilesMustBeAudio() throws Exception {
		login("2", "13800000002");
		Activity a = open(new Intent(app(), Consume_Biz_Comment_PostActivity.class).putExtra("bizid", "1").putExtra("bizname", "闽江茶馆")
				.putExtra("replyid", "1").putExtra("replytips", "@李四").putExtra("audiomax", 30));
		assertEquals("@李四", text(a, R.id.title_tv));
		assertEquals("@李四", ((EditText) a.findViewById(R.id.et_content)).getHint().toString());
		click(a, R.id.tv_addaudio);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_record_select).performClick();
		Intent chooser = forResult(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A .txt file is returned from the chooser so that the file type check fails.
		File text = new File(app().getCacheDir(), "a.txt");
		text.createNewFile();
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		assertEquals("文件类型不正确", toast());

		((EditText) a.findViewById(R.id.et_content)).setText("谢谢");
		click(a, R.id.tv_post);
		waitUntil(() -> "只有商家管理员可以回复".equals(toast()));
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.right_img).isEnabled());
		assertEquals("", text(a, R.id.et_content));
		assertEquals(1, StubServer.find(comments(), "id", "1").getJSONArray("replylist").length());

		// Only replyid is given, so the screen hides the audio entry and on post toasts that the
		// parameters are incomplete.
		Activity noBiz = open(new Intent(app(), Consume_Biz_Comment_PostActivity.class).putExtra("replyid", "0"));
		assertEquals(View.GONE, noBiz.findViewById(R.id.tv_addaudio).getVisibility());
		((EditText) noBiz.findViewById(R.id.et_content)).setText("好");
		click(noBiz, R.id.tv_post);
		assertEquals("参数传递不完整！", toast());
	}

	/**
	 * With a 2-second limit and an empty tip, the tip area is hidden and the message counts down
	 * each second. When time runs out, the dialog closes and the audio button switches to its "on"
	 * drawable. A second recording, cancelled from its dialog, deletes its file.
	 */
	@Test
	public void recorderCountsDownThenHandsOverTheFileAndCancelDeletesIt() throws Exception {
		login("2", "13800000002");
		Activity a = open(new Intent(app(), Consume_Biz_Comment_PostActivity.class).putExtra("bizid", "1").putExtra("replyid", "0")
				.putExtra("audiomax", 2).putExtra("audiotips", ""));
		click(a, R.id.tv_addaudio);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_record_online).performClick();
		Dialog recorder = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, recorder.findViewById(R.id.layout_content).getVisibility());
		assertEquals("时限：2秒", ((TextView) recorder.findViewById(R.id.msg)).getText().toString());
		recorder.findViewById(R.id.mic).performClick();
		// The countdown runs on main-looper time: the first idle shows 2 seconds left, one more
		// second shows 1, and two more pass the limit.
		ShadowLooper.idleMainLooper();
		assertEquals("剩余2秒", ((TextView) recorder.findViewById(R.id.msg)).getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("剩余1秒", ((TextView) recorder.findViewById(R.id.msg)).getText().toString());
		assertNotNull(((ImageView) recorder.findViewById(R.id.sound_progress)).getBackground());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(recorder.isShowing());
		assertEquals(R.drawable.ic_comment_upload_audio_on, shadowOf(a.findViewById(R.id.tv_addaudio).getBackground()).getCreatedFromResId());

		click(a, R.id.tv_addaudio);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_record_online).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		second.findViewById(R.id.mic).performClick();
		File recording = null;
		// The folder may still hold the first recording, so the file whose name compares greatest
		// as a string is taken as the new one.
		for (File f : new File(Utils.Audio_PATH(a)).listFiles()) {
			recording = recording == null || f.getName().compareTo(recording.getName()) > 0 ? f : recording;
		}
		assertTrue(recording.exists());
		// Cancel closes the dialog and is expected to delete the file just recorded.
		second.findViewById(R.id.tv_cancel).performClick();
		assertFalse(second.isShowing());
		assertFalse(recording.exists());
	}

	@Test
	public void voicePlayerPlaysPausesAndShowsTheComment() throws Exception {
		String url = "http://www.appservice.example/app_service/usersapp/biz_comment_file.ashx?id=2&type=audio";
		// The shadow media player is told this URL lasts 3000 ms and takes 100 ms to prepare. So
		// after 200 ms of idling it is playing, one tap pauses, a second resumes, and 4 more
		// seconds pass the end. A URL with no registered media info is expected to fail.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 100));
		Activity a = open(new Intent(app(), Consume_MusicPlayerActivity.class).putExtra(Consume_MusicPlayerActivity.PARAMS_FILEPATH, url)
				.putExtra(Consume_MusicPlayerActivity.PARAMS_FILECONTENT, "服务热情"));
		assertEquals("服务热情", text(a, R.id.tv_content));
		assertEquals("语音加载中", text(a, R.id.tv_state));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals("播放中", text(a, R.id.tv_state));
		click(a, R.id.btn_play);
		assertEquals("已暂停", text(a, R.id.tv_state));
		click(a, R.id.btn_play);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("播放完毕", text(a, R.id.tv_state));

		Activity missing = open(new Intent(app(), Consume_MusicPlayerActivity.class)
				.putExtra(Consume_MusicPlayerActivity.PARAMS_FILEPATH, "http://www.appservice.example/none.mp3"));
		assertEquals("语音播放失败", text(missing, R.id.tv_state));
	}
}

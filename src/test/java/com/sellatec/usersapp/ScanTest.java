/*
 * Covers the QR scan screen. Opening it at once starts the capture activity for a result, with
 * request code 0, and scan feeds text into that capture screen and hands its result back. A code
 * on the games host with a {$token} placeholder opens the web view with the user's token
 * substituted. A business link opens with its tag, and any other code is only shown as text. Each
 * scan is added to the history in DbHelper. Clearing the history needs confirmation in a dialog.
 */
package com.sellatec.usersapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sellatec.usersapp.activity.ScanChartActivity;
import com.sellatec.usersapp.barcode.CaptureActivity;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The QR scan screen from home's scan button, with the stand-in scanner. */
public class ScanTest extends AppTestCase {

	/** The scanner that the screen started, given the text; its result goes back to the screen. */
	static void scan(Activity screen, ShadowActivity.IntentForResult scanner, String code) throws Exception {
		// The capture activity is built from the intent the screen started, so it gets the same
		// request.
		Activity capture = open(scanner.intent);
		((EditText) capture.findViewById(R.id.txtScanText)).setText(code);
		click(capture, R.id.btnScanOk);
		// Robolectric does not return results by itself, so the capture screen's code and intent
		// are passed back to the scan screen.
		shadowOf(screen).receiveResult(scanner.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void scannedCodesOpenTheirPagesAndStayInTheHistory() throws Exception {
		login("1", "13800000001");
		Activity a = open(new Intent(app(), ScanChartActivity.class));
		// The scan screen starts the scanner as soon as it opens.
		ShadowActivity.IntentForResult scanner = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, scanner.requestCode);

		String code = "http://m.sellatec.com/games/run.aspx?token={$token}";
		scan(a, scanner, code);
		Intent web = nextStarted();
		// The expected url replaces {$token} with the stored token; the extras also ask for a back
		// button and a title taken from the page.
		String url = "http://m.sellatec.com/games/run.aspx?token=" + Utils.getToken(app());
		assertEquals(url + " 1 gettitle", web.getStringExtra("url") + " " + web.getStringExtra("isback") + " " + web.getStringExtra("pagetitle"));
		assertEquals(url, text(a, R.id.tv_scanresult));
		// Each scan is saved to the history, which is loaded asynchronously.
		waitUntil(() -> count(a, R.id.userscan_list) == 1);

		scan(a, scanner, "http://www.sellatec.com/biz/mjcg");
		// The business link opens with mjcg as its tag.
		assertEquals("mjcg", nextStarted().getStringExtra("tag"));
		scan(a, scanner, "http://other.example/games/run.aspx?token={$token}");
		// The same path on another host opens nothing and is shown unchanged, placeholder
		// included.
		assertNull(nextStarted());
		assertEquals("http://other.example/games/run.aspx?token={$token}", text(a, R.id.tv_scanresult));
		// All three scans are in the history, including the one that opened nothing.
		waitUntil(() -> count(a, R.id.userscan_list) == 3);
		click(a, R.id.tv_scanresult);
		// Tapping the shown result opens it in the browser screen.
		assertEquals("com.sellatec.usersapp.activity.WebBroswerActivity", nextStarted().getComponent().getClassName());

		// 历史记录：点开不再记录；清除要确认
		String[] history = rows(a, R.id.userscan_list).split("\\|");
		// History order is not assumed; the row is found by its code followed by a space.
		int row = 0;
		while (!history[row].startsWith(code + " ")) {
			row++;
		}
		((ListView) a.findViewById(R.id.userscan_list)).performItemClick(null, row, row);
		// Reopening from history uses the token-substituted url again.
		assertEquals(url, nextStarted().getStringExtra("url"));
		click(a, R.id.iv_del);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The history is cleared only after the dialog's positive button is pressed.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals(0, count(a, R.id.userscan_list));
		// Both the list and the database table are empty afterwards.
		assertEquals(0, DbHelper.getInstance(app()).ScanLogSelectAll().getCount());
	}
}

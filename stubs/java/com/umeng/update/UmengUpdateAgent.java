// Stand-in for the Umeng update SDK's UmengUpdateAgent: checks for a newer release; there is no update service here, so only a release published by publishRelease is ever found.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UpdateResponse release;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** The release side (tests): makes a release available to update checks; null withdraws it. */
	public static void publishRelease(String version, String updateLog, String path) {
		release = version == null ? null : new UpdateResponse(version, updateLog, path);
	}

	/**
	 * Checks for a release newer than the installed versionName. The answer comes on the main
	 * looper, as from a finished network check.
	 */
	public static void update(final Context context) {
		final UpdateResponse found = isNewer(release, installedVersion(context)) ? release : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null)
					listener.onUpdateReturned(found != null ? STATUS_UPDATE : STATUS_NO_UPDATE, found);
				if (found != null && updateAutoPopup)
					showUpdateDialog(context, found);
			}
		});
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse info) {
		if (info == null)
			return;
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + info.version)
				.setMessage(info.updateLog == null ? "" : info.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (info.path == null)
							return;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.path));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private static String installedVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Compares dotted version numbers part by part; a missing part counts as 0. */
	static boolean isNewer(UpdateResponse candidate, String installed) {
		if (candidate == null)
			return false;
		String[] a = candidate.version.split("\\.");
		String[] b = installed == null ? new String[0] : installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

/*
 * Keeps a static list of open pages so that finishAll can close them together; baseActivity adds
 * and removes itself.
 */
package com.sellatec.usersapp.collector;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的页面，页面基类创建时加入、销毁时移除
 */
public class ActivityCollector {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有打开中的页面
	 */
	public static void finishAll() {
		// Iterates over a copy, so removeActivity calls during the loop cannot change the list
		// being walked. Pages already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}

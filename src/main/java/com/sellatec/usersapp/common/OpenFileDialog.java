/*
 * Builds a file-picker dialog whose content is a ListView browsing external storage. The view
 * lists the current directory, with home and parent rows below the root, folders first, and only
 * files whose extension is in the suffix list. Tapping a folder re-lists in place; tapping a file
 * dismisses the dialog and passes its path to the callback.
 */
package com.sellatec.usersapp.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.sellatec.usersapp.R;

/**
 * 选文件的对话框：列出存储卡上的目录，点目录进入，点文件后把路径("path")交给回调并关闭
 * images的键："/sdcard/" 回到根目录，".." 上一层，"." 目录，扩展名(不带点) 该类文件，"" 其他文件
 * suffix：可选文件的扩展名，如 ".wav;.mp3;"
 */
public class OpenFileDialog {

	public static Dialog createDialog(int id, Context context, String title,
			CallbackBundle callback, String suffix, Map<String, Integer> images) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		FileSelectView view = new FileSelectView(context, callback, suffix, images);
		builder.setView(view);
		builder.setTitle(title);
		Dialog dialog = builder.create();
		// Set after create because the view is built before the dialog exists; without it, picking
		// a file would not close the dialog.
		view.dialog = dialog;
		return dialog;
	}

	static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {
		private static final String ROOT = "/sdcard/";
		private static final String PARENT = "..";
		private static final String FOLDER = ".";

		private Dialog dialog;
		private CallbackBundle callback;
		private String suffix;
		private Map<String, Integer> images;
		private String rootPath;
		private String path;
		/**
		 * Rows backing the adapter, each holding name, path and icon; rebuilt on every refresh.
		 */
		private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		public FileSelectView(Context context, CallbackBundle callback, String suffix,
				Map<String, Integer> images) {
			super(context);
			this.callback = callback;
			// Lowercased to match the lowercased extensions; suffix and images must be non-null.
			this.suffix = suffix.toLowerCase();
			this.images = images;
			rootPath = Environment.getExternalStorageDirectory().getPath();
			path = rootPath;
			setOnItemClickListener(this);
			refreshFileList();
		}

		private void addItem(String name, String path, String imageKey) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", name);
			item.put("path", path);
			item.put("img", images.get(imageKey));
			list.add(item);
		}

		private void refreshFileList() {
			list.clear();
			File dir = new File(path);
			if (!path.equals(rootPath)) {
				// The home row shows the label /sdcard/ but points at the storage root path.
				addItem(ROOT, rootPath, ROOT);
				addItem(PARENT, dir.getParent(), PARENT);
			}
			// listFiles returns null for an unreadable directory, leaving only the navigation
			// rows.
			File[] files = dir.listFiles();
			if (files != null) {
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						// 目录在前，再按名字
						if (a.isDirectory() != b.isDirectory()) {
							return a.isDirectory() ? -1 : 1;
						}
						return a.getName().compareToIgnoreCase(b.getName());
					}
				});
				for (File file : files) {
					String name = file.getName();
					if (name.startsWith(".")) {
						continue;
					}
					if (file.isDirectory()) {
						addItem(name, file.getPath(), FOLDER);
						continue;
					}
					int dot = name.lastIndexOf('.');
					String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
					// Each suffix entry must end with a semicolon: photo.MP3 gives .mp3; which
					// matches .wav;.mp3;. Names without a dot are left out.
					if (dot >= 0 && suffix.contains("." + ext + ";")) {
						// Extensions without their own icon fall back to the empty key.
						addItem(name, file.getPath(), images.containsKey(ext) ? ext : "");
					}
				}
			}
			setAdapter(new SimpleAdapter(getContext(), list, R.layout.dialog_fileitem,
					new String[] { "img", "name" },
					new int[] { R.id.filedialogitem_img, R.id.filedialogitem_name }));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Position maps straight into list because the adapter is built from it.
			String itemPath = (String) list.get(position).get("path");
			File file = new File(itemPath);
			if (file.isDirectory()) {
				path = itemPath;
				refreshFileList();
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			Bundle bundle = new Bundle();
			bundle.putString("path", itemPath);
			callback.callback(bundle);
		}
	}
}

/*
 * Shows network images in recycled list rows, remembering per view the latest URL asked for, so a
 * late download cannot overwrite a newer image.
 */
package com.sellatec.usersapp.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 列表图片加载：复用的行只显示它当前要的图片（每个ImageView当前要的地址记在这里，不占用它的tag，页面自己用tag）
 */
public class ImageLoader {
	/**
	 * Weak keys let views that are gone drop out; the map is synchronized.
	 */
	private static final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private AsyncBitmapLoader loader;

	public ImageLoader(Context context) {
		loader = new AsyncBitmapLoader(context);
	}

	public void loadImage(final String url, ImageView imageView) {
		wanted.put(imageView, url);
		Bitmap bitmap = loader.loadBitmap(imageView, url, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView view, Bitmap bitmap) {
				if (url.equals(wanted.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}
		});
		// Cache hits arrive here directly, since the callback runs only after a download.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}

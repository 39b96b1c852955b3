package com.sellatec.usersapp.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 列表图片加载：复用的行只显示它当前要的图片
 */
public class ImageLoader {
	private AsyncBitmapLoader loader;

	public ImageLoader(Context context) {
		loader = new AsyncBitmapLoader(context);
	}

	public void loadImage(final String url, ImageView imageView) {
		imageView.setTag(url);
		Bitmap bitmap = loader.loadBitmap(imageView, url, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView view, Bitmap bitmap) {
				if (url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}

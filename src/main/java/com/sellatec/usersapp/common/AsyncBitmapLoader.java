/*
 * Loads network images through a shared memory cache of soft references, then a file cache, then a
 * download on a shared three-thread pool. load answers synchronously from either cache; otherwise
 * it queues a download and returns null, and the downloaded bitmap is stored in the caches and
 * passed to the callback on the main thread. The overloads differ only in how the callback is
 * wrapped, so cache hits never reach a callback and callers must also use the return value.
 */
package com.sellatec.usersapp.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：先取内存缓存，再取磁盘缓存，都没有时后台下载，完成后在主线程回调
 */
public class AsyncBitmapLoader {
	/**
	 * Static, so all loader instances share it; soft references let the runtime reclaim bitmaps
	 * under memory pressure.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private Context mContext;

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	public interface ViewCallBack {
		void imageLoad(View view, Bitmap bitmap);
	}

	public AsyncBitmapLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * 预先下载图片；persist为true时存入磁盘缓存，离线时也能显示
	 */
	public Bitmap loadBitmap(String url, boolean persist) {
		// With no callback this only warms the caches; the result is non-null only on a cache hit.
		return load(url, persist, null);
	}

	public Bitmap loadBitmap(final ImageView imageView, String url, final ImageCallBack callBack) {
		return load(url, true, new Runnable1() {
			public void run(Bitmap bitmap) {
				callBack.imageLoad(imageView, bitmap);
			}
		});
	}

	public Bitmap loadBitmap(final View view, String url, final ViewCallBack callBack) {
		return load(url, true, new Runnable1() {
			public void run(Bitmap bitmap) {
				callBack.imageLoad(view, bitmap);
			}
		});
	}

	private interface Runnable1 {
		void run(Bitmap bitmap);
	}

	private Bitmap load(final String url, final boolean persist, final Runnable1 callBack) {
		if (Utils.isNull(url)) {
			return null;
		}
		Bitmap cached = cached(url);
		if (cached != null) {
			return cached;
		}
		// Bound to the main looper, so the callback runs on the UI thread whichever thread called
		// load.
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url, persist);
				// A failed download is silent: no callback runs and nothing is cached.
				if (bitmap != null && callBack != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.run(bitmap);
						}
					});
				}
			}
		});
		return null;
	}

	private File cacheFile(String url) {
		File dir = new File(mContext.getCacheDir(), "images");
		dir.mkdirs();
		// Files are named by the URL's hash code; the directory is created if absent.
		return new File(dir, String.valueOf(url.hashCode()));
	}

	private Bitmap cached(String url) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		File file = cacheFile(url);
		if (file.exists()) {
			// An undecodable file counts as a miss, so load downloads the image again.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				remember(url, bitmap);
				return bitmap;
			}
		}
		return null;
	}

	private void remember(String url, Bitmap bitmap) {
		synchronized (imageCache) {
			imageCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
	}

	private Bitmap download(String url, boolean persist) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Utils.enCodeFileUrl(url)).openConnection();
			conn.setConnectTimeout(15 * 1000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			byte[] data = bytes.toByteArray();
			conn.disconnect();
			// Buffering the bytes lets the same data be both decoded and written to disk.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			// Without persist only the disk copy is skipped; the memory cache still gets the
			// bitmap.
			if (persist) {
				FileOutputStream out = new FileOutputStream(cacheFile(url));
				out.write(data);
				out.close();
			}
			remember(url, bitmap);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}

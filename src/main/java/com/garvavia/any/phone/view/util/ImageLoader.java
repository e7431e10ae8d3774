/*
 * Loads remote images into ImageViews off the UI thread, using a shared 40-entry memory cache, a
 * file cache directory and a three-thread pool. DisplayImage records which URL each view last
 * asked for, then either sets a cached bitmap at once or queues a PhotoLoader. PhotoLoader skips
 * the work if the view now wants another URL. Otherwise getBitmap reads the file cache or
 * downloads into it, the bitmap goes into memory, and it is posted to the main looper, where the
 * view's URL is checked again before it is set.
 */
package com.garvavia.any.phone.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载：先查内存缓存，再查SD卡缓存(/Anyang/Image1/，文件名为地址的hashCode)，
 * 都没有时在线程池中下载；图片在UI线程设置到ImageView上。
 */
public class ImageLoader {
	/**
	 * An access-ordered LinkedHashMap (third constructor argument true), so get moves an entry to
	 * the end and removeEldestEntry drops the least recently used entry once a 41st is added. It
	 * is static, so all ImageLoader instances share it.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > 40;
				}
			});
	/**
	 * Static pool shared by all instances: at most three downloads run at once and the rest wait
	 * in its queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	// 列表行会复用ImageView，只把最后一次请求的图片设给它
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread created
	 * the loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private File cacheDir;

	public ImageLoader(Context context) {
		// Uses external storage when it is mounted, otherwise the app's internal cache directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "/Anyang/Image1");
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Must be called on the UI thread, because it sets the view's image directly.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		// Recorded before the cache check, so a newer request for the same view supersedes any
		// load still pending for it.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Blanks the view while loading, so a recycled row does not show its previous image in the
		// meantime.
		imageView.setImageDrawable(null);
		executorService.submit(new PhotoLoader(url, imageView));
	}

	private Bitmap getBitmap(String url) {
		// The file name is the URL's hashCode in decimal, e.g. a hash of -42 gives a file named
		// "-42"; two URLs with equal hashes share one file.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		// A file that exists but fails to decode yields null and falls through to a fresh
		// download, which overwrites it.
		Bitmap b = f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
		if (b != null) {
			return b;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A non-200 response returns null before any cache file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			os.close();
			is.close();
			// Decodes from the file just written rather than from the stream, so the disk copy and
			// the returned bitmap come from the same bytes.
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so that a later call does not decode truncated data.
			f.delete();
			return null;
		}
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		public void run() {
			// Skips the download if the view has been given a different URL since this task was
			// queued.
			if (!url.equals(imageViews.get(imageView))) {
				return;
			}
			final Bitmap bmp = getBitmap(url);
			if (bmp == null) {
				return;
			}
			// Cached even if the view no longer wants this image, so a later request for it hits
			// memory.
			memoryCache.put(url, bmp);
			handler.post(new Runnable() {
				public void run() {
					// Checked again on the UI thread, because the view may have been rebound while
					// the download ran.
					if (url.equals(imageViews.get(imageView))) {
						imageView.setImageBitmap(bmp);
					}
				}
			});
		}
	}
}

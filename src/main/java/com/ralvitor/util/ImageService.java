package com.ralvitor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.ralvitor.util.threads.ThreadPool;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images by URL in the background and keeps them in memory. getBitmap and the callbacks
 * run on the main thread, which is the only one touching the cache.
 */
public class ImageService {

	private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	/**
	 * @param sampleSize the image is decoded at 1/sampleSize of its width and height
	 * @return the cached image, or null; the callback then gets it once downloaded
	 */
	public Bitmap getBitmap(final String url, final ImageCallback cb, final int sampleSize) {
		// A cache hit returns at once and the callback is not called.
		Bitmap cached = cache.get(url);
		if (cached != null)
			return cached;
		ThreadPool.getInstance().addTask(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url, sampleSize);
				// On failure nothing is cached and the callback is never called.
				if (bitmap == null)
					return;
				// Posted to the main thread, so the cache map is only touched there.
				handler.post(new Runnable() {
					public void run() {
						cache.put(url, bitmap);
						cb.imageLoaded(bitmap, url);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap download(String url, int sampleSize) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// E.g. 4 decodes a 400×400 image as 100×100; values of 1 or less act as 1.
			opts.inSampleSize = sampleSize;
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}
}

/*
 * Shows a placeholder on the view at once, then downloads and decodes the image on a pool of three
 * threads shared by all loaders, caches the bitmap by url in a static map and posts it back to the
 * main thread. The per-loader map from each view to the url it last asked for stops a late
 * download from overwriting a view that has since been given another url.
 */
package mego.auth.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a placeholder at once, then loads the image from its url off the main thread. Loaded
 * images stay in memory for every loader, and a view gets the bitmap only if it still wants that
 * url.
 */
public class ImageLoader {

	/**
	 * Static with no removal, so every decoded bitmap stays cached for the life of the process,
	 * keyed by url and shared by all loaders.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views be collected; each value is the last url requested for that view and is
	 * overwritten on every call.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, int placeholderResId, final ImageView imageView) {
		// Recorded before anything else, so any earlier load still pending for this view fails its
		// url check when it is delivered.
		imageViews.put(imageView, url);
		Bitmap bitmap = url != null ? memoryCache.get(url) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholderResId);
		// A null url keeps the placeholder and starts no download.
		if (url == null)
			return;
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				// A failed load leaves the placeholder and caches nothing, so a later call for the
				// same url tries again.
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						// Runs on the main thread; if the view was asked for another url in the
						// meantime, the bitmap is skipped but stays cached.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		try {
			// Any exception, from a malformed url or a network error, is printed and gives null;
			// decodeStream also gives null for data it cannot decode.
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			System.out.println("<<<checking ImageLoader.getBitmap() " + url + " " + e);
			return null;
		}
	}
}

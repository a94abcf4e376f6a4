/*
 * Image loader with two cache levels keyed by URL: soft references in memory, then a PNG file in
 * the given folder. On a miss it returns null at once, and a new thread downloads the image,
 * writes the file and posts the result to the main thread.
 */
package syvomex.shangdao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步图片加载：内存、文件夹中已有的直接返回，否则后台下载、存入文件夹，再在主线程回调
 */
public class AsyncImageLoader {
	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public Bitmap loadDrawable(final String imageUrl, final String folder, final ImageCallback imageCallback) {
		// The garbage collector can clear a soft reference under memory pressure, so both the
		// reference and its target are checked.
		SoftReference<Bitmap> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		// The file name is the hex form of the URL's hashCode; for example, hashCode 255 gives
		// "ff.png".
		final File file = new File(folder, Integer.toHexString(imageUrl.hashCode()) + ".png");
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// A file that fails to decode falls through to a fresh download, which overwrites it.
			if (bitmap != null) {
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageUtil.returnBitMap(imageUrl);
				if (bitmap != null) {
					try {
						FileOutputStream out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The callback runs on the main thread in every case, with a null bitmap when the
				// download failed, so callers must handle null.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						}
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
		// Null here means the image will arrive later through the callback.
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}

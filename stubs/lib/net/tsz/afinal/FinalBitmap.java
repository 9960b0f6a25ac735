// Stand-in for afinal's FinalBitmap: keeps the placeholder images and clears its disk cache folder.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FinalBitmap {
	private final Context context;
	private final File cacheDir;
	private Bitmap loadingImage;
	private Bitmap loadfailImage;

	private FinalBitmap(Context context) {
		this.context = context;
		this.cacheDir = new File(context.getCacheDir(), "afinalCache");
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = BitmapFactory.decodeResource(context.getResources(), resId);
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = BitmapFactory.decodeResource(context.getResources(), resId);
		return this;
	}

	public void clearDiskCache() {
		delete(cacheDir);
	}

	private static void delete(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			delete(f);
			f.delete();
		}
	}
}

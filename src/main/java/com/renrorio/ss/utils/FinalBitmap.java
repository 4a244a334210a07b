/*
 * Shows remote images through the shared ImageLoader singleton with a single set of display
 * options. Each create call builds a new wrapper, but the constructor initializes the loader and
 * the static options only when they are missing. This happens under a class lock, so every
 * instance shares the same configuration.
 */
package com.renrorio.ss.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrorio.ss.R;

/**
 * 列表图片加载，交给 ImageLoader，加载中或失败时显示 nopicture
 */
public class FinalBitmap {
	private static DisplayImageOptions options;
	private final ImageLoader imageLoader;

	private FinalBitmap(Context context) {
		imageLoader = ImageLoader.getInstance();
		// The lock covers both the isInited check and the static options field, so two first-time
		// creations on different threads do not both initialize.
		synchronized (FinalBitmap.class) {
			if (!imageLoader.isInited()) {
				// The application context is passed so the global loader does not keep an activity
				// alive.
				imageLoader.init(ImageLoaderConfiguration.createDefault(context
						.getApplicationContext()));
			}
			if (options == null) {
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.nopicture)
						.showImageForEmptyUri(R.drawable.nopicture)
						.showImageOnFail(R.drawable.nopicture)
						.cacheInMemory(true).cacheOnDisk(true).build();
			}
		}
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/**
	 * 显示网络图片
	 */
	public void display(ImageView imageView, String url) {
		// Memory and disk caching, plus the placeholder shown while loading, for an empty URL and
		// on failure, all come from the shared options.
		imageLoader.displayImage(url, imageView, options);
	}
}

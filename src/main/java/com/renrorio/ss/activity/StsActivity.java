/*
 * Base activity that every screen here extends. In onCreate it adds itself to a static list,
 * initialises the shared ImageLoader once and builds its display options. In onDestroy it hides
 * its progress dialog and leaves the list. exitSystem calls finish on every activity in that list.
 * It also offers a toast that works from any thread, a network check, a lazily built progress
 * dialog and two-decimal money formatting.
 */
package com.renrorio.ss.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrorio.ss.R;
import com.renrorio.ss.utils.ThreadPoolManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：图片加载、线程池、提示、网络判断、进度框与退出
 */
public class StsActivity extends Activity {
	/** 打开着的界面，exitSystem 时逐个关闭 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	protected ImageLoader imageloader;
	protected DisplayImageOptions listItemOptions, adBigOptions, adSmallOptions,
			classOptions, headOptions;
	protected ThreadPoolManager manager = ThreadPoolManager.getInstance();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		imageloader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so only the first activity created initialises
		// it and later ones reuse that configuration.
		if (!imageloader.isInited()) {
			imageloader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		listItemOptions = options(R.drawable.nopicture);
		// The ad and class options are the same object as listItemOptions. Only headOptions
		// differs, by its placeholder image.
		adBigOptions = listItemOptions;
		adSmallOptions = listItemOptions;
		classOptions = listItemOptions;
		headOptions = options(R.drawable.no_head);
	}

	/**
	 * The same drawable is shown while loading, for an empty URI and on failure. Loaded images are
	 * cached both in memory and on disk.
	 */
	private DisplayImageOptions options(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	protected void onDestroy() {
		// The dialog is hidden before the activity goes away, so it does not outlive its window.
		stopProgressDialog();
		activities.remove(this);
		super.onDestroy();
	}

	public void showToast(final String text) {
		// Posted to the UI thread so that background tasks, such as those on the thread pool, can
		// call it directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// disconnected.
		return info != null && info.isConnected();
	}

	public void startProgressDialog() {
		// The dialog is created on first use and then reused for the life of this activity.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		// No dialog is shown while the activity is finishing, so no window is attached to an
		// activity that is going away.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	public void stopProgressDialog() {
		// Runs on the UI thread and checks isShowing, so it is harmless to call it from a worker
		// thread or when no dialog was ever shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 关闭所有打开的界面，退出应用
	 */
	public void exitSystem() {
		// The loop works on a copy, so the shared list can change while each activity finishes
		// without disturbing the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/**
	 * 金额保留两位小数，null 按 0 计
	 */
	public String subTwoNum(Double num) {
		// new BigDecimal(double) takes the exact binary value before HALF_UP rounding. For
		// example, null gives "0.00", 2.5 gives "2.50" and 1.005 gives "1.00", because 1.005 is
		// stored slightly below 1.005.
		return new BigDecimal(num == null ? 0 : num).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}
}

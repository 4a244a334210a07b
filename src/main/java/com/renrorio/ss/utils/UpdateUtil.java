/*
 * Runs an app update from a Version. The constructor immediately shows a confirm dialog. Accepting
 * it opens a non-cancelable progress dialog and starts a background download of version.getUrl
 * into the app's files directory, and a finished download goes to the system installer on the UI
 * thread. Progress, toasts and dismissal are posted with runOnUiThread, because only the UI thread
 * may touch views. A static volatile flag, reset at each start and set by UserCancleDownload, lets
 * the loop be stopped; a partial or failed file is deleted.
 */
package com.renrorio.ss.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renrorio.ss.beans.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示发现新版本，下载安装包到应用目录并交给安装程序
 */
public class UpdateUtil {

	/** 取消下载的标志，下载循环每读一块都检查一次 */
	private static volatile boolean cancleDownload = false;

	/**
	 * Used both to build the dialogs and to post work back to the UI thread.
	 */
	private Activity context;
	private Version version;
	private ProgressDialog progressDialog;

	/**
	 * 创建即弹出更新提示框
	 */
	public UpdateUtil(Activity context, Version version) {
		this.context = context;
		this.version = version;
		showNoticeDialog();
	}

	/**
	 * 停止正在进行的下载，已下载的部分会被删除
	 */
	public static void UserCancleDownload() {
		cancleDownload = true;
	}

	private void showNoticeDialog() {
		// A null description becomes "", so the message never shows the text "null".
		String content = version.getContent() == null ? "" : version.getContent();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage("最新版本：" + version.getVersion() + "\n" + content);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		// Reset before the thread starts, so a cancel from an earlier download does not stop this
		// one at once.
		cancleDownload = false;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Back press cannot close it, so besides the download ending, only UserCancleDownload
		// stops it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	/**
	 * 后台线程：GET 下载安装包，按百分比更新进度框
	 */
	private void downloadApk() {
		// The file name is fixed, so each download overwrites the one before.
		final File file = new File(context.getFilesDir(), "update.apk");
		HttpURLConnection conn = null;
		boolean done = false;
		try {
			conn = (HttpURLConnection) new URL(version.getUrl()).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 status is handled like a network error: it is thrown here and caught
				// below, which shows the failure toast and deletes the file.
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length; the bar then never moves,
			// but the download still runs.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long count = 0;
				int n, last = -1;
				// The flag is checked before each read, so a cancel stops within one 8 KB block;
				// leaving the loop looks the same as end of stream, and done below tells the two
				// apart.
				while (!cancleDownload && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
					// Progress is posted only when the percent changes, and count is a long so
					// count * 100 cannot overflow above about 21 MB. For a 1,000,000-byte file,
					// the first 8,192-byte block gives 0, which differs from last=-1 and is
					// posted. That caps posts at 101.
					if (length > 0 && (int) (count * 100 / length) != last) {
						last = (int) (count * 100 / length);
						setProgress(last);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Read again after the loop: a cancel that arrives before this line marks the download
			// unfinished, even if every byte came in.
			done = !cancleDownload;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			showToast("下载失败，请稍后重试");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (!done) {
				file.delete();
			}
		}
		// Runs after the finally block on success, failure and cancel alike.
		dismissDialog();
		if (done) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					installApk(file);
				}
			});
		}
	}

	private void installApk(File file) {
		// Made world-readable so the installer, running as another app, can open a file in this
		// app's private directory.
		file.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			// 找不到安装程序，或系统不允许 file:// 地址
			Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show();
		}
	}

	private void setProgress(final int percent) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setProgress(percent);
			}
		});
	}

	private void dismissDialog() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checking isFinishing avoids dismissing a dialog whose activity is being torn
				// down, which can fail.
				if (progressDialog.isShowing() && !context.isFinishing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	private void showToast(final String text) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

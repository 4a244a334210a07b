/*
 * Uploads a Bitmap as one multipart/form-data file part, and reports start, per-chunk progress and
 * the final response to a listener. The image is compressed to JPEG in memory first, so the exact
 * body length is known and fixed-length streaming can be used. toUploadFile2 blocks its caller on
 * network I/O, and the listener callbacks run on that same thread. The singleton holds one
 * listener field, so a later setOnUploadProcessListener replaces the earlier one for every caller.
 */
package com.renrorio.ss.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 头像上传：把图片以 multipart/form-data 提交，进度与结果通过监听返回。在调用线程上执行
 */
public class UploadUtil {

	private static UploadUtil uploadUtil;

	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 图片压成 JPEG（质量 80）后作为 file 字段（head.jpg）上传到 url
	 */
	public void toUploadFile2(Bitmap bm, String url) {
		// Read once into a local, so a listener swapped during the upload does not split the
		// callbacks between two listeners.
		OnUploadProcessListener listener = onUploadProcessListener;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		byte[] data = bos.toByteArray();

		// A random UUID as the boundary makes a clash with bytes inside the JPEG practically
		// impossible.
		String boundary = UUID.randomUUID().toString();
		// The part header ends with a blank line (the second CRLF), which separates the headers
		// from the raw JPEG bytes.
		byte[] head = ("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"head.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		// The leading CRLF ends the file data, and the "--" after the boundary marks the end of
		// the whole body.
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

		int code = -1;
		String message = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The length must match every byte written below: for example, a 150-byte head, a
			// 30,000-byte image and a 44-byte tail give 30,194, and any mismatch makes the stream
			// fail.
			conn.setFixedLengthStreamingMode(head.length + data.length + tail.length);
			if (listener != null) {
				// initUpload and onUploadProcess count only image bytes, not the multipart
				// framing, so progress ends exactly at fileSize.
				listener.initUpload(data.length);
			}
			OutputStream out = conn.getOutputStream();
			try {
				out.write(head);
				int written = 0;
				while (written < data.length) {
					// Writing in 4 KB chunks gives the progress steps: a 10,000-byte image reports
					// 4096, 8192, then 10000.
					int n = Math.min(4096, data.length - written);
					out.write(data, written, n);
					written += n;
					if (listener != null) {
						listener.onUploadProcess(written);
					}
				}
				out.write(tail);
			} finally {
				out.close();
			}
			code = conn.getResponseCode();
			// For 4xx and 5xx the body comes from the error stream, which may be null; message
			// then stays "".
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						reply.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				message = new String(reply.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			message = "上传失败：" + e.getMessage();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached once per call that gets past compression, after disconnect, on both success and
		// failure.
		if (listener != null) {
			listener.onUploadDone(code, message);
		}
	}

	/**
	 * 上传监听：开始时给出文件大小，写出时给出已上传字节数，结束时给出响应码与返回内容
	 */
	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}

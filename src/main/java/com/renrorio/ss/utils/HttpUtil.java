/*
 * Sends a URL-encoded form POST and returns the response body as a UTF-8 string, or null on
 * failure. The body is built and encoded first so its exact byte length can fix the streaming
 * mode. Then the request is written, the status is checked and the reply is buffered in memory.
 * Every exception is caught and logged, and the finally block disconnects any opened connection.
 */
package com.renrorio.ss.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：表单方式 POST（UTF-8），返回服务器的回复
 */
public class HttpUtil {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 8000;

	/**
	 * POST 请求
	 * 
	 * @return 回复内容；请求失败（异常或非 200）时为 null
	 */
	public String doPost(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null keys are skipped, while a null value is sent as empty, so {"a": null}
					// becomes "a=".
					if (entry.getKey() == null)
						continue;
					// The separator goes only before the second and later pairs, giving "a=1&b=2".
					if (body.length() > 0)
						body.append('&');
					String value = entry.getValue() == null ? "" : entry.getValue();
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends the byte count up front and streams without buffering the
			// body; writing a different number of bytes would fail the request.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// Only 200 counts as success; other 2xx codes such as 201 also yield null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				// All bytes are collected before decoding, so a multi-byte UTF-8 character split
				// across two reads still decodes correctly.
				return new String(buf.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}

/*
 * Builds a multipart/form-data body by hand on an HttpURLConnection: text fields first, then each
 * file streamed in 4 KB chunks, then the closing boundary. The response is read only after the
 * body is complete. The connection is disconnected on every path, including I/O exceptions, which
 * propagate to the caller.
 */
package com.dalrizo.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Synchronous multipart POST (run it on a worker thread). It carries the login's Access_token
 * header like BaseActivity.onPost and returns the response body, or "401" when the token has
 * expired.
 */
public class HttpFileUpTool {
	private static final String LINE_END = "\r\n";

	/**
	 * Each file goes in a part named after its map key (the file name).
	 */
	public static String post(Context context, String actionUrl, Map<String, String> params,
			List<Map<String, File>> files) throws IOException {
		return post(context, actionUrl, params, files, null);
	}

	/**
	 * @param fileKey the part name of every file; null names each part after its file name
	 */
	public static String post(Context context, String actionUrl, Map<String, String> params,
			List<Map<String, File>> files, String fileKey) throws IOException {
		// A random UUID boundary is very unlikely to occur inside field values or file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Appconfig.loginInfo must be set before calling, since the header value is read from the
		// current login.
		conn.setRequestProperty("Access_token", Appconfig.loginInfo.getAccess_token());
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each part is a boundary line, its headers, a blank line and then the value;
					// values are written as given, without escaping.
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map<String, File> map : files) {
					for (Map.Entry<String, File> file : map.entrySet()) {
						// With fileKey null, the key photo.jpg gives both name and filename
						// photo.jpg. With fileKey "img", every part is named img but keeps its own
						// filename.
						String name = fileKey == null ? file.getKey() : fileKey;
						out.write(("--" + boundary + LINE_END
								+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getKey() + "\"" + LINE_END
								+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
						InputStream is = new FileInputStream(file.getValue());
						byte[] buffer = new byte[4096];
						int len;
						while ((len = is.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						is.close();
						// This CRLF ends the file bytes before the next boundary line.
						out.write(LINE_END.getBytes("UTF-8"));
					}
				}
			}
			// The trailing -- marks the final boundary; without it the body has no end marker.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			// Checked before getInputStream, which throws for error statuses; any other error code
			// still surfaces there as an IOException.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return "401";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

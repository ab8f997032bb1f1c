/*
 * Performs blocking HTTP GET and form POST requests and decodes the response bodies as UTF-8. Both
 * paths end in copy, which drains the response stream into a byte buffer.
 */
package com.dk.ewm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP Requests
 */
public class NetworkTool {

	/**
	 * Send GET Request, Return Response Body
	 */
	public static String get(String url) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		download(url, body);
		return body.toString("UTF-8");
	}

	/**
	 * Send POST Request (Form Params), Return Response Body
	 */
	public static String post(String url, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(params.getBytes("UTF-8"));
		// The form body must be written and closed before getInputStream, which completes the
		// request and reads the reply.
		out.close();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(conn.getInputStream(), body);
		return body.toString("UTF-8");
	}

	/**
	 * Write GET Response Body To out
	 */
	static void download(String url, OutputStream out) throws Exception {
		copy(new URL(url).openStream(), out);
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes both streams even on failure,
	 * so download also closes the caller's out.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws Exception {
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}

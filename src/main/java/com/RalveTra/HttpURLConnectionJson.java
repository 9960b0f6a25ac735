package com.RalveTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs one JSON body to the base URL + action and returns the reply body. The base URL is the
 * system property "Connection_URL" when set (read at each call), else Constant.Connection_URL.
 */
public class HttpURLConnectionJson {

	private String ActionName;
	private String Json;

	public HttpURLConnectionJson(String ActionName, String Json) {
		this.ActionName = ActionName;
		this.Json = Json;
	}

	/**
	 * Throws on any failure (no connection, timeout, HTTP status other than 200); never returns
	 * null.
	 */
	public String doPost() throws Exception {
		String baseUrl = System.getProperty("Connection_URL", Constant.Connection_URL);
		// ActionName is appended as is, e.g. "User/Login", so the base URL must end with "/".
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + ActionName).openConnection();
		try {
			// Encoded first, so the declared length is the UTF-8 byte count, not the character
			// count.
			byte[] body = Json.getBytes("UTF-8");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json");
			// Sends Content-Length and streams the body without buffering it again.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// The error body is not read. The caller only sees the status in the exception
				// text.
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + ActionName);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			in.close();
			return new String(reply.toByteArray(), "UTF-8");
		} finally {
			// Runs on every path, including the throws above.
			connection.disconnect();
		}
	}
}

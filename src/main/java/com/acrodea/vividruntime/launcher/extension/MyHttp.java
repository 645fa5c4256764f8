/*
 * Builds a form-encoded POST body from alternating key and value calls, sends it to the URL given
 * to init() in connectRun(), and keeps the whole answer in memory so it can be read out block by
 * block. Calls go in order: init, the key/value pairs, connectRun, then the readers.
 */
package com.acrodea.vividruntime.launcher.extension;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * An HTTP POST of key/value pairs. The answer's body is handed out in blocks: getBodyLocal() gives
 * the current block, getNextBody() moves to the next (0) or tells that none follows (-1).
 */
public class MyHttp {
	static final int BLOCK_SIZE = 4096;

	private String url;
	private int timeout;
	private final StringBuilder post = new StringBuilder();
	/**
	 * Stays -1 until connectRun() has received a status line.
	 */
	private int responseCode = -1;
	/**
	 * Stays empty for a status of 400 or more, so the readers then give one empty block and
	 * getNextBody() returns -1.
	 */
	private byte[] body = new byte[0];
	/**
	 * Start of the current block; only getNextBody() moves it.
	 */
	private int offset = 0;

	public MyHttp(int id) {
	}

	public void setUserPtr(int userPtr) {
	}

	public void setContext(Context context) {
	}

	/** The URL and the timeout in ms (0: none). */
	public void init(String url, int userdataSize, int cookieuse, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void SetPostKey(String key) throws Exception {
		// Each key after the first is preceded by '&', and its value is appended straight after
		// the '=', so a=1 then b=2 give a=1&b=2.
		post.append(post.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=');
	}

	public void SetPostValue(String value) throws Exception {
		post.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	public void connectRun() throws Exception {
		final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		final OutputStream out = conn.getOutputStream();
		out.write(post.toString().getBytes("UTF-8"));
		out.close();
		responseCode = conn.getResponseCode();
		// getInputStream() throws on an error status, so the body is only read below 400.
		if (responseCode < 400) {
			final InputStream in = conn.getInputStream();
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final byte[] buf = new byte[BLOCK_SIZE];
			for (int n; (n = in.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			in.close();
			body = bos.toByteArray();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public int getBodyDataSize() {
		// A 10000-byte body gives 4096, 4096 and then 1808 as offset steps through 0, 4096 and
		// 8192.
		return Math.min(BLOCK_SIZE, body.length - offset);
	}

	public byte[] getBodyLocal() {
		return Arrays.copyOfRange(body, offset, offset + getBodyDataSize());
	}

	public int getNextBody() {
		offset += getBodyDataSize();
		// With 10000 bytes, offsets 4096 and 8192 give 0 and offset 10000 gives -1.
		return offset < body.length ? 0 : -1;
	}
}

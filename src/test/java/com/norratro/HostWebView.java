package com.norratro;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part of WebView.postUrl, which Robolectric leaves out: the page is posted to the
 * server (or read from the bundled assets) as a WebView would, and its URL, post data and title
 * are kept.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	public String postedUrl;
	public String postedData;
	public String title;

	@Implementation
	protected void postUrl(String url, byte[] postData) throws Exception {
		postedUrl = url;
		postedData = new String(postData, "UTF-8");
		loadUrl(url);
		final InputStream in;
		if (url.startsWith("file:///android_asset/")) {
			in = RuntimeEnvironment.getApplication().getAssets().open(url.substring(22));
		} else {
			final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(postData);
			in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		}
		final ByteArrayOutputStream page = new ByteArrayOutputStream();
		in.transferTo(page);
		final Matcher m = Pattern.compile("<title>(.*)</title>").matcher(page.toString("UTF-8"));
		title = m.find() ? m.group(1) : null;
	}
}

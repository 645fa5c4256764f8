/*
 * Subclass constructors collect parameters through add and opt, and setters may add more.
 * execute() then checks the token and the missing flag, builds one encoded query, sends it, and
 * maps the status class to a ResponseCode. The getters report the last attempt. Nothing is reset
 * afterwards, so a second execute() resends the same parameters.
 */
package com.norratro.webapi;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One web API request: the access token and the parameters, sent by GET, or by POST where
 * setUsePost(true). A missing token or required parameter stops it before it is sent.
 */
public abstract class ApiRequest {
	private final String url;
	private final String accessToken;
	/**
	 * Insertion order, so the query lists parameters as added; putting a name again replaces its
	 * value but keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	/**
	 * Once set it stays set, so this request is never sent.
	 */
	private boolean missingParameter = false;
	private boolean usePost = false;
	private int httpResponseCode = -1;
	private String responseBody;

	protected ApiRequest(Context context, String url, String accessToken) {
		this.url = url;
		this.accessToken = accessToken;
	}

	/** A required parameter: null or empty stops the request. */
	protected final void add(String name, Object value) {
		// Tests toString(), so a boxed int such as 0 passes as "0".
		if (value == null || value.toString().length() == 0) {
			missingParameter = true;
		} else {
			params.put(name, value.toString());
		}
	}

	/** An optional parameter: null is not sent. */
	protected final void opt(String name, Object value) {
		if (value != null) {
			params.put(name, value.toString());
		}
	}

	public void setUsePost(boolean usePost) {
		this.usePost = usePost;
	}

	public void setSandbox(boolean sandbox) {
		opt("sandbox", sandbox);
	}

	public void setGameCoin(String gameCoin) {
		opt("gameCoin", gameCoin);
	}

	public void setGameCoinValue(String gameCoinValue) {
		opt("gameCoinValue", gameCoinValue);
	}

	public void setNonce(String nonce) {
		opt("nonce", nonce);
	}

	public ResponseCode execute() {
		// The token is checked first, so a request missing both reports ACCESS_TOKEN_ERROR;
		// neither case touches the network.
		if (accessToken == null || accessToken.length() == 0) {
			return ResponseCode.ACCESS_TOKEN_ERROR;
		}
		if (missingParameter) {
			return ResponseCode.PARAMETER_ERROR;
		}
		try {
			// The token and all values are URL-encoded, names are not: "a b&c" becomes "a+b%26c".
			final StringBuilder query = new StringBuilder("accessToken=").append(URLEncoder.encode(accessToken, "UTF-8"));
			for (Map.Entry<String, String> param : params.entrySet()) {
				query.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			final HttpURLConnection conn = (HttpURLConnection) new URL(usePost ? url : url + "?" + query).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (usePost) {
				final byte[] data = query.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				// Streamed, so that a POST left unanswered is not sent again by the connection.
				conn.setFixedLengthStreamingMode(data.length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				final OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			httpResponseCode = conn.getResponseCode();
			// getErrorStream() may be null when no body came back; responseBody is then "".
			final InputStream in = httpResponseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				final byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			responseBody = body.toString("UTF-8");
		} catch (IOException e) {
			httpResponseCode = -1;
			return ResponseCode.HTTP_OTHER_RESPONSE_CODE;
		}
		// Integer division picks the status class: 204 gives 2 (RESULT_OK), 404 gives 4, 503 gives
		// 5, and 304 falls to the default.
		switch (httpResponseCode / 100) {
		case 2:
			return ResponseCode.RESULT_OK;
		case 4:
			return ResponseCode.HTTP_CLIENT_ERROR;
		case 5:
			return ResponseCode.HTTP_SERVER_ERROR;
		default:
			return ResponseCode.HTTP_OTHER_RESPONSE_CODE;
		}
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public String getResponseBody() {
		return responseBody;
	}
}

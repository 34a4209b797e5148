package jp.co.quatevan.smartphone.sdk.common.logic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.quatevan.smartphone.sdk.common.utils.StringUtil;

/**
 * Plain HTTP for the SDK.
 */
public class HttpLogic {
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Returns the body of a GET, sent with the given user agent unless it is empty. A status
	 * other than 200 throws.
	 */
	public String doGet(String url, String userAgent) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (!StringUtil.isEmpty(userAgent)) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

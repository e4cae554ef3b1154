package cn.garvitix.supercet.view;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * REST transport for UrlUtils. Entries with a null value are left out of both the parameters and
 * the headers.
 */
public class NetUtils {
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * POST with the params as an application/x-www-form-urlencoded UTF-8 body. Returns the body
	 * stream of the response.
	 */
	public static InputStream requestData(String url, Map<String, String> params,
			Map<String, String> headers) throws Exception {
		HttpURLConnection conn = open(url, headers);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		byte[] body = encode(params).getBytes("UTF-8");
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream os = conn.getOutputStream();
		try {
			os.write(body);
		} finally {
			os.close();
		}
		return conn.getInputStream();
	}

	/**
	 * GET with the params as the query string. Returns the body stream of the response.
	 */
	public static InputStream requestGet(String url, Map<String, String> params,
			Map<String, String> headers) throws Exception {
		String query = encode(params);
		if (query.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = open(url, headers);
		conn.setRequestMethod("GET");
		return conn.getInputStream();
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
		}
		return conn;
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}

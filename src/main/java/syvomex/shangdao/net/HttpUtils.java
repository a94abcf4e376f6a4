/*
 * Blocking HTTP helper. sendPost form-encodes the value part of a single name=value pair, posts
 * it, and reads the whole reply as UTF-8 text, so it must run off the main thread.
 */
package syvomex.shangdao.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import syvomex.shangdao.utils.Globe;

/**
 * 网络请求
 */
public class HttpUtils {

	/**
	 * 以 POST 发送 params（UTF-8），返回应答正文；任何失败都返回 Globe.REQUEST_ERROR。params 是
	 * 一个 name=value，value 在这里按表单编码，"+" 与 "&" 原样到达服务器
	 */
	public static String sendPost(String url, String params) {
		HttpURLConnection conn = null;
		try {
			// The split is at the first '='. With no '=' in params, indexOf gives -1, eq becomes
			// 0, and the whole string is encoded as the value.
			int eq = params.indexOf('=') + 1;
			params = params.substring(0, eq) + URLEncoder.encode(params.substring(eq), "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect timeout is 10 s and read timeout is 20 s; if either expires, the exception
			// ends in REQUEST_ERROR.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return Globe.REQUEST_ERROR;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return Globe.REQUEST_ERROR;
		} finally {
			// The connection is released on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Fetches user info by HTTP GET on a background thread and hands the parsed JSON to a callback on
 * the UI thread. The AsyncTask in SendHttp builds the query from getParameters, downloads the body
 * with Send and parses it with parseResponse. onPostExecute then calls afterSuccess or
 * afterFailed. Send and parseResponse store any exception in the shared error field, which
 * onPostExecute reads on failure.
 */
package com.ralvoro.hjx.net;

import android.os.AsyncTask;

import com.ralvoro.hjx.vo.UserVo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpClientHelp {

	protected String getUrl() {
		// The system property uas.host (host:port) points runs and tests at this machine.
		return "http://" + System.getProperty("uas.host", "203.0.113.10:9003") + "/uas/user/info";
	}

	/**
	 * Maps the user's token to authCode and userID to productCode; Send turns a null value into an
	 * empty string.
	 */
	protected Map<String, String> getParameters(UserVo param) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("authCode", param.token);
		map.put("productCode", param.userID);
		return map;
	}

	public final static String ENCODING_UTF8 = "utf-8";

	private Exception error;

	/**
	 * Decodes the body as UTF-8 JSON; on malformed text it returns null and keeps the exception in
	 * error for the failure callback.
	 */
	protected JSONObject parseResponse(byte[] content) {
		JSONObject result = null;
		try {
			result = new JSONObject(new String(content, ENCODING_UTF8));
		} catch (Exception e) {
			error = e;
		}
		return result;
	}

	public void SendHttp(final UserVo param, final IHttpResp doAfter) {
		new AsyncTask<String, Integer, JSONObject>() {

			@Override
			protected JSONObject doInBackground(String... params) {
				Map<String, String> paramsMap = getParameters(param);
				byte[] content = Send(getUrl(), paramsMap, doAfter);
				return content == null ? null : parseResponse(content);
			}

			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					doAfter.afterSuccess(result);
				} else {
					// result is null after either a network or a parse failure, and err is the
					// toString of whichever exception was stored.
					doAfter.afterFailed(String.valueOf(error), error);
				}
			}
		}.execute("");
	}

	private byte[] Send(String url, Map<String, String> paramsMap, IHttpResp doAfter) {
		InputStream is = null;
		byte[] data = null;
		try {
			StringBuffer params = new StringBuffer(url);
			params.append("?");
			Set<Map.Entry<String, String>> entrys = paramsMap.entrySet();
			for (Map.Entry<String, String> entry : entrys) {
				params.append(entry.getKey());
				params.append("=");
				String val = entry.getValue();
				if (val == null) {
					val = "";
				}
				val = URLEncoder.encode(val, ENCODING_UTF8);
				params.append(val);
				params.append("&");
			}
			// Drops the trailing '&', or the bare '?' when the map is empty, so
			// url?authCode=a&productCode=b& becomes url?authCode=a&productCode=b.
			params.setLength(params.length() - 1);
			URL httpurl = new URL(params.toString());
			params.setLength(0);
			HttpURLConnection uc = (HttpURLConnection) httpurl.openConnection();
			uc.setReadTimeout(10000);
			uc.setConnectTimeout(15000);
			uc.setRequestMethod("GET");
			uc.setDoInput(true);
			uc.connect();

			is = uc.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int bt = 0;
			byte[] bufs = new byte[1024];
			// Reads in 1 KB chunks until read returns -1 at the end of the stream.
			while ((bt = is.read(bufs)) > 0) {
				bos.write(bufs, 0, bt);
			}
			data = bos.toByteArray();
		} catch (Exception e) {
			data = null;
			error = e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return data;

	}

}

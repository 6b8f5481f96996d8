/*
 * Callback contract for the outcome of an HttpClientHelp request, invoked from onPostExecute on
 * the UI thread.
 */
package com.ralvoro.hjx.net;

import org.json.JSONObject;

public interface IHttpResp {
	void afterSuccess(JSONObject result);

	void afterFailed(String err, Exception e);
}

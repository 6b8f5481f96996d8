// Stand-in for the ONE store IAP SDK's ConverterFactory: JSON to Response.
package com.skplanet.dodo.helper;

import com.skplanet.dodo.pdu.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConverterFactory {
    public static Converter getConverter() {
        return new Converter();
    }

    public static class Converter {
        public Response fromJson(String json) {
            try {
                JSONObject result = new JSONObject(json).getJSONObject("result");
                Response response = new Response();
                response.result.code = result.optString("code", null);
                response.result.message = result.optString("message", null);
                response.result.txid = result.optString("txid", null);
                response.result.receipt = result.optString("receipt", null);
                return response;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}

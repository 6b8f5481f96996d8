/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection and reports the outcome to
 * an OnResponseCallback on the caller's thread. Every request method follows the same path: open
 * the connection, write any body, read the status code, and on 200 read the whole response as one
 * string. Any other status is reported without a body, and an exception is reported with code -1
 * and its message. The ContentValues overloads turn their entries into an encoded string with
 * getParamUrl, used as the query string for GET or as the body for POST. The JSONObject overload
 * posts the JSON text with a JSON content type, and no state is kept between calls.
 */
package com.norlavex.support.utils;

import android.content.ContentValues;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * @class NetUtil
 * @category 工具
 * @scope public
 * @description 网络(HttpURLConnection)
 * @method static doGet() GET请求
 * @method static doPost() POST请求
 * @method static getParamUrl() 获取参数URL
 */
public class NetUtil
{
    /**
     * @interface OnResponseCallback
     * @scope public
     * @description 响应回调接口
     * @method onResponse() 有响应
     */
    public interface OnResponseCallback
    {
        /**
         * Called on the thread that ran the request. responseCode is the HTTP status, or -1 when
         * an exception ended the request; clientData is non-null only for status 200; errorMessage
         * holds the status message on both HTTP paths, or the exception message after -1.
         */
        void onResponse(int requestCode, int responseCode, String clientData, String errorMessage);
    }

    /**
     * @method doGet
     * @param requestCode
     * 请求代码
     * @param urlStr
     * 请求地址
     * @param onResponseCallback
     * 响应回调
     * @description GET请求
     */
    public static void doGet(int requestCode, String urlStr, OnResponseCallback onResponseCallback)
    {
        // Both start null so the finally block releases only what was actually opened before any
        // failure.
        HttpURLConnection httpURLConnection = null;
        BufferedReader responseReader = null;

        try
        {
            // A malformed URL or a failed openConnection throws here and reaches the catch below,
            // which reports -1.
            httpURLConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            httpURLConnection.setRequestMethod("GET");
            // Read and connect timeouts are 10000 ms each; when either expires the call throws and
            // the failure is reported as -1.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(10000);
            // getResponseCode sends the request and waits for the status, so the whole method
            // blocks the calling thread.
            int responseCode = httpURLConnection.getResponseCode();

            // Only 200 counts as success; for example 201 or 204 takes this branch and reports a
            // null body.
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                if (onResponseCallback != null)
                {
                    onResponseCallback.onResponse(requestCode, responseCode, null, httpURLConnection.getResponseMessage());
                }
            }
            else
            {
                String temp;
                StringBuffer clientData = new StringBuffer();
                // No charset is given, so the body is decoded with the platform default charset.
                responseReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                // readLine drops line terminators, so a body of "a\nb" is delivered as "ab".
                while ((temp = responseReader.readLine()) != null)
                {
                    clientData.append(temp);
                }

                if (onResponseCallback != null)
                {
                    onResponseCallback.onResponse(requestCode, responseCode, clientData.toString(), httpURLConnection.getResponseMessage());
                }
            }
        }
        catch (Exception exception)
        {
            // The callback runs inside the try, so an exception thrown by the callback itself also
            // lands here and the callback is then invoked a second time with -1.
            exception.printStackTrace();

            if (onResponseCallback != null)
            {
                onResponseCallback.onResponse(requestCode, -1, null, exception.getMessage());
            }
        }
        finally
        {
            try
            {
                if (httpURLConnection != null)
                {
                    // The connection is disconnected before the reader is closed; an IOException
                    // from close is only logged and never reaches the callback.
                    httpURLConnection.disconnect();
                }

                if (responseReader != null)
                {
                    responseReader.close();
                }
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * @method doPost
     * @param requestCode
     * 请求代码
     * @param urlStr
     * 请求地址
     * @param values
     * 内容数值对象
     * @param onResponseCallback
     * 响应回调
     * @description POST请求
     */
    public static void doPost(int requestCode, String urlStr, ContentValues values, OnResponseCallback onResponseCallback)
    {
        // values is encoded before the try, so it must not be null: a failure here propagates to
        // the caller and the callback is not invoked.
        String params = getParamUrl(values);
        PrintWriter writer = null;
        HttpURLConnection httpURLConnection = null;
        BufferedReader responseReader = null;

        try
        {
            httpURLConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            // setDoOutput is needed before getOutputStream below; unlike doGet, no timeouts are
            // set, so the connection's defaults apply.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            //PrintWriter设置参数
            writer = new PrintWriter(httpURLConnection.getOutputStream());
            // The encoded parameter string is sent as the body with the platform default charset;
            // no Content-Type is set here.
            writer.print(params);
            writer.flush();
            // The body must be flushed before this call, which sends the request and reads the
            // status; output cannot be written once the response has been read.
            int responseCode = httpURLConnection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                if (onResponseCallback != null)
                {
                    onResponseCallback.onResponse(requestCode, responseCode, null, httpURLConnection.getResponseMessage());
                }
            }
            else
            {
                String temp;
                StringBuffer clientData = new StringBuffer();
                responseReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                while ((temp = responseReader.readLine()) != null)
                {
                    clientData.append(temp);
                }

                if (onResponseCallback != null)
                {
                    onResponseCallback.onResponse(requestCode, responseCode, clientData.toString(), httpURLConnection.getResponseMessage());
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();

            if (onResponseCallback != null)
            {
                onResponseCallback.onResponse(requestCode, -1, null, exception.getMessage());
            }
        }
        finally
        {
            try
            {
                if (httpURLConnection != null)
                {
                    httpURLConnection.disconnect();
                }

                if (writer != null)
                {
                    // PrintWriter.close does not throw IOException, so only the reader close can
                    // reach the catch below.
                    writer.close();
                }

                if (responseReader != null)
                {
                    responseReader.close();
                }
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * @method doPost
     * @param requestCode
     * 请求代码
     * @param urlStr
     * 请求地址
     * @param jsonObject
     * JSON对象
     * @param onResponseCallback
     * 响应回调
     * @description POST请求
     */
    public static void doPost(int requestCode, String urlStr, JSONObject jsonObject, OnResponseCallback onResponseCallback)
    {
        // A null JSONObject returns at once without sending anything and without invoking the
        // callback.
        if (jsonObject == null) return;

        String params = jsonObject.toString();
        PrintWriter writer = null;
        HttpURLConnection httpURLConnection = null;
        BufferedReader responseReader = null;

        try
        {
            httpURLConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            // The JSON Content-Type header is the only request setting that differs from the
            // ContentValues overload.
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            //PrintWriter设置参数
            writer = new PrintWriter(httpURLConnection.getOutputStream());
            // The JSON text is written with the platform default charset, while the response below
            // is decoded explicitly as UTF-8.
            writer.print(params);
            writer.flush();
            int responseCode = httpURLConnection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                if (onResponseCallback != null)
                {
                    onResponseCallback.onResponse(requestCode, responseCode, null, httpURLConnection.getResponseMessage());
                }
            }
            else
            {
                String temp;
                StringBuffer clientData = new StringBuffer();
                responseReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));

                while ((temp = responseReader.readLine()) != null)
                {
                    clientData.append(temp);
                }

                if (onResponseCallback != null)
                {
                    onResponseCallback.onResponse(requestCode, responseCode, clientData.toString(), httpURLConnection.getResponseMessage());
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();

            if (onResponseCallback != null)
            {
                onResponseCallback.onResponse(requestCode, -1, null, exception.getMessage());
            }
        }
        finally
        {
            try
            {
                if (httpURLConnection != null)
                {
                    httpURLConnection.disconnect();
                }

                if (writer != null)
                {
                    writer.close();
                }

                if (responseReader != null)
                {
                    responseReader.close();
                }
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * @method doGet
     * @param requestCode
     * 请求代码
     * @param urlStr
     * 请求地址
     * @param values
     * 参数数值对象
     * @param onResponseCallback
     * 响应回调
     * @description GET请求
     */
    public static void doGet(int requestCode, String urlStr, ContentValues values, OnResponseCallback onResponseCallback)
    {
        doGet(requestCode, urlStr + "?" + getParamUrl(values), onResponseCallback);
    }

    /**
     * @method getParamUrl
     * @param values
     * 内容数值对象
     * @description 获取参数URL
     */
    private static String getParamUrl(ContentValues values)
    {
        // Keys and values are URL-encoded as UTF-8 and joined; {a=1, b=x y} gives "a=1&b=x%20y",
        // with order set by the keySet of the map. A null value becomes the text "null".
        StringBuffer params = new StringBuffer();

        // values must not be null; each entry adds one "key=value&" segment.
        for (String key : values.keySet())
        {
            params.append(Uri.encode(key) + "=" + Uri.encode(values.getAsString(key)) + "&");
        }

        // Removes the trailing "&" of the last pair; with no entries nothing was appended and the
        // empty string is returned.
        if (params.length() > 0)
        {
            params.deleteCharAt(params.length() - 1);
        }

        return params.toString();
    }
}

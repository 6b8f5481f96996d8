/*
 * Sends real HTTP requests through NetUtil to a local com.sun HttpServer and checks what each
 * callback receives: request number, status code, body and message. The server binds port 0 so the
 * system picks a free port, and base is built from the port it got. The asserts follow the calls
 * directly, so each callback has already run by the time doGet or doPost returns. replies keeps
 * the callbacks in call order.
 */
package com.norlavex.support.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    private final List<String> replies = new ArrayList<>();
    /**
     * Joins request, code, data and message with spaces, so null data or a null message prints as
     * "null".
     */
    private final NetUtil.OnResponseCallback callback = (request, code, data, message) ->
            replies.add(request + " " + code + " " + data + " " + message);
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the method, query, content type and body, one per line.
        server.createContext("/echo", exchange -> {
            String reply = exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getQuery() + "\n"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is taken from the byte count rather than the string length, so
            // non-ASCII text still fits.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void getAndPostReachTheServerAndReturnItsReply() throws Exception {
        ContentValues values = new ContentValues();
        values.put("code", "wx1");
        NetUtil.doGet(1, base + "/echo", values, callback);
        NetUtil.doPost(2, base + "/echo", values, callback);
        NetUtil.doPost(3, base + "/echo", new JSONObject().put("openid", "o7"), callback);
        // The echo's four lines reach the callback joined with no line breaks. GET sends the
        // values as the query code=wx1, with no content type and an empty body. The form POST has
        // no query and a form-encoded body, and the JSON POST sends the object as its body with
        // application/json.
        assertEquals("1 200 GETcode=wx1null OK", replies.get(0));
        assertEquals("2 200 POSTnullapplication/x-www-form-urlencodedcode=wx1 OK", replies.get(1));
        assertEquals("3 200 POSTnullapplication/json{\"openid\":\"o7\"} OK", replies.get(2));
    }

    @Test
    public void parameterValuesReachTheServerWhole() {
        // Answers with each parameter as the server decodes it from the query or form body.
        server.createContext("/form", exchange -> {
            // A GET carries the form in the raw query; a POST has none, so the body is read
            // instead.
            String form = exchange.getRequestURI().getRawQuery();
            if (form == null) {
                form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            StringBuilder reply = new StringBuilder();
            // Splitting on '&' before decoding means an unencoded value would break apart:
            // "nick=Tom & Jerry=pals" would give [nick=Tom ][ Jerry=pals], so a single bracket in
            // the reply shows the '&' arrived encoded.
            for (String pair : form.split("&")) {
                reply.append("[").append(URLDecoder.decode(pair, StandardCharsets.UTF_8)).append("]");
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ContentValues values = new ContentValues();
        values.put("nick", "Tom & Jerry=pals");
        NetUtil.doGet(7, base + "/form", values, callback);
        NetUtil.doPost(8, base + "/form", values, callback);
        assertEquals("7 200 [nick=Tom & Jerry=pals] OK", replies.get(0));
        assertEquals("8 200 [nick=Tom & Jerry=pals] OK", replies.get(1));
    }

    @Test
    public void failuresReachTheCallbackOnce() {
        NetUtil.doGet(4, base + "/missing", callback);
        // A null JSON body reaches no callback, so replies holds only requests 4 and 6.
        NetUtil.doPost(5, base + "/echo", (JSONObject) null, callback);
        server.stop(0);
        // With the server stopped the connection fails, which is reported as code -1 with null
        // data; the message after that is not checked.
        NetUtil.doGet(6, base + "/echo", callback);
        assertEquals(2, replies.size());
        // An unknown path comes back as the server's 404, with no data and the reason phrase as
        // the message.
        assertEquals("4 404 null Not Found", replies.get(0));
        assertEquals("6 -1 null", replies.get(1).substring(0, 9));
    }
}

/*
 * Checks JsonParser.makeHttpRequest on failure and on a real reply. It must return null, not
 * throw, when nothing answers and when the body is not JSON. When the endpoint answers JSON, it
 * must return the parsed object. A local HttpServer supplies the non-JSON page.
 */
package com.pridero.epaper.android2.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridero.epaper.android2.utility.UrlUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void anUnreachableServerOrAReplyThatIsNotJsonGivesNull() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", "someone"));
        // Nothing normally listens on loopback port 1, so the connection is refused and the parser
        // must turn that into null.
        assertNull(new JsonParser().makeHttpRequest("http://127.0.0.1:1/epaper/api/execute?op=News.GetRegions", "POST", params));

        // a server that answers a page, not JSON
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html>not json</html>".getBytes("UTF-8");
            // The length given must equal the byte count of the body that is written.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            assertNull(new JsonParser().makeHttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/", "POST", params));
        } finally {
            // Stopping in finally frees the port even when the assert fails.
            server.stop(0);
        }
    }

    @Test
    public void aParameterWithoutAValueIsSentEmptyAndTheReplyParsed() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Values of null must go out as empty fields. The expected JSON reply rejects those empty
        // credentials with this message.
        params.add(new BasicNameValuePair("username", null));
        params.add(new BasicNameValuePair("token", null));

        JSONObject reply = new JsonParser().makeHttpRequest(UrlUtils.UrlGetNewsRegions, "POST", params);
        assertEquals("Invalid user or token", reply.getString("message"));
    }
}

package com.pridero.epaper.android2.parser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends the parameters form-encoded to the app server and parses its reply. Returns null when the
 * server can't be reached or the reply is not a JSON object, so every caller checks for null.
 */
public class JsonParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : params) {
                // '&' goes only between pairs, so no params give an empty body; e.g.
                // ("username","a b"), ("token", null) give "username=a+b&token=".
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                // A value that is not known yet, such as the token before login, is sent empty.
                if (pair.getValue() != null) {
                    body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            // The body is always written, and HttpURLConnection sends a "GET" that has output as a
            // POST.
            connection.setRequestMethod(method);
            // 15 s to connect and 15 s for each read; a timeout throws and ends in null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.close();

            // getInputStream throws for an HTTP status of 400 or more, so an error reply ends in
            // null whatever its body.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                reply.append(line).append('\n');
            }
            reader.close();
            // A reply that is a JSON array or not JSON at all throws here, giving null.
            return new JSONObject(reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

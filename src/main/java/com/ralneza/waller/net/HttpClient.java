/*
 * Wraps HttpURLConnection in blocking calls. Each public method fixes the verb, content type and
 * read timeout and delegates to request, which percent-encodes the url, writes any body and reads
 * the whole 2xx reply as UTF-8 text. get sends no body and no Content-Type.
 */
package com.ralneza.waller.net;

import com.ralneza.waller.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP helper used by the request classes on worker threads. Every method returns the
 * response body, or "" on any failure (I/O error or a status other than 2xx); none throws.
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();
    /**
     * All timeouts are in milliseconds: every call gets 10 s to connect, and reads wait 20 s, or
     * 60 s for postForm and uploadJson.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;
    private static final int UPLOAD_TIMEOUT = 60000;

    public static String get(String url) {
        return request("GET", url, null, null, READ_TIMEOUT);
    }

    public static String post(String url, String body) {
        return request("POST", url, body, "application/json; charset=utf-8", READ_TIMEOUT);
    }

    public static String postJson(String url, String json) {
        return request("POST", url, json, "application/json; charset=utf-8", READ_TIMEOUT);
    }

    public static String postForm(String url, String form) {
        return request("POST", url, form, "application/x-www-form-urlencoded; charset=utf-8", UPLOAD_TIMEOUT);
    }

    public static String uploadJson(String url, String json) {
        return request("POST", url, json, "application/json; charset=utf-8", UPLOAD_TIMEOUT);
    }

    /**
     * Callers build query strings without encoding; spaces and non-ASCII characters would break
     * the request line, so they are percent-encoded as UTF-8 here.
     */
    private static String escape(String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            // Java bytes are signed, so every byte of a multi-byte UTF-8 character is negative and
            // falls to the else branch; control characters, space and DEL do too. "%" passes
            // through unchanged, so text that is already encoded is not encoded a second time.
            if (b > ' ' && b < 127) {
                sb.append((char) b);
            } else {
                // The mask undoes sign extension, so byte -28 becomes 0xE4 and is written as
                // "%E4", while a space is written as "%20".
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    private static String request(String method, String url, String body, String contentType, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(escape(url)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(readTimeout);
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // This sets Content-Length to the UTF-8 byte count, not the character count, and
                // streams the body without buffering it again.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                DebugLog.logError(TAG + " " + method + " " + url + " answered " + code);
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                result.write(buffer, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            DebugLog.logError(TAG + " " + method + " " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                // This runs on both the success and the failure paths, so the connection is
                // released even when request returns "" early.
                conn.disconnect();
            }
        }
    }
}

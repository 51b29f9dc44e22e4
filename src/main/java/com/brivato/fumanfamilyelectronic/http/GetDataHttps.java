package com.brivato.fumanfamilyelectronic.http;

import android.content.Context;
import android.os.Handler;

import com.brivato.fumanfamilyelectronic.utils.GsonUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a request's fields (method, Lan, Data) as a form to the server off the main thread, and
 * hands the reply to the handler: what 1 with the parsed reply, or what 0 when the request failed.
 */
public class GetDataHttps {
    /**
     * The what codes handlers tell the outcomes apart by.
     */
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;

    /** The reply is a JSON array; the handler gets a List of the bean. */
    public static <T> void getDatas(Context context, Map<String, String> params, Handler handler, String url, Class<T> cls) {
        post(params, handler, url, cls, true);
    }

    /** The reply is a JSON array; the handler gets a List of the bean. */
    public static <T> void settingDatas(Context context, Map<String, String> params, Handler handler, String url, Class<T> cls) {
        post(params, handler, url, cls, true);
    }

    /** The reply is one JSON object; the handler gets one bean. */
    public static <T> void versionUP(Context context, Map<String, String> params, Handler handler, String url, Class<T> cls) {
        post(params, handler, url, cls, false);
    }

    /**
     * Each call starts its own thread, so replies may reach the handler in any order.
     */
    private static <T> void post(final Map<String, String> params, final Handler handler, final String url, final Class<T> cls, final boolean list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String reply = request(url, params);
                    // A parse failure is caught below too, so the handler gets what 0 rather than
                    // the app crashing.
                    Object result = list ? GsonUtil.jsonToList(reply, cls) : new Gson().fromJson(reply, cls);
                    // The message runs on the handler's thread, where views may be touched.
                    handler.obtainMessage(SUCCESS, result).sendToTarget();
                } catch (Exception e) {
                    // On failure obj is the exception, not a bean.
                    handler.obtainMessage(FAILURE, e).sendToTarget();
                }
            }
        }).start();
    }

    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : params.entrySet()) {
            // Ampersands only between fields: a=1&b=2.
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are percent-encoded: "86@1380" goes out as "86%401380". A null value
            // throws and becomes a failure.
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect, 20 s to read; a timeout throws and reaches the handler as a
            // failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status but 200 is a failure, other 2xx codes included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the body's end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Decoded as a whole, so a UTF-8 character split across buffers stays intact.
            return body.toString("UTF-8");
        } finally {
            // Runs after success and after any throw.
            connection.disconnect();
        }
    }
}

/*
 * Stand-in for the HTTP library (not served): a real form POST made off the main thread, whose
 * body or failure reaches the callback on the main thread. Setting: when the system property
 * quiz.server is set (e.g. http://127.0.0.1:8765), it replaces the scheme and host of every URL,
 * the path kept.
 */
package com.appbox.retrofithttp;

import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each execute call starts its own thread, and a parameter set twice keeps its last value while
 * keeping the position where it was first added. The parameters are sent as a UTF-8 form body in
 * that order. Connect and read each time out after 10 s. Any status other than 200 becomes an
 * IOException, so it reaches onError wrapped in an ApiException rather than reaching onSuccess.
 */
public class RetrofitHttpManager {

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static class PostRequest {
        private final String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        PostRequest(String url) {
            this.url = url;
        }

        public PostRequest params(String key, String value) {
            params.put(key, value);
            return this;
        }

        public PostRequest params(Map<String, String> map) {
            params.putAll(map);
            return this;
        }

        public void execute(final SimpleCallBack callBack) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String body = send();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(body);
                            }
                        });
                    } catch (final IOException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onError(new ApiException(e));
                            }
                        });
                    }
                }
            }).start();
        }

        private String send() throws IOException {
            URL target = new URL(url);
            String server = System.getProperty("quiz.server");
            if (server != null && !server.isEmpty()) {
                target = new URL(server + target.getFile());
            }
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + target);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return bytes.toString("UTF-8");
        }
    }
}

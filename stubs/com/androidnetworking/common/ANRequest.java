/* Small replacement for Fast Android Networking (not served here): real HTTP with HttpURLConnection off the
 * main thread, every callback on the main looper. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "android-networking");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener progressListener;

    private ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        EXECUTOR.execute(() -> {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                transfer(body, null);
                JSONObject response = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
                MAIN.post(() -> listener.onResponse(response));
            } catch (ANError error) {
                MAIN.post(() -> listener.onError(error));
            } catch (JSONException error) {
                MAIN.post(() -> listener.onError(new ANError("parseError", 0, error)));
            }
        });
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(DownloadListener listener) {
        EXECUTOR.execute(() -> {
            File file = new File(dirPath, fileName);
            try {
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    transfer(out, progressListener);
                }
                MAIN.post(listener::onDownloadComplete);
            } catch (ANError error) {
                file.delete();
                MAIN.post(() -> listener.onError(error));
            } catch (IOException error) {
                file.delete();
                MAIN.post(() -> listener.onError(new ANError("fileError", 0, error)));
            }
        });
    }

    /** Copies the body of a GET on url into out; a refused connection or a non-2xx status is an ANError. */
    private void transfer(OutputStream out, DownloadProgressListener progress) throws ANError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new ANError("responseFromServerError", status, null);
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (progress != null) {
                        long bytesSoFar = done;
                        MAIN.post(() -> progress.onProgress(bytesSoFar, total));
                    }
                }
            }
        } catch (IOException error) {
            throw new ANError("connectionError", 0, error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * Priority is ignored: Fast Android Networking uses it to order queued requests, while
         * this stub hands every request to its cached thread pool at once.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, null, null);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * The tag is dropped, so unlike Fast Android Networking, a download here cannot be
         * cancelled by its tag.
         */
        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, dirPath, fileName);
        }
    }
}

/*
 * A thread that sends one GET to its URL when started and calls the listener on that same thread.
 */
package my.alvinex.common.util.net;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET下载线程：200 交给 onSuccess，其他状态码 onFailure，异常 onError
 */
public class DownloadTask extends Thread {
    private final String url;
    private final DownloadListener listener;

    public DownloadTask(String url, DownloadListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The body stream is handed over unread, so the listener reads it. An exception
                // thrown inside onSuccess or onFailure is caught below and also reported through
                // onError.
                listener.onSuccess(connection.getInputStream());
            } else {
                listener.onFailure(code);
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}

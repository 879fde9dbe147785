/*
 * Callbacks for one download, receiving either an HTTP status, an open body stream or an
 * exception.
 */
package my.alvinex.common.util.net;

import java.io.InputStream;

/**
 * 下载结果回调
 */
public interface DownloadListener {
    void onFailure(int code);

    void onSuccess(InputStream input);

    void onError(Exception e);
}

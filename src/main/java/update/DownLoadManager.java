/*
 * Fetches one URL with HttpURLConnection into a file under the external storage root, on a new
 * thread for each onDownLoad call. It then posts the listener callback through a main-looper
 * Handler. The constructor fixes the URL, name and type. The listener field is read only inside
 * the posted callback, so it can be set after onDownLoad starts, as long as the download has not
 * finished.
 */
package update;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dalrizo.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到外部存储根目录。The download runs on a worker thread; the listener hears, on the main
 * thread, the file's path relative to Environment.getExternalStorageDirectory() and the type it
 * was given. A failed download is logged and not reported.
 */
public class DownLoadManager {
    private String url;
    private String fileName;
    private String type;
    private DownLoadManagerListener listener;
    /**
     * Bound to the main looper, so the finish callback runs on the UI thread whichever thread
     * built this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface DownLoadManagerListener {
        void onDownLoadManagerFinish(String name, String type);
    }

    public DownLoadManager(String url, String fileName, String type) {
        this.url = url;
        this.fileName = fileName;
        this.type = type;
    }

    public void setDownLoadManagerListener(DownLoadManagerListener listener) {
        this.listener = listener;
    }

    public void onDownLoad() {
        new Thread() {
            @Override
            public void run() {
                // An existing file with the same name is overwritten, since FileOutputStream
                // truncates it.
                File file = new File(Environment.getExternalStorageDirectory(), fileName);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any code other than 200 is logged and returns before the file is opened,
                    // with no callback.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        MyLog.V("下载失败 " + conn.getResponseCode() + " " + url);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        // The streams close even when a read or write throws, before the outer
                        // catch removes the partial file.
                        out.close();
                        in.close();
                    }
                } catch (Exception e) {
                    MyLog.V("下载失败 " + url + " " + e);
                    // Removes whatever was partly written; returning here also skips the callback.
                    file.delete();
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownLoadManagerFinish(fileName, type);
                        }
                    }
                });
            }
        }.start();
    }
}

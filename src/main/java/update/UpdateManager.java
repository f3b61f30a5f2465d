/*
 * Runs an update check in four steps. A POST goes through CommUtil.onPost; the server's
 * versionCode is compared with the installed package's; a confirmation dialog is shown; then
 * DownLoadManager downloads the file, and its finish callback opens the package installer on the
 * saved file. Whether "up to date" and failure results are told by toast depends only on the class
 * of the Context given to the constructor, which also hosts the dialog.
 */
package update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.dalrizo.activity.AboutActivity;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

import java.io.File;

/**
 * 检查软件更新。Asks URL_version for the newest version ({"versionCode","versionName","url"}); when
 * its versionCode is above the installed one, a dialog offers the download, which DownLoadManager
 * saves to external storage and hands to the installer. "已是最新版本" and failures are told only
 * when the user asked, that is when the check runs from AboutActivity; MainActivity's check at
 * start stays silent.
 */
public class UpdateManager {
    private static final String APK_NAME = "yiku.apk";
    private static final String APK_TYPE = "apk";

    private Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        // Decided once per check from the Context class; any other Context keeps the up-to-date
        // and failure results silent.
        final boolean userAsked = context instanceof AboutActivity;
        CommUtil.onPost(new RequestParams(Appconfig.URL_version), new CommUtil.HttpCallBack() {
            @Override
            public void onSuccess(String content, String message) {
                try {
                    JSONObject data = new JSONObject(content);
                    // getInt throws JSONException when the key is missing or not numeric, which
                    // lands in onFailure. Example: server 12 against installed 11 shows the
                    // dialog; 11 against 11 only toasts when userAsked.
                    if (data.getInt("versionCode") > getVersionCode()) {
                        showNoticeDialog(data.getString("versionName"), data.getString("url"));
                    } else if (userAsked) {
                        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported like a network failure, so it too is silent
                    // unless userAsked.
                    onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (userAsked) {
                    Toast.makeText(context, "检查更新失败 " + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields 0, so any positive server versionCode then offers the
            // update.
            return 0;
        }
    }

    private void showNoticeDialog(String versionName, final String url) {
        new AlertDialog.Builder(context)
                .setTitle("软件更新")
                .setMessage("发现新版本 " + versionName + "，是否下载更新？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(url);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void downloadApk(String url) {
        Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
        // Always the same file name, so each download replaces the previous APK in external
        // storage.
        DownLoadManager downLoadManager = new DownLoadManager(url, APK_NAME, APK_TYPE);
        downLoadManager.setDownLoadManagerListener(new DownLoadManager.DownLoadManagerListener() {
            @Override
            public void onDownLoadManagerFinish(String name, String type) {
                // 安装
                File apk = new File(Environment.getExternalStorageDirectory(), name);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // The callback may run with a non-Activity context, and starting an activity from
                // outside an Activity needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        downLoadManager.onDownLoad();
    }
}

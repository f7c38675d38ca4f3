/*
 * Reacts to download-complete broadcasts and installs the upgrade APK. The download id in the
 * intent is compared with the id stored under "reference" in the private "config" preferences, and
 * other downloads are ignored. On a match, queryDownloadedApk looks the finished download up in
 * DownloadManager to get its local file, and installAPK hands that file to the package installer.
 * The stored "reference" id must be written before the download finishes, or the broadcast is
 * dropped.
 */
package com.selretix.clothjxc.broadcastreceiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.selretix.clothjxc.MyApplication;

import java.io.File;

/**
 * 监听APK的下载成功事件
 */

public class UpgradeBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "UpgradeBroadcastReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: 接收到广播");
        //第一步获取下载的编号，myDownloadID
        long myDownLoadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Read again on every broadcast, so it always matches the most recently stored download
        // id.
        long referenceID = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getLong("reference", -1);
        if (referenceID != myDownLoadID){
            return;
        }else{
            Log.d(TAG, "onReceive: reference:" + referenceID + "myDwonloadID" + myDownLoadID);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            Uri uri = downloadManager.getUriForDownloadedFile(myDownLoadID);
            installAPK(context, uri);

        }
    }

    //下载到本地后执行安装
    private void installAPK(Context context, Uri downloadUri) {
        Log.d(TAG, "installAPK: ");
        // The install intent is built with ACTION_VIEW and the APK MIME type, so the system
        // package installer handles it.
        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        // The file is found again through the stored download id and the successful-status filter.
        // A download that failed or is not finished gives null and nothing is launched.
        File file =  queryDownloadedApk(context);
        if (file == null) {
            Log.d(TAG, "installAPK: apk not found");
            return;
        }
        Uri apkUri;
        // From API 24 (N) a content URI from FileProvider is used. The authority must match a
        // provider declared in the manifest, or getUriForFile throws. Older versions use a plain
        // file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context,"com.selretix.clothjxc.fileprovider",file);
            Log.d(TAG, "installAPK: " + 24);
        }else {
            apkUri =Uri.fromFile(file);
            Log.d(TAG, "installAPK: " + 23);
        }
        // The read grant lets the installer open the content URI. FLAG_ACTIVITY_NEW_TASK is
        // required because a receiver's context is not an Activity.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(install);
    }

    /**
     * 根据下载管理器Id，找到下载的APK
     */
    public static File queryDownloadedApk(Context context){
        // Stays null unless a successful download row with a non-empty local URI is found.
        File targetApkFile = null;
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getLong("reference", -1);
        if (downloadId != -1){
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // Both filters apply, so a row is returned only for this id and only once the download
            // has succeeded.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloader.query(query);
            if (cur != null){
                if (cur.moveToFirst()){
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)){
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                // The cursor is closed whether or not a row was found.
                cur.close();
            }
        }
        return targetApkFile;
    }

    /**
     * 打开APK程序代码
     */
    private void openFile(File file, Context context) {
        Intent intent = new Intent();
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        //获取文件file的MIME类型
        String type = getMIMEType(file);
        // Looks up the file's MIME type and opens it with ACTION_VIEW. If no app can handle it,
        // the exception is caught and a toast is shown instead of crashing.
        FileProvider.getUriForFile(context, "com.selretix.clothjxc.fileprovider", file);
        //设置intent的data和Type属性。
        intent.setDataAndType(Uri.fromFile(file), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取文件的类型
     */
    private String getMIMEType(File file) {
        // If there is no dot, lastIndexOf gives -1 and the substring starts at 0. Example:
        // "Update.APK" gives "apk", and "readme" gives "readme". The lowercase step matters
        // because the MimeTypeMap lookup is done on the lower-case extension.
        String fName = file.getName();

        //获取文件的后缀名（没有分隔符时为整个文件名）
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        //在MIME和文件后缀名匹配的数据中，去取出和当前后缀名匹配的，然后得到当前文件的类型
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
    }

}

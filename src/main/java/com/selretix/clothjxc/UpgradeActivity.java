/*
 * Lets the user download an app update described by a Version passed in the launching intent under
 * "version". Clicking the upgrade button shows the progress bar and calls startDownload.
 * startDownload registers a ContentObserver on the downloads provider, enqueues the APK with
 * DownloadManager, saves the returned id in the "config" preferences under "reference", and
 * registers UpgradeBroadcastReceiver for DOWNLOAD_COMPLETE. On each provider change the observer
 * queries the row for downloadID and pushes a percentage to the progress bar and its label.
 */
package com.selretix.clothjxc;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.selretix.clothjxc.bean.Version;
import com.selretix.clothjxc.broadcastreceiver.UpgradeBroadcastReceiver;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.TypeChange;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UpgradeActivity extends AppCompatActivity {
    Version versionInfo;
    TextView textView_description;
    /**
     * This is only a starting value. onCreate replaces it with the Version's file size before any
     * download can start, and it is the divisor for every progress percentage.
     */
    int total_size = 11329536;
    Button button_upgrade;
    ContentLoadingProgressBar progressBar;
    TextView textView_progress;
    Context context;
    /**
     * Holds the id returned by enqueue. The observer filters its query by this id, so progress for
     * a download is reported only once the id is set.
     */
    long downloadID;
    private static final String TAG = "UpgradeActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        Bundle bundle = getIntent().getExtras();
        // Expects a Serializable Version under the key "version" in the intent extras.
        versionInfo = (Version) bundle.getSerializable("version");
        Log.d(TAG, "onCreate: " + versionInfo);
        // Progress uses this server-reported size rather than DownloadManager's total-size column,
        // so the percentage is only as accurate as this value.
        total_size = versionInfo.getFileSize();
        Log.d(TAG, "onCreate: " + total_size);
        setTitle("衣联进销存版本升级");
        button_upgrade = (Button) findViewById(R.id.button_upgrade);
        context = this;
        progressBar = (ContentLoadingProgressBar)findViewById(R.id.pb_upgrade);
        textView_progress = (TextView)findViewById(R.id.tv_progress);
        textView_description = (TextView)findViewById(R.id.tv_description);
        textView_description.setText(versionInfo.getDescription());
        button_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                startDownload();
            }
        });
    }

    public void startDownload() {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The endpoint is fixed, so the same URL is fetched whatever Version was passed in.
        Uri uri = Uri.parse(Config.baseURL + "/version/upgrade");
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("衣联进销存软件升级");
        request.setDescription("衣联进销存软件升级");
        /**注册content provider观察者*/
        DownloadChangeObserver observer = new DownloadChangeObserver(new Handler());
        getContentResolver().
                registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                        true,
                        observer);
        // The file goes to the app-specific external Downloads directory under the name
        // clothjxc.apk.
        request.setDestinationInExternalFilesDir(context,
                Environment.DIRECTORY_DOWNLOADS, "clothjxc.apk");
        downloadID = downloadManager.enqueue(request);
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("reference", downloadID);
        // commit writes synchronously, so the id is stored before the completion receiver is
        // registered below.
        edit.commit();
        /**注册下载完成广播接收器*/
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // Each call registers a new receiver instance for the system's download-complete
        // broadcast.
        registerReceiver(new UpgradeBroadcastReceiver(), filter);
    }

    /**
     * Observes the downloads content provider and, on every change, reads the status and byte
     * count of downloadID to update the progress views. It reads the outer activity's fields
     * directly.
     */
    class DownloadChangeObserver extends ContentObserver {


        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }


        @Override
        public void onChange(boolean selfChange) {
            this.queryDownloadStatus();
        }


        private void queryDownloadStatus() {

            Log.d(TAG, "queryDownloadStatus: ");
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadID);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = dm.query(query);
            // An empty cursor, for example after the download has been removed, skips all updates.
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int columnTotalSize = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int reason = c.getColumnIndex(DownloadManager.COLUMN_REASON);

                int titleIndex = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
                int fileSizeIndex =
                        c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int bytesDLIndex =
                        c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                String title = c.getString(titleIndex);
                int fileSize = c.getInt(fileSizeIndex);
                int bytesDL = c.getInt(bytesDLIndex);
                int reasonCode = c.getInt(reason);

                Log.d("tag", title + "\n"
                        + "Downloaded " + bytesDL + " / " + total_size);
                int dl_progress = bytesDL / total_size;
                // The quotient is rounded to three decimals before scaling, so the percentage is
                // resolved to a tenth. Example: 2,500,000 of 10,000,000 bytes gives 0.250, then
                // 25.000, and the bar gets 25. total_size must be non-zero, or divide throws
                // ArithmeticException.
                BigDecimal progressB = BigDecimal.valueOf(bytesDL)
                        .divide(BigDecimal.valueOf(total_size),
                                3,
                                RoundingMode.HALF_UP)
                        .multiply(BigDecimal.valueOf(100));
                // View updates are posted through runOnUiThread. progressB is effectively final,
                // which the anonymous Runnable requires.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progressB.intValue());
                        textView_progress.setText("下载进度：" + TypeChange.DecimalToString(progressB) + "%");
                    }
                });

                // PAUSED and PENDING have no break, so they fall through and also log
                // STATUS_RUNNING before leaving the switch.
                switch (c.getInt(columnIndex)) {
                    case DownloadManager.STATUS_PAUSED:
                        Log.v("tag", "STATUS_PAUSED");
                    case DownloadManager.STATUS_PENDING:
                        Log.v("tag", "STATUS_PENDING");
                    case DownloadManager.STATUS_RUNNING:
                        //正在下载，不做任何事情
                        Log.v("tag", "STATUS_RUNNING");
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //完成
                        Log.v("tag", "下载完成");
                        break;
                    case DownloadManager.STATUS_FAILED:
                        //清除已下载的内容
                        Log.v("tag", "STATUS_FAILED");
                        // Removing the failed download deletes both its row and any partial file,
                        // so later queries for this id find nothing.
                        dm.remove(downloadID);
                        break;
                }
            }
            // The cursor is closed whether or not it had a row.
            if (c != null) {
                c.close();
            }
        }


    }
}

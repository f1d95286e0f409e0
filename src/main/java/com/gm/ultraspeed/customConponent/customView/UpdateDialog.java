/*
 * Shows a new-version dialog whose button either opens the app's store listing or downloads and
 * installs the package. When the channel matches the Google Play channel string, the store app or
 * store web page is opened and nothing is downloaded. Otherwise the update dialog is dismissed and
 * a spinner dialog shows FileDownloader status messages through downloadListener. On completion or
 * failure the listener unregisters itself, closes the spinner and shows the update dialog again;
 * completion also starts the package installer. buildDialog or showDialog must run before the
 * button can be pressed, because the click handler and the listener use the dialog field.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gm.ultraspeed.activity.MainActivity;
import com.gm.ultraspeed.util.AppInfoUtils;
import com.gm.ultraspeed.util.statisticalData.LunchReportJsonBean;
import com.ultraspeed.vpn1.R;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

public class UpdateDialog {
    private Context context;
    private LunchReportJsonBean.Update update = null;
    private Dialog dialog;
    private ProgressDialog progressDialog;
    private TextView titleView, logView;
    private Button updateButton;
    /**
     * Applied to both the update dialog and the progress dialog, so when false neither can be
     * closed with the back key.
     */
    private boolean cancelable = false;//默认不能取消


    /**
     * Nothing is built here; showDialog creates the views later, so the update data must be
     * non-null by then.
     */
    public UpdateDialog(Context context, LunchReportJsonBean.Update update, boolean cancelable) {
        this.context = context;
        this.update = update;
        this.cancelable = cancelable;
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this exact channel string takes the store path; every other channel
                // downloads the package file directly.
                if (AppInfoUtils.getChannel(context).equals("e_s_googleplay")) {
                    // The market scheme opens the installed store app; without it the listing
                    // opens by web URL. Both casts require the context to be a MainActivity, or a
                    // ClassCastException is thrown.
                    if(AppInfoUtils.isGooglePlayInstalled(context)){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id="+context.getPackageName()));
                        ((MainActivity) context).startActivityForResult(intent,1987);
                    }else{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gm.ultraspeed"));
                        ((MainActivity) context).startActivityForResult(intent,1987);
                    }
                } else {
                    // Without storage permission only a toast is shown; no permission request is
                    // made from here.
                    if (AppInfoUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // The update dialog is hidden while downloading and shown again by the
                        // listener when the download completes or fails.
                        dialog.dismiss();
                        // A new progress dialog is built on every click, so the listener always
                        // writes to the one currently shown.
                        createProgressDialog();
                        progressDialog.show();//确保dialog已经dismiss
                        // The listener is registered before the download starts so that no early
                        // status event is missed.
                        registerDownloadListener();
                        FileDownloader.start(update.getUrl());
                    } else {
                        Toast.makeText(context, "未检测到文件读取权限，请于设置中授予本应用存储读取权限", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    //创建progress dialog
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(context.getString(R.string.updateDownloadInfo));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // In spinner style the progress and max values are not shown; the listener changes only
        // the message text.
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
    }

    //解反注册下载监听
    private void unregisterDownloadListener() {
        // Called on completion, on failure and from finalize, so one finished download leaves no
        // listener behind.
        FileDownloader.unregisterDownloadStatusListener(downloadListener);
    }

    //精确监听下载进度
    private OnFileDownloadStatusListener downloadListener = new org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            //下载成功,安装
            unregisterDownloadListener();
            progressDialog.setMessage(context.getString(R.string.updateDownloaded));
            progressDialog.cancel();
            // Showing the update dialog again lets the user retry if the installer is cancelled.
            dialog.show();
            File file = new File(downloadFileInfo.getFilePath());
            Intent intent = new Intent();
            // NEW_TASK lets startActivity work even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            progressDialog.setMessage(context.getString(R.string.updateWait));
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            progressDialog.setMessage(context.getString(R.string.updateGetReady));

        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            progressDialog.setMessage(context.getString(R.string.updateIsReady));
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            // When remainingTime is -1 the previous message is kept; otherwise the seconds are
            // appended, e.g. 42 gives the download text followed by "42s".
            if (remainingTime != -1) {
                progressDialog.setMessage(context.getString(R.string.updateDownloadInfo) + remainingTime + "s");
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            // Unregistered first so further events for this download do not reach the closed
            // progress dialog.
            unregisterDownloadListener();
            handleFailReason(failReason);
            progressDialog.setMessage(context.getString(R.string.updateDownloadUrlError));
            progressDialog.cancel();
            dialog.show();
        }

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int times) {
            // The retry count is appended to the text, e.g. a second retry shows the retry string
            // followed by "2".
            progressDialog.setMessage(context.getString(R.string.updateRetry) + times);
        }

        // Pausing changes nothing on screen.
        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

        }
    };

    /**
     * Chooses a progress message for four failure types; network denied and network timeout share
     * one message, and any other type leaves the message unchanged.
     */
    private void handleFailReason(FileDownloadStatusFailReason failReason) {
        String failType = failReason.getType();
        String failUrl = failReason.getUrl();// 导致失败的Url
        if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
            // 下载失败，因为下载地址非法
            progressDialog.setMessage(context.getString(R.string.updateDownloadUrlError));
        } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
            // 下载失败，因为本地存储空间不足
            progressDialog.setMessage(context.getString(R.string.updateDownloadSpaceError));
        } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
            // 下载失败，因为连接不上下载地址（或被禁止访问？）
            progressDialog.setMessage(context.getString(R.string.updateDownloadNewworkError));
        } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
            // 下载失败，因为连接下载地址超时
            progressDialog.setMessage(context.getString(R.string.updateDownloadNewworkError));
        }
        String failCause = failReason.getCause();// 失败的原因
        String failMsg = failReason.getMessage();// 失败原因文字描述
    }

    private void registerDownloadListener() {
        FileDownloader.registerDownloadStatusListener(downloadListener);
    }

    //初始化 dialog
    public void buildDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View updaterDialogView = inflater.inflate(R.layout.updater_dialog, null);
        LinearLayout view = (LinearLayout) updaterDialogView.findViewById(R.id.updateLayout);
        titleView = (TextView) updaterDialogView.findViewById(R.id.updateTitle);
        logView = (TextView) updaterDialogView.findViewById(R.id.updateLog);
        updateButton = (Button) updaterDialogView.findViewById(R.id.updateNow);
        String title = context.getString(R.string.updateFindNewVersion) + " " + update.getName();
        String log = update.getLog();

        titleView.setText(title);
        logView.setText(log);
        updateButton.setOnClickListener(createClickListener());

        dialog = new Dialog(context);
        // A window feature must be requested before setContentView, so this line has to stay above
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        // Width comes from the updateDialog_width dimension, and height matches the parent.
        dialog.setContentView(view, new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.updateDialog_width), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Rebuilds the dialog on every call, so views from a previous call are not reused.
     */
    public void showDialog() {
        buildDialog();
        dialog.show();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Unregisters the listener when this object is collected, in case no download ever
        // finished.
        unregisterDownloadListener();
    }
}

/*
 * Offers an app update described by a VersionInfo and downloads the new APK. Progress shows in a
 * blocking dialog for a forced update, or in a status-bar notification otherwise.
 * showUpdateVersionDialog builds the message and buttons and sets mIsForce. Its confirm button
 * posts the notification for optional updates, then calls showDownloadFileDialog, which starts
 * HttpRequest.downloadFile. Download callbacks become messages for mProgressHandler, so the
 * dialog, notification and install step all run on the handler's thread.
 */
package com.zalvilix.doctor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.data.net.VersionInfo;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

public final class AppVesionUpdate {

    /**
     * 通知点击跳转的请求码
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * 通知栏改变
     */
    public static final int MSG_PROGRESS_CHANGED = 100;

    /**
     * 文件下载失败
     */
    public static final int MSG_PROGRESS_ERROR = 101;

    /**
     * 上下文
     */
    private Context mContext = null;

    private NotificationManager mNotificationManager = null;

    /**
     * Created by showNotification and edited in place by the handler; a non-forced download needs
     * it set before its first progress message, which the confirm button ensures by calling
     * showNotification first.
     */
    private Notification notification = null;

    /**
     * Built only for forced updates; the handler writes progress into it only while it is showing.
     */
    private MyDialog mDownloadDilaog = null;

    /**
     * 是否在下载中
     */
    private boolean mIsDownLoad = false;

    /**
     * 是否强制更新
     */
    private boolean mIsForce = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the object must be built on the main thread for the handler to touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mProgressHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PROGRESS_CHANGED: {
                int progress = msg.arg1;
                // Only a positive percentage marks the download as running, so after a 0% report
                // the confirm button can still start another download.
                if (progress > 0) {
                    mIsDownLoad = true;
                }
                if (mIsForce) {
                    if (mDownloadDilaog != null
                            && mDownloadDilaog.isShowing()) {
                        ProgressBar progressBar = mDownloadDilaog
                                .getProgressBar();
                        progressBar.setMax(100);
                        progressBar.setProgress(progress);
                        TextView progressTextView = mDownloadDilaog
                                .getProgressBarTextView();
                        progressTextView.setText(progress + "%");
                    }
                } else {
                    notification.contentView.setProgressBar(
                            R.id.progressBar, 100, progress, false);
                    notification.contentView.setTextViewText(R.id.notification_textview,
                            progress + "%");
                    // The app_name string resource id doubles as the notification id, matching the
                    // id showNotification was called with, so this replaces that notification
                    // rather than adding one.
                    mNotificationManager.notify(com.zalvilix.lib.share.R.string.app_name,
                            notification);
                }

                // At 100 the file is handed to the installer from the same path the download wrote
                // to.
                if (progress == 100) {
                    mIsDownLoad = false;
                    UtilityBase.installApk(mContext, SdLocal
                            .getDownloadApkPath(mContext
                                    .getString(com.zalvilix.lib.share.R.string.app_name)));
                    // Forced updates never posted a notification, so there is nothing to cancel
                    // for them.
                    if (mNotificationManager != null && !mIsForce) {
                        mNotificationManager.cancel(com.zalvilix.lib.share.R.string.app_name);
                    }
                }
                break;
            }

            // Clearing the flag lets the confirm button start a new download.
            case MSG_PROGRESS_ERROR: {
                mIsDownLoad = false;
                if (mNotificationManager != null && !mIsForce) {
                    mNotificationManager.cancel(com.zalvilix.lib.share.R.string.app_name);
                }
                UIHelper.showToast(mContext, R.string.download_apk_fail,
                        Gravity.CENTER);
                break;
            }

            default:
                break;
            }
        };
    };

    public AppVesionUpdate(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * 显示版本更新对象
     * 
     * @param versionInfo
     *            [应用内容]
     */
    public void showUpdateVersionDialog(final VersionInfo versionInfo) {
        String msg = "";
        String msg1 = mContext.getString(R.string.sw_update_now_msg1);
        String msg2 = mContext.getString(R.string.sw_update_now_msg2);
        String msg3 = mContext.getString(R.string.sw_update_now_msg3);

        // 旧版本
        String VerCode = "";
        // The installed version code is shown only when it has exactly three digits: 123 becomes
        // 1.2.3; any other length drops the current-version part of the message.
        String oldVersion = String.valueOf(AppManager.getVersionCode(
                mContext, Const.PACKEAGE_NAME_ENUO_DOCTOR));
        if (oldVersion.length() == 3) {
            VerCode = oldVersion.charAt(0) + "." + oldVersion.charAt(1) + "."
                    + oldVersion.charAt(2);
            msg = msg1 + VerCode + ",";
        }
        msg += msg2;

        // 新版本
        String Version = String.valueOf(versionInfo.version);
        // The new code is split digit by digit the same way, so 210 shows as 2.1.0; digits after
        // the third are not shown.
        String newVersion = Version.charAt(0) + "." + Version.charAt(1) + "."
                + Version.charAt(2);
        msg += newVersion;
        msg += msg3;

        // 更新内容
        if (versionInfo.content != null && versionInfo.content.length() > 0) {
            msg += "\n\n";
            msg += mContext.getString(R.string.sw_update_update_log);
            msg += "\n";
            msg += versionInfo.content;
        }

        // The dialog needs an Activity window, so nothing is shown when AppManager reports no
        // current activity.
        Activity currentActivity = AppManager.getAppManager()
                .currentActivity();
        if (currentActivity != null) {
            MyDialog dialog = new MyDialog(currentActivity)
                    .setTitle(R.string.sw_update_now_tittle)
                    .setIcon(R.drawable.dialog_title_icon).setMessage(msg);

            // For forced updates the negative button quits and closes every activity, so the app
            // cannot be used without updating.
            dialog.setNegativeButton(versionInfo.isForce ? R.string.app_update_now_quit
                    : R.string.app_update_now_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (versionInfo.isForce) {
                        AppManager.getAppManager().finishAllActivity();
                    }
                }
            });

            dialog.setPositiveButton(R.string.app_update_now_ok,
                    new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Set by the handler once progress is reported, so a second tap during a
                    // download only shows a toast.
                    if (mIsDownLoad) {
                        UIHelper.showToast(mContext, "正在下载...",
                                Gravity.CENTER);
                    } else {
                        String filePath = versionInfo.downFilesUrl;
                        if (!StringUtilBase.stringIsEmpty(filePath)) {
                            // The notification is posted only on the optional path, because the
                            // handler writes into it for every non-forced progress message.
                            if (versionInfo.isForce) {
                                showDownloadFileDialog(filePath);
                            } else {
                                Intent openIntent = new Intent(
                                        mContext, MainActivity.class);
                                showNotification(R.drawable.icon_notify,
                                        com.zalvilix.lib.share.R.string.app_name, openIntent);
                                showDownloadFileDialog(filePath);
                            }
                        } else {
                            UIHelper.showToast(mContext, "下载地址有误",
                                    Gravity.CENTER);
                        }
                    }
                }
            });
            // 是强制更新
            dialog.create(null);
            // Set before any download starts, since showDownloadFileDialog and the handler both
            // branch on it.
            if (versionInfo.isForce) {
                mIsForce = true;
                dialog.setCancelable(false);
            }
            dialog.showMyDialog();
        }
    }

    /**
     * 显示下载进度
     */
    public void showDownloadFileDialog(String downloadUrl) {
        // Optional updates build no dialog; the download below still starts and reports through
        // the notification.
        if (mIsForce) {
            Activity currentActivity = AppManager.getAppManager()
                    .currentActivity();
            if (currentActivity == null) {
                return;
            }
            mDownloadDilaog = new MyDialog(currentActivity)
                    .setTitle(R.string.sw_update_download_now_tittle)
                    .setIcon(R.drawable.dialog_title_icon)
                    .setProgressLayout(null)
                    .setNegativeButton(R.string.app_update_now_quit,
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppManager.getAppManager()
                                    .finishAllActivity();
                        }
                    });

            mDownloadDilaog.create(null);
            // Both flags are turned off so the progress dialog stays up; its single button quits
            // the app.
            mDownloadDilaog.setClickDismiss(false);
            mDownloadDilaog.setCancelable(false);
            mDownloadDilaog.showMyDialog();
        }

        // The path is derived from the app name exactly as the handler derives it at 100%, so the
        // installer finds the downloaded file.
        String filePath = SdLocal.getDownloadApkPath(mContext
                .getString(com.zalvilix.lib.share.R.string.app_name));
        HttpRequest.downloadFile(downloadUrl, filePath,
                new HttpRequest.OnDownloadProgress() {
                    @Override
                    public void onProgressChanged(int progress) {
                        // Posting through the handler moves the UI update onto its thread,
                        // whichever thread calls back.
                        Message msg = new Message();
                        msg.what = MSG_PROGRESS_CHANGED;
                        msg.arg1 = progress;
                        mProgressHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Exception e) {
                        mProgressHandler
                                .sendEmptyMessage(MSG_PROGRESS_ERROR);
                    }
                });
    }

    public void showNotification(int iconId, int notifyId, Intent openIntent) {
        CharSequence tickerText = "更新 ";
        long when = System.currentTimeMillis();
        // Uses the legacy Notification constructor with a custom RemoteViews layout; the handler
        // later edits the progress bar and percentage text through the same view ids.
        notification = new Notification(iconId, tickerText, when);
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_download);
        rv.setProgressBar(R.id.progressBar, 100, 0, false);
        rv.setImageViewResource(R.id.ImageView, R.drawable.icon_notify);
        rv.setTextViewText(R.id.notification_textview, "0%");
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                REQUEST_CODE, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = rv;
        notification.contentIntent = contentIntent;
        mNotificationManager.notify(notifyId, notification);
    }
}

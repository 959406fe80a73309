/*
 * Static helpers for the app. Background threads delete the app's root folder or its image cache,
 * and record a clean time in AppConfig. A debug log file is opened lazily in append mode and
 * rolled over by size, and a writer sends each line to logcat, that file, or both. The rest are a
 * serialization-based list copy, a direct call intent, and a share dialog kept in a static field
 * so its finish callback can dismiss it. cleanCacheFileByTime reads the same "appCleanTime" value
 * that both cleanCacheFile overloads write.
 */
package com.zalvilix.doctor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.zalvilix.lib.utils.FileUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.Calendar;
import java.util.List;

import lib.nurse.share.adapter.ShareGridAdapter;
import lib.nurse.share.utils.ModelItem;

public class Utils {

    private static final String TAG = "Utils";
    /**
     * Holds the share dialog shown last, which cancelShareDialog dismisses; each showShareDialog
     * call overwrites it.
     */
    private static MyDialog mShareDialog;
    /**
     * Cached log stream shared by all callers; once it is open, later calls return it as is,
     * without checking size or rollover again.
     */
    static FileOutputStream mFileOutputStreamInstance = null;
    /**
     * Modes for output: NONE drops the line, LOGCAT writes only to logcat, FILE writes only to the
     * stream and ALL does both.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_LOGCAT = 1;
    public static final int MODE_FILE = 2;
    public static final int MODE_ALL = 3;

    /**
     * Deletes the whole root folder on a new thread and returns at once, with no completion
     * signal; an empty root path or a missing folder does nothing.
     */
    public static void cleanAllFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filePath = SdLocal.getEnuoDoctorRootPath();
                if (!StringUtilBase.stringIsEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        FileUtilBase.deleteFile(file);
                        LogUtilBase.LogD(TAG, "clean all file");
                    }
                }
            }
        }).start();
    }

    /**
     * Stores the current time as the last clean time and posts message 12 with no delay; it
     * deletes nothing.
     */
    public static void cleanCacheFile(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig.setConfig("appCleanTime", System.currentTimeMillis());
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(12, 0);
                }
            }
        }).start();
    }

    /**
     * The clean time is stored before deleting, so it is updated even if the deletion removes
     * nothing.
     */
    public static void cleanCacheFile(final Handler handler, final boolean isDelete) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig.setConfig("appCleanTime", System.currentTimeMillis());
                String iconFolder = StringUtilBase.combinePath(SdLocal.getEnuoDoctorRootPath(), "CacheImage");
                File cacheFile = new File(iconFolder);
                if (cacheFile.exists()) {
                    // Removes the CacheImage folder itself along with its contents.
                    Utils.deleteAllFilesOfDir(cacheFile);
                }
                if (handler != null) {
                    // Message 12 is posted only after the deletion has finished, so the receiver
                    // sees the final state.
                    handler.sendEmptyMessageDelayed(12, 0);
                }
            }
        }).start();
    }

    /**
     * Depth-first delete, e.g. root/a/b.png: b.png is deleted, then a, then root; a path that does
     * not exist returns without doing anything.
     */
    public static void deleteAllFilesOfDir(File path) {
        if (!path.exists()) {
            return;
        }
        if (path.isFile()) {
            path.delete();
            return;
        }
        // Children go first because File.delete only removes empty directories.
        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAllFilesOfDir(files[i]);
        }
        path.delete();
    }

    public static void cleanCacheFileByTime() {
        long lastCleanTime = AppConfig.getConfigLong("appCleanTime", 0);
        long currentTime = System.currentTimeMillis();
        long time = currentTime - lastCleanTime;
        // The threshold is seven days, Const.CLEAN_INTERVAL. With no stored time the default 0
        // makes the first call always clean.
        if (time > Const.CLEAN_INTERVAL) {
            // With a null handler, the one-argument overload updates the stored time on its own
            // thread and posts no message.
            cleanCacheFile(null);
        }
    }

    /**
     * Returns null when the temp folder path is null or empty, or when mkdirs throws
     * SecurityException; if the open fails, the field stays null and the next call tries again.
     */
    public static FileOutputStream getFileOutputStreamInstance(Context context) {
        if (mFileOutputStreamInstance != null) {
            return mFileOutputStreamInstance;
        } else {
            String folder = SdLocal.getTempFolder(context);
            if (folder != null && folder.length() != 0) {
                File file = new File(folder);
                if (!file.exists()) {
                    try {
                        file.mkdirs();
                    } catch (SecurityException e) {
                        LogUtilBase.LogD("createNewFile exception:", Log.getStackTraceString(e));
                        return null;
                    }
                }
                String log_file = "debug.log";
                File log = new File(folder + "/" + log_file);
                // 3*1024*1024 is 3,145,728 bytes. Past that size the file is renamed with an
                // MMDDHHmm suffix, e.g. 5 March 14:07 gives debug.log.03051407; MONTH gets +1
                // because Calendar months start at 0.
                if (log.exists() && log.length() > 3*1024*1024) {
                    log.renameTo(new File(folder + "/" + log_file + "."
                            + String.format("%02d%02d%02d%02d",(Calendar.getInstance().get(Calendar.MONTH))+1,
                            Calendar.getInstance().get(Calendar.DAY_OF_MONTH),Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                            Calendar.getInstance().get(Calendar.MINUTE))));
                }
                try {
                    // Append mode keeps existing lines; after a rename this creates a fresh
                    // debug.log.
                    mFileOutputStreamInstance = new FileOutputStream(folder + "/" + log_file, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return mFileOutputStreamInstance;
            } else {
                return null;
            }
        }
    }

    public static void output(FileOutputStream fos, int mode, String tag, String message) {
        if (mode == MODE_NONE) {
            return;
        }

        Calendar time = Calendar.getInstance();
        // Produces lines such as "03-05 14:07:09<Net>: ok" followed by CRLF.
        String timestr = String.format("%02d-%02d %02d:%02d:%02d", (time.get(Calendar.MONTH)) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));

        String out = timestr + "<" + tag +">: " + message +"\r\n";

        if (mode == MODE_LOGCAT || mode == MODE_ALL) {
            LogUtilBase.LogD(tag, message);

            // MODE_ALL falls through to the file write; any mode other than 0, 1 or 3 skips logcat
            // but still writes the file.
            if (mode == MODE_LOGCAT) {
                return;
            }
        }

        // A null stream, such as a failed getFileOutputStreamInstance, silently drops the file
        // output.
        if (fos != null) {
            FileUtilBase.saveFile(fos, out.getBytes());
        }
    }

    /**
     * Copies by serializing the whole list to bytes and reading it back, so every element must be
     * Serializable; any failure prints a stack trace and returns null.
     */
    public static <T> List<T> deepCopy(List<T> src) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        List<T> dest = null;
        try {
            out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(
                    byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            dest = (List<T>) in.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dest;
    }

    /**
     * 拨打电话
     */
    public static void callYNTelephone(Context context, String mobile) {
        // ACTION_CALL places the call directly rather than opening the dialer, so the CALL_PHONE
        // permission is needed; mobile is appended to "tel:" unchanged.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
        context.startActivity(intent);
    }

    /**
     * 显示分享dialog
     */
    public static void showShareDialog(Activity activity, String title, String subject, String text, String imagePath, String imageUrl, String url) {
        ShareGridAdapter shareAdapter = new ShareGridAdapter(activity, ModelItem.getShareItems(), subject, text, imagePath, imageUrl, url, 0);
        // Only a successful share closes the dialog; on failure it stays open so the user can pick
        // again.
        shareAdapter.setShareFinishListener(new ShareGridAdapter.ShareFinishListener() {
            @Override
            public void shareFinish(boolean bSuccess) {
                if (bSuccess) {
                    cancelShareDialog();
                }
            }
        });
        mShareDialog = new MyDialog(activity).setTitle(title).setGridView(shareAdapter, null, 3, 0, 0);
        mShareDialog.create(null).show();
    }

    /** 取消显示分享dialog */
    private static void cancelShareDialog() {
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }
}

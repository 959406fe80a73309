/*
 * Offers an in-app update: it shows a version prompt, downloads the new APK, reports progress in a
 * blocking dialog for a forced update or in a notification otherwise, and installs the file only
 * when its signing certificates match the installed app's. showUpdateVersionDialog sets mIsForce
 * and wires its buttons to showDownloadFileDialog, whose download callbacks post messages to
 * mProgressHandler, which updates the UI and starts the install at 100%. In the non-forced path
 * showNotification must run before the download starts, because the handler then writes into the
 * notification field. The lifecycle methods switch the static swipe-back flags of both base
 * classes.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import com.zalvilix.doctor.data.net.VersionInfo;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.EnuoCountHelper;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

public class BaseMainActivity extends BaseActivity {
	private NotificationManager mNotificationManager = null;
	private Notification notification = null;
	private MyDialog mDownloadDilaog = null;
	// 下载状态
	private boolean mIsDownLoad = false;
	/**
	 * Set to true when a forced update prompt is shown and never reset here; it decides between
	 * dialog and notification progress for every later download.
	 */
	private boolean mIsForce = false;
	// 线程更新进程条
	public static final int MSG_PROGRESS_CHANGED = 100;
	public static final int MSG_PROGRESS_ERROR = 101;
	/**
	 * Request code for the notification's PendingIntent; with FLAG_UPDATE_CURRENT a second
	 * notification reuses and refreshes the same pending intent.
	 */
	public static final int REQUEST_CODE = 1000;

	@SuppressLint("HandlerLeak")
	private Handler mProgressHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_CHANGED:
				int progress = msg.arg1;

				// Only a positive percentage marks the download as running; a first report of 0
				// still lets the update button start another download.
				if (progress > 0) {
					mIsDownLoad = true;
				}

				// In forced mode the dialog is updated only while it is still showing; otherwise
				// the value is dropped.
				if (mIsForce) {
					if (null != mDownloadDilaog && mDownloadDilaog.isShowing()) {
						ProgressBar progressBar = mDownloadDilaog
								.getProgressBar();
						progressBar.setMax(100);
						progressBar.setProgress(progress);

						TextView progressTextView = mDownloadDilaog
								.getProgressBarTextView();
						progressTextView.setText(progress + "%");
					}
				} else {
					// Reposting under the same id replaces the existing notification in place
					// instead of adding a new one.
					notification.contentView.setProgressBar(R.id.progressBar,
							100, progress, false);
					notification.contentView.setTextViewText(
							R.id.notification_textview, progress + "%");
					mNotificationManager.notify(com.zalvilix.lib.share.R.string.app_name, notification);
				}

				// At 100% the flag is cleared first, so the update button works again even if the
				// install is refused.
				if (progress == 100) {
					mIsDownLoad = false;

					String apkPath = SdLocal.getDownloadApkPath(getString(com.zalvilix.lib.share.R.string.app_name));
					if (hasSameSigner(apkPath)) {
						UtilityBase.installApk(BaseMainActivity.this, apkPath);
					} else {
						UIHelper.showToast(BaseMainActivity.this, R.string.download_apk_fail, Gravity.CENTER);
					}

					// Only the notification is cancelled; in forced mode the progress dialog stays
					// up and its only button quits the app.
					if (null != mNotificationManager && !mIsForce) {
						mNotificationManager.cancel(com.zalvilix.lib.share.R.string.app_name);
					}
				}
				break;
			case MSG_PROGRESS_ERROR:
				// Clearing the flag on error lets the user tap update again to retry.
				mIsDownLoad = false;
				UIHelper.showToast(BaseMainActivity.this, R.string.download_apk_fail, Gravity.CENTER);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Compares the certificate sets of the downloaded archive and the installed package; order and
	 * duplicates are ignored, so archive {A} against installed {A, B} gives false, and a missing
	 * or unreadable archive or an empty set also gives false.
	 */
	private boolean hasSameSigner(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the enuoCountBegin config flag once per creation; onResume then calls the
		// helper's enuoCountBegin on every return to the foreground.
		AppConfig.setConfig("enuoCountBegin", false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// These static flags are shared by every activity of both base classes: off while this
		// activity is in front, back on when it is paused.
		BaseActivity.mNeedSwipeBack = false;
		BaseFragmentActivity.mNeedSwipeBack = false;
		EnuoCountHelper.getInstance().enuoCountBegin();
	}

	@Override
	public void onPause() {
		super.onPause();
		BaseActivity.mNeedSwipeBack = true;
		BaseFragmentActivity.mNeedSwipeBack = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BaseActivity.mNeedSwipeBack = false;
		BaseFragmentActivity.mNeedSwipeBack = false;

	}

	public void showUpdateVersionDialog(final VersionInfo versionInfo) {
		String message = "";
		String message1 = getString(R.string.sw_update_now_msg1);
		String message2 = getString(R.string.sw_update_now_msg2);
		String message3 = getString(R.string.sw_update_now_msg3);
		String code = String.valueOf(AppManager.getVersionCode(this,
				"com.zalvilix.doctor_yuanwai"));
		// Only a three-digit installed version code is shown, e.g. 123 becomes "1.2.3"; any other
		// length leaves out the current-version sentence.
		if (code.length() == 3) {
			code = code.charAt(0) + "." + code.charAt(1) + "." + code.charAt(2);
			message = message1 + code + ",";
		}
		message += message2;
		code = String.valueOf(versionInfo.version);
		// The offered version is always split into its first three digits, e.g. 205 becomes
		// "2.0.5".
		code = code.charAt(0) + "." + code.charAt(1) + "." + code.charAt(2);
		message += code + message3;

		// 更新日志
		if (null != versionInfo.content && versionInfo.content.length() > 0) {
			message += "\n\n";
			message += getString(R.string.sw_update_update_log);
			message += "\n";
			message += versionInfo.content;
		}
		// The dialog is attached to whichever activity AppManager reports as current, not
		// necessarily this one; with none, nothing is shown.
		Activity ctx = AppManager.getAppManager().currentActivity();
		if (ctx != null) {
			MyDialog dialog = new MyDialog(ctx)
					.setTitle(R.string.sw_update_now_tittle)
					.setIcon(R.drawable.dialog_title_icon).setMessage(message);

			int resCancelId = R.string.app_update_now_cancel;
			if (versionInfo.isForce) {
				resCancelId = R.string.app_update_now_quit;
			}
			// 更新版本提示
			dialog.setNegativeButton(resCancelId, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (versionInfo.isForce) {
						AppManager.getAppManager().finishAllActivity();
					}
				}
			});
			dialog.setPositiveButton(R.string.app_update_now_ok,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// While a download is running, tapping update only shows a toast, so
							// two downloads never write the same file at once.
							if (mIsDownLoad) {
								UIHelper.showToast(BaseMainActivity.this,
										"正在下载...", Gravity.CENTER);
							} else {
								String downFilesUrl = versionInfo.downFilesUrl;
								if (!StringUtilBase
										.stringIsEmpty(downFilesUrl)) {									
									if (versionInfo.isForce) {
										showDownloadFileDialog(downFilesUrl);
									} else {
										// The notification has to exist before the download
										// begins, because the handler's non-forced branch writes
										// into it; tapping it opens IndexActivity.
										Intent intent = new Intent(
												BaseMainActivity.this,
												IndexActivity.class);
										showNotification(R.drawable.ico_enuodoc,
												com.zalvilix.lib.share.R.string.app_name, intent);
										showDownloadFileDialog(downFilesUrl);
									}
								}
							}
						}
					});
			dialog.create(null);
			// mIsForce is set before the dialog is shown, so it is already true when the click
			// handlers start the download and the progress handler runs.
			if (versionInfo.isForce) {
				mIsForce = true;
				dialog.setCancelable(false);
			}
			dialog.showMyDialog();
		}
	}

	// 开始下载
	public void showDownloadFileDialog(final String downloadUrl) {
		// A forced update shows a progress dialog that can't be cancelled or dismissed by
		// clicking; with no current activity the method returns before downloading anything.
		if (mIsForce) {
			Activity ctx = AppManager.getAppManager().currentActivity();
			if (ctx == null) {
				return;
			}
			mDownloadDilaog = new MyDialog(ctx)
					.setTitle(R.string.sw_update_download_now_tittle)
					.setIcon(R.drawable.dialog_title_icon)
					.setProgressLayout(null)
					// 更新版本提示
					.setNegativeButton(R.string.app_update_now_quit,
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									AppManager.getAppManager()
											.finishAllActivity();
								}
							});
			mDownloadDilaog.create(null);
			mDownloadDilaog.setClickDismiss(false);
			mDownloadDilaog.setCancelable(false);
			mDownloadDilaog.showMyDialog();
		}

		// The same path is rebuilt by the handler at 100%, so both must keep deriving it from the
		// app_name string.
		final String localFile = SdLocal
				.getDownloadApkPath(getString(com.zalvilix.lib.share.R.string.app_name));
		// Progress arrives as a percentage in arg1 and errors as an empty message, both handled on
		// the handler's thread.
		HttpRequest.downloadFile(downloadUrl, localFile,
				new HttpRequest.OnDownloadProgress() {
					@Override
					public void onProgressChanged(int progress) {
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

	// 通知栏
	public void showNotification(int iconId, int notifyId, Intent intent) {
		final CharSequence tickerText = "更新 ";
		long when = System.currentTimeMillis();

		// Stored in a field because the handler later changes its content view and reposts it
		// under the same app_name id passed here as notifyId.
		notification = new Notification(iconId, tickerText, when);
		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.notification_download);
		// The notification starts at 0%; after that the handler only updates the progress bar and
		// the percentage text.
		rv.setProgressBar(R.id.progressBar, 100, 0, false);
		rv.setImageViewResource(R.id.ImageView, R.drawable.ico_enuodoc);
		rv.setTextViewText(R.id.notification_textview, "0" + "%");

		PendingIntent contentIntent = PendingIntent.getActivity(this,
				REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentView = rv;
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(notifyId, notification);
	}
}

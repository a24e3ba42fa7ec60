/*
 * Runs the update offer across two threads: checkUpdateInfo shows the offer, the download choice
 * opens a progress dialog and starts a worker thread running downloadApk, and that worker reports
 * back only through messages to mHandler. The worker writes the progress and apkFile fields; the
 * handler reads them after each message arrives. Config.newVerName and Config.apkName are read as
 * they stand, so Config.getServerVerCode has to have filled them before checkUpdateInfo is called.
 */
package com.lanvavio.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanvavio.wly_ewm.DemoApplication;
import com.lanvavio.wly_ewm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the newer version: "download" fetches the APK to external storage with its progress
 * shown, then opens it for installing; "later" puts the update off while the app runs.
 */
public class UpdateManager {
	/**
	 * Message codes the download thread sends to mHandler: one progress step, a finished file, or
	 * a failure of any kind.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private int progress;
	private File apkFile;

	/**
	 * Built with no looper argument, so it runs on the looper of the thread that constructs the
	 * manager; the worker never touches views itself and leaves dialog, toast and install calls to
	 * this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// progress is a percentage from 0 to 100, set by the worker just before it sends
				// this message.
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				// The worker assigns apkFile before it sends DOWN_OVER, so the file is set by the
				// time this runs.
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext)
				.setTitle("软件版本更新")
				.setMessage("有最新的软件版本 " + Config.newVerName + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					// The flag lives in the application object, so putting the update off lasts
					// only while the process runs.
					public void onClick(DialogInterface dialog, int which) {
						((DemoApplication) mContext.getApplicationContext()).setNoUpadate(true);
					}
				}).create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载更新").setView(v).create();
		downloadDialog.show();
		// The network read runs off the calling thread; the dialog stays up until DOWN_OVER or
		// DOWN_FAIL dismisses it.
		new Thread(new Runnable() {
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Config.UPDATE_SERVER + Config.apkName).openConnection();
			conn.setConnectTimeout(5 * 1000);
			// This is -1 when the server sends no length; the formula below then keeps progress at
			// 0.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			apkFile = new File(Environment.getExternalStorageDirectory(), Config.apkName);
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[1024];
			int count = 0;
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				// The long multiply keeps count * 100 from overflowing int on large files; for
				// example, 524288 bytes read of 2097152 gives 524288 * 100 / 2097152 = 25.
				progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.sendEmptyMessage(DOWN_UPDATE);
			}
			fos.close();
			is.close();
			// Sent only after both streams are closed, so the installer is handed the whole
			// written file.
			mHandler.sendEmptyMessage(DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while connecting, reading or writing ends up here and closes the
			// dialog through DOWN_FAIL.
			mHandler.sendEmptyMessage(DOWN_FAIL);
		}
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// mContext can be any Context, and starting an activity from one that is not an Activity
		// requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}

/*
 * Downloads a file from a URL into a folder named by MyApplication.TAG on external storage and
 * shows a non-cancelable percent dialog. A worker thread streams the body and posts messages to a
 * Handler: what 0 carries the percent in arg1, 1 opens the finished file with the package
 * installer, and 2 reports a thrown error. apkfile is shared with handleMessage, so each call of
 * down replaces the file that opens.
 */
package com.galmedex.mkl.tingshu.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载推荐应用的安装包到存储卡的应用目录，显示进度，完成后交给系统安装
 */
public class DownloadApk implements Handler.Callback {

	private Activity activity;
	private Handler myHandler;
	private ProgressDialog progressDialog;
	private File apkfile;

	public DownloadApk(Activity activity) {
		this.activity = activity;
		// Handler(Callback) binds to the looper of the thread that builds this object, so
		// construct it on the main thread.
		myHandler = new Handler(this);
	}

	public void down(final String url, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.TAG);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name comes from the URL via FileUtil; an existing file of that name is
		// overwritten.
		apkfile = new File(dir, FileUtil.getFileName(url));
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载" + name);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5 * 1000);
					int fileSize = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkfile);
					byte[] buffer = new byte[4096];
					int length, compeleteSize = 0;
					while ((length = is.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
						compeleteSize += length;
						// getContentLength returns -1 when the size is unknown, and then no
						// progress is posted.
						if (fileSize > 0) {
							// The long cast keeps the product from overflowing: 30,000,000 bytes
							// of 60,000,000 times 100 exceeds the int range, yet this gives 50.
							myHandler.sendMessage(myHandler.obtainMessage(0, (int) ((long) compeleteSize * 100 / fileSize), 0));
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					myHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			progressDialog.setProgress(msg.arg1);
		}
		if (msg.what == 1) {// 下载完成，打开安装界面
			progressDialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
		if (msg.what == 2) {
			progressDialog.dismiss();
			Toast.makeText(activity, "下载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}

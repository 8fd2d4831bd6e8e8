/*
 * Shows the download queue held by MyApplication and lets the user start, stop and delete tasks,
 * talking to the download service only through broadcasts. The adapter shows a copy of the shared
 * list, copied again by reload when the receiver hears of a list change or a finish. Progress
 * updates go straight to the row's progress bar. A finish also reloads the finished-books
 * fragment, so setDf must be called before any finish arrives. Deletion follows the confirm dialog
 * on a worker thread and is completed on the main thread by message 1.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.adapter.DownLoadiAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.FileUtil;
import com.galmedex.mkl.tingshu.vo.Voice;

import java.io.File;
import java.util.ArrayList;

/**
 * 正在下载的章节：进度、开始、暂停、删除（下载运行时不能删除）
 */
public class DownLoadiFragment extends Fragment implements Handler.Callback{
	private View view;
	private ListView dilistview;
	private DownLoadiAdapter downLoadiAdapter;
	private DbUtil dbutil;
	private Handler myHandler;
	private AlertDialog confirmDialog;//删除提示框
	private Voice delMh;
	private DownLoadfFragment df;//已下载
	private DownLoadListChangeReciever downLoadListChangeReciever = new DownLoadListChangeReciever();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_downloadi, container, false);
		dilistview = (ListView) view.findViewById(R.id.dilistview);
		dbutil = new DbUtil(getActivity());
		// Built on the main thread, so message 1 from the deleting thread is handled there.
		myHandler = new Handler(this);
		initConfirmDialog();
		Button dibeginbtn = (Button) view.findViewById(R.id.dibeginbtn);
		dibeginbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已在下载时不再重复加入任务
				if (!MyApplication.isdown) {
					getActivity().sendBroadcast(new Intent("com.tingshu.action.DOWNLOAD_BEGIN"));
				}
			}
		});
		Button distopbtn = (Button) view.findViewById(R.id.distopbtn);
		distopbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().sendBroadcast(new Intent("com.tingshu.action.DOWNLOAD_STOP"));
			}
		});
		downLoadiAdapter = new DownLoadiAdapter(getActivity(), this);
		downLoadiAdapter.setListItems(new ArrayList<Voice>(MyApplication.getInstance().getDownloadlist()));
		dilistview.setAdapter(downLoadiAdapter);
		// 注册在Activity上，由DownLoadActivity在onDestroy中注销
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tingshu.action.DOWNLOADLIST_CHANGE");
		filter.addAction("com.tingshu.action.DOWNLOAD_FINISH");
		// From Android 13 a receiver can be registered with an export flag; when not exported, it
		// takes broadcasts only from this app and the system.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(downLoadListChangeReciever, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(downLoadListChangeReciever, filter);
		}
		return view;
	}

	/**
	 * 重新读取下载列表；列表由DownloadService在后台线程增删，所以适配器用它的副本
	 */
	public void reload() {
		downLoadiAdapter.setListItems(new ArrayList<Voice>(MyApplication.getInstance().getDownloadlist()));
		downLoadiAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			//移除已删除的章节，并通知下载服务
			MyApplication.getInstance().getDownloadlist().remove(msg.obj);
			reload();
			getActivity().sendBroadcast(new Intent("com.tingshu.action.DOWNLOAD_DEL"));
		}
		return false;
	}

	private void initConfirmDialog() {
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirmsmall, null);
		confirmDialog = new AlertDialog.Builder(getActivity()).create();
		confirmDialog.setView(layout, 0, 0, 0, 0);
		TextView confirmtitle = (TextView) layout.findViewById(R.id.confirmtitle);
		confirmtitle.setText("删除");
		TextView confirmcontent = (TextView) layout.findViewById(R.id.confirmcontent);
		confirmcontent.setText("删除本集下载任务？");
		LinearLayout btnText = (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
		btnText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copied before the thread starts, so a later setDelMh cannot change which chapter
				// is deleted.
				final Voice voice = delMh;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The database row goes first, then the partial file under data/book
						// name/chapter title, then the main-thread message.
						dbutil.delmdlist(voice);
						// 未下载完的文件，路径同DownloadService
						FileUtil.deleteFile(new File(Environment.getExternalStorageDirectory(),
								MyApplication.TAG + File.separator + "data" + File.separator + voice.getName() + File.separator + voice.getTitle()));
						myHandler.sendMessage(myHandler.obtainMessage(1, voice));
					}
				}).start();
				confirmDialog.dismiss();
			}
		});
		LinearLayout negtive_btn = (LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
		negtive_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}

	public AlertDialog getConfirmDialog() {
		return confirmDialog;
	}

	public void setDelMh(Voice delMh) {
		this.delMh = delMh;
	}

	public void setDf(DownLoadfFragment df) {
		this.df = df;
	}

	public BroadcastReceiver getDownLoadListChangeReciever() {
		return downLoadListChangeReciever;
	}

	private class DownLoadListChangeReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.tingshu.action.DOWNLOADLIST_CHANGE".equals(intent.getAction())) {
				// findViewWithTag looks for a view whose tag equals the chapter id string; the
				// float progress is truncated, so 42.9 becomes 42.
				ProgressBar pb = (ProgressBar) dilistview.findViewWithTag(intent.getStringExtra("id"));
				if (pb != null) {
					// With no matching bar, the list is reloaded only when the row count differs
					// from the shared list's size; a missing bar with equal counts changes
					// nothing.
					pb.setProgress((int) intent.getFloatExtra("progress", 0));
				} else if (dilistview.getCount() != MyApplication.getInstance().getDownloadlist().size()) {
					// 新加入的章节还没有行
					reload();
				}
			}
			if ("com.tingshu.action.DOWNLOAD_FINISH".equals(intent.getAction())) {
				reload();
				// Both pages are refreshed: this queue is copied again, and the finished fragment
				// reads its books from the database again.
				df.loadFragmentData();
			}
		}
	}
}

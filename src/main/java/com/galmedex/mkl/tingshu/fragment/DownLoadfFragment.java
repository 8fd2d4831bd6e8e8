/*
 * Lists the downloaded books and deletes one on request. Loading and deleting run on worker
 * threads and post back to a Handler built in onCreateView: what 0 carries the book list read from
 * the database, and what 1 carries the book just deleted. The adapter is expected to call
 * setDelMap and then show getConfirmDialog; the dialog's delete button removes the book's records
 * and its data folder.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.adapter.DownLoadfAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.FileUtil;
import com.galmedex.mkl.tingshu.vo.Voicetype;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的小说：列表、打开、删除（数据库记录和下载目录）
 */
public class DownLoadfFragment extends Fragment implements Handler.Callback{
	private View view;
	private ListView dflistview;
	private TextView dfloadtxt;
	private DownLoadfAdapter downLoadfAdapter;
	private DbUtil dbutil;
	private Handler myHandler;
	private AlertDialog confirmDialog;//删除提示框
	private Voicetype delMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_downloadf, container, false);
		dflistview = (ListView) view.findViewById(R.id.dflistview);
		dfloadtxt = (TextView) view.findViewById(R.id.dfloadtxt);
		dbutil = new DbUtil(getActivity());
		// Created on the main thread, so the messages from worker threads are handled there.
		myHandler = new Handler(this);
		downLoadfAdapter = new DownLoadfAdapter(getActivity(), this);
		initConfirmDialog();
		loadFragmentData();
		return view;
	}

	/**
	 * 读取已下载的小说，正在下载页在任务完成时也调用它刷新
	 */
	public void loadFragmentData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = dbutil.getVoicetype();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			// A null list from the database is treated as empty, so the adapter is given a list
			// either way.
			List<Voicetype> list = (List<Voicetype>) msg.obj;
			if (list == null) {
				list = new ArrayList<Voicetype>();
			}
			downLoadfAdapter.setListItems(list);
			dflistview.setAdapter(downLoadfAdapter);
			// The empty-list text shows only when there are no books.
			dfloadtxt.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
		}
		if (msg.what == 1) {
			//移除已删除的小说
			downLoadfAdapter.getListItems().remove(msg.obj);
			downLoadfAdapter.notifyDataSetChanged();
			dfloadtxt.setVisibility(downLoadfAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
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
		confirmcontent.setText("删除本小说及已下载的文件？");
		// Deletes whatever setDelMap last stored; confirmDialog is built once and reused for every
		// delete.
		LinearLayout btnText = (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
		btnText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copied before the thread starts, so a later setDelMap cannot change which book
				// is deleted.
				final Voicetype vt = delMap;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The records go first, then the book's folder under data, then the
						// message that updates the list.
						dbutil.delvoicetype(vt);
						// DownloadService 把文件存在 sjtingshu/data/小说名 下
						FileUtil.deleteFile(new File(Environment.getExternalStorageDirectory(),
								MyApplication.TAG + File.separator + "data" + File.separator + vt.getName()));
						myHandler.sendMessage(myHandler.obtainMessage(1, vt));
					}
				}).start();
				// Dismissed at once; the list changes only when message 1 arrives.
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

	public void setDelMap(Voicetype delMap) {
		this.delMap = delMap;
	}
}

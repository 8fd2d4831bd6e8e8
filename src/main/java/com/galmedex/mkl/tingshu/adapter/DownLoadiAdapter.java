/*
 * Adapter listing Voice download entries, each row showing a combined name and title and a
 * progress bar filled from the entry's progress. The delete area is refused with a toast while the
 * application-wide isdown flag is set. Otherwise the entry is stored on DownLoadiFragment and its
 * confirm dialog is shown. Row views are recycled through a holder kept in the view tag.
 */
package com.galmedex.mkl.tingshu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.fragment.DownLoadiFragment;
import com.galmedex.mkl.tingshu.vo.Voice;

import java.util.List;

public class DownLoadiAdapter extends BaseAdapter{

	private Context context;						//运行上下文
	private List<Voice> listItems;			//信息集合
	private LayoutInflater listContainer;		//视图容器
	private DownLoadiFragment diFragment;
	
	public DownLoadiAdapter(Context context,DownLoadiFragment diFragment) {
		this.context = context;					
		listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.diFragment = diFragment;
	}
	@Override
	public int getCount() {
		// Requires setListItems to have been called first.
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Voice voice = listItems.get(position);
		ListItemView  listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.fragment_downloadi_item, null);
			
			listItemView.downloadill = (LinearLayout)convertView.findViewById(R.id.downloadill);
			listItemView.dilistviewdelll = (LinearLayout)convertView.findViewById(R.id.dilistviewdelll);
			listItemView.downloadtitle = (TextView)convertView.findViewById(R.id.downloadtitle);
			listItemView.downloadpb = (ProgressBar)convertView.findViewById(R.id.downloadpb);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		// Retagged on every bind so a recycled bar carries the current voice's id, not the
		// previous row's.
		listItemView.downloadpb.setTag(voice.getId());
		listItemView.downloadpb.setProgress(voice.getProgress());
		// Title shown as name and title joined by an underscore.
		listItemView.downloadtitle.setText(voice.getName()+"_"+voice.getTitle());
		listItemView.dilistviewdelll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion is refused while the static isdown flag is true; otherwise the entry is
				// stored before the dialog shows so confirming acts on it.
				if(MyApplication.isdown){
					Toast.makeText(diFragment.getActivity().getApplicationContext(), "请先暂停下载任务！", Toast.LENGTH_LONG).show();
				}else{
					diFragment.setDelMh(voice);
					diFragment.getConfirmDialog().show();
				}
			}
		});
		return convertView;
	}
	public List<Voice> getListItems() {
		return listItems;
	}

	public void setListItems(List<Voice> listItems) {
		this.listItems = listItems;
	}
	static class ListItemView{
		LinearLayout downloadill;
		LinearLayout dilistviewdelll;
		TextView downloadtitle;
		ProgressBar downloadpb;
	} 
	
}

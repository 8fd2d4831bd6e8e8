/*
 * Adapter listing downloaded Voicetype groups, each row showing the name and a downloaded count.
 * Tapping a row opens LocalActivity with a HashMap built from the group's fields. Tapping the
 * delete area stores the group on DownLoadfFragment and shows that fragment's confirm dialog. Row
 * views are recycled through a holder kept in the view tag.
 */
package com.galmedex.mkl.tingshu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.LocalActivity;
import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.fragment.DownLoadfFragment;
import com.galmedex.mkl.tingshu.vo.Voicetype;

import java.util.HashMap;
import java.util.List;

public class DownLoadfAdapter extends BaseAdapter{
	private Context context;						//运行上下文
	private List<Voicetype> listItems;			//信息集合
	private LayoutInflater listContainer;		//视图容器
	private DownLoadfFragment dfFragment;
	
	public DownLoadfAdapter(Context context,DownLoadfFragment dfFragment) {
		this.context = context;					
		listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.dfFragment = dfFragment;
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
		// Final so the click listeners created below capture this position's item.
		final Voicetype voicetype = listItems.get(position);
		ListItemView  listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.fragment_downloadf_item, null);
			
			listItemView.dflistviewll = (LinearLayout)convertView.findViewById(R.id.dflistviewll);
			listItemView.dflistviewtextname = (TextView)convertView.findViewById(R.id.dflistviewtextname);
			listItemView.dflistviewtextgx = (TextView)convertView.findViewById(R.id.dflistviewtextgx);
			listItemView.dflistviewdelll = (LinearLayout)convertView.findViewById(R.id.dflistviewdelll);
			// Holder cached in the tag so recycled views skip findViewById.
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		listItemView.dflistviewtextname.setText(voicetype.getName());
		listItemView.dflistviewtextgx.setText("已下载："+voicetype.getMnum());
		// Re-set on every bind so a recycled row opens the group it now shows.
		listItemView.dflistviewll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),LocalActivity.class);
				// Uses the same keys ByZtListAdapter reads from its maps: id, name, picurl, zz and
				// by.
				HashMap map = new HashMap();
				map.put("id", voicetype.getId());
				map.put("name", voicetype.getName());
				map.put("picurl", voicetype.getPicurl());
				map.put("zz", voicetype.getZz());
				map.put("by", voicetype.getBy());
				intent.putExtra("map",map);
				dfFragment.getActivity().startActivity(intent);
			}
		});
		listItemView.dflistviewdelll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item must be stored before the dialog shows so confirming acts on this
				// group.
				dfFragment.setDelMap(voicetype);
				dfFragment.getConfirmDialog().show();
			}
		});
		return convertView;
	}
	public List<Voicetype> getListItems() {
		return listItems;
	}

	public void setListItems(List<Voicetype> listItems) {
		this.listItems = listItems;
	}
	static class ListItemView{
		LinearLayout dflistviewll;
		TextView dflistviewtextname;
		TextView dflistviewtextgx;
		LinearLayout dflistviewdelll;
	} 
}
